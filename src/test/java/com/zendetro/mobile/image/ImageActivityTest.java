/*
 * Robolectric tests of ImageActivity, driven by its launch intent: a JSON list of entries (each
 * with a "photo" and a "preView" value), a start position and a download directory. Each test
 * builds the activity and pumps the main looper. Where work runs off the main thread, it polls
 * until the expected state appears or a deadline passes. The tests check the position title, the
 * enabled state of the previous and next buttons, that a remote photo is saved and shown, that a
 * preview stays when the download is no picture, and how a missing or unreadable list is handled.
 */
package com.zendetro.mobile.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import host.Calls;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
	/**
	 * JUnit makes a fresh folder before each test and deletes it after, so pictures and downloads
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes a blank w by h PNG into the temporary folder and returns its path, giving the
	 * activity local pictures of known size; picture("b.png", 40, 30) is 40 pixels wide.
	 */
	private String picture(String name, int w, int h) throws Exception {
		File file = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/**
	 * An entry with an empty preview, so the activity has only the photo itself to show.
	 */
	private static JSONObject photo(String photo) throws Exception {
		return new JSONObject().put("photo", photo).put("preView", "");
	}

	@Test
	public void showsTheGivenImagesStepsWithPrevAndNextAndFetchesRemoteOnes() throws Exception {
		// Port 0 takes any free port; base() then gives the address used to build the URLs.
		AppServer server = AppServer.start(0);
		File downloads = new File(tmp.getRoot(), "downloads");
		// The first entry is remote and the other two are local files; the width check further
		// down expects 64 pixels from the remote one.
		JSONArray urls = new JSONArray().put(photo(server.base() + "/images/photo.png?w=64&h=48"))
				.put(photo(picture("b.png", 40, 30))).put(photo(picture("c.png", 30, 40)));
		Intent intent = new Intent().putExtra("url", urls.toString()).putExtra("currPos", "0")
				.putExtra("downloadPath", downloads.getPath());
		// setup() runs create, start and resume; idling the main looper then runs whatever they
		// posted.
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		TextView title = (TextView) activity.findViewById(activity.getResources().getIdentifier("title", "id", activity.getPackageName()));

		// The title counts from 1, so currPos "0" reads as position 1 of 3, and the previous
		// button is off at the first picture.
		assertEquals("当前图片位置1/3", title.getText().toString());
		assertFalse(activity.prevBtn.isEnabled());
		// The saved file is named by the URL's last segment, query string included.
		File saved = new File(downloads, "photo.png?w=64&h=48");
		// Polls every 20 ms, for up to 10 seconds, until both the file and the shown image view
		// exist; the asserts after it show which of the two is missing.
		long end = System.currentTimeMillis() + 10000;
		while ((!saved.exists() || activity.gallery.getImageView() == null) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(saved.exists());
		assertEquals(64, activity.gallery.getImageView().image.getWidth());

		activity.nextBtn.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("当前图片位置2/3", title.getText().toString());
		assertTrue(activity.prevBtn.isEnabled() && activity.nextBtn.isEnabled());
		// The second of these clicks comes when the next button is already off at the last
		// picture, and the title must still read 3/3.
		activity.nextBtn.performClick();
		activity.nextBtn.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("当前图片位置3/3", title.getText().toString());
		assertFalse(activity.nextBtn.isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPreviewComesWhileTheScreenRunsAndADownloadThatIsNoPictureLeavesIt() throws Exception {
		AppServer server = AppServer.start(0);
		byte[] preview = Files.readAllBytes(new File(picture("preview.png", 16, 12)).toPath());
		CountDownLatch shown = new CountDownLatch(1);
		AtomicBoolean whileShown = new AtomicBoolean();
		// The handler holds back the preview for up to 5 seconds until the latch opens, and
		// records whether it opened in time. The latch is counted down only after setup() returns,
		// so the preview is served while the screen is already running.
		server.handle("/test/preview.png", request -> {
			whileShown.set(shown.await(5, TimeUnit.SECONDS));
			AppServer.Response response = new AppServer.Response();
			response.contentType = "image/png";
			response.body = preview;
			return response;
		});
		// The photo is a download that is not a picture. The screen must end with the progress bar
		// at 80 and hidden, and still show the 16-pixel-wide preview.
		JSONArray urls = new JSONArray().put(new JSONObject().put("photo", server.base() + "/download/tianyi.apk?size=100")
				.put("preView", server.base() + "/test/preview.png"));
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, new Intent().putExtra("url", urls.toString())
				.putExtra("downloadPath", new File(tmp.getRoot(), "downloads").getPath())).setup().get();
		shown.countDown();
		assertTrue(Calls.await(() -> activity.pBar.getProgress() == 80 && activity.pBar.getVisibility() == View.GONE, 10000));
		// True only if the latch opened within the handler's 5 seconds.
		assertTrue(whileShown.get());
		assertEquals(16, activity.gallery.getImageView().image.getWidth());
	}

	@Test
	public void anEntryWithoutPhotoShowsTheLoadingPictureAndNoOrAnUnreadableListClosesCleanly() throws Exception {
		// An entry with no keys: the adapter's first view must hold the activity's own loading
		// bitmap, the same instance.
		ActivityController<ImageActivity> screen = Robolectric.buildActivity(ImageActivity.class,
				new Intent().putExtra("url", "[{}]")).setup();
		ImageActivity activity = screen.get();
		assertSame(activity.bitmap, ((GalleryAdapter) activity.gallery.getAdapter()).getViews()[0].image);
		screen.destroy();
		// the loading picture is the drawable's, used again later
		assertFalse(activity.bitmap.isRecycled());

		// With no "url" extra the screen must set up and be destroyed without throwing; with a
		// "url" that is not JSON it must finish itself.
		Robolectric.buildActivity(ImageActivity.class, new Intent()).setup().destroy();
		ActivityController<ImageActivity> unreadable = Robolectric.buildActivity(ImageActivity.class,
				new Intent().putExtra("url", "photo.png")).setup();
		assertTrue(unreadable.get().isFinishing());
		unreadable.destroy();
	}
}

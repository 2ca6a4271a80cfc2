package com.zendetro.mobile.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String picture(String name, int w, int h) throws Exception {
		File file = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private static JSONObject photo(String photo) throws Exception {
		return new JSONObject().put("photo", photo).put("preView", "");
	}

	@Test
	public void showsTheGivenImagesStepsWithPrevAndNextAndFetchesRemoteOnes() throws Exception {
		AppServer server = AppServer.start(0);
		File downloads = new File(tmp.getRoot(), "downloads");
		JSONArray urls = new JSONArray().put(photo(server.base() + "/images/photo.png?w=64&h=48"))
				.put(photo(picture("b.png", 40, 30))).put(photo(picture("c.png", 30, 40)));
		Intent intent = new Intent().putExtra("url", urls.toString()).putExtra("currPos", "0")
				.putExtra("downloadPath", downloads.getPath());
		ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		TextView title = (TextView) activity.findViewById(activity.getResources().getIdentifier("title", "id", activity.getPackageName()));

		assertEquals("当前图片位置1/3", title.getText().toString());
		assertFalse(activity.prevBtn.isEnabled());
		File saved = new File(downloads, "photo.png?w=64&h=48");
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
		activity.nextBtn.performClick();
		activity.nextBtn.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("当前图片位置3/3", title.getText().toString());
		assertFalse(activity.nextBtn.isEnabled());
	}
}

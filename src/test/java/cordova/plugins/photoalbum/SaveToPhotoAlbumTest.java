package cordova.plugins.photoalbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Calls;
import host.Page;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveToPhotoAlbumTest {

	@Test
	public void savesThePictureAndAnswersItsPath() throws Exception {
		BaiduApplication.isFirstCreate = true;
		CrossPlatformActivity activity = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		Page page = Page.attach(activity, null);
		// With DCIM present, only the tianyi folder stands in the way of the first save.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		// A file holds the folder's name, so the folder can't be made and nothing is written.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "tianyi");
		assertTrue(file.createNewFile());
		String failed = Calls.call(activity, page, "SaveToPhotoAlbum", "saveToPhotoAlbum", "Save0", "[\"AQID\",0]");
		// Status 9 is Cordova's ERROR.
		assertTrue(failed, failed.contains("'Save0',false,9,[\"IO Exception\"]"));
		assertTrue(file.delete());
		// The first eight bytes are the PNG signature, followed by three bytes of data.
		byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };

		String answer = Calls.call(activity, page, "SaveToPhotoAlbum", "saveToPhotoAlbum", "Save1",
				new JSONArray().put(Base64.encodeToString(picture, Base64.DEFAULT)).put(1).toString());
		// Takes the JSON array between the answer's first '[' and last ']' and reads the path from
		// it.
		String path = new JSONArray(answer.substring(answer.indexOf('['), answer.lastIndexOf(']') + 1)).getString(0);
		// The name holds an 8-digit date and a 6-digit time.
		assertTrue(answer, answer.contains("'Save1',true,1,") && path.matches("file://.*/DCIM/tianyi/IMG_\\d{8}_\\d{6}\\.png"));
		assertArrayEquals(picture, Files.readAllBytes(new File(Uri.parse(path).getPath()).toPath()));
		// The newest broadcast asks the media scanner to scan the saved path.
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(path, sent.get(sent.size() - 1).getDataString());

		// Android's Base64 rejects '#' with an IllegalArgumentException, whose name comes back as
		// the message.
		answer = Calls.call(activity, page, "SaveToPhotoAlbum", "saveToPhotoAlbum", "Save2", "[\"#not base64#\",0]");
		assertTrue(answer, answer.contains("false,9,[\"Illegal Argument Exception\"]"));
	}
}

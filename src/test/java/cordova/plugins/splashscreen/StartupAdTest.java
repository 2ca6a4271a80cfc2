/*
 * Tests the startup ad shown on launch, with a local AppServer started before each test. Each test
 * prepares the page's database file and launches the activity. It then waits for every AdThread to
 * finish and looks up the ad view by id 11 under the content view. One test checks the stored ad
 * row, the decoded image, the skip countdown and the ad's removal. The other seeds an ad request
 * row and expects no ad.
 */
package cordova.plugins.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.TextView;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import java.io.File;
import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartupAdTest {
	/**
	 * Path of the database file the page and the ad code share; start only creates its directory.
	 */
	private File db;

	@Before
	public void start() throws Exception {
		AppServer.start(0);
		BaiduApplication.isFirstCreate = true;
		Application app = RuntimeEnvironment.getApplication();
		db = app.getDatabasePath("ataawapp.db");
		// The databases directory may not exist in a fresh Robolectric app, so it is made before
		// any test opens the file.
		db.getParentFile().mkdirs();
	}

	/** Starts the app and waits for its AdThread to end; answers the ad on screen, if any. */
	private ViewGroup launch(CrossPlatformActivity[] started) throws Exception {
		// The array hands the activity back to the caller, since the method itself returns the ad
		// view.
		started[0] = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		// Each live AdThread is joined for up to 10 s; a thread still running after that is left
		// behind and the lookup goes ahead.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof AdThread) {
				thread.join(10000);
			}
		}
		// Runs whatever was posted to the main looper, so UI work queued from the ad thread
		// happens before the lookup.
		ShadowLooper.idleMainLooper();
		return (ViewGroup) started[0].findViewById(android.R.id.content).findViewById(11);
	}

	@Test
	public void anAdOnOfferIsStoredShownCountedDownAndRemoved() throws Exception {
		SQLiteDatabase.openOrCreateDatabase(db, null).close(); // the page has opened its database
		CrossPlatformActivity[] activity = new CrossPlatformActivity[1];
		ViewGroup ad = launch(activity);
		assertNotNull("no ad shown", ad);

		SQLiteDatabase store = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor row = store.rawQuery("select id, path, showTime from appad_tbl", null);
		assertTrue(row.moveToFirst());
		// The id joins the ad's name with today's date, so it is checked against the date of the
		// run.
		assertEquals("boot-025-" + LocalDate.now(), row.getString(0));
		assertEquals(new File(activity[0].getFilesDir(), "ad/boot025.png").getPath(), row.getString(1));
		assertEquals(90, BitmapFactory.decodeFile(row.getString(1)).getWidth());
		// showTime comes back as the string 3, which fits the skip text counting down from 3 to 1
		// below.
		assertEquals("3", row.getString(2));
		row.close();
		store.close();

		// The second child of the ad view is the skip label whose text counts down.
		TextView skip = (TextView) ad.getChildAt(1);
		Set<String> shown = new LinkedHashSet<String>();
		// Polls for up to 8 s while the ad is still attached; the set keeps each distinct label
		// once, in first-seen order.
		for (long end = System.currentTimeMillis() + 8000; ad.getParent() != null && System.currentTimeMillis() < end;) {
			shown.add(skip.getText().toString());
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertNull("the ad stays", activity[0].findViewById(android.R.id.content).findViewById(11));
		// Only the first and last labels are required, since a middle label can fall between two
		// polls.
		assertTrue(shown.toString(), shown.contains("跳过3") && shown.contains("跳过1"));
	}

	@Test
	public void withNoAdOnOfferNothingShows() throws Exception {
		SQLiteDatabase page = SQLiteDatabase.openOrCreateDatabase(db, null);
		// The request row gives a URL and parameters for the ad lookup; with it in place the
		// launch is expected to show nothing.
		page.execSQL("create table appadreq_tbl(url, param)");
		page.execSQL("insert into appadreq_tbl values(?, ?)", new Object[] {
				"http://203.0.113.34/ZtFlowOrder/jszt/flow/bootAnimation/showBootAnimation", "areaCode=010;number=18900000000;" });
		page.close();
		assertNull(launch(new CrossPlatformActivity[1]));
	}
}

/*
 * Robolectric tests that drive MapActivity through the calls its handler makes (showMap,
 * getLocation, markPoints, clearOverlays and the offline map calls). They check the static
 * MapActivity.mapView and popView, and the scripts that the attached Page records. start builds a
 * fully set-up activity before each test and attaches a Page, whose scripts() collects what the
 * activity sends to the page. The helpers turn degrees into E6 points and dp into pixels, tap the
 * map and record what it draws.
 */
package com.baidu.mapapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenreren.tianyi.R;

import host.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The Baidu map screen, started as Android starts it and called as its handler calls it. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	private ActivityController<MapActivity> screen;
	private MapActivity activity;
	private Page page;

	@Before
	public void start() throws Exception {
		// setup takes the activity through create, start and resume.
		screen = Robolectric.buildActivity(MapActivity.class).setup();
		activity = screen.get();
		page = Page.attach(activity, null);
	}

	private int px(int dp) {
		// Rounds to the nearest pixel: at density 1.5, 10 dp gives 15.5, which becomes 15.
		return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static GeoPoint point(double latitude, double longitude) {
		// Degrees times one million, truncated to int: 32.0 becomes 32000000.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	private static void assertAt(GeoPoint expected, GeoPoint actual) {
		// Compares the E6 integers field by field.
		assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6());
		assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6());
	}

	/** The last point marked on the map. */
	private static GeoPoint lastMark() {
		// Assumes the last overlay is a non-empty OverItemT; otherwise the cast or the index fails
		// the test.
		List<Overlay> overlays = MapActivity.mapView.getOverlays();
		OverItemT marks = (OverItemT) overlays.get(overlays.size() - 1);
		return marks.getItem(marks.size() - 1).getPoint();
	}

	@Test
	public void showMapPlacesAndMarksCloseMapHidesGetLocationMarksTheFix() throws Exception {
		activity.showMap(10, 20, 200, 150, 15, "", 32.0415, 118.7781);
		// Runs the work that showMap posts to the main thread before the layout is checked.
		ShadowLooper.idleMainLooper();

		MapView map = MapActivity.mapView;
		// The map sits in its own container inside the activity's root, and the margins are set on
		// that container.
		View layout = (View) map.getParent();
		assertSame(activity.getRoot(), layout.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		assertEquals(px(10), params.leftMargin);
		assertEquals(px(20), params.topMargin);
		assertEquals(px(200), map.getWidth());
		assertEquals(px(150), map.getHeight());
		assertEquals(15, map.zoom);
		assertAt(point(32.0415, 118.7781), map.center);
		assertAt(point(32.0415, 118.7781), lastMark());

		// getLocation listens for a fix; the simulated GPS fix should add a second overlay that
		// marks it and moves the centre there.
		activity.getLocation("");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		assertEquals(2, map.getOverlays().size());
		assertAt(point(31.2304, 121.4737), lastMark());
		assertAt(point(31.2304, 121.4737), map.center);

		activity.closeMap();
		assertEquals(View.GONE, layout.getVisibility());
		assertFalse(activity.isMapShowing());

		// Shown again without a place, it waits for a fix; the screen is left before one comes.
		activity.showMap(10, 20, 200, 150, 15, "", null, null);
		// Nothing is asserted after this; the test only needs a fix that arrives after destroy not
		// to throw.
		screen.pause().stop().destroy();
		shadowOf(locations).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	/** Records the titles and red lines drawn on it. */
	static class Recorder extends Canvas {
		final List<String> texts = new ArrayList<String>();
		int redPaths;

		Recorder() {
			super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			if (paint.getColor() == Color.RED) {
				redPaths++;
			}
		}
	}

	private static Recorder draw() {
		Recorder canvas = new Recorder();
		MapActivity.mapView.draw(canvas);
		return canvas;
	}

	private static void tap(Point at) {
		long now = SystemClock.uptimeMillis();
		MapView map = MapActivity.mapView;
		// A down and an up at the same point 50 ms apart make a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
	}

	/**
	 * Lenient JSON with unquoted keys and single quotes. Only A has a callback and a property
	 * array; B has neither.
	 */
	private static final String POINTS = "[{latitude:32.0005,longitude:118.0005,title:'A',des:'Gate A',"
			+ "callbackFunc:'onPoi',property:[1,'x']},{latitude:31.9995,longitude:117.9995,title:'B',des:'Gate B'}]";

	@Test
	public void markPointsDrawsTapShowsTextWhichRunsCallbackAndClearOverlaysRemoves() throws Exception {
		activity.showMap(0, 0, 300, 300, 18, "", 32.0, 118.0);
		// The points come first, then whether to join them: false draws them unjoined.
		activity.markPoints(new JSONArray("[" + POINTS + ",false]"));
		ShadowLooper.idleMainLooper();
		MapView map = MapActivity.mapView;
		assertEquals(2, map.getOverlays().size());
		Recorder drawn = draw();
		assertTrue(drawn.texts.toString(), drawn.texts.contains("A") && drawn.texts.contains("B"));
		// Only showMap's own mark is joined.
		assertEquals(1, drawn.redPaths);
		// With true the new points are joined as well, and the overlays grow to three (index 2 is
		// read below).
		activity.markPoints(new JSONArray("[" + POINTS + ",true]"));
		assertEquals(2, draw().redPaths);

		Point a = map.getProjection().toPixels(point(32.0005, 118.0005), null);
		// A tap 3 pixels above A's projected point should still hit A.
		tap(new Point(a.x, a.y - 3));
		ShadowLooper.idleMainLooper();
		View pop = MapActivity.popView;
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("Gate A", ((TextView) pop.findViewById(R.id.popTxt)).getText().toString());
		// The pop-up's bottom edge sits on the point's pixel row.
		assertEquals(a.y, pop.getBottom());
		pop.performClick();
		// The callback gets the E6 latitude and longitude, the title, the description and the
		// property array as JSON.
		String expected = "onPoi(" + (int) (1E6 * 32.0005) + "," + (int) (1E6 * 118.0005) + ",\"A\",\"Gate A\",[1,\"x\"]);";
		assertTrue(page.scripts(), page.scripts().contains(expected));
		// B has no callback: its pop-up sends nothing
		Point b = map.getProjection().toPixels(point(31.9995, 117.9995), null);
		tap(new Point(b.x, b.y - 3));
		assertEquals("Gate B", ((TextView) pop.findViewById(R.id.popTxt)).getText().toString());
		pop.performClick();
		// The first and the last occurrence coincide, so only one onPoi call was sent.
		assertEquals(page.scripts(), page.scripts().indexOf("onPoi("), page.scripts().lastIndexOf("onPoi("));

		// A tap away from every mark hides the pop-up.
		tap(new Point(1, 1));
		assertEquals(View.GONE, pop.getVisibility());

		Overlay last = map.getOverlays().get(2);
		// Index 0 removes only the first overlay, and the rest shift down; −1 below removes them
		// all.
		activity.clearOverlays(0);
		assertEquals(2, map.getOverlays().size());
		assertSame(last, map.getOverlays().get(1));
		activity.clearOverlays(-1);
		assertTrue(map.getOverlays().isEmpty());
	}

	@Test
	public void markPointsKeepsThePointsBeforeABadOneAndFallsBackToTheAppMarker() throws Exception {
		// The marker file doesn't exist, so the marks must fall back to the app's own marker
		// without failing.
		activity.showMap(0, 0, 300, 300, 18, "/no/such/marker.png", 32.0, 118.0);
		activity.markPoints(new JSONArray(
				"[[{latitude:32.0001,longitude:118,title:'A',des:''},{latitude:32.0002,longitude:118},"
						+ "{latitude:32.0003,longitude:118,title:'C',des:''}],true,'/no/such/marker.png']"));

		OverItemT marks = (OverItemT) MapActivity.mapView.getOverlays().get(1);
		// The second point has no title: marking stops there, so A is kept and C is never added.
		assertEquals(1, marks.size());
		assertEquals("A", marks.getItem(0).getTitle());
	}

	@Test
	public void offlineMapCallsAnswerThroughTheirListeners() throws Exception {
		activity.searchCityId("南京");
		activity.searchCityId("京");
		assertTrue(page.scripts(), page.scripts().contains("BaiduMap.listener[\"南京\"].win(\"南京\",\"3201\");"));
		assertTrue(page.scripts(), page.scripts().contains("BaiduMap.listener[\"京\"].fail(\"京\",'不能找到该城市的ID');"));

		activity.downloadOfflineMap(3201);
		// Advances the main looper one second so that the download can make progress.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		activity.pauseDownloadOfflineMap(3201);
		activity.pauseDownloadOfflineMap(3201);
		activity.getOfflineMapInfo(3201);
		activity.downloadOfflineMap(9);
		activity.delOfflineMap(3201);
		activity.getOfflineMapInfo(3201);
		// One line per call, in order: download, first pause, second pause failing, info, download
		// of an unknown id failing, delete, then info failing after the delete.
		assertTrue(page.scripts(), page.scripts().contains("BaiduMap.listener['3201'].win(3201);\n"
				+ "BaiduMap.listener['3201'].win(3201);\nBaiduMap.listener['3201'].fail(3201);\n"
				+ "BaiduMap.listener['3201'].win(3201,\"南京\",22600000,20);\nBaiduMap.listener['9'].fail(9);\n"
				+ "BaiduMap.listener['3201'].win(3201);\nBaiduMap.listener['3201'].fail(3201);"));

		File offline = new File(activity.getExternalFilesDir(null), "offlinemap");
		offline.mkdirs();
		// A file named after a city id in the offlinemap folder gives the scan one map to find.
		new File(offline, "4401.dat").createNewFile();
		activity.scanOfflineMap();
		// The scan answers from another thread, so this polls the scripts for up to 5 s instead of
		// idling the looper.
		long end = System.currentTimeMillis() + 5000;
		while (!page.scripts().contains("BaiduMap.listener['scan'].win(1);") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		activity.getOfflineMapInfo(4401);
		assertTrue(page.scripts(), page.scripts().endsWith("BaiduMap.listener['scan'].win(1);\n"
				+ "BaiduMap.listener['4401'].win(4401,\"广州\",30800000,100);"));
	}
}

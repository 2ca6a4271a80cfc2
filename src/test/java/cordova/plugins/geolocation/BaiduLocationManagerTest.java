/*
 * Tests currentPosition with fine location granted. With no fix known, it answers an error with
 * the failure message. After a GPS fix is simulated on the shadow LocationManager, it answers a
 * JSON string with status 0 and that fix's coordinates under result.location. Each call gets its
 * own CallbackContext on the host's web view and is read back with app.result.
 */
package cordova.plugins.geolocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cordova.plugins.PageCalls;

import host.Page;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiduLocationManagerTest {

	@Test
	public void currentPositionAnswersTheFixAsJsonOrLocationFailure() throws Exception {
		PageCalls app = new PageCalls();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// No location has been simulated yet, so this call must take the failure path.
		new BaiduLocationManager().currentPosition(app.activity, new CallbackContext("Location1", Page.webView(app.activity)));
		assertEquals("定位失败", app.result("Location1", false));

		LocationManager locations = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(32.06);
		fix.setLongitude(118.79);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		new BaiduLocationManager().currentPosition(app.activity, new CallbackContext("Location2", Page.webView(app.activity)));

		JSONObject answer = new JSONObject((String) app.result("Location2", true));
		assertEquals(0, answer.getInt("status"));
		JSONObject result = answer.getJSONObject("result");
		// The 1e-9 tolerance means the coordinates come back exactly as given, with no shift
		// applied.
		assertEquals(32.06, result.getJSONObject("location").getDouble("lat"), 1e-9);
		assertEquals(118.79, result.getJSONObject("location").getDouble("lng"), 1e-9);
		// The type text names the fix's provider, GPS in this case.
		assertEquals("gps定位成功", result.getString("locationTypeStr"));
	}
}

/*
 * Cordova plugin that reads and switches the device's preferred APN between two entries, ctnet and
 * ctwap, in the telephony carriers content provider, and fetches a phone number through the ctwap
 * proxy. getNetId and getWapId scan the whole carriers table on every call. They match rows by
 * user, password and, for ctwap, proxy, and return "-1" when nothing matches; setPreferAPN treats
 * "-1" as nothing to do. The getPhoneNumber action chains these: from ctnet it switches to ctwap,
 * polls the number URL, then switches to ctnet again.
 */
package org.apache.cordova;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.fenreren.tianyi.R;
import com.fenreren.tianyi.Servers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class NetworkTypeManager extends Plugin {

	/**
	 * ctnet
	 */
	public static final String ctnetUser = "ctnet@mycdma.cn";

	/**
	 * Password of both entries, used to match existing rows and to fill rows this class inserts.
	 */
	public static final String ctpassWord = "vnet.mobi";

	public static final String ctWapPort = "80";

	/**
	 * getWapId accepts a ctwap row only when its proxy column equals this host, and
	 * insertWapItemValue writes it.
	 */
	public static final String ctWapProxy = "10.0.0.200";

	/**
	 * ctwap
	 */
	public static final String ctwapUser = "ctwap@mycdma.cn";

	/**
	 * strNet and strWap are the names getPreferAPN reports and the only values the setPreferAPN
	 * action acts on.
	 */
	public static final String strNet = "ctnet";

	public static final String strWap = "ctwap";

	/**
	 * URI of all APN entries
	 */
	public static final String allApnUri = "content://telephony/carriers";

	/*
	 * URI of the preferred APN
	 */
	public static final String preferApnUri = allApnUri + "/preferapn";
	/*
	 * id of the ctnet APN entry
	 */
	private String ctnetID = "-1";
	/*
	 * id of the ctwap APN entry
	 */
	private String ctwapID = "-1";
	/**
	 * Parallel lists: each column name pairs with the value at the same index, so both lists must
	 * keep the same order and length.
	 */
	private final List<String> WAPFIELDS = Arrays.asList("name", "apn", "user",
			"password", "proxy", "port");
	private final List<String> WAPVALUES = Arrays.asList(strWap, strWap,
			ctwapUser, ctpassWord, ctWapProxy, ctWapPort);
	private final List<String> NETFIELDS = Arrays.asList("name", "apn", "user",
			"password");
	private final List<String> NETVALUES = Arrays.asList(strNet, strNet,
			ctnetUser, ctpassWord);

	/**
	 * Only a JSONException, raised when an action needs args[0] and it is missing, becomes
	 * JSON_EXCEPTION.
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult.Status status = PluginResult.Status.OK;
		String result = "";

		try {
			if (action.equals("getPhoneNumber")) {
				// From ctnet it switches to ctwap, waits 2 s, then makes up to ten tries, each
				// after a 1 s pause; when every try fails, the sleeps alone add 12 s on top of
				// each request's timeouts.
				String currenttype = getPreferAPN();
				if (strNet.equals(currenttype)) {
					if (!setPreferAPN(getWapId())) {
						return new PluginResult(
								PluginResult.Status.ERROR, result);
					}
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
					for (int i = 0; i < 10; i++) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						result = getPhoneNumber(args.getString(0));
						if (!"".equals(result)) {
							break;
						}
					}
					// ctnet is restored whether or not a number was found, and the outcome of that
					// restore is not checked.
					setPreferAPN(getNetId());
				} else if (strWap.equals(currenttype)) {

					// Already on ctwap: a single try, after which the preferred APN is switched to
					// ctnet.
					result = getPhoneNumber(args.getString(0));
					setPreferAPN(getNetId());
				}
				// An empty body counts as failure, as does an "unknown" current APN, for which no
				// request is made at all.
				if (result.equals("")) {
					return new PluginResult(PluginResult.Status.ERROR, result);
				}
			} else if (action.equals("setPreferAPN")) {
				if (strNet.equals(args.getString(0))) {
					boolean setr = setPreferAPN(getNetId());
					if (!setr) {
						// A failed switch still has status OK; the false payload carries the
						// failure.
						return new PluginResult(status, setr);
					} else {

						// wait until the network answers
						boolean netState = false;
						for (int i = 0; i < 10; i++) {
							try {
								if (ping()) {
									netState = true;
									break;
								}
								Thread.sleep(1000);
							} catch (Exception e) {
							}
						}
						if (!netState) {
							return new PluginResult(
									PluginResult.Status.IO_EXCEPTION, result);
						} else {

							return new PluginResult(status, (setr));
						}
					}
				} else if (strWap.equals(args.getString(0))) {
					// ctwap is switched to without a ping; any other argument falls through to OK
					// with an empty string.
					return new PluginResult(status, (setPreferAPN(getWapId())));
				}
			} else if (action.equals("getPreferAPN")) {
				result = getPreferAPN();
			} else if (action.equals("checkNetWifi")) {
				return new PluginResult(status, checkNetWifi());
			} else if (action.equals("insertWapItemValue")) {
				return new PluginResult(status, insertWapItemValue().toString());
			} else if (action.equals("insertNetItemValue")) {
				return new PluginResult(status, insertNetItemValue().toString());

			} else if (action.equals("insertNetItemValue")) {
				return new PluginResult(status, insertNetItemValue().toString());
			} else if(action.equals("getMobileType")) {
				return new PluginResult(status, getMobileType(ctx.getApplicationContext()));
			}
			return new PluginResult(status, result);
		} catch (JSONException e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
	}

	@Override
	public boolean isSynch(String action) {
		boolean result = false;
		// None of these names is an action execute handles, so every handled action, the sleeping
		// loops included, gets false.
		if (action.equals("alert") || action.equals("confirm")
				|| action.equals("activityStart") || action.equals("activityStop") 
				|| action.equals("progressStart") || action.equals("progressValue") 
				|| action.equals("progressStop")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Looks up the ids of the ctnet and ctwap APN entries.
	 */
	@SuppressWarnings("deprecation")
	private void getNET_WAP_ID() {
		Uri uri = Uri
				.parse(allApnUri);
		Cursor cursor = ctx.getActivity().getContentResolver()
				.query(uri, null, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			String strproxy = cursor.getString(cursor.getColumnIndex("proxy"));

			String user = cursor.getString(cursor.getColumnIndex("user"));
			String passWord = cursor.getString(cursor.getColumnIndex("password"));
			try {
				// "-1" marks an id not yet found, so the first matching row of each kind wins and
				// the scan stops once both are known; a row whose null user makes equals throw is
				// skipped.
				if ("-1".equals(ctnetID)
						&& user
								.equals(ctnetUser)
						&& ctpassWord.equals(passWord)) {
					ctnetID = cursor.getString(cursor.getColumnIndex("_id"));
				} else if ("-1".equals(ctwapID)
						&& !"".equals(strproxy)
						&& user
								.equals(ctwapUser)
						&& ctpassWord.equals(passWord)) {
					ctwapID = cursor.getString(cursor.getColumnIndex("_id"));
				}
				if (!"-1".equals(ctnetID)
						&& !"-1".equals(ctwapID)) {
					break;
				}
			} catch (Exception e) {
			}

		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Returns the id of the ctnet APN entry, or "-1".
	 */
	private String getNetId() {
		String NetId = "-1";
		Uri uri = Uri
				.parse(allApnUri);
		Cursor cursor = ctx.getActivity().getContentResolver()
				.query(uri, null, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			cursor.getString(cursor.getColumnIndex("proxy"));

			String user = cursor.getString(cursor.getColumnIndex("user"));
			String passWord = cursor.getString(cursor.getColumnIndex("password"));
			// A null user makes equals throw and the catch skips that row; the first row matching
			// user and password wins, with no proxy check.
			try {
				if (user
						.equals(ctnetUser)
						&& ctpassWord.equals(passWord)) {
					NetId = cursor.getString(cursor.getColumnIndex("_id"));
				} else {
					continue;
				}
				break;
			} catch (Exception e) {
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return NetId;
	}

	/**
	 * Same scan as getNetId, but the row must also have a proxy equal to ctWapProxy; a null proxy
	 * simply fails the match.
	 */
	private String getWapId() {
		String WapId = "-1";
		Uri uri = Uri
				.parse(allApnUri);
		Cursor cursor = ctx.getActivity().getContentResolver()
				.query(uri, null, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			String strproxy = cursor.getString(cursor.getColumnIndex("proxy"));

			String user = cursor.getString(cursor.getColumnIndex("user"));
			String passWord = cursor.getString(cursor.getColumnIndex("password"));
			try {
				if (user
						.equals(ctwapUser)
						&& ctpassWord.equals(passWord)
						&& ctWapProxy.equals(strproxy)) {
					WapId = cursor.getString(cursor.getColumnIndex("_id"));
				} else {
					continue;
				}
				break;
			} catch (Exception e) {
			}

		}
		if (cursor != null) {
			cursor.close();
		}
		return WapId;
	}

	/**
	 * Returns "ctnet" or "ctwap" for the preferred APN, otherwise "unknown".
	 * 
	 * @return
	 */
	private String getPreferAPN() {
		String strAPN = "unknown";
		Uri uri = Uri.parse(preferApnUri);
		Cursor cr = ctx.getActivity().getContentResolver()
				.query(uri, null, null, null, null);
		// The preferred row's _id is compared with both ids, each lookup scanning the carriers
		// table again; with no preferred row the result stays "unknown".
		if (cr.moveToFirst()) {
			String preferAPN = cr.getString(cr.getColumnIndex("_id"));

			if (preferAPN.equals(getNetId())) {
				strAPN = strNet;
			}
			if (preferAPN.equals(getWapId())) {
				strAPN = strWap;
			}
		}
		cr.close();
		return strAPN;
	}

	/**
	 * Sets the preferred APN to the given APN id.
	 * 
	 * @param apn_id
	 * @return
	 */
	public boolean setPreferAPN(String apn_id) {
		boolean result = false;
		// The not-found id "-1" returns false without touching the provider.
		if (!"-1".equals(apn_id)) {
			Uri uri = Uri.parse(preferApnUri);
			ContentValues value = new ContentValues();
			value.put("apn_id", apn_id);
			int upr = ctx.getActivity().getContentResolver()
					.update(uri, value, null, null);
			if (upr > 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Inserts a WAP APN entry.
	 * 
	 * @return
	 */
	public Uri insertWapItemValue() {
		Uri uri = Uri.parse(allApnUri);
		ContentValues values = new ContentValues();
		for (String field : WAPFIELDS) {
			values.put(field, WAPVALUES.get(WAPFIELDS.indexOf(field)));
		}
		Uri r = ctx.getActivity().getContentResolver()
				.insert(uri, values);

		// When insert returns null the id is "-1" and setPreferAPN changes nothing; otherwise the
		// new ctwap row becomes preferred at once.
		String id = parseUri2Id(r);
		setPreferAPN(id);
		return r;
	}

	/**
	 * Builds the ctnet row as insertWapItemValue does, but leaves the preferred APN as it is.
	 */
	public Uri insertNetItemValue() {
		Uri uri = Uri.parse(allApnUri);
		ContentValues values = new ContentValues();
		for (String field : NETFIELDS) {
			values.put(field, NETVALUES.get(NETFIELDS.indexOf(field)));
		}
		return ctx.getActivity().getContentResolver()
				.insert(uri, values);
	}

	/**
	 * Converts a URI ending in an id to that id.
	 * 
	 * @param uri
	 * @return
	 */
	private String parseUri2Id(Uri uri) {
		return uri == null ? "-1" : uri.toString().substring(
				uri.toString().lastIndexOf("/") + 1);
	}

	/**
	 * Requests the given URL through the ctwap proxy and returns the response body.
	 * 
	 * @param hostUrl
	 * @return
	 */
	public String getPhoneNumber(String hostUrl) {
		// These are JVM-wide system properties and the default Authenticator. They hold for this
		// request only: finally puts back the proxy settings they replaced and drops the
		// Authenticator, so later connections (ping included) don't go through ctwap.
		String[] proxyKeys = { "proxySet", "http.proxyHost", "http.proxyPort" };
		String[] proxyBefore = { System.getProperty(proxyKeys[0]), System.getProperty(proxyKeys[1]),
				System.getProperty(proxyKeys[2]) };
		System.getProperties().setProperty("proxySet", "true");
		// Host and port come from the URI that Servers.address returns; if it has no explicit
		// port, getPort yields -1 and that is what gets written.
		Uri proxy = Uri.parse(Servers.address("http://10.0.0.200:80"));
		System.getProperties().setProperty("http.proxyHost",
        		proxy.getHost());
		System.getProperties().setProperty("http.proxyPort",
               String.valueOf(proxy.getPort()));
		Authenticator.setDefault(new MyAuthenticator(ctwapUser, ctpassWord));

		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			URL url = new URL(hostUrl);
	    
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
	     
			urlConn.setConnectTimeout(5000);
	  
			urlConn.setReadTimeout(5000);
			buffer = new BufferedReader(new InputStreamReader(
			    urlConn.getInputStream()));
			    
			String line = null;
	    
			while ((line = buffer.readLine()) != null) {

				sb.append(line);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			for (int i = 0; i < proxyKeys.length; i++) {
				if (proxyBefore[i] == null) {
					System.clearProperty(proxyKeys[i]);
				} else {
					System.setProperty(proxyKeys[i], proxyBefore[i]);
				}
			}
			Authenticator.setDefault(null);
			try {

				// If the connection failed before the reader existed, buffer is null and the
				// NullPointerException is caught here.
				buffer.close();

			} catch (Exception e) {

				e.printStackTrace();

			}
		}
		
		return sb.toString();
	}

	/**
	 * Gives the same user and password to every challenge, whatever host or scheme asks.
	 */
	class MyAuthenticator extends Authenticator {
		private String user = "";
		private String password = "";

		public MyAuthenticator(String user, String password) {
			this.user = user;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(user, password.toCharArray());
		}
	}

	public String checkNetWifi() {
		ConnectivityManager cmgr = (ConnectivityManager)ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Mobile data takes precedence and returns the APN name ("ctnet", "ctwap" or "unknown").
		// Otherwise it returns "wifi", or "-1" when neither is connected. A device without one of
		// them (a Wi-Fi-only tablet) has no NetworkInfo for it.
		NetworkInfo mobile = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ?
				getPreferAPN() : 
					wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED ? "wifi" : "-1";
	}
	
	/**
	 * Reads the URL from the PhoneNumberServer key of the raw properties resource, with a fixed
	 * fallback when it is missing or empty. The URL passes through Servers.address; reading the
	 * whole body within the 1 s timeouts gives true, and any exception gives false.
	 */
	private boolean ping() {
		boolean result = false;
		try {
			Properties pro =
					new Properties();
				pro.load
					(ctx.getResources().openRawResource(R.raw.beep));
				String url = pro.getProperty("PhoneNumberServer");
				if(url == null || "".equals(url)) {
					url = "http://www.baidu.com";
				}
				URL u = new URL(Servers.address(url));
			HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();
			urlConn.setConnectTimeout(1000);
			urlConn.setReadTimeout(1000);
			BufferedReader buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			String line = null;
			StringBuffer sb = new StringBuffer();
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
			result = true;
		} catch (Exception e) {

		}
		return result;
	}
	
	private int getMobileType(Context context) {
		int type = 0;
		 TelephonyManager iPhoneManager = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);
		 // getSimOperator gives the SIM's numeric operator code; the listed codes map to 2, 1 or
		 // 3, and any other code, or an empty one when no SIM is ready, gives 0.
		 String iNumeric = iPhoneManager.getSimOperator();
		 if(iNumeric.length()>0)
		 {
		 if (iNumeric.equals("46000")||iNumeric.equals("46002")){
		type=2;
		//China Mobile
		 } else if(iNumeric.equals("46001")){
		type=1;
		//China Unicom
		 } else if(iNumeric.equals("46003")){
		type=3;
		 //China Telecom
		 }
		 }
		 return type;
	}

}

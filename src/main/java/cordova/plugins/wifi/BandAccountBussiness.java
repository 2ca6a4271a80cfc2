/*
 * Saves account and device objects through SharedPreferencesUtil as Gson JSON text and parses them
 * back on load. Each save method and its matching get method must use the same key literal, so
 * those literals are the contract between writers and readers. Device records are keyed by their
 * own MAC text rather than by a fixed name.
 */
package cordova.plugins.wifi;

import com.zalvilio.mobilemanager.model.BrandAccount;
import com.zalvilio.mobilemanager.model.BrandAccountItem;
import com.zalvilio.mobilemanager.util.LocalNetworkDevices;
import com.zalvilio.mobilemanager.util.SharedPreferencesUtil;
import com.google.gson.Gson;

public class BandAccountBussiness {

	public static void SaveCurrentBandAccount(BrandAccount brandAccount,SharedPreferencesUtil spUtil) {
		Gson gson = new Gson();
		String current = null;
		// A null account skips Gson, and null is handed to saveString under the same key.
		if(brandAccount!=null){
			current = gson.toJson(brandAccount);
		}		
		spUtil.saveString(
				"brandAccount", current);
	}

	public static BrandAccount getCurrentBandAccount(SharedPreferencesUtil spUtil) {
		BrandAccount currentBrandAccount = null;
		// A missing key gives the default "", which makes this return null rather than an empty
		// object. Stored text must be JSON that Gson can map onto BrandAccount.
		String currentstring = spUtil.getString(
				"brandAccount", "");
		if (currentstring != null  && !currentstring.equals("")) {
			Gson gson = new Gson();
			currentBrandAccount = gson.fromJson(currentstring,
					BrandAccount.class);
		} 
		return currentBrandAccount;
	}

	public static void SaveCurrentBrandAccountItem(BrandAccountItem brandAccount,SharedPreferencesUtil spUtil) {
		Gson gson = new Gson();
		String current = null;
		if(brandAccount!=null){
			current = gson.toJson(brandAccount);
		}		
		spUtil.saveString(
				"BrandAccountItem", current);
	}

	public static BrandAccountItem getCurrentBrandAccountItem(SharedPreferencesUtil spUtil) {
		BrandAccountItem currentBrandAccount = null;
		String currentstring = spUtil.getString(
				"BrandAccountItem", "");
		if (currentstring != null  && !currentstring.equals("")) {
			Gson gson = new Gson();
			currentBrandAccount = gson.fromJson(currentstring,
					BrandAccountItem.class);
		} 
		return currentBrandAccount;
	}
	
	/**
	 * Stores the text unchanged under its own key, separate from the JSON saved by
	 * SaveCurrentBandAccount, so this class does not keep the two in step.
	 */
	public static void SaveStringCurrentBandAccount(String brandAccount,SharedPreferencesUtil spUtil) {
		
		spUtil.saveString(
				"stringBrandAccount", brandAccount);
	}

	public static String getStringCurrentBandAccount(SharedPreferencesUtil spUtil) {
		
		String currentstring = spUtil.getString(
				"stringBrandAccount", "");
		return currentstring;
	}


	public static void SaveMacInfo(LocalNetworkDevices.MacIpModel macInfo,SharedPreferencesUtil spUtil) {
		Gson gson = new Gson();
		// A record with a null or empty MAC is not saved, because the MAC itself serves as the
		// preference key.
		if(macInfo.getMac()!=null&&!macInfo.getMac().equals("")){
			String current = gson.toJson(macInfo);
			spUtil.saveString(macInfo.getMac(), current);
		}
		
		
	}
	
	public static void ClearMacInfo(LocalNetworkDevices.MacIpModel macInfo,SharedPreferencesUtil spUtil) {
		if(macInfo.getMac()!=null&&!macInfo.getMac().equals("")){
			spUtil.saveString(macInfo.getMac(), null);
		}		
	}

	/**
	 * The MAC must be passed in exactly the form used when saving, because it is used verbatim as
	 * the key.
	 */
	public static LocalNetworkDevices.MacIpModel getMacInfo(String mac,SharedPreferencesUtil spUtil) {
		LocalNetworkDevices.MacIpModel macInfo = null;
		String currentstring = spUtil.getString(mac, "");
		if (currentstring != null  && !currentstring.equals("")) {
			Gson gson = new Gson();
			macInfo = gson.fromJson(currentstring,
					LocalNetworkDevices.MacIpModel.class);
		} 
		return macInfo;
	}




	
	
}

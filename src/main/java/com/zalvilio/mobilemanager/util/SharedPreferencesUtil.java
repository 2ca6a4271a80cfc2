package com.zalvilio.mobilemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvilio.mobilemanager.model.BrandAccount;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.util.List;

/**
 * The mobile manager's stored settings: login, broadband account and the devices found, in one
 * preferences file.
 */
public class SharedPreferencesUtil {
	private static final String PREFS = "MobileManagerXML";
	private final SharedPreferences prefs;

	public SharedPreferencesUtil(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** A null value removes the key. */
	public void saveString(String key, String value) {
		if (value == null) {
			prefs.edit().remove(key).commit();
		} else {
			prefs.edit().putString(key, value).commit();
		}
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void saveInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	/**
	 * The list that StringUtil.serialize stored; null when there is none or it can't be read.
	 */
	@SuppressWarnings("unchecked")
	public List<BrandAccount> deSerialization(String serialized) {
		if (serialized == null || serialized.equals("")) {
			return null;
		}
		try {
			byte[] bytes = URLDecoder.decode(serialized, "UTF-8").getBytes("ISO-8859-1");
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return (List<BrandAccount>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}

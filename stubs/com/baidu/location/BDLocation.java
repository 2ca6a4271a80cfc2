/*
 * Holds a location fix in package-private fields that LocationClient fills; unlike this stub, the
 * SDK's class also has public setters.
 */
package com.baidu.location;

/** Stand-in for the Baidu location SDK's fix: LocationClient fills it. */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	int locType;
	double longitude;
	double latitude;
	String time;
	float direction;
	String addrStr;
	String locationDescribe;
	String cityCode;
	String city;
	String country;
	String countryCode;
	String district;
	String province;
	String street;
	String streetNumber;

	public int getLocType() {
		return locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getTime() {
		return time;
	}

	public float getDirection() {
		return direction;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getProvince() {
		return province;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}

// Stand-in for Baidu's BDLocation: the address parts Android's Geocoder gave for a fix ("" where it gave none).
package com.baidu.location;

import android.location.Address;

public class BDLocation {
	private String mCity = "", mDistrict = "", mStreet = "";

	BDLocation(Address a) {
		if (a != null) {
			mCity = a.getLocality() == null ? "" : a.getLocality();
			mDistrict = a.getSubLocality() == null ? "" : a.getSubLocality();
			mStreet = a.getThoroughfare() == null ? "" : a.getThoroughfare();
		}
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getStreet() {
		return mStreet;
	}
}

// Stand-in for Baidu's LocationClientOption: only the scan span is used (the interval of Android's location updates).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	int mScanSpan;

	/**
	 * These setters do nothing here; the Baidu SDK applies them.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int ms) {
		mScanSpan = ms;
	}

	public void setIsNeedAddress(boolean need) {
	}
}

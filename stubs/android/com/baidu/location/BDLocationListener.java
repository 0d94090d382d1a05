// Stand-in for Baidu's BDLocationListener: receives each location the LocationClient stand-in finds.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

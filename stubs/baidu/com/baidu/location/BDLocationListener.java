// Stand-in for the Baidu location client (com.baidu.location), which cannot be had here; see README.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}

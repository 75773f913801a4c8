// Stand-in for the Baidu location SDK (no location service on this machine): reports the fix a test sets with LocationClient.setFix, else no fix.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

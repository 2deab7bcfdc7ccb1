// Stands in for Baidu's com.baidu.location.BDLocationListener (not on Maven Central): receives the
// locations a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

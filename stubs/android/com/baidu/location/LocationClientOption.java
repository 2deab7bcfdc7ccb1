// Stands in for Baidu's com.baidu.location.LocationClientOption (not on Maven Central): the options
// of a LocationClient. The stand-in client reports Android's last known location whatever they say.
package com.baidu.location;

public class LocationClientOption {

	public static final int NetWorkFirst = 2;

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disable) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setPriority(int priority) {
	}
}

// Stands in for Baidu's com.baidu.location.BDLocation (a location service, not on Maven Central):
// a location that LocationClient reports, with the parts of its address from Android's Geocoder
// ("" where there is no address or no such part). The postal code stands for the city code.
package com.baidu.location;

import android.location.Address;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final Address address;

	public BDLocation(double latitude, double longitude, Address address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCityCode() {
		return address == null ? "" : text(address.getPostalCode());
	}

	public String getCity() {
		return address == null ? "" : text(address.getLocality());
	}

	public String getDistrict() {
		return address == null ? "" : text(address.getSubLocality());
	}

	public String getStreet() {
		return address == null ? "" : text(address.getThoroughfare());
	}

	public String getStreetNumber() {
		return address == null ? "" : text(address.getSubThoroughfare());
	}

	private static String text(String part) {
		return part == null ? "" : part;
	}
}

// Stand-in for the Baidu location client (com.baidu.location), which cannot be had here; see README.
package com.baidu.location;

/**
 * A location result: the address of the device's last known position (fields may be null when
 * no address was found).
 */
public class BDLocation {

	private final String province;
	private final String city;
	private final String addrStr;

	BDLocation(String province, String city, String addrStr) {
		this.province = province;
		this.city = city;
		this.addrStr = addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}

// Stand-in for the Baidu location client (com.baidu.location), which cannot be had here; see README.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType;
	String coorType;	// kept only: the stand-in hands on no coordinates
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * "all" asks for the address (province, city) with each result.
	 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/**
	 * Repeat period in ms while started; below 1000 a request is answered once.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

/*
 * Holds an id, a millisecond timestamp and a data string; it has setters only and no getters.
 */
package com.rennovex.car.entity.vo;

public class UploadCarDataCliVo {

	private Long cliID;
	private long date;	// 毫秒
	private String data;

	public void setCliID(Long cliID) {
		this.cliID = cliID;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setData(String data) {
		this.data = data;
	}
}

/*
 * Wraps a list of car data items under the name cliData, with no other state.
 */
package com.rennovex.car.entity.vo;

import java.util.List;

public class UploadCarDataVo {
	private List<UploadCarDataCliVo> cliData;

	public List<UploadCarDataCliVo> getCliData() {
		return cliData;
	}

	public void setCliData(List<UploadCarDataCliVo> cliData) {
		this.cliData = cliData;
	}
}

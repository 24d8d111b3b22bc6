/*
 * Groups the per-table update details into one object under the field tblAry.
 */
package com.rennovex.car.entity.vo;

import java.util.List;

public class UpdateVo {
	
	private List<UpdateDetailVo> tblAry;
	
	public UpdateVo() {}
	
	/**
	 * Keeps the given list reference as it is, without copying it.
	 */
	public UpdateVo(List<UpdateDetailVo> tblAry) {
		this.tblAry = tblAry;
	}

	public List<UpdateDetailVo> getTblAry() {
		return tblAry;
	}

	public void setTblAry(List<UpdateDetailVo> tblAry) {
		this.tblAry = tblAry;
	}
}

/*
 * Describes the update of one table: its name, its version number, the condition used when
 * changing it, and the highest update number seen. UpdateVo groups several of these together.
 */
package com.rennovex.car.entity.vo;

public class UpdateDetailVo {
	
	//当前更新的表名
	private String tableName;
	//当前表的版本号
	private long iUpVersion;
	//当前表的修改条件
	private String whereSQL;
	//最大的更新号
	private long maxUpVersion;
	
	public UpdateDetailVo() {}
	
	/**
	 * whereSQL stays null and maxUpVersion stays 0 with this constructor.
	 */
	public UpdateDetailVo(String tableName, long iUpVersion) {
		this.tableName = tableName;
		this.iUpVersion = iUpVersion;
	}
	
	/**
	 * maxUpVersion is not set by any constructor; it stays 0 until setMaxUpVersion is called.
	 */
	public UpdateDetailVo(String tableName, long iUpVersion, String whereSQL) {
		this.tableName = tableName;
		this.iUpVersion = iUpVersion;
		this.whereSQL = whereSQL;
	}


	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public long getiUpVersion() {
		return iUpVersion;
	}

	public void setiUpVersion(long iUpVersion) {
		this.iUpVersion = iUpVersion;
	}

	public long getMaxUpVersion() {
		return maxUpVersion;
	}

	public void setMaxUpVersion(long maxUpVersion) {
		this.maxUpVersion = maxUpVersion;
	}

	public String getWhereSQL() {
		return whereSQL;
	}

	public void setWhereSQL(String whereSQL) {
		this.whereSQL = whereSQL;
	}
}

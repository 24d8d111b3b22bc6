package com.rennovex.car.entity.addr;

import com.google.gson.annotations.SerializedName;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 全国省市（同步自服务器，id 为服务器的 id）
 */
@Entity(name = "COUNTRYWIDE_CWD")
public class CountryWide {

	@Id
	@Column(name = "CWD_AUTOID")
	@SerializedName("cwd_autoID")
	private Long autoID;

	//地区名称
	@Column(name = "CWD_CAREANAME")
	@SerializedName("cwd_cAreaName")
	private String areaName;

	//上级地区id
	@Column(name = "CWD_IPARENTID")
	@SerializedName("cwd_iParentID")
	private Long parentID;

	//级别 0、省 1、市 2、区县
	@Column(name = "CWD_ILEVEL")
	@SerializedName("cwd_iLevel")
	private int level;

	//天气城市id
	@Column(name = "CWD_CLINKWEAID")
	@SerializedName("cwd_cLinkWeaID")
	private String linkWeaID;

	//拼音
	@Column(name = "CWD_CSPELL")
	@SerializedName("cwd_cSpell")
	private String spell;

	//拼音简写
	@Column(name = "CWD_CSHORTSPELL")
	@SerializedName("cwd_cShortSpell")
	private String shortSpell;

	//城市编码
	@Column(name = "CWD_CCODE")
	@SerializedName("cwd_cCode")
	private String code;

	//升级版本
	@Column(name = "CWD_IUPVERSION")
	@SerializedName("cwd_iUpVersion")
	private int upVersion;

	public Long getAutoID() {
		return autoID;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getLinkWeaID() {
		return linkWeaID;
	}

	public String getSpell() {
		return spell;
	}

	public String getShortSpell() {
		return shortSpell;
	}

	public String getCode() {
		return code;
	}
}

package com.rennovex.car.common.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求报文组装
 */
public class JsonEncoderHelper {

	private static JsonEncoderHelper instance = new JsonEncoderHelper();

	private JsonEncoderHelper() {
	}

	public static JsonEncoderHelper getInstance() {
		return instance;
	}

	/**
	 * 用户车辆列表
	 */
	public String carDatas(int userId, String licenseKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", userId);
			json.put("licenseKey", licenseKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 只带license的请求(车辆品牌)
	 */
	public String getDatasByLincense(String licenseKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("licenseKey", licenseKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 品牌下的车系
	 */
	public String carSetDatas(int brandId, String licenseKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("BrandId", brandId);
			json.put("licenseKey", licenseKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 车系下的车型
	 */
	public String carModelDatas(int setId, String licenseKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("SetId", setId);
			json.put("licenseKey", licenseKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 添加车辆
	 */
	public String addCarDatas(int userId, int camId, String carNum, float oilVal, int mileage, String obdSeq,
			int isDef, long linkId, String licenseKey, String vin, String engineID) {
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", userId);
			json.put("camId", camId);
			json.put("carNum", carNum);
			json.put("OilVal", Float.valueOf(oilVal));
			json.put("StarMileage", mileage);
			json.put("OBDSeq", obdSeq);
			json.put("IsDefault", isDef);
			json.put("LinkID", linkId);
			json.put("licenseKey", licenseKey);
			json.put("vin", vin);
			json.put("engineID", engineID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 删除一辆车
	 */
	public String carRemoveDatas(int userId, long carId, String licenseKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", userId);
			json.put("CarID", carId);
			json.put("licenseKey", licenseKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 删除多辆车，carIds以逗号分隔
	 */
	public String carRemoveDatas2(int userId, String carIds, String licenseKey) {
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", userId);
			json.put("CarID", carIds);
			json.put("licenseKey", licenseKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 更新车辆信息，null或-1的项不更新
	 */
	public String carUpdateDatas(long carId, Integer curtTolMile, long readMileDt, Integer obdMile, String obdSeq,
			String vin, int isDefault) {
		JSONObject json = new JSONObject();
		try {
			json.put("CarID", carId);
			json.put("CurtMileage", curtTolMile);
			if (readMileDt != -1) {
				json.put("ReadMileDt", readMileDt);
			}
			json.put("OBDMieage", obdMile);
			json.put("OBDSeq", obdSeq);
			json.put("vin", vin);
			json.put("IsDefault", isDefault);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 按版本号同步数据(带license)
	 */
	public String syncDatas(String licenseKey, long version) {
		JSONObject json = new JSONObject();
		try {
			json.put("licenseKey", licenseKey);
			json.put("iUpVersion", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 按版本号同步数据
	 */
	public String syncDatas(long version) {
		JSONObject json = new JSONObject();
		try {
			json.put("iUpVersion", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 同步省市数据
	 */
	public String syncCountryWideDatas(long version, String whereSQL) {
		JSONObject json = new JSONObject();
		try {
			json.put("iUpVersion", version);
			json.put("whereSQL", whereSQL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 同步车型保养项目
	 */
	public String carTypeMaintainDatas(String licenseKey, Long version, int camId) {
		JSONObject json = new JSONObject();
		try {
			json.put("licenseKey", licenseKey);
			json.put("iUpVersion", version);
			json.put("CamID", camId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 固件升级
	 */
	public String firmwareUpgradeDatas(long carId, String firmwareVer) {
		JSONObject json = new JSONObject();
		try {
			json.put("CarID", carId);
			json.put("FWVer", firmwareVer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 软件升级，版本号去掉"."
	 */
	public String upgrade(String appVersion) {
		JSONObject json = new JSONObject();
		try {
			json.put("SysType", 0);
			json.put("ComVer", 0);
			json.put("AppVer", appVersion.replaceAll("\\.", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 上传车辆行驶数据
	 */
	public String uploadCarDatas(String licenseKey, long couId, long carId, String cliData) {
		JSONObject json = new JSONObject();
		try {
			json.put("licenseKey", licenseKey);
			json.put("couID", couId);
			json.put("CarID", carId);
			json.put("cliData", cliData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}

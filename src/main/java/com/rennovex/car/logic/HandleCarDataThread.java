/*
 * Records live vehicle data locally at a fixed interval and periodically uploads the stored
 * records to the server. run reads both intervals and the check-list id from the database, then
 * starts two repeating tasks on one Timer. The first task copies DataManager.obdCarData into a new
 * CarTravelData row. The second gathers all rows for the car, compresses them, posts them and
 * deletes them once the server reports success. A Timer runs its tasks on a single thread, so a
 * save and an upload never overlap. The tasks keep running until close cancels the timer.
 */
package com.rennovex.car.logic;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.common.zip.ZipHelper;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.condition.CarTravelData;
import com.rennovex.car.entity.detection.CheckList;
import com.rennovex.car.entity.detection.SysParam;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.vo.UploadCarDataCliVo;
import com.rennovex.car.entity.vo.UploadCarDataVo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 处理车辆数据
 *
 */
public class HandleCarDataThread implements Runnable{
	private Context mContext;
	private String mLicenseKey = "";
	private long mCouID;
	private long mCarID;
	/**
	 * -1 means no matching check-list entry was found; the save task does nothing while it stays
	 * -1.
	 */
	private long mCliID = -1;
	/**
	 * The default is 1,800,000 ms; the value is passed to Timer.schedule as the period in
	 * milliseconds.
	 */
	private int mUploadTime = 30 * 60 * 1000;//上传时间，默认半小时
	private int mSaveTime = 10 * 1000;//本地数据保存间隔，默认10秒
	/**
	 * One Timer runs both tasks on its own background thread, so run returns as soon as they are
	 * scheduled.
	 */
	private Timer mTimer = new Timer();
	private DatabaseHelper databaseHelper = null;
	
	public HandleCarDataThread(Context context, String licenseKey, long couId, long carId) {
		mContext = context;
		mLicenseKey = licenseKey;
		mCouID = couId;
		mCarID = carId;
	}

	@Override
	public void run() {
		try {
			handleCarDatas();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理车辆数据
	 * 
	 * @throws Exception
	 */
	private void handleCarDatas() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("SYP_CKEY1", "UPTRVTIME");
		List<SysParam> upTimes = getDatabaseHelper().getSysParamDao().queryForFieldValues(map);
		if(upTimes != null && !upTimes.isEmpty()) {
			// A stored value of 0 keeps the default; any other value replaces it, so 60000 would
			// upload once a minute.
			mUploadTime = upTimes.get(0).getiValue().intValue() == 0 ? mUploadTime : upTimes.get(0).getiValue().intValue();
		}
		map = new HashMap<String, Object>();
		map.put("SYP_CKEY1", "SATRVTIME");
		List<SysParam> saveTimes = getDatabaseHelper().getSysParamDao().queryForFieldValues(map);
		if(saveTimes != null && !saveTimes.isEmpty()) {
			mSaveTime = saveTimes.get(0).getiValue().intValue() == 0 ? mSaveTime : saveTimes.get(0).getiValue().intValue();
		}
		map = new HashMap<String, Object>();
		// Picks the check-list entry with command "0x0001"; its AutoID is stored on every saved
		// record.
		map.put("CLI_CCOMMAND", "0x0001");
		List<CheckList> checks = getDatabaseHelper().getCheckListDao().queryForFieldValues(map);
		if(checks != null && !checks.isEmpty()) {
			mCliID = checks.get(0).getAutoID();
		}
		// Starts at once and repeats every mSaveTime ms; the intervals are read only once here, so
		// later parameter changes need a new instance.
		mTimer.schedule(new TimerTask(){
			public void run() {
				// Skips the snapshot when there is no live data or either id is unknown.
				if(!StringUtil.isNullOrEmpty(DataManager.obdCarData) && mCliID != -1
						 && mCarID != -1) {
					CarTravelData carTravelData = new CarTravelData();
					carTravelData.setCarID(mCarID);
					carTravelData.setCliID(mCliID);
					carTravelData.setData(DataManager.obdCarData);
					carTravelData.setTrvelDate(new Date());
					try {
						saveCarDatas(carTravelData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 0, mSaveTime);
		// Also fires at once, so records saved in earlier sessions are uploaded at startup.
		mTimer.schedule(new TimerTask(){
			public void run() {
				try {
					uploadCarDatas(mLicenseKey, mCouID, mCarID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, mUploadTime);
	}
	
	/**
	 * 保存车辆数据到本地
	 * 
	 * @param carTravelData 车辆数据
	 * @throws Exception
	 */
	private void saveCarDatas(CarTravelData carTravelData) throws Exception {
		getDatabaseHelper().getCarTravelDao().create(carTravelData);
	}
	
	/**
	 * 上传车辆数据
	 * 
	 * @param licenseKey 客户License
	 * @param couId 单位id
	 * @param carId 车辆id
	 * @throws Exception
	 */
	private void uploadCarDatas(String licenseKey, long couId, long carId) throws Exception {
		// Nothing is sent without a license key and a known car id.
		if(!StringUtil.isNullOrEmpty(licenseKey) && mCarID != -1) {
			// Also fills carTravelDatas with the rows being sent; the delete below relies on that
			// list.
			String cliData = getZipCarData(carId);
			HttpInfo httpInfo = new HttpInfo("http://lcar.obd-platform.example:8888/OBDS/Check/upCarCheckData",
					JsonEncoderHelper.getInstance().uploadCarDatas(licenseKey, couId, carId, cliData));
			String resultJson = doHttpRequest(httpInfo);
			// When getZipCarData found no rows, the request is still sent, with an empty cliData.
			if(resultJson != null && !"".equals(resultJson)) {
				Type type = new TypeToken<Result<String>>(){}.getType();
				Result<String> result = GsonHelper.fromJson(resultJson, type);
				if(result.getCode() == Const.CODE_SUCCESS) {
					// Deletes exactly the rows read for this upload, not rows saved after the
					// read.
					getDatabaseHelper().getCarTravelDao().delete(carTravelDatas);
				}
				// The helper is closed after every answered request and fetched again on the next
				// use.
				closeDatabaseHelper();
			}
		}
	}
	
	/**
	 * Shared by getZipCarData and uploadCarDatas: holds the rows read for the current upload so
	 * they can be deleted once the server accepts them.
	 */
	private List<CarTravelData> carTravelDatas;
	/**
	 * 获得车辆数据并进行压缩
	 * 
	 * @param carId 车辆id
	 * @return
	 * @throws Exception
	 */
	private String getZipCarData(long carId) throws Exception {
		String cliData = "";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CARID", carId);
		carTravelDatas = getDatabaseHelper().getCarTravelDao().queryForFieldValues(map);
		if(carTravelDatas != null && !carTravelDatas.isEmpty()) {
			UploadCarDataVo uploadCarDataVo = new UploadCarDataVo();
			List<UploadCarDataCliVo> uploadCarDataCliVos = new ArrayList<UploadCarDataCliVo>();
			for(CarTravelData carTravelData : carTravelDatas) {
				UploadCarDataCliVo uploadCarDataCliVo = new UploadCarDataCliVo();
				uploadCarDataCliVo.setCliID(carTravelData.getCliID());
				// Record dates are sent as epoch milliseconds.
				uploadCarDataCliVo.setDate(carTravelData.getTrvelDate().getTime());
				uploadCarDataCliVo.setData(carTravelData.getData());
				uploadCarDataCliVos.add(uploadCarDataCliVo);
			}
			uploadCarDataVo.setCliData(uploadCarDataCliVos);
			cliData = GsonHelper.toJson(uploadCarDataVo);
			// Serializes the wrapper, then keeps only the cliData value as a string, so the
			// compressed text is the record list alone without the outer object.
			cliData = new JSONObject(cliData).getString("cliData");
			cliData = ZipHelper.compress(cliData);
		}
		return cliData;
	}
	
	protected String doHttpRequest(HttpInfo httpInfo) {
		String resultJson = null;
		try {
			resultJson = HttpUtil.sendRequest(httpInfo.getMethod(),
					httpInfo.getUrl(), httpInfo.getType(), httpInfo.getRequest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultJson;
	}
	
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(mContext);
		}
		return databaseHelper;
	}
	
	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	/**
	 * 关闭相应资源
	 */
	public void close() {
		closeDatabaseHelper();
		// cancel stops all future runs of both tasks; a task that is already running finishes
		// first.
		mTimer.cancel();
	}
}

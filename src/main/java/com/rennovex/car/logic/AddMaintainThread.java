/*
 * Downloads maintenance data from the server in increments and stores it in the local database.
 * run first syncs the general maintenance item list and then the per-model maintenance list for
 * one model id. Each step reads the highest UpVersion already stored, sends it with the license
 * key in the request, and upserts every row the server returns. A static ThreadState, shared by
 * all instances, reads RUN while a sync is in progress and NORMAL once it ends, whether the sync
 * succeeded or threw. The database helper is fetched lazily and closed at the end of run.
 */
package com.rennovex.car.logic;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.other.HttpInfo;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

/**
 * 车辆保养信息处理类
 *
 */
public class AddMaintainThread implements Runnable{
	private Context mContext;
	private int mCamId;
	private String mLicenseKey = "";
	/**
	 * Static, so every instance writes the same object and getState reflects whichever instance
	 * ran last.
	 */
	private static ThreadState mThreadState = new ThreadState();
	private DatabaseHelper databaseHelper = null;

	public AddMaintainThread(Context context, int camId, String licenseKey) {
		mContext = context;
		this.mLicenseKey = licenseKey;
		this.mCamId = camId;
	}

	/**
	 * Caches the helper until closeDatabaseHelper resets the field to null, after which the next
	 * call fetches it again.
	 */
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(mContext);
		}
		return databaseHelper;
	}
	
	/**
	 * Nulling the field after close makes a second close a no-op and lets getDatabaseHelper fetch
	 * the helper again.
	 */
	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	
	/**
	 * Lets callers poll without holding an instance; the value is ThreadState.RUN or
	 * ThreadState.NORMAL as set in run.
	 */
	public static int getState() {
		return mThreadState.state;
	}

	@Override
	public void run() {
		try {
			// 1: 同步中, 0: 同步完成
			mThreadState.state = ThreadState.RUN;
			// Items are synced before the per-model list; an exception in the first step skips the
			// second and goes straight to the catch.
			syncMaintainItemData(mLicenseKey);
			syncCarTypeMaintainData(mLicenseKey, mCamId);
			closeDatabaseHelper();
			mThreadState.state = ThreadState.NORMAL;
		} catch(Exception e) {
			// On failure the state is still reset to NORMAL, so pollers never see a sync stuck in
			// progress.
			closeDatabaseHelper();
			mThreadState.state = ThreadState.NORMAL;
			e.printStackTrace();
		}
	}
	
	/**
	 * 同步车辆型号保养项目
	 * 
	 * @param key
	 * @param camId
	 * @throws Exception
	 */
	private void syncCarTypeMaintainData(String key, int camId) throws Exception {
		Long version = -1L;
		String maxVersionSql = "select max(UpVersion) from CARTYPEMAINTAIN where CamID = " + camId;
		GenericRawResults<Long> rawResults = getDatabaseHelper().getMaintainItemDao().queryRaw(maxVersionSql, new RawRowMapper<Long>() {
			public Long mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
				// max() over no matching rows gives NULL, which arrives here as empty and becomes
				// -1; with stored versions 3 and 7 the result is 7.
				return TextUtils.isEmpty(resultColumns[0]) ? -1L : Long.valueOf(resultColumns[0]);
			}
		});
		// A max() query returns a single row, so only the first is read; if there is none, version
		// stays -1.
		if(rawResults.iterator().hasNext()) {
			version = rawResults.iterator().next();
		}
		// Closes the raw results before the network call, so the query results are not held open
		// during the request.
		rawResults.close();
		HttpInfo httpInfo = new HttpInfo("http://lcar.obd-platform.example:8888/OBDS/Car/getCarModelMainList",
				JsonEncoderHelper.getInstance().carTypeMaintainDatas(key, version, camId));
		String resultJson = doHttpRequest(httpInfo);
		// A null reply from a failed request or an empty body leaves the table unchanged.
		if(resultJson != null && !"".equals(resultJson)) {
			Type type = new TypeToken<Result<List<CarTypeMaintain>>>(){}.getType();
			Result<List<CarTypeMaintain>> result = GsonHelper.fromJson(resultJson, type);
			if(result != null && result.getCarModelMainList() != null) {
				for(CarTypeMaintain maintain : result.getCarModelMainList()) {
					// CamID is set from the argument before saving, which ties each row to the
					// requested model and keeps it visible to the next max(UpVersion) query for
					// that model.
					maintain.setCamID(camId);
					// createOrUpdate replaces a row with the same id, so receiving the same row
					// twice does not duplicate it.
					getDatabaseHelper().getCarTypeMaintainDao().createOrUpdate(maintain);
				}
			}
		}
		
	}
	
	/**
	 * Prints and swallows any exception and returns null, so callers treat a failed request like
	 * an empty reply.
	 */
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
	
	/**
	 * 同步维护项目类型
	 * 
	 * @param key
	 * @throws Exception
	 */
	private void syncMaintainItemData(String key) throws Exception {
		Long version = -1L;
		// Unlike the per-model query, this one has no filter, so the version is the highest across
		// the whole item table.
		String maxVersionSql = "select max(UpVersion) from MAINTAINITEM";
		GenericRawResults<Long> rawResults = getDatabaseHelper().getMaintainItemDao().queryRaw(maxVersionSql, new RawRowMapper<Long>() {
			public Long mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
				return TextUtils.isEmpty(resultColumns[0]) ? -1L : Long.valueOf(resultColumns[0]);
			}
		});
		if(rawResults.iterator().hasNext()) {
			version = rawResults.iterator().next();
		}
		rawResults.close();
		HttpInfo httpInfo = new HttpInfo("http://lcar.obd-platform.example:8888/OBDS/Car/getCarMainList",
				JsonEncoderHelper.getInstance().syncDatas(key, version));
		String resultJson = doHttpRequest(httpInfo);
		if(resultJson != null && !"".equals(resultJson)) {
			Type type = new TypeToken<Result<List<MaintainItem>>>(){}.getType();
			Result<List<MaintainItem>> result = GsonHelper.fromJson(resultJson, type);
			if(result != null && result.getMaintainItems() != null) {
				for(MaintainItem maintainItem : result.getMaintainItems()) {
					getDatabaseHelper().getMaintainItemDao().createOrUpdate(maintainItem);
				}
			}
		}
	}
}

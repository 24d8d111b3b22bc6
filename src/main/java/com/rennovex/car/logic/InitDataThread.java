/*
 * Seeds seven local database tables from JSON asset files bundled with the app, filling only
 * tables that are still empty. run first claims the static DataManager.isSyncing flag under the
 * DataManager class lock, and a run that finds it already set does nothing. Each table's text is
 * parsed by Gson into a Result wrapper, and every listed entity is written through its DAO with
 * createOrUpdate. The helper is fetched lazily and closed when the run ends, whether it succeeds
 * or throws.
 */
package com.rennovex.car.logic;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.util.IoUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.detection.CarErrorCode;
import com.rennovex.car.entity.detection.CarSys;
import com.rennovex.car.entity.detection.CheckList;
import com.rennovex.car.entity.detection.CheckListDetail;
import com.rennovex.car.entity.detection.CheckListDetailScore;
import com.rennovex.car.entity.detection.ScoreLevel;
import com.rennovex.car.entity.detection.SysParam;

import java.lang.reflect.Type;
import java.util.List;

public class InitDataThread implements Runnable {

	/**
	 * Filled on first use by getDatabaseHelper and set back to null by closeDatabaseHelper, so a
	 * later call fetches a new instance.
	 */
	private DatabaseHelper databaseHelper = null;

	private Context mContext;

	public InitDataThread(Context context) {
		mContext = context;
	}

	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(mContext);
		}
		return databaseHelper;
	}

	/**
	 * Nulling after close keeps a closed helper from being reused by a later getDatabaseHelper
	 * call.
	 */
	private void closeDatabaseHelper() {
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	@Override
	public void run() {
		try {
			// If the flag is already claimed, the helper is never opened, so nothing is left to
			// close.
			if (claimSync()) {
				initAllDatas();
				releaseSync();
				closeDatabaseHelper();
			}
		} catch (Exception e) {
			// An exception from any table stops the remaining tables; tables already written stay
			// filled and are skipped next time because their counts are no longer zero. The flag
			// is released here too, so a failed run does not block later ones.
			closeDatabaseHelper();
			e.printStackTrace();
			releaseSync();
		}
	}

	/**
	 * The check and the set happen under one lock, so two threads cannot both see false and both
	 * start seeding.
	 */
	private static boolean claimSync() {
		synchronized (DataManager.class) {
			if (DataManager.isSyncing) {
				return false;
			}
			DataManager.isSyncing = true;
			return true;
		}
	}

	private static void releaseSync() {
		synchronized (DataManager.class) {
			DataManager.isSyncing = false;
		}
	}

	// Seeds each empty table from its bundled asset file
	private void initAllDatas() throws Exception {
		// Any table with at least one row is skipped whole; a partly filled table is not topped up
		// from its file.
		long count = getDatabaseHelper().getCheckListDao().countOf();
		if (count == 0) {
			String Jsonstr1 = IoUtil.getAssetToStr(mContext, "CHECKLIST_CLI.txt");
			initCheckListData(Jsonstr1);
		}
		if (getDatabaseHelper().getCheckListDetailDao().countOf() == 0) {
			String Jsonstr2 = IoUtil.getAssetToStr(mContext, "CHECKLISTDETAIL_CLD.txt");
			initCheckListDetailData(Jsonstr2);
		}
		if (getDatabaseHelper().getCheckListDetailScoreDao().countOf() == 0) {
			String Jsonstr3 = IoUtil.getAssetToStr(mContext, "CHECKLISTDTLSCO_CLS.txt");
			initCheckListDetailScoreData(Jsonstr3);
		}
		if (getDatabaseHelper().getScoreLevelDao().countOf() == 0) {
			String Jsonstr4 = IoUtil.getAssetToStr(mContext, "CARCHKSCOLEV_CCS.txt");
			initScoreLevelData(Jsonstr4);
		}
		if (getDatabaseHelper().getSysParamDao().countOf() == 0) {
			String Jsonstr5 = IoUtil.getAssetToStr(mContext, "SYSPARAM_SYP.txt");
			initSysParamData(Jsonstr5);
		}
		if (getDatabaseHelper().getCarSysDao().countOf() == 0) {
			String Jsonstr6 = IoUtil.getAssetToStr(mContext, "CARSYSTEM_CST.txt");
			initCarSysData(Jsonstr6);
		}
		if (getDatabaseHelper().getCarErrorCodeDao().countOf() == 0) {
			String Jsonstr7 = IoUtil.getAssetToStr(mContext, "CARERRORCODE_CEC.txt");
			initCarErrorCodeData(Jsonstr7);
		}
	}

	private void initCheckListData(String result) throws Exception {
		// Null or empty asset text is skipped silently, leaving the table empty so the next run
		// tries again.
		if (result != null && !"".equals(result)) {
			// The anonymous TypeToken subclass keeps the full generic type, which Gson needs to
			// build the nested list elements.
			Type jsonType = new TypeToken<Result<List<CheckList>>>(){}.getType();
			Result<List<CheckList>> body = GsonHelper.<Result<List<CheckList>>>fromJson(result, jsonType);
			// Each loader reads its own getter on Result; checklist rows come from
			// getCarCheckLists.
			if (body != null && body.getCarCheckLists() != null) {
				for (CheckList checkList : body.getCarCheckLists()) {
					// createOrUpdate writes a row whose id already exists as an update, so
					// repeated ids in a file do not cause an insert failure.
					getDatabaseHelper().getCheckListDao().createOrUpdate(checkList);
				}
			}
		}
	}

	private void initCheckListDetailData(String result) throws Exception {
		if (result != null && !"".equals(result)) {
			Type jsonType = new TypeToken<Result<List<CheckListDetail>>>(){}.getType();
			Result<List<CheckListDetail>> body = GsonHelper.<Result<List<CheckListDetail>>>fromJson(result, jsonType);
			// Same pattern as initCheckListData, reading the list from getCheckListDetails.
			if (body != null && body.getCheckListDetails() != null) {
				for (CheckListDetail checkListDetail : body.getCheckListDetails()) {
					getDatabaseHelper().getCheckListDetailDao().createOrUpdate(checkListDetail);
				}
			}
		}
	}

	private void initCheckListDetailScoreData(String result) throws Exception {
		if (result != null && !"".equals(result)) {
			Type jsonType = new TypeToken<Result<List<CheckListDetailScore>>>(){}.getType();
			Result<List<CheckListDetailScore>> body = GsonHelper.<Result<List<CheckListDetailScore>>>fromJson(result, jsonType);
			// Reads the list from getCheckListDetailScores.
			if (body != null && body.getCheckListDetailScores() != null) {
				for (CheckListDetailScore checkListDetailScore : body.getCheckListDetailScores()) {
					getDatabaseHelper().getCheckListDetailScoreDao().createOrUpdate(checkListDetailScore);
				}
			}
		}
	}

	private void initScoreLevelData(String result) throws Exception {
		if (result != null && !"".equals(result)) {
			Type jsonType = new TypeToken<Result<List<ScoreLevel>>>(){}.getType();
			Result<List<ScoreLevel>> body = GsonHelper.<Result<List<ScoreLevel>>>fromJson(result, jsonType);
			// Reads the list from getScoreLevels.
			if (body != null && body.getScoreLevels() != null) {
				for (ScoreLevel scoreLevel : body.getScoreLevels()) {
					getDatabaseHelper().getScoreLevelDao().createOrUpdate(scoreLevel);
				}
			}
		}
	}

	private void initSysParamData(String result) throws Exception {
		if (result != null && !"".equals(result)) {
			Type jsonType = new TypeToken<Result<List<SysParam>>>(){}.getType();
			Result<List<SysParam>> body = GsonHelper.<Result<List<SysParam>>>fromJson(result, jsonType);
			// Reads the list from getSysParams.
			if (body != null && body.getSysParams() != null) {
				for (SysParam sysParam : body.getSysParams()) {
					getDatabaseHelper().getSysParamDao().createOrUpdate(sysParam);
				}
			}
		}
	}

	private void initCarSysData(String result) throws Exception {
		if (result != null && !"".equals(result)) {
			Type jsonType = new TypeToken<Result<List<CarSys>>>(){}.getType();
			Result<List<CarSys>> body = GsonHelper.<Result<List<CarSys>>>fromJson(result, jsonType);
			// Car system rows come from getCarSysTypes.
			if (body != null && body.getCarSysTypes() != null) {
				for (CarSys carSys : body.getCarSysTypes()) {
					getDatabaseHelper().getCarSysDao().createOrUpdate(carSys);
				}
			}
		}
	}

	private void initCarErrorCodeData(String result) throws Exception {
		if (result != null && !"".equals(result)) {
			Type jsonType = new TypeToken<Result<List<CarErrorCode>>>(){}.getType();
			Result<List<CarErrorCode>> body = GsonHelper.<Result<List<CarErrorCode>>>fromJson(result, jsonType);
			// Reads the list from getCarErrorCodes.
			if (body != null && body.getCarErrorCodes() != null) {
				for (CarErrorCode carErrorCode : body.getCarErrorCodes()) {
					getDatabaseHelper().getCarErrorCodeDao().createOrUpdate(carErrorCode);
				}
			}
		}
	}

}

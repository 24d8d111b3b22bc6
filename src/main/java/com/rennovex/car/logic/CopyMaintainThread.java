/*
 * Copies the maintenance schedule of a car's model onto that car as new per-car rows. run loads
 * the car by id to get its CamID and reads every model row with that CamID. For each model row it
 * creates one CarDefMaintain with the same item and intervals. The helper is closed after both
 * success and failure.
 */
package com.rennovex.car.logic;

import android.content.Context;

import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.maintain.CarDefMaintain;
import com.rennovex.car.entity.maintain.CarTypeMaintain;

import java.util.Date;
import java.util.List;

/**
 * 复制车辆型号的保养项目到所要添加的车辆上。
 */
public class CopyMaintainThread implements Runnable{
	private Context mContext;
	private long carId;
	private int userId;
	private DatabaseHelper databaseHelper = null;

	public CopyMaintainThread(Context context, long carId, int userId) {
		mContext = context;
		this.carId = carId;
		this.userId = userId;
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
	
	@Override
	public void run() {
		try {
			// An exception at any step stops the copy; rows already inserted are kept because no
			// transaction wraps the loop.
			copyMaintain(carId, userId);
			closeDatabaseHelper();
		} catch(Exception e) {
			closeDatabaseHelper();
			e.printStackTrace();
		}
	}
	
	/**
	 * 复制车辆型号的保养项目到所要添加的车辆上
	 * 
	 * @param carId
	 * @param userId
	 * @throws Exception
	 */
	private void copyMaintain(long carId, int userId) throws Exception {
		// The car row is loaded first only to obtain its CamID; if the model has no rows, the loop
		// below does nothing.
		List<CarTypeMaintain> maintainList = getDatabaseHelper().getCarTypeMaintainDao().queryForEq("CamID", getDatabaseHelper().getCarDao().queryForId(carId).getCamID());
		// Link ids are built from the current time in milliseconds.
		long linkTime = new Date().getTime();
		for(CarTypeMaintain carTypeMaintain : maintainList) {
			CarDefMaintain carDefMaintain = new CarDefMaintain();
			carDefMaintain.setCarID(carId);
			carDefMaintain.setCmlID(carTypeMaintain.getCmlID());
			carDefMaintain.setfMainByM(carTypeMaintain.getfMainByM());
			carDefMaintain.setfMainByT(carTypeMaintain.getfMainByT());
			carDefMaintain.setMainMileage(carTypeMaintain.getMainMileage());
			carDefMaintain.setMainTime(carTypeMaintain.getMainTime());
			carDefMaintain.setMaintainItem(carTypeMaintain.getMaintainItem());
			carDefMaintain.settMainByM(carTypeMaintain.gettMainByM());
			carDefMaintain.settMainByT(carTypeMaintain.gettMainByT());
			// linkTime is incremented after each use and userId is added numerically before the
			// string conversion; for example, time 1000 and userId 5 give "1005" for the first row
			// and "1006" for the next.
			carDefMaintain.setLinkID(linkTime++ + userId + "");
			// create always inserts, so running the copy twice for the same car gives each model
			// item two rows.
			getDatabaseHelper().getCarDefMaintainDao().create(carDefMaintain);
		}
	}
}

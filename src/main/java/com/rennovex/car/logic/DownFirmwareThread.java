/*
 * Downloads the firmware of one version for every car stored locally and records each successful
 * download in the database. run loads all cars and calls downloadFirmware for each one.
 * downloadFirmware posts the car id and version to the server and takes the first firmware in a
 * successful reply. It then deletes any existing file for that firmware id on external storage,
 * downloads the file and, if the download reports success, saves the firmware row linked to the
 * car. A failure for one car is printed and the loop moves on.
 */
package com.rennovex.car.logic;

import android.content.Context;
import android.os.Environment;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.DownloadUtil;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.other.Firmware;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

/**
 * 固件下載線程類
 *
 */
public class DownFirmwareThread implements Runnable {
	private Context mContext;
	private DatabaseHelper databaseHelper = null;
	private String mVersion;

	public DownFirmwareThread(Context context, String version) {
		mContext = context;
		mVersion = version;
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
			List<Car> carList = getDatabaseHelper().getCarDao().queryForAll();
			if(!DataUtil.isListEmptyOrNull(carList)) {
				for(Car car : carList) {
					// downloadFirmware catches its own exceptions, so one car's failure does not
					// stop the cars after it.
					downloadFirmware(car.getCarId(), mVersion);
				}
				closeDatabaseHelper();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// finally closes the helper whether the list was empty or an exception occurred; the
			// close inside the if is then a no-op because the field is already null.
			closeDatabaseHelper();
		}
	}
	
	/**
	 * 固件下載
	 * 
	 * @param carId
	 * @param firmwareVer
	 */
	private void downloadFirmware(long carId, String firmwareVer) {
		// Car ids of zero or below are skipped without sending a request.
		if (carId > 0) {
			try {
				String resultJson = HttpUtil.sendRequest(
						"POST",
						"http://lcar.obd-platform.example:8888/OBDS/Update/downOBDFirmWaret",
						"text/json; charset=UTF-8",
						JsonEncoderHelper.getInstance().firmwareUpgradeDatas(
								carId, firmwareVer));
				Type type = new TypeToken<Result<String>>() {
				}.getType();
				Result<String> result = GsonHelper
						.fromJson(resultJson, type);
				// Only a successful reply with a non-empty list is used, and only its first
				// firmware.
				if (result.getCode() == Const.CODE_SUCCESS && result.getFirmwares() != null
						&& !result.getFirmwares().isEmpty()) {
					Firmware firmware = result.getFirmwares().get(0);
					// The path is built from the firmware AutoID plus ".bin" under a folder on
					// external storage; for example, AutoID 12 maps to .../12.bin.
					File firmFile = new File(
							getFirmwarePath(firmware.getAutoID() + ""));
					// Any file already at that path is removed before the download starts.
					if (firmFile.exists()) {
						firmFile.delete();
					}
					boolean isDown = DownloadUtil.downloadFirmware(
							firmware.getPath(), firmware.getAutoID());
					if (isDown) {
						// The car id is set before saving, so the stored row records which car the
						// download was for.
						firmware.setCarID(carId);
						saveFirmware(firmware);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 獲取固件文件路徑
	 * 
	 * @param firmwarePath
	 * @return
	 */
	private String getFirmwarePath(String firmwarePath) {
		File file = new File(Environment.getExternalStorageDirectory(),
				"rennovex_car/" + firmwarePath + ".bin");
		return file.getAbsolutePath();
	}

	/**
	 * 保存固件對象
	 * 
	 * @param firmware
	 */
	private void saveFirmware(Firmware firmware) {
		try {
			// A save error is printed and ignored, so the downloaded file stays on disk even if
			// its row is not written.
			getDatabaseHelper().getFirmwareDao().createOrUpdate(firmware);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Process-wide state kept in static fields: the current user, car and city, province and city
 * lists, mileage baselines, per-car meter readings and the latest OBD scan data. Nothing here is
 * synchronized, so callers must keep reads and writes on one thread or guard them. Each init
 * method sets a value only while it still holds its unset sentinel, zero or null. The matching
 * reset method puts the sentinel back so the next init takes effect.
 */
package com.rennovex.car.common.data;

import com.rennovex.car.entity.addr.City;
import com.rennovex.car.entity.addr.Province;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.user.User;
import com.rennovex.obdapi.model.OBDData;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {

    public static User current_user = null;					// 当前用户
    public static City current_city = new City(9, "广州市", 22); // 当前定位城市
    public static Car current_car = new Car(); 				// 当前操作车辆
    public static List<Province> provinces = null; //省份信息
    public static List<City> defaultCitys = null;//地级市信息

    public static String obdCarData = null;

    public static Map<Car, Integer> carsCurrentMeter = new HashMap<Car, Integer>();

	public static int current_mileage = 0;
	public static Date curent_mileage_date;
	public static int soft_begin_mileage = 0; //本次软件启动时车辆的里程
	public static Date soft_begin_mileage_date;

    /**
     * Maps car id to current mileage; filled once by initSoftBeginMileageDate.
     */
    public static Map<Long, Integer> car_curt_meters = new HashMap<Long, Integer>();

    /**
     * 当前设备的唯一标识符 如果是手机则为IMEI号 如果是手机模拟器则默认为000000000000000 如果为未获取到值则为0
     */
    public static String deviceID = "000000000000000";

    /**
     * 是否为模拟器
     */
    public static boolean isEmulator = false;

    public static boolean isSyncing = false;
    public static boolean isUploading = false;

    public static boolean isDetectionSaved = true;// 检测结果是否保存 , 初始值为true

    public static String local_city_name = "广州市";	//当前城市名称 如果定位失败 则默认此城市


    public static OBDData obdScanData;

    //清除数据
    public static void clear(){
        // Unlike initCar, this leaves current_car null, so readers must handle null after logout
        // until initCar runs again.
        current_car = null;
        current_user = null;
    }

    public static boolean isChangeOBD = false;	    		// 是否已替换OBD
    public static boolean isSameOBD = true;					// 是否与上次检测OBD相同

    //初始化车辆信息 防止current_car出现空指针
    public static void initCar(Car car){
        current_car = car == null? new Car(): car;
    }
    //初始化用户信息
    public static void init(User user){
        current_user = user;
    }

    // 初始化里程
    public static void initMileage(int mileage) {
        // Zero means unset: initMileage(1200) followed by initMileage(1500) keeps 1200 until
        // resetMileage, and a reading of 0 leaves the slot open.
        if (current_mileage == 0) {
            current_mileage = mileage;
        }
    }
    public static void resetMileage(){
        current_mileage = 0;
    }

    // 初始化里程数据时间
    public static void initMileageDate(Date date) {
        if (curent_mileage_date == null) {
            curent_mileage_date = date;
        }
    }

    public static void resetMileageDate(){
        curent_mileage_date = null;
    }

    // 初始化软件起始里程
    public static void initSoftBeginMileage(int mileage) {
        if (soft_begin_mileage == 0) {
            soft_begin_mileage = mileage;
        }
    }
    public static void resetSoftBeginMileage(){
        soft_begin_mileage = 0;
    }

    // 初始化软件起始里程数据时间
    public static void initSoftBeginMileageDate(Date date, List<Car> list) {
        // The date also acts as the guard, so the meter map is filled only on the first call; a
        // null list adds nothing, and a repeated car id overwrites its earlier entry.
        if (soft_begin_mileage_date == null) {
            soft_begin_mileage_date = date;
            int car_cout = list == null? 0: list.size();
            for (int i = 0; i < car_cout; i++) {
                car_curt_meters.put(list.get(i).getCarId(), list.get(i).getCurtMileage());
            }
        }
    }
    public static void resetSoftBeginMileageDate(){
        soft_begin_mileage_date = null;
    }

    /**
     * Not final, so any class can reassign it.
     */
    public static String OIL_DATA_ACTION = "com.rennovex.car.oilData";

    /**
     * 初始化OBD复用当前OBD数据上下文
     * @param data
     */
    public static void initObdScanData(OBDData data){
        obdScanData = data;
    }
    public static void resetObdScanData(){
        obdScanData = null;
    }

}

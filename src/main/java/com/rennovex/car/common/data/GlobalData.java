/*
 * Shared keys and codes: intent extra names and destination codes, request action ids,
 * shared-preferences keys, broadcast action names, field names for server responses, and the list
 * of password-recovery questions. Interface fields are implicitly public static final.
 */
package com.rennovex.car.common.data;

public interface GlobalData {
    //服务器通讯异常提示语
    String NETERROR = "请检查网络连接";

    //关于跳转相关的参数
    String KEY_INTENT_DEST = "dest_intent"; //跳转目标
    String KEY_INTENT_PRE = "previous_intent"; //从哪里跳转的
    String KEY_INTENT_NEXT = "next_intent"; //跳转到哪里去 如果有登录 则在登录成功后跳转到此处

    /**
     * Destination codes share one number space with CODE_GET_CITY (600) and
     * CODE_RECORD_ADD_DEF_SUCCESS (700), so the main modules use hundreds and the more-module
     * entries take 501 to 503 to keep all values distinct.
     */
    int INTENT_MAIN = 100;			// 车辆信息
    int INTENT_DETECTION = 200;		// 爱车检测
    int INTENT_OIL = 300;			// 油耗记录
    int INTENT_MAINTAIN = 400;		// 车辆保养
    int INTENT_MORE_CAR_ADD = 501;	// 车辆添加（更多模块）
    int INTENT_MORE_CAR_MANAGE = 502; // 车辆管理（更多模块）
    /**
     * AsyncDataLoader puts this under KEY_INTENT_DEST when it opens the login screen after a code
     * 9 response.
     */
    int INTENT_OUTTIME_LOGIN = 503; // 登录过期后再次登录
    //忽略登录过期的action
    int ACTION_IGNORE_OUTTIME = 1003;
    //定位返回标识符
    int CODE_GET_CITY = 600;
    //录入默认记录返回标识符
    int CODE_RECORD_ADD_DEF_SUCCESS = 700;


    //保存车辆OBD的key
    String KEY_SP_CAR_OBD = "car_obd";
    //保存共享参数的车牌号
    String KEY_SP_CAR_NUM = "car_num";
    //保存车辆id的key
    String KEY_SP_CAR_ID = "car_id";
    //保存车辆序列号的key
    String KEY_SP_CAR_SN = "car_sn";
    //保存车型id的key
    String KEY_SP_CAR_TYPE_ID = "car_type_id";
    //保存obd蓝牙device地址
    String KEY_SP_BLUETOOTH_ADDRESS = "bluetooth_address";
    //保存obd别名
    String KEY_SP_OBD_NAME = "obd_name";
    //保存天气缓存数据key
    String KEY_SP_WEATHER_CACAHE = "weather_cache";
    //保存天气联动缓存数据key
    String KEY_SP_WEATHER_LINKID_CACAH = "weather_linkid_cache";
    //保存clear状态key
    String KEY_SP_FAULTCODE_CLEAR = "faultcode_clear";
    //保存省份缓存key
    String KEY_SP_PROVINCE_CACAHE = "city_province";
    //保存城市缓存key
    String KEY_SP_CITY_CACAHE = "city_cache";
    //保存已选择的城市缓存key
    String KEY_SP_SELECT_CITY_CACAHE = "select_city_cache";
    //obd固件版本号key
    String KEY_SP_FIRMWARE_VERSION = "firmware_version";

    //关于蓝牙相关的参数
    //bluetooth mac地址主键
    String BLUETOOTH_ADDRESS = "address";

    /**
     * 广播主键
     */
    //当搜索分析完毕后发送的广播
    String ACTION_BC_OBD_FlOW_END = "com.rennovex.car.flow.end";
    //更新消息的action
    String ACTION_BC_MSG = "com.rennovex.car.msg";
    //设置默认车辆用于上传数据
    String ACTION_BC_DEFAULT_CAR_INFO = "com.rennovex.car.default.car";
    //用户信息刷新
    String ACTION_BC_USER_INFO_REFRESH = "com.rennovex.car.user.refresh";
    /**
     * Unlike the broadcast actions above, this name has no car segment after the package prefix.
     */
    String ACTION_LOGIN = "com.rennovex.user.login";// 登录send action

    //查询成功后把车辆的当前里程
    String KEY_CURT_METER = "curt_meter";

    //车牌号,请求车车辆信息需用到的key
    String KEY_LICENSEKEY = "license";
    //请求发送外接key
    String KEY_ID = "id";
    //请求服务器外借key
    String KEY_REFRESH = "auto_refresh";
    /**
     * doLogout resets this key to 0, and resets KEY_PASS, KEY_LICENSEKEY and KEY_QUESTION to empty
     * strings.
     */
    String KEY_USERID = "userId";
    //服务器反馈userName对应key
    String KEY_ACCOUNT = "account";
    //服务器反馈password对应key
    String KEY_PASS = "password";
    //服务器反馈name对应key
    String KEY_NAME = "name";
    String KEY_QUESTION = "question";
    String KEY_AVG_SPEED = "avg_speed";
    String KEY_CONNECT_TIME = "connect_time";
    String KEY_METER = "total_meter";

    //找回密码初始问题
    String[] questions = {"您就读的小学的全称？", "您就读的中学的全称？", "您身份证最后八位？", "您初中最好朋友的生日？", "您初中最好朋友的全名？", "您父亲的全名？", "您母亲的全名？", "您配偶的全名？", "您父亲的生日？", "您母亲的生日？", "您配偶的生日？"};
}

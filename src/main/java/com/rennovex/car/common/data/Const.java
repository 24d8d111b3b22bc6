/*
 * Shared constants: result codes compared with a server Result code, names for storage, the
 * database and shared preferences, and date-format patterns for client requests and server
 * responses.
 */
package com.rennovex.car.common.data;

public interface Const {

    int CODE_FAIL = 0; //0-失败
    int CODE_SUCCESS = 1; //1-成功
    int CODE_PWD_ERROR = 2; //2-密码输入错误
    int CODE_VERIFICATION_ERROR = 3;	//3-验证码错误
    int CODE_USER_EXIST = 4;	//4-用户已存在
    int CODE_USER_NO_EXIST = 5;	//5-用户不存在
    int CODE_CAR_NO_EXIST = 6; 	//6-车牌号不存在
    int CODE_CAR_EXIST = 7; //7-车牌号存在
    /**
     * Codes 8 to 10 have no constant here; AsyncDataLoader tests code 9 directly.
     */
    int CODE_NO_AUTHORITY = 11; //11-无权限
    int CODE_NO_DATA = 12;//12-无数据

    //app存储的目录
    String APP_STORAGE_PATH = "rennovex_car";
    //数据库的名称
    String APP_DATABASE_NAME = "rennovex_car.db";
    //数据库的路径
    String APP_DATABASE_PATH = "/data/data/com.rennovex.car/databases/";
    //共享参数名称
    String APP_SP_NAME = "rennovex_car";

    //xml头
    String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    //系统分隔符
    String LINE_SEPARATOR = System.getProperty("line.separator");

    //客户端请求时间日期格式
    String FORMAT_CLIENT_REQUEST = "yyyyMMddHHmmss";
    //服务器响应时间日期格式
    String FORMAT_SERVER_RESPONSE = "yyyy-MM-dd HH:mm:ss";
    //UTF-8编码
    String UTF8 = "UTF-8";
    //手机模拟器默认设备IMEI号
    String DEVICE_ID_EMULATOR = "000000000000000";
}

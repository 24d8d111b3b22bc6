/*
 * Server endpoint addresses held as string constants. Every endpoint except the weather image
 * address is CAR_SERVER plus a path, so changing that base moves the whole API. Paths are grouped
 * by server module: user accounts, cars and maintenance, fuel logs, checks and data sync, updates,
 * and messages.
 */
package com.rennovex.car.common.data;

public interface HttpUrl {

    /**
     * 服务器地址
     */
    String CAR_SERVER = "http://api.carservice.example:8888/OBDS";
    /**
     * A second base address; no endpoint in this interface is built from it.
     */
    String CAR_SERVER_DOWN = "http://api.carservice.example:8890";

    /**
     * 关于服务器端接口相关的URL
     */
    String URL_OIL_PRICE = CAR_SERVER + "/oil/getprice";

    /**
     * Concatenating constants gives compile-time constants, so each endpoint is inlined into the
     * classes that use it, and those classes must be rebuilt after a base change.
     */
    String URL_OIL_ALL_PRICE = CAR_SERVER + "/oil/getAllPrice";

    String URL_UPLOAD_CAR_DETECTION = CAR_SERVER + "/Check/ValCarCheckBody";

    String URL_REGISTER = CAR_SERVER + "/HUser/Register"; // 用户注册

    String URL_FEED_BACK = CAR_SERVER + "/HUser/UserFeedback"; // 用户反馈

    String URL_MODIFY_PERSON_INFO = CAR_SERVER + "/HUser/Modify"; // 修改个人信息

    String URL_PERSON_LOGIN = CAR_SERVER + "/HUser/Login"; // 用户登陆
    String URL_CONFLICT_LOGIN = CAR_SERVER + "/HUser/AgainLogin"; // 用户冲突登陆

    String URL_PASS_RESET = CAR_SERVER + "/HUser/ModPwd"; // 修改密码

    String URL_QUIT = CAR_SERVER + "/HUser/Logout"; // 用户注销

    String URL_VERIFICATION = CAR_SERVER + "/HUser/SendVerificationCode"; // 发送验证码

    String URL_FIND_PASS = CAR_SERVER + "/HUser/ResetPwd"; // 找回密码

    /**
     * Same path as URL_FIND_PASS, so the two constants hold equal strings and reach one endpoint.
     */
    String URL_PASS_RESET2 = CAR_SERVER + "/HUser/ResetPwd"; // 设置新密码

    String URL_CARS = CAR_SERVER + "/HUser/getUserCars"; // 当前用户所有车辆

    String URL_MSG = CAR_SERVER + "/MsgCenter/HUserGetMsg"; // 获取消息

    String URL_CAR_ADD = CAR_SERVER + "/Car/addHAppCar"; // 添加车辆

    String URL_CAR_UPDATE = CAR_SERVER + "/Car/UpCarInfo"; // 更新车辆

    String URL_CAR_REMOVE = CAR_SERVER + "/Car/removeHAppCar"; // 移除车辆

    String URL_CAR_BRAND = CAR_SERVER + "/Car/getCarBrand"; // 车辆信息（品牌）查询

    String URL_CAR_MODEL = CAR_SERVER + "/Car/getCarModel"; // 车辆信息（型号）查询

    String URL_CAR_SET = CAR_SERVER + "/Car/getCarSet"; // 车辆信息（配置）查询

    /**
     * Upload, download and delete of fuel logs share the Fuel module prefix.
     */
    String URL_OIL_RECORD_UPLOAD = CAR_SERVER + "/Fuel/UploadRefuelLog"; // 上传加油记录

    String URL_OIL_RECORD_DOWNLOAD = CAR_SERVER + "/Fuel/DownloadRefuelLog"; // 下载加油记录

    String URL_OIL_RECORD_DELETE = CAR_SERVER + "/Fuel/DeleteRefuelLog"; // 删除加油记录

    String URL_MAINTAINITEM_MODEL_SYNC = CAR_SERVER + "/Car/getCarModelMainList"; // 同步车型保养项

    String URL_MAINTAINITEM_SYSC = CAR_SERVER + "/Car/getCarMainList"; // 同步保养记录

    String URL_MAINTAINITEM_UPLOAD = CAR_SERVER + "/Car/UploadCarMainLog"; // 上传（恢复）保养记录

    String URL_MAINTAINITEM_DOWNLOAD = CAR_SERVER + "/Car/DownloadCarMainLog"; // 下载（删除后）保养记录

    String URL_MAINTAINITEM_DELETE = CAR_SERVER + "/Car/DeleteCarMainLog"; // 删除保养

    String URL_WEATHER = CAR_SERVER + "/Check/getCurWeather"; // 获取天气情况

    String URL_UPLOAD_CAR_DATA = CAR_SERVER + "/Check/upCarCheckData"; // 上传检测数据

    /**
     * This sync endpoint and those below share the Check module prefix.
     */
    String URL_SYNC_UPDATE = CAR_SERVER + "/Check/getLoginUpdateData"; // 同步更新

    String URL_SYNC_CHECKLIST = CAR_SERVER + "/Check/getCarCheckList"; // 同步车辆检测项

    String URL_SYNC_CHECKLIST_DETAIL = CAR_SERVER + "/Check/getCarCheckListDtl"; // 同步车辆检测项明细

    String URL_SYNC_CHECKLIST_DTSCORE = CAR_SERVER + "/Check/getCarCheckListDtlSco"; // 同步车辆检测项详细的分数列表

    String URL_SYNC_CAR_SCORELEVEL = CAR_SERVER + "/Check/getCarChkScoLev"; // 同步车辆分数档位

    String URL_SYNC_CAR_ERRORCODE = CAR_SERVER + "/Check/getCarFaultCode"; // 同步车辆故障码

    String URL_SYNC_CAR_CSP = CAR_SERVER + "/Check/getComdSupSepPram"; // 同步车辆特定参数
    /**
     * The CSP, CPE, CSC and CSS suffixes are used as they stand; each maps to its own Check path.
     */
    String URL_SYNC_CAR_CPE = CAR_SERVER + "/Check/getComdSupSepParmErr"; // 同步车辆特定系统故障码

    String URL_SYNC_CAR_CSC = CAR_SERVER + "/Check/getComdSupSepCar"; // 同步车辆品牌

    String URL_SYNC_CAR_CSS = CAR_SERVER + "/Check/getComdSupSepSort"; // 同步车辆系统

    String URL_SYNC_CAR_SYS_TYPE =  CAR_SERVER + "/Check/downCarSysType"; //同步车辆系统类型

    String URL_SYNC_COUNTRY_WIDE = CAR_SERVER + "/Check/synCountryWide"; //同步车联网和全国省市数据
    String URL_SYNC_SYS_PARAM = CAR_SERVER + "/Check/downSystemPar"; //同步设置参数
    /**
     * An absolute address that does not derive from CAR_SERVER, so base changes leave it alone.
     */
    String URL_WEATHER_IMG = "http://m.weather.com.cn/img/"; //天气图片地址

    /*
     * 关于固件升级的URL
     */
    String URL_FIRMWARE_UPGRADE = CAR_SERVER + "/Update/downOBDFirmWaret"; // 下载OBD固件

    /**
     * 软件升级的URL
     */
    String URL_SOFTWARE_UPGRADE = CAR_SERVER + "/Update/downAppSoft"; // 下载APP软件

    /**
     * 保养记录相关
     */
    String URL_CARDEFMAINTAIN_DOWNLOAD = CAR_SERVER + "/Car/DownCarDefMainRem"; // 下载默认车辆保养提醒

    /**
     * Pairs with the download of default maintenance reminders above; both live under the Car
     * module.
     */
    String URL_CARDEFMAINTAIN_UPLOAD = CAR_SERVER + "/Car/UploadCarDefMainRem"; // 上传默认车辆保养提醒

    /**
     * 其他终端接口
     */
    String URL_AGREEMENT = CAR_SERVER + "/HUser/GetAppRegAgree"; // 注册协议

    /**
     * Uses the ResetverifyQues path, which differs from the verifyQues path of URL_VERIFY_QUES
     * below.
     */
    String URL_PASS_QUESTION = CAR_SERVER + "/HUser/ResetverifyQues"; // 找回密码时校验问题

    String URL_VERIFY_QUES = CAR_SERVER + "/HUser/verifyQues"; //验证保密问题
}

/*
 * Generic envelope that Gson fills from a server JSON reply: a status code, message and count, a
 * typed payload in returnData, and one slot per kind of reference data (diagnosis systems, check
 * lists, fault codes, car brands, firmware, app versions and more). Each @SerializedName gives the
 * exact, case-sensitive JSON key; unannotated fields are matched by their own field name. Slots
 * whose key is absent stay null (lists and objects) or 0 (ints), so callers must null-check before
 * iterating. There is no logic beyond accessors.
 */
package com.rennovex.car.entity;

import com.google.gson.annotations.SerializedName;
import com.rennovex.car.entity.addr.CountryWide;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.car.CarBrand;
import com.rennovex.car.entity.car.CarModel;
import com.rennovex.car.entity.car.CarSet;
import com.rennovex.car.entity.detection.CarErrorCode;
import com.rennovex.car.entity.detection.CarSys;
import com.rennovex.car.entity.detection.CheckList;
import com.rennovex.car.entity.detection.CheckListDetail;
import com.rennovex.car.entity.detection.CheckListDetailScore;
import com.rennovex.car.entity.detection.ComdSupSepCar;
import com.rennovex.car.entity.detection.ComdSupSepParmErr;
import com.rennovex.car.entity.detection.ComdSupSepPram;
import com.rennovex.car.entity.detection.ComdSupSepSort;
import com.rennovex.car.entity.detection.ScoreLevel;
import com.rennovex.car.entity.detection.SysParam;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.msg.Msg;
import com.rennovex.car.entity.other.Firmware;
import com.rennovex.car.entity.other.Version;
import com.rennovex.car.entity.other.Weather;
import com.rennovex.car.entity.vo.UpdateDetailVo;

import java.util.List;

/**
 * json解析
 */
public class Result<T> {

    /** 状态码 */
    @SerializedName("status_code")
    private int code;
    /** 描述 */
    @SerializedName("custmsg")
    private String desc;
    /** 数量 */
    @SerializedName("count")
    private int count;
    /** 消息 */
    @SerializedName("return_data")
    private T returnData;
    /** 当前页 */
    private int pageNo;
    /** 每页显示数量 */
    private int pageSize;
    /** 总页数 */
    private int pageTotal;
    /** 天气预报 */
    private Weather weatherinfo;
    /** 诊断系统 */
    @SerializedName("downCarSysType")
    private List<CarSys> carSysTypes;
    /** 车检项目 */
    @SerializedName("getCarCheckList")
    private List<CheckList> carCheckLists;
    /** 检查项目详情 */
    @SerializedName("getCarCheckListDtl")
    private List<CheckListDetail> checkListDetails;
    /**
     * Filled from the key getCarCheckListDtlSco; null when the reply omits that key.
     */
    @SerializedName("getCarCheckListDtlSco")
    private List<CheckListDetailScore> checkListDetailScores;
    /** 车检得分等级 */
    @SerializedName("getCarChkScoLev")
    private List<ScoreLevel> scoreLevels;
    /** 参数分类 */
    @SerializedName("downSystemPar")
    private List<SysParam> sysParams;
    /** 故障码 */
    @SerializedName("getCarFaultCode")
    private List<CarErrorCode> carErrorCodes;
    /** 保养项目 */
    @SerializedName("getCarMainList")
    private List<MaintainItem> maintainItems;
    /** 消息参数详情 */
    @SerializedName("Get_UserMessage")
    private List<Msg> msgs;
    /** 车品牌 */
    @SerializedName("getCarBrand")
    private CarBrand brand;
    /** 车型 */
    @SerializedName("Get_CarModel")
    private CarModel carModel;
    /** 车系 */
    @SerializedName("Get_CarSet")
    private CarSet carSet;
    /**
     * No annotation, so the JSON key is the field name cars.
     */
    private List<Car> cars;//车辆列表
    /**
     * No annotation, so it is read from the key autoID.
     */
    private Long autoID;
    /**
     * OBD的key
     */
    @SerializedName("obdKey")
    private String OBDKey;
    /**
     * The key string must match the reply exactly, including its case; any change to it leaves
     * this list null.
     */
    @SerializedName("downOBDFirmWaret")
    private List<Firmware> firmwares;
    @SerializedName("downAppSoft")
    private List<Version> appSoft;//app软件更新
    /**
     * 车型保养列表
     */
    @SerializedName("getCarModelMainList")
    private List<CarTypeMaintain> carModelMainList;

    // 故障码分类
    @SerializedName("ComdSupSepCarList")
    private List<ComdSupSepCar> comdSupSepCars;
    /**
     * Gson fills this list and the next three independently from their own keys; nothing here
     * links their entries to each other.
     */
    @SerializedName("ComdSupSepSortList")
    private List<ComdSupSepSort> comdSupSepSorts;
    @SerializedName("ComdSupSepPramList")
    private List<ComdSupSepPram> comdSupSepPrams;
    @SerializedName("ComdSupSepParmErrList")
    private List<ComdSupSepParmErr> comdSupSepParmErrs;
    /**
     * The field name starts with a capital letter, but the annotation fixes the JSON key as
     * citylist, so that casing does not affect parsing.
     */
    @SerializedName("citylist")
    private List<CountryWide> CountryWides;
    /**
     * Rows under the key tblAry; null if the key is absent.
     */
    @SerializedName("tblAry")
    private List<UpdateDetailVo> tblAry;

    /**
     * Raw status_code value; int fields default to 0, so a missing code reads the same as a
     * literal 0 from the server.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Key count; int, so an absent key gives 0.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * T is erased at runtime, so Gson can build the right type only if the caller parses with a
     * full parameterized Type, such as a TypeToken for Result<List<X>>; parsing with Result.class
     * alone leaves Gson's generic map and list objects here.
     */
    public T getReturnData() {
        return returnData;
    }

    public void setReturnData(T returnData) {
        this.returnData = returnData;
    }

    /**
     * pageNo, pageSize and pageTotal carry no annotation, are read from keys of the same names,
     * and are each 0 when absent.
     */
    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    /**
     * Matched by the lowercase field name weatherinfo; null when the reply has no weather object.
     */
    public Weather getWeatherinfo() {
        return weatherinfo;
    }

    public void setWeatherinfo(Weather weatherinfo) {
        this.weatherinfo = weatherinfo;
    }

    public List<CarSys> getCarSysTypes() {
        return carSysTypes;
    }

    public void setCarSysTypes(List<CarSys> carSysTypes) {
        this.carSysTypes = carSysTypes;
    }

    public List<CheckList> getCarCheckLists() {
        return carCheckLists;
    }

    public void setCarCheckLists(List<CheckList> carCheckLists) {
        this.carCheckLists = carCheckLists;
    }

    public List<CheckListDetail> getCheckListDetails() {
        return checkListDetails;
    }

    public void setCheckListDetails(List<CheckListDetail> checkListDetails) {
        this.checkListDetails = checkListDetails;
    }

    public List<CheckListDetailScore> getCheckListDetailScores() {
        return checkListDetailScores;
    }

    public void setCheckListDetailScores(
            List<CheckListDetailScore> checkListDetailScores) {
        this.checkListDetailScores = checkListDetailScores;
    }

    public List<ScoreLevel> getScoreLevels() {
        return scoreLevels;
    }

    public void setScoreLevels(List<ScoreLevel> scoreLevels) {
        this.scoreLevels = scoreLevels;
    }

    public List<SysParam> getSysParams() {
        return sysParams;
    }

    public void setSysParams(List<SysParam> sysParams) {
        this.sysParams = sysParams;
    }

    public List<CarErrorCode> getCarErrorCodes() {
        return carErrorCodes;
    }

    public void setCarErrorCodes(List<CarErrorCode> carErrorCodes) {
        this.carErrorCodes = carErrorCodes;
    }

    public List<Msg> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<Msg> msgs) {
        this.msgs = msgs;
    }

    /**
     * Returns the brand wrapper, not a list; the brand list and its version sit inside CarBrand.
     */
    public CarBrand getBrand() {
        return brand;
    }

    public void setBrand(CarBrand brand) {
        this.brand = brand;
    }

    public CarSet getCarSet() {
        return carSet;
    }

    public void setCarSet(CarSet carSet) {
        this.carSet = carSet;
    }

    public CarModel getCarModel() {
        return carModel;
    }

    public void setCarModel(CarModel carModel) {
        this.carModel = carModel;
    }

    public List<Car> getCars() {
        return cars;
    }

    public void setCars(List<Car> cars) {
        this.cars = cars;
    }

    /**
     * Boxed, so it stays null when the reply lacks autoID; unboxing it without a null check throws
     * a NullPointerException.
     */
    public Long getAutoID() {
        return autoID;
    }

    public String getOBDKey() {
        return OBDKey;
    }

    /**
     * Assigns to the capitalised field OBDKey; the JSON key is obdKey, set by the annotation
     * rather than by the field name.
     */
    public void setOBDKey(String oBDKey) {
        OBDKey = oBDKey;
    }

    public void setAutoID(Long autoID) {
        this.autoID = autoID;
    }

    public List<Firmware> getFirmwares() {
        return firmwares;
    }

    public void setFirmwares(List<Firmware> firmwares) {
        this.firmwares = firmwares;
    }

    public List<MaintainItem> getMaintainItems() {
        return maintainItems;
    }

    public void setMaintainItems(List<MaintainItem> maintainItems) {
        this.maintainItems = maintainItems;
    }

    public List<Version> getAppSoft() {
        return appSoft;
    }

    public void setAppSoft(List<Version> appSoft) {
        this.appSoft = appSoft;
    }

    public List<CarTypeMaintain> getCarModelMainList() {
        return carModelMainList;
    }

    public void setCarModelMainList(List<CarTypeMaintain> carModelMainList) {
        this.carModelMainList = carModelMainList;
    }

    public List<ComdSupSepCar> getComdSupSepCars() {
        return comdSupSepCars;
    }

    public void setComdSupSepCars(List<ComdSupSepCar> comdSupSepCars) {
        this.comdSupSepCars = comdSupSepCars;
    }

    public List<ComdSupSepSort> getComdSupSepSorts() {
        return comdSupSepSorts;
    }

    public void setComdSupSepSorts(List<ComdSupSepSort> comdSupSepSorts) {
        this.comdSupSepSorts = comdSupSepSorts;
    }

    public List<ComdSupSepPram> getComdSupSepPrams() {
        return comdSupSepPrams;
    }

    public void setComdSupSepPrams(List<ComdSupSepPram> comdSupSepPrams) {
        this.comdSupSepPrams = comdSupSepPrams;
    }

    public List<ComdSupSepParmErr> getComdSupSepParmErrs() {
        return comdSupSepParmErrs;
    }

    public void setComdSupSepParmErrs(List<ComdSupSepParmErr> comdSupSepParmErrs) {
        this.comdSupSepParmErrs = comdSupSepParmErrs;
    }

    public List<CountryWide> getCountryWides() {
        return CountryWides;
    }

    public void setCountryWides(List<CountryWide> countryWides) {
        CountryWides = countryWides;
    }

    public List<UpdateDetailVo> getTblAry() {
        return tblAry;
    }

    public void setTblAry(List<UpdateDetailVo> tblAry) {
        this.tblAry = tblAry;
    }

    /**
     * Prints only code, count and desc, so logging a Result never dumps the payload or any
     * reference list.
     */
    @Override
    public String toString() {
        return "Result [code=" + code + ", count=" + count + ", desc=" + desc
                + "]";
    }

}

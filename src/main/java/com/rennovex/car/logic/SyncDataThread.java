/*
 * Pulls data from a remote service into the local database on a background thread. run first
 * fetches the user's cars, stores them and settles which car is the default, then checks
 * DataManager.isSyncing; if it is not set and a license key is present, it refreshes a fixed
 * series of reference tables. Each table sync reads the highest update-version stored locally,
 * sends it (or -1 when the table is empty), parses the JSON reply with Gson into a Result wrapper
 * and upserts every returned row. All steps share one lazily obtained DatabaseHelper, which run
 * closes when it finishes or fails. doHttpRequest turns any request failure into null, so a failed
 * call skips that step rather than stopping the run.
 */
package com.rennovex.car.logic;

import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.HttpUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.addr.CountryWide;
import com.rennovex.car.entity.car.Car;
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
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.vo.UpdateDetailVo;
import com.rennovex.car.entity.vo.UpdateVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Meant to be wrapped in a Thread; every network and database call runs on whatever thread calls
 * run, and the object keeps per-run state (the cached database helper) between its private
 * methods.
 */
public class SyncDataThread implements Runnable {

    /**
     * License key sent with the car request and with most table requests; when it is null or
     * empty, run skips every table sync and does only the car sync.
     */
    private String mLicenseKey = "";
    /**
     * Only a positive id makes syncCarData send a request; zero or negative leaves local cars
     * untouched.
     */
    private int mUserId;
    /**
     * Used for the database helper, shared preferences, the default-car broadcast and each
     * maintenance-sync thread started from saveCarDatas.
     */
    private Context mContext;  //上下文

    /**
     * Null until the first getDatabaseHelper call, and null again after closeDatabaseHelper, so
     * its state tells whether a helper is currently held.
     */
    private DatabaseHelper databaseHelper = null;

    /**
     * Only stores its arguments; no database or network work happens until run is called.
     */
    public SyncDataThread(Context context,int userId,String adminKey){
        this.mContext = context;
        this.mLicenseKey = adminKey;
        this.mUserId = userId;
    }

    /**
     * Creates the helper on first use and reuses it afterwards, so all sync steps in one run share
     * the same instance; after a close it fetches a fresh one.
     */
    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(mContext);
        }
        return databaseHelper;
    }

    /**
     * Clearing the field after close matters: a later getDatabaseHelper call then obtains a new
     * instance instead of returning the closed one.
     */
    private void closeDatabaseHelper() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    /**
     * Runs the whole sync once; every exception is caught here, so the thread always ends quietly
     * and the caller gets no error signal.
     */
    @Override
    public void run() {
        // A failure in any step jumps straight to the catch, so the tables after the failing one
        // are not refreshed in that run.
        try {
            // Car sync runs before the isSyncing check and whether or not a license key is set.
            syncCarData(mUserId,mLicenseKey);
            // The flag is read only after the car sync; when it is true the table syncs are
            // skipped and the helper is not closed on this path.
            if(!DataManager.isSyncing){
                if(!StringUtil.isNullOrEmpty(mLicenseKey)){
                    // Each table is synced independently in this order; none reads another's data,
                    // but an exception in one stops all that follow.
                    syncCarErrorCodeData(mLicenseKey);//故障类型
                    syncCheckListData(mLicenseKey);//检测项目
                    syncCheckListDetailData(mLicenseKey);//检测项目明细
                    syncCheckListDetailScoreData(mLicenseKey);//检测项目明细评分
                    syncScoreLevelData(mLicenseKey);//车辆检测分数评定等级
                    syncSysParamData(mLicenseKey);//系统参数
                    syncCarSysData(mLicenseKey);//车系

                    // These four tables build their request from the version alone, through the
                    // one-argument syncDatas overload, and the region table below adds a level
                    // filter.
                    syncComdSupSepSortData(mLicenseKey);
                    syncComdSupSepCarData(mLicenseKey);
                    syncComdSupSepPramData(mLicenseKey);
                    syncComdSupSepParmErrData(mLicenseKey);
                    syncCountryWideData(mLicenseKey);
                }
                // Closed only after every table sync has completed; the catch below covers the
                // failure path.
                closeDatabaseHelper();
            }
        }catch (Exception e){
            // Closes the helper on failure too, then prints the stack trace and swallows the
            // exception.
            closeDatabaseHelper();
            e.printStackTrace();
        }
    }

    /**
     * 检查更新
     *
     * @throws Exception
     */
    private void checkUpdate() throws Exception {
        // Collects, per table, the highest stored version under the table name the server uses,
        // sends the whole list in one request, then runs the matching sync for each table named in
        // the reply.
        List<UpdateDetailVo> updateDetailList = new ArrayList<UpdateDetailVo>();
        //查询检测项目版本号
        long verCli = getDatabaseHelper().getCheckListDao().queryRawValue("select max(CLI_IUPVERSION) from CHECKLIST_CLI");
        // These name strings must match the ones compared in the reply loop below exactly; a table
        // whose name differs there would never be re-synced.
        UpdateDetailVo updateDetail = new UpdateDetailVo("CheckList_cli", verCli);
        updateDetailList.add(updateDetail);
        //查询检测项目明细版本号
        long verCld = getDatabaseHelper().getCheckListDetailDao().queryRawValue("select max(CLD_IUPVERSION) from CHECKLISTDETAIL_CLD");
        UpdateDetailVo updateDetail1 = new UpdateDetailVo("CheckListDetail_cld", verCld);
        updateDetailList.add(updateDetail1);
        //查询检测项目明细评分版本号
        long verCls = getDatabaseHelper().getCheckListDetailScoreDao().queryRawValue("select max(CLS_IUPVERSION) from CHECKLISTDTLSCO_CLS");
        UpdateDetailVo updateDetail2 = new UpdateDetailVo("CheckListDtlSco_cls", verCls);
        updateDetailList.add(updateDetail2);
        //车辆检测分数评定等级
        long verCcs = getDatabaseHelper().getScoreLevelDao().queryRawValue("select max(CCS_IUPVERSION) from CARCHKSCOLEV_CCS");
        UpdateDetailVo updateDetail3 = new UpdateDetailVo("CarChkScoLev_ccs", verCcs);
        updateDetailList.add(updateDetail3);
        //系统参数
        long verSyp = getDatabaseHelper().getSysParamDao().queryRawValue("select max(SYP_IUPVERSION) from SYSPARAM_SYP");
        UpdateDetailVo updateDetail4 = new UpdateDetailVo("Sysparam_syp", verSyp);
        updateDetailList.add(updateDetail4);
        //车系
        long verCst = getDatabaseHelper().getCarSysDao().queryRawValue("select max(CST_IUPVERSION) from CARSYSTEM_CST");
        UpdateDetailVo updateDetail5 = new UpdateDetailVo("CarSystem_cst", verCst);
        updateDetailList.add(updateDetail5);
        //故障类型
        long verCec = getDatabaseHelper().getCarErrorCodeDao().queryRawValue("select max(CEC_IUPVERSION) from CARERRORCODE_CEC");
        UpdateDetailVo updateDetail6 = new UpdateDetailVo("CarErrorCode_cec", verCec);
        updateDetailList.add(updateDetail6);
        long verCss = getDatabaseHelper().getComdSupSepSortDao().queryRawValue("select max(CSS_IUPVERSION) from COMDSUPSEPSORT_CSS");
        UpdateDetailVo updateDetail7 = new UpdateDetailVo("ComdSupSepSort_css", verCss);
        updateDetailList.add(updateDetail7);
        long verCsc = getDatabaseHelper().getComdSupSepCarDao().queryRawValue("select max(CSC_IUPVERSION) from COMDSUPSEPCAR_CSC");
        UpdateDetailVo updateDetail8 = new UpdateDetailVo("ComdSupSepCar_csc", verCsc);
        updateDetailList.add(updateDetail8);
        long verCsp = getDatabaseHelper().getComdSupSepPramDao().queryRawValue("select max(CSP_IUPVERSION) from COMDSUPSEPPRAM_CSP");
        UpdateDetailVo updateDetail9 = new UpdateDetailVo("ComdSupSepPram_csp", verCsp);
        updateDetailList.add(updateDetail9);
        long verCpe = getDatabaseHelper().getComdSupSepParmErrDao().queryRawValue("select max(CPE_IUPVERSION) from COMDSUPSEPPARMERR_CPE");
        UpdateDetailVo updateDetail10 = new UpdateDetailVo("ComdSupSepParmErr_cpe", verCpe);
        updateDetailList.add(updateDetail10);
        long verCwd = getDatabaseHelper().getCountryWideDao().queryRawValue("select max(CWD_IUPVERSION) from COUNTRYWIDE_CWD");
        UpdateDetailVo updateDetail11 = new UpdateDetailVo("CountryWide_cwd", verCwd, "cwd_iLevel IN(0,1)");
        // The region entry carries the same level filter that syncCountryWideData sends, so only
        // levels 0 and 1 are compared.
        updateDetailList.add(updateDetail11);

        //封装结果
        UpdateVo updateVo = new UpdateVo(updateDetailList);

        //同步全部数据
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getLoginUpdateData", GsonHelper.toJson(updateVo));
        // A null or empty reply, including a failed request, means no table is re-synced.
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            //解析返回结果
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<String>>>() {
            }.getType();
            // tblAry holds the tables reported by the server; each entry is dispatched by its
            // table name in the order received.
            Result<List<UpdateDetailVo>> body = GsonHelper.fromJson(result, jsonType);
            if (body != null && body.getTblAry() != null) {
                // Names that match none of the branches are ignored, and a name listed twice
                // triggers its sync twice.
                for (UpdateDetailVo updateDetailResult : body.getTblAry()) {
                    // Each branch reuses the single-table sync, which re-reads the local version
                    // itself, so any version sent back in the reply entry is not used here.
                    if ("CheckList_cli".equals(updateDetailResult.getTableName())) {
                        this.syncCheckListData(mLicenseKey);
                    } else if ("CheckListDetail_cld".equals(updateDetailResult.getTableName())) {
                        this.syncCheckListDetailData(mLicenseKey);
                    } else if ("CheckListDtlSco_cls".equals(updateDetailResult.getTableName())) {
                        this.syncCheckListDetailScoreData(mLicenseKey);
                    } else if ("CarChkScoLev_ccs".equals(updateDetailResult.getTableName())) {
                        this.syncScoreLevelData(mLicenseKey);
                    } else if ("Sysparam_syp".equals(updateDetailResult.getTableName())) {
                        this.syncSysParamData(mLicenseKey);
                    } else if ("CarSystem_cst".equals(updateDetailResult.getTableName())) {
                        this.syncCarSysData(mLicenseKey);
                    } else if ("CarErrorCode_cec".equals(updateDetailResult.getTableName())) {
                        this.syncCarErrorCodeData(mLicenseKey);
                    } else if ("ComdSupSepSort_css".equals(updateDetailResult.getTableName())) {
                        this.syncComdSupSepSortData(mLicenseKey);
                    } else if ("ComdSupSepCar_csc".equals(updateDetailResult.getTableName())) {
                        this.syncComdSupSepCarData(mLicenseKey);
                    } else if ("ComdSupSepPram_csp".equals(updateDetailResult.getTableName())) {
                        this.syncComdSupSepPramData(mLicenseKey);
                    } else if ("ComdSupSepParmErr_cpe".equals(updateDetailResult.getTableName())) {
                        this.syncComdSupSepParmErrData(mLicenseKey);
                    } else if ("CountryWide_cwd".equals(updateDetailResult.getTableName())) {
                        this.syncCountryWideData(mLicenseKey);
                    }
                }
            }
        }
    }

    /**
     * 同步检测项目数据
     *
     * @throws Exception
     */
    private void syncCheckListData(String adminKey) throws Exception {
        // Highest update-version among stored check-list rows; it tells the server which rows are
        // already held locally.
        long version = getDatabaseHelper().getCheckListDao().queryRawValue("select max(CLI_IUPVERSION) from CHECKLIST_CLI");
        long countOf = getDatabaseHelper().getCheckListDao().countOf();
        // An empty table always sends -1, whatever the max query yields on no rows; for example,
        // rows at versions 3 and 7 send 7, while no rows send -1.
        if (countOf == 0l) {
            version = -1l;
        }
        // The request body combines the license key and the version through JsonEncoderHelper.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getCarCheckList", JsonEncoderHelper.getInstance().syncDatas(adminKey, version));
        String result = doHttpRequest(httpInfo);
        // Null means the request failed in doHttpRequest; empty means the server returned nothing,
        // and in both cases the table is left as it is.
        if (result != null && !"".equals(result)) {
            //解析返回结果
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<CheckList>>>() {
            }.getType();
            // The check-list rows are read from the Result wrapper's own list; if that list is
            // absent, nothing is written.
            Result<List<CheckList>> body = GsonHelper.fromJson(result, jsonType);
            if (body != null && body.getCarCheckLists() != null) {
                for (CheckList checkList : body.getCarCheckLists()) {
                    // createOrUpdate inserts rows with new ids and overwrites rows whose id
                    // already exists; local rows missing from the reply stay as they are.
                    getDatabaseHelper().getCheckListDao().createOrUpdate(checkList);
                }
            }
        }
    }

    /**
     * 同步检测项目明细数据
     *
     * @throws Exception
     */
    private void syncCheckListDetailData(String adminKey) throws Exception {
        //查询检测项目明细版本号
        long version = getDatabaseHelper().getCheckListDetailDao().queryRawValue("select max(CLD_IUPVERSION) from CHECKLISTDETAIL_CLD");
        // Same empty-table rule as the other syncs: with no rows, the -1 below replaces whatever
        // the max query returned.
        long countOf = getDatabaseHelper().getCheckListDetailDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // Only the endpoint and the DAO differ from syncCheckListData; the version and key
        // handling are the same.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getCarCheckListDtl", JsonEncoderHelper.getInstance().syncDatas(adminKey, version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<CheckListDetail>>>() {
            }.getType();
            // The reply is parsed as a Result of check-list detail rows; a missing list leaves the
            // table unchanged.
            Result<List<CheckListDetail>> body = GsonHelper.fromJson(result, jsonType);
            if (body != null && body.getCheckListDetails() != null) {
                for (CheckListDetail checkListDetail : body.getCheckListDetails()) {
                    // Each detail row is upserted by its id, so sending the same rows again only
                    // overwrites them with identical values.
                    getDatabaseHelper().getCheckListDetailDao().createOrUpdate(checkListDetail);
                }
            }
        }
    }

    /**
     * 同步检测项目明细评分数据
     *
     * @throws Exception
     */
    private void syncCheckListDetailScoreData(String adminKey) throws Exception {
        //查询检测项目明细评分版本号
        long version = getDatabaseHelper().getCheckListDetailScoreDao().queryRawValue("select max(CLS_IUPVERSION) from CHECKLISTDTLSCO_CLS");
        // Row count decides between sending the stored max version and the -1 empty-table marker.
        long countOf = getDatabaseHelper().getCheckListDetailScoreDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // Same key-plus-version request body as the other keyed syncs, sent to the score endpoint.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getCarCheckListDtlSco", JsonEncoderHelper.getInstance().syncDatas(adminKey, version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<CheckListDetailScore>>>() {
            }.getType();
            Result<List<CheckListDetailScore>> body = GsonHelper.fromJson(result, jsonType);
            // Nothing is written unless both the wrapper and its score list are present.
            if (body != null && body.getCheckListDetailScores() != null) {
                for (CheckListDetailScore checkListDetailScore : body.getCheckListDetailScores()) {
                    // Upsert one score row at a time; an exception here leaves earlier rows
                    // written and aborts the rest of run.
                    getDatabaseHelper().getCheckListDetailScoreDao().createOrUpdate(checkListDetailScore);
                }
            }
        }
    }

    /**
     * 同步车辆检测分数评定等级数据
     *
     * @throws Exception
     */
    private void syncScoreLevelData(String adminKey) throws Exception {
        //车辆检测分数评定等级版本号
        long version = getDatabaseHelper().getScoreLevelDao().queryRawValue("select max(CCS_IUPVERSION) from CARCHKSCOLEV_CCS");
        // Empty score-level table sends -1 so the server returns the full set.
        long countOf = getDatabaseHelper().getScoreLevelDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // Version and license key go to the score-level endpoint.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getCarChkScoLev", JsonEncoderHelper.getInstance().syncDatas(adminKey, version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<ScoreLevel>>>() {
            }.getType();
            Result<List<ScoreLevel>> body = GsonHelper.fromJson(result, jsonType);
            // A null wrapper or missing score-level list skips the write.
            if (body != null && body.getScoreLevels() != null) {
                for (ScoreLevel scoreLevel : body.getScoreLevels()) {
                    // Score levels are stored by id, replacing any earlier row with the same id.
                    getDatabaseHelper().getScoreLevelDao().createOrUpdate(scoreLevel);
                }
            }
        }
    }

    /**
     * 同步系统参数数据
     *
     * @throws Exception
     */
    private void syncSysParamData(String adminKey) throws Exception {
        //系统参数版本号
        long version = getDatabaseHelper().getSysParamDao().queryRawValue("select max(SYP_IUPVERSION) from SYSPARAM_SYP");
        // With no system parameters stored, -1 is sent instead of the max version.
        long countOf = getDatabaseHelper().getSysParamDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // Keyed request for the system parameter rows newer than the local version.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/downSystemPar", JsonEncoderHelper.getInstance().syncDatas(adminKey, version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<SysParam>>>() {
            }.getType();
            Result<List<SysParam>> body = GsonHelper.fromJson(result, jsonType);
            // Both the parsed wrapper and its parameter list must be non-null before any row is
            // touched.
            if (body != null && body.getSysParams() != null) {
                for (SysParam sysParam : body.getSysParams()) {
                    // Existing parameter rows with matching ids are overwritten; new ids are
                    // inserted.
                    getDatabaseHelper().getSysParamDao().createOrUpdate(sysParam);
                }
            }
        }
    }

    /**
     * 同步车系数据
     *
     * @throws Exception
     */
    private void syncCarSysData(String adminKey) throws Exception {
        //车系版本号
        long version = getDatabaseHelper().getCarSysDao().queryRawValue("select max(CST_IUPVERSION) from CARSYSTEM_CST");
        // An empty car-series table sends -1 rather than the max version.
        long countOf = getDatabaseHelper().getCarSysDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // Car series rows are requested with the license key and the local version.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/downCarSysType", JsonEncoderHelper.getInstance().syncDatas(adminKey, version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<CarSys>>>() {
            }.getType();
            Result<List<CarSys>> body = GsonHelper.fromJson(result, jsonType);
            // The series list is read from the wrapper's own field; if it is absent, nothing is
            // stored.
            if (body != null && body.getCarSysTypes() != null) {
                for (CarSys carSys : body.getCarSysTypes()) {
                    // Upserts each car series row by id.
                    getDatabaseHelper().getCarSysDao().createOrUpdate(carSys);
                }
            }
        }
    }

    /**
     * 同步故障类型数据
     *
     * @throws Exception
     */
    private void syncCarErrorCodeData(String adminKey) throws Exception {
        //故障类型版本号
        long version = getDatabaseHelper().getCarErrorCodeDao().queryRawValue("select max(CEC_IUPVERSION) from CARERRORCODE_CEC");
        // Fault-type table: a count of zero replaces the version with -1.
        long countOf = getDatabaseHelper().getCarErrorCodeDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // Keyed request for fault-type rows newer than the stored version.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getCarFaultCode", JsonEncoderHelper.getInstance().syncDatas(adminKey, version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<CarErrorCode>>>() {
            }.getType();
            Result<List<CarErrorCode>> body = GsonHelper.fromJson(result, jsonType);
            // A failed or empty parse leaves the local fault types unchanged.
            if (body != null && body.getCarErrorCodes() != null) {
                for (CarErrorCode carErrorCode : body.getCarErrorCodes()) {
                    // Each fault type is inserted or overwritten by id.
                    getDatabaseHelper().getCarErrorCodeDao().createOrUpdate(carErrorCode);
                }
            }
        }
    }


    /**
     * 同步ComdSupSepSort数据
     *
     * @throws Exception
     */
    private void syncComdSupSepSortData(String adminKey) throws Exception {
        //版本号
        long version = getDatabaseHelper().getComdSupSepSortDao().queryRawValue("select max(CSS_IUPVERSION) from COMDSUPSEPSORT_CSS");
        // Empty table sends -1, otherwise the stored max version.
        long countOf = getDatabaseHelper().getComdSupSepSortDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // Unlike the keyed syncs, this body is built from the version only.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getComdSupSepSort", JsonEncoderHelper.getInstance().syncDatas(version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<ComdSupSepSort>>>() {
            }.getType();
            Result<List<ComdSupSepSort>> body = GsonHelper.fromJson(result, jsonType);
            // Rows are written only when the wrapper and its list are both present.
            if (body != null && body.getComdSupSepSorts() != null) {
                for (ComdSupSepSort comdSupSepSort : body.getComdSupSepSorts()) {
                    // Each row is upserted by id.
                    getDatabaseHelper().getComdSupSepSortDao().createOrUpdate(comdSupSepSort);
                }
            }
        }
    }

    /**
     * 同步ComdSupSepCar数据
     *
     * @throws Exception
     */
    private void syncComdSupSepCarData(String adminKey) throws Exception {
        //版本号
        long version = getDatabaseHelper().getComdSupSepCarDao().queryRawValue("select max(CSC_IUPVERSION) from COMDSUPSEPCAR_CSC");
        // The count check gives -1 for an empty table.
        long countOf = getDatabaseHelper().getComdSupSepCarDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // The request body carries only the version, built by the one-argument syncDatas overload.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getComdSupSepCar", JsonEncoderHelper.getInstance().syncDatas(version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<ComdSupSepCar>>>() {
            }.getType();
            Result<List<ComdSupSepCar>> body = GsonHelper.fromJson(result, jsonType);
            // A missing list in the reply means no rows are written.
            if (body != null && body.getComdSupSepCars() != null) {
                for (ComdSupSepCar comdSupSepCar : body.getComdSupSepCars()) {
                    // Inserts new ids and overwrites existing ones.
                    getDatabaseHelper().getComdSupSepCarDao().createOrUpdate(comdSupSepCar);
                }
            }
        }
    }

    /**
     * 同步ComdSupSepPram数据
     *
     * @throws Exception
     */
    private void syncComdSupSepPramData(String adminKey) throws Exception {
        //版本号
        long version = getDatabaseHelper().getComdSupSepPramDao().queryRawValue("select max(CSP_IUPVERSION) from COMDSUPSEPPRAM_CSP");
        // Same -1 rule for an empty table.
        long countOf = getDatabaseHelper().getComdSupSepPramDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // Version-only request body, like the other ComdSupSep syncs.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getComdSupSepPram", JsonEncoderHelper.getInstance().syncDatas(version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<ComdSupSepPram>>>() {
            }.getType();
            Result<List<ComdSupSepPram>> body = GsonHelper.fromJson(result, jsonType);
            // Both the wrapper and its list must be non-null before anything is written.
            if (body != null && body.getComdSupSepPrams() != null) {
                for (ComdSupSepPram comdSupSepPram : body.getComdSupSepPrams()) {
                    // Rows are upserted one by one by id.
                    getDatabaseHelper().getComdSupSepPramDao().createOrUpdate(comdSupSepPram);
                }
            }
        }
    }

    /**
     * 同步ComdSupSepParmErr数据
     *
     * @throws Exception
     */
    private void syncComdSupSepParmErrData(String adminKey) throws Exception {
        //版本号
        long version = getDatabaseHelper().getComdSupSepParmErrDao().queryRawValue("select max(CPE_IUPVERSION) from COMDSUPSEPPARMERR_CPE");
        // When the table is empty, -1 replaces the max version.
        long countOf = getDatabaseHelper().getComdSupSepParmErrDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // Version-only request to the parameter-error endpoint.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/getComdSupSepParmErr", JsonEncoderHelper.getInstance().syncDatas(version));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<ComdSupSepParmErr>>>() {
            }.getType();
            Result<List<ComdSupSepParmErr>> body = GsonHelper.fromJson(result, jsonType);
            // A missing list leaves the table unchanged.
            if (body != null && body.getComdSupSepParmErrs() != null) {
                for (ComdSupSepParmErr comdSupSepParmErr : body.getComdSupSepParmErrs()) {
                    // Each row is inserted or replaced by id.
                    getDatabaseHelper().getComdSupSepParmErrDao().createOrUpdate(comdSupSepParmErr);
                }
            }
        }
    }

    /**
     * 同步地区数据（只取0、1级）
     *
     * @throws Exception
     */
    private void syncCountryWideData(String adminKey) throws Exception {
        //版本号
        long version = getDatabaseHelper().getCountryWideDao().queryRawValue("select max(CWD_IUPVERSION) from COUNTRYWIDE_CWD");
        // Region table: the version is -1 when no rows are stored yet.
        long countOf = getDatabaseHelper().getCountryWideDao().countOf();
        if (countOf == 0l) {
            version = -1l;
        }
        // The filter string limits the request to levels 0 and 1, and it matches the filter used
        // in checkUpdate.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Check/synCountryWide", JsonEncoderHelper.getInstance().syncCountryWideDatas(version, "cwd_iLevel IN(0,1)"));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<CountryWide>>>() {
            }.getType();
            Result<List<CountryWide>> body = GsonHelper.fromJson(result, jsonType);
            // Only the regions in the reply's list are written; a null list writes nothing.
            if (body != null && body.getCountryWides() != null) {
                for (CountryWide countryWide : body.getCountryWides()) {
                    // Regions are upserted by id, so deeper levels already stored locally are
                    // never touched here.
                    getDatabaseHelper().getCountryWideDao().createOrUpdate(countryWide);
                }
            }
        }
    }

    /**
     * 同步车辆数据
     *
     * @throws Exception
     */
    private void syncCarData(int userId, String adminKey) throws Exception {
        // Without a positive user id no request is made and local car data stays as it is.
        if (userId > 0) {
            // The body combines the user id and the license key.
            HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/HUser/getUserCars", JsonEncoderHelper.getInstance().carDatas(userId, adminKey));
            String result = doHttpRequest(httpInfo);
            if (result != null && !"".equals(result)) {
                java.lang.reflect.Type jsonType = new TypeToken<Result<String>>() {
                }.getType();
                // The cars are accepted only when the response code equals Const.CODE_SUCCESS and
                // a car list is present.
                Result<List<Car>> body = GsonHelper.fromJson(result, jsonType);
                if (body != null && body.getCars() != null && body.getCode() == Const.CODE_SUCCESS) {
                    saveCarDatas(body.getCars());
                }
            }
        }
    }

    /**
     * 保存车辆数据
     *
     * @param cars
     */
    private void saveCarDatas(List<Car> cars) {
        // A null or empty list returns at once, leaving stored cars and the default-car choice
        // unchanged.
        if (cars != null && !cars.isEmpty()) {
            // 获取上次的userId
            int userId = SharePreferencesHelper.getInstance(mContext).getInteger("userId", -1);
            try {
                // 保存或更新车辆数据
                for (Car car : cars) {
                    // The stored copy with the same id supplies the local default flag, so the
                    // server's row does not reset a default chosen on this device.
                    Car carCopy = getDatabaseHelper().getCarDao().queryForSameId(car);
                    if (carCopy != null && carCopy.getCarDefault() != null) {
                        car.setCarDefault(carCopy.getCarDefault());
                    }
                    // Upserted after copying the flag; each car then starts its own
                    // maintenance-sync thread, keyed by its model id.
                    getDatabaseHelper().getCarDao().createOrUpdate(car);
                    //同步保养信息
                    new Thread(new AddMaintainThread(mContext, car.getCamID().intValue(),mLicenseKey)).start();
                }

                // Both queries run over the whole car table after the upserts, so they include
                // cars saved earlier as well as this batch.
                List<Car> defaultCarLocalList = getDatabaseHelper().getCarDao().queryForFieldValues(DataUtil.getQueryMap("CARDEFAULT", 1));
                List<Car> defaultCarRemoteList = getDatabaseHelper().getCarDao().queryForFieldValues(DataUtil.getQueryMap("ISDEFAULT", 1));

                // A new default is picked only when no car is flagged locally; an existing local
                // default is kept.
                if (DataUtil.isListEmptyOrNull(defaultCarLocalList)) {
                    if (DataUtil.isListEmptyOrNull(defaultCarRemoteList)) {
                        // 本地和后台均无默认车辆设置，将第一辆车辆设为默认车辆
                        Car mCar = cars.get(0);
                        // The first car in the server's reply becomes the default; for example,
                        // with three cars and no flags set anywhere, cars.get(0) is chosen.
                        mCar.setCarDefault(1);
                        // Notified before the save, so preferences, the broadcast and the server
                        // update all happen even if the save below throws.
                        doDefaultCarNotify(mCar);
                        getDatabaseHelper().getCarDao().createOrUpdate(mCar);
                    } else {
                        // 后台有默认车辆设置，修改本地车辆默认值
                        for (Car car : cars) {
                            // Compares primitive values with longValue, because == on two boxed
                            // Long objects would compare references; only the first remote default
                            // is matched.
                            if (car.getCarId().longValue() == defaultCarRemoteList.get(0).getCarId().longValue()) {
                                car.setCarDefault(1);
                                doDefaultCarNotify(car);
                                getDatabaseHelper().getCarDao().createOrUpdate(car);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the loop stops the remaining cars and is only printed; run then
                // goes on to the table syncs.
                e.printStackTrace();
            }
        }
    }

    /**
     * 默认车辆通知
     *
     * @param car
     */
    private void doDefaultCarNotify(Car car) {
        // (重新选择默认车辆后)更新车辆信息
        if (car != null) {
            // Sets the in-memory current car before the preferences are written.
            DataManager.initCar(car);
            // These preference keys hold the default car's details for later reads.
            SharePreferencesHelper.getInstance(mContext).saveLong("car_id", car.getCarId());
            SharePreferencesHelper.getInstance(mContext).saveString("car_num", car.getCarNum());
            SharePreferencesHelper.getInstance(mContext).saveString("car_obd", car.getObdKey());
            SharePreferencesHelper.getInstance(mContext).saveString("car_sn", car.getObdSeq());
            SharePreferencesHelper.getInstance(mContext).saveInteger("car_type_id", car.getCamID());
        }
        // 发送广播，更新页面上的车辆信息
        Intent broadcastIntent = new Intent();
        // Receivers registered for this action refresh the car shown on screen; the broadcast
        // carries no extras.
        broadcastIntent.setAction("com.rennovex.car.default.car");
        mContext.sendBroadcast(broadcastIntent);
        // 更新车辆默认标志
        try {
            // Tells the server about the new default; a failure is printed and ignored, and the
            // local change stays.
            updateCarDatas(car.getCarId(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新车辆数据
     */
    private void updateCarDatas(long carId, int defaultCar) {
        // Sends the car id and the default flag through carUpdateDatas, with null and -1L passed
        // for the other arguments.
        HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Car/UpCarInfo", JsonEncoderHelper.getInstance().carUpdateDatas(carId, null, -1L, null, null, null, defaultCar));
        String result = doHttpRequest(httpInfo);
        if (result != null && !"".equals(result)) {
            java.lang.reflect.Type jsonType = new TypeToken<Result<List<String>>>() {
            }.getType();
            Result<List<String>> body = GsonHelper.fromJson(result, jsonType);
        }
    }

    /**
     * http请求
     *
     * @param httpInfo
     * @return 响应内容，失败时为null
     */
    protected String doHttpRequest(HttpInfo httpInfo) {
        // Stays null if sendRequest throws, which callers treat the same way as an empty reply.
        String json = null;
        try {
            // Method, URL, content type and body all come from the HttpInfo.
            json = HttpUtil.sendRequest(httpInfo.getMethod(), httpInfo.getUrl(), httpInfo.getType(), httpInfo.getRequest());
        } catch (Exception e) {
            // The exception is printed and swallowed, so no caller ever sees a network error.
            e.printStackTrace();
        }
        // Returns the raw response text, or null on failure.
        return json;
    }
}

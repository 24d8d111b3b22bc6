/*
 * Opens the app's single SQLite database through ORMLite, creates or rebuilds its thirty entity
 * tables, and hands out a lazily created DAO for each entity. Callers get the shared helper from
 * getInstance, which counts every hand-out, and release it with close, which lowers that count.
 * Only when the count returns to zero is the underlying connection closed and the cached DAOs and
 * the singleton cleared. The database runs onCreate the first time it is opened without a stored
 * version, or onUpgrade when the stored version is lower than DATABASE_VERSION, before any DAO
 * works against it. Each DAO getter fills its own field on the first call and returns that same
 * object afterwards, until close resets it.
 */
package com.rennovex.car.common.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rennovex.car.entity.addr.CountryWide;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.condition.CarTravelData;
import com.rennovex.car.entity.condition.CmdAttention;
import com.rennovex.car.entity.condition.CmdInstantDataCld;
import com.rennovex.car.entity.condition.CmdInstantDataDtl;
import com.rennovex.car.entity.detection.CarCheckRecord;
import com.rennovex.car.entity.detection.CarCheckRecordDetail;
import com.rennovex.car.entity.detection.CarCheckRecordDetailParam;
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
import com.rennovex.car.entity.maintain.CarDefMaintain;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.Detail;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.entity.msg.Msg;
import com.rennovex.car.entity.msg.MsgType;
import com.rennovex.car.entity.oil.Oil;
import com.rennovex.car.entity.other.Firmware;
import com.rennovex.car.entity.vo.DetectionResultVo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database helper which creates and upgrades the database and provides the DAOs for the app.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Shared helper. It is created by the first getInstance call and set back to null by the close
     * that brings usageCounter to zero. It keeps the Context of the call that created it.
     */
    private static DatabaseHelper instance = null;

    // name of the database file
    private static final String DATABASE_NAME = "rennovex_car.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;
    // cached DAOs, created on first use
    private Dao<CheckList, Long> checkListDao = null;
    private Dao<CheckListDetail, Long> checkListDetailDao = null;
    private Dao<CheckListDetailScore, Long> checkListDetailScoreDao = null;
    private Dao<CarErrorCode, Long> carErrorCodeDao = null;
    private Dao<SysParam, Long> sysParamDao = null;
    private Dao<ScoreLevel, Long> scoreLevelDao = null;
    private Dao<CarSys, Long> carSysDao = null;
    private Dao<CarCheckRecord, Long> carCheckRecordDao = null;
    private Dao<CarCheckRecordDetail, Long> carCheckRecordDetailDao = null;
    private Dao<CarCheckRecordDetailParam, Long> carCheckRecordDetailParamDao = null;
    private Dao<Car, Long> carDao = null;
    private Dao<Oil, Long> oilDao = null;
    private Dao<Firmware, Long> firmwareDao = null;
    private Dao<CarTravelData, Long> carTravelDao = null;
    private Dao<Msg, Long> msgDao = null;
    private Dao<MsgType, Long> msgTypeDao = null;
    private Dao<Detail, Long> detailDao = null;
    private Dao<MaintainRecord, Long> maintainDao = null;
    private Dao<MaintainItem, Long> maintainItemDao = null;
    private Dao<CarTypeMaintain, Long> carTypeMaintainDao = null;

    /**
     * This field is filled and read by both getcComdSupSepCarDao and getComdSupSepCarDao, so the
     * two getters share one cached DAO.
     */
    private Dao<ComdSupSepCar, Long> comdSupSepCarDao = null;
    private Dao<ComdSupSepParmErr, Long> comdSupSepParmErrDao = null;
    private Dao<ComdSupSepPram, Long> comdSupSepPramDao = null;
    private Dao<ComdSupSepSort, Long> comdSupSepSortDao = null;

    // 全国系统的表
    private Dao<CountryWide, Long> countryWideDao = null;

    private Dao<CmdAttention, Long> cmdAttentionDao = null;
    private Dao<CmdInstantDataCld, Long> cmdInstantDataCldDao = null;
    private Dao<CmdInstantDataDtl, Long> cmdInstantDataDtlDao = null;

    /**
     * Field names do not always follow the entity: this one holds DetectionResultVo, carTravelDao
     * holds CarTravelData and maintainDao holds MaintainRecord.
     */
    private Dao<DetectionResultVo, Long> detectionResultDao = null;
    private Dao<CarDefMaintain, Long> carDefMaintainDao = null;

    /**
     * Counts references handed out by getInstance and not yet returned through close. For example,
     * three getInstance calls raise it to 3, and only the third close, taking it from 1 to 0,
     * shuts the connection.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Private, so every instance comes from getInstance and there is one helper per process until
     * the count drops to zero.
     */
    private DatabaseHelper(Context context) {
        // The null argument means no custom cursor factory. DATABASE_VERSION is the number
        // compared with the stored version to choose between onCreate and onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Get an instance of the DatabaseHelper.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        // Runs under the class lock, which close also takes, so creating the helper here cannot
        // interleave with close resetting instance. A later call with a different Context reuses
        // the existing helper and ignores the new Context.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        // Increment the usage counter every time we hand out a reference to this DatabaseHelper.
        usageCounter.incrementAndGet();
        return instance;
    }

    /**
     * This is called when the database is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Creates one table per entity class from its ORMLite annotations. Adding an entity means
        // adding it here, to the drop list in onUpgrade, to a cached DAO field with its getter,
        // and to the reset in close.
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, CheckList.class);
            TableUtils.createTable(connectionSource, CheckListDetail.class);
            TableUtils.createTable(connectionSource, CheckListDetailScore.class);
            TableUtils.createTable(connectionSource, CarCheckRecord.class);
            TableUtils.createTable(connectionSource, CarCheckRecordDetail.class);
            TableUtils.createTable(connectionSource, CarCheckRecordDetailParam.class);
            TableUtils.createTable(connectionSource, ScoreLevel.class);
            TableUtils.createTable(connectionSource, CarErrorCode.class);
            TableUtils.createTable(connectionSource, SysParam.class);
            TableUtils.createTable(connectionSource, CarSys.class);
            TableUtils.createTable(connectionSource, Car.class);
            TableUtils.createTable(connectionSource, Firmware.class);
            TableUtils.createTable(connectionSource, Oil.class);
            TableUtils.createTable(connectionSource, CarTravelData.class);
            TableUtils.createTable(connectionSource, Detail.class);
            TableUtils.createTable(connectionSource, MaintainRecord.class);
            TableUtils.createTable(connectionSource, MaintainItem.class);
            TableUtils.createTable(connectionSource, MsgType.class);
            TableUtils.createTable(connectionSource, Msg.class);
            TableUtils.createTable(connectionSource, CarTypeMaintain.class);

            TableUtils.createTable(connectionSource, ComdSupSepCar.class);
            TableUtils.createTable(connectionSource, ComdSupSepParmErr.class);
            TableUtils.createTable(connectionSource, ComdSupSepPram.class);
            TableUtils.createTable(connectionSource, ComdSupSepSort.class);

            TableUtils.createTable(connectionSource, CountryWide.class);
            TableUtils.createTable(connectionSource, CmdAttention.class);
            TableUtils.createTable(connectionSource, CmdInstantDataCld.class);
            TableUtils.createTable(connectionSource, CmdInstantDataDtl.class);

            // DetectionResultVo gets a persistent table like the entities above, so its rows are
            // kept across opens and are dropped on upgrade like the rest.
            TableUtils.createTable(connectionSource, DetectionResultVo.class);
            TableUtils.createTable(connectionSource, CarDefMaintain.class);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // SQLException is checked and this override cannot declare it, so the failure is
            // logged and rethrown unchecked. It then reaches whichever call opened the database.
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Rebuilds instead of migrating: every table is dropped and onCreate then recreates the
        // same set, so all stored rows are lost whenever DATABASE_VERSION is raised. With the
        // version at 1, this runs only once that constant has been increased above the stored
        // value.
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // The true argument tells TableUtils to ignore errors. A table that does not exist
            // yet, such as one for an entity added in the new version, then does not stop the drop
            // sequence.
            TableUtils.dropTable(connectionSource, CheckList.class, true);
            TableUtils.dropTable(connectionSource, CheckListDetail.class, true);
            TableUtils.dropTable(connectionSource, CheckListDetailScore.class, true);
            TableUtils.dropTable(connectionSource, CarCheckRecord.class, true);
            TableUtils.dropTable(connectionSource, CarCheckRecordDetail.class, true);
            TableUtils.dropTable(connectionSource, CarCheckRecordDetailParam.class, true);
            TableUtils.dropTable(connectionSource, ScoreLevel.class, true);
            TableUtils.dropTable(connectionSource, CarErrorCode.class, true);
            TableUtils.dropTable(connectionSource, SysParam.class, true);
            TableUtils.dropTable(connectionSource, CarSys.class, true);
            TableUtils.dropTable(connectionSource, Car.class, true);
            TableUtils.dropTable(connectionSource, Firmware.class, true);
            TableUtils.dropTable(connectionSource, Oil.class, true);
            TableUtils.dropTable(connectionSource, CarTravelData.class, true);
            TableUtils.dropTable(connectionSource, Detail.class, true);
            TableUtils.dropTable(connectionSource, MaintainRecord.class, true);
            TableUtils.dropTable(connectionSource, MaintainItem.class, true);
            TableUtils.dropTable(connectionSource, MsgType.class, true);
            TableUtils.dropTable(connectionSource, Msg.class, true);
            TableUtils.dropTable(connectionSource, CarTypeMaintain.class, true);

            TableUtils.dropTable(connectionSource, ComdSupSepCar.class, true);
            TableUtils.dropTable(connectionSource, ComdSupSepParmErr.class, true);
            TableUtils.dropTable(connectionSource, ComdSupSepPram.class, true);
            TableUtils.dropTable(connectionSource, ComdSupSepSort.class, true);

            TableUtils.dropTable(connectionSource, CountryWide.class, true);
            TableUtils.dropTable(connectionSource, CmdAttention.class, true);
            TableUtils.dropTable(connectionSource, CmdInstantDataCld.class, true);
            TableUtils.dropTable(connectionSource, CmdInstantDataDtl.class, true);
            TableUtils.dropTable(connectionSource, DetectionResultVo.class, true);
            TableUtils.dropTable(connectionSource, CarDefMaintain.class, true);

            // after we drop the old databases, we create the new ones
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            // Only an SQLException from the drops lands here. A failure inside onCreate is already
            // a RuntimeException and passes straight through without this log line.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the CheckList class. It will create it or just give the cached
     * value.
     */
    public Dao<CheckList, Long> getCheckListDao() throws SQLException {
        // Lazy cache: getDao is called only while the field is null, so repeated calls return the
        // same DAO until close clears the field. If getDao throws, the field stays null and the
        // next call tries again. Every getter below follows this pattern with its own field.
        if (checkListDao == null) {
            checkListDao = getDao(CheckList.class);
        }
        return checkListDao;
    }

    public Dao<CheckListDetail, Long> getCheckListDetailDao() throws SQLException {
        if (checkListDetailDao == null) {
            checkListDetailDao = getDao(CheckListDetail.class);
        }
        return checkListDetailDao;
    }

    public Dao<CheckListDetailScore, Long> getCheckListDetailScoreDao() throws SQLException {
        if (checkListDetailScoreDao == null) {
            checkListDetailScoreDao = getDao(CheckListDetailScore.class);
        }
        return checkListDetailScoreDao;
    }

    public Dao<CarErrorCode, Long> getCarErrorCodeDao() throws SQLException {
        if (carErrorCodeDao == null) {
            carErrorCodeDao = getDao(CarErrorCode.class);
        }
        return carErrorCodeDao;
    }

    public Dao<ScoreLevel, Long> getScoreLevelDao() throws SQLException {
        if (scoreLevelDao == null) {
            scoreLevelDao = getDao(ScoreLevel.class);
        }
        return scoreLevelDao;
    }

    public Dao<SysParam, Long> getSysParamDao() throws SQLException {
        if (sysParamDao == null) {
            sysParamDao = getDao(SysParam.class);
        }
        return sysParamDao;
    }

    public Dao<CarSys, Long> getCarSysDao() throws SQLException {
        if (carSysDao == null) {
            carSysDao = getDao(CarSys.class);
        }
        return carSysDao;
    }

    public Dao<CarCheckRecord, Long> getCarCheckRecordDao() throws SQLException {
        if (carCheckRecordDao == null) {
            carCheckRecordDao = getDao(CarCheckRecord.class);
        }
        return carCheckRecordDao;
    }

    public Dao<CarCheckRecordDetail, Long> getCarCheckRecordDetailDao() throws SQLException {
        if (carCheckRecordDetailDao == null) {
            carCheckRecordDetailDao = getDao(CarCheckRecordDetail.class);
        }
        return carCheckRecordDetailDao;
    }

    public Dao<CarCheckRecordDetailParam, Long> getCarCheckRecordDetailParamDao() throws SQLException {
        if (carCheckRecordDetailParamDao == null) {
            carCheckRecordDetailParamDao = getDao(CarCheckRecordDetailParam.class);
        }
        return carCheckRecordDetailParamDao;
    }

    public Dao<Car, Long> getCarDao() throws SQLException {
        if (carDao == null) {
            carDao = getDao(Car.class);
        }
        return carDao;
    }

    public Dao<Firmware, Long> getFirmwareDao() throws SQLException {
        if (firmwareDao == null) {
            firmwareDao = getDao(Firmware.class);
        }
        return firmwareDao;
    }

    public Dao<Oil, Long> getOilDao() throws SQLException {
        if (oilDao == null) {
            oilDao = getDao(Oil.class);
        }
        return oilDao;
    }

    /**
     * Returns the DAO for the CarTravelData entity, cached in carTravelDao.
     */
    public Dao<CarTravelData, Long> getCarTravelDao() throws SQLException {
        if (carTravelDao == null) {
            carTravelDao = getDao(CarTravelData.class);
        }
        return carTravelDao;
    }

    public Dao<Msg, Long> getMsgDao() throws SQLException {
        if (msgDao == null) {
            msgDao = getDao(Msg.class);
        }
        return msgDao;
    }

    public Dao<Detail, Long> getDetailDao() throws SQLException {
        if (detailDao == null) {
            detailDao = getDao(Detail.class);
        }
        return detailDao;
    }

    /**
     * Returns the DAO for MaintainRecord, cached in maintainDao. MaintainItem has its own getter
     * below.
     */
    public Dao<MaintainRecord, Long> getMaintainDao() throws SQLException {
        if (maintainDao == null) {
            maintainDao = getDao(MaintainRecord.class);
        }
        return maintainDao;
    }

    public Dao<MaintainItem, Long> getMaintainItemDao() throws SQLException {
        if (maintainItemDao == null) {
            maintainItemDao = getDao(MaintainItem.class);
        }
        return maintainItemDao;
    }

    public Dao<MsgType, Long> getMsgTypeDao() throws SQLException {
        if (msgTypeDao == null) {
            msgTypeDao = getDao(MsgType.class);
        }
        return msgTypeDao;
    }

    public Dao<CarTypeMaintain, Long> getCarTypeMaintainDao() throws SQLException {
        if (carTypeMaintainDao == null) {
            carTypeMaintainDao = getDao(CarTypeMaintain.class);
        }
        return carTypeMaintainDao;
    }

    /**
     * Shares the comdSupSepCarDao field with getComdSupSepCarDao, so whichever is called first
     * creates the DAO and both then return that one object.
     */
    public Dao<ComdSupSepCar, Long> getcComdSupSepCarDao() throws SQLException {
        if (comdSupSepCarDao == null) {
            comdSupSepCarDao = getDao(ComdSupSepCar.class);
        }
        return comdSupSepCarDao;
    }

    public Dao<ComdSupSepParmErr, Long> getComdSupSepParmErrDao() throws SQLException {
        if (comdSupSepParmErrDao == null) {
            comdSupSepParmErrDao = getDao(ComdSupSepParmErr.class);
        }
        return comdSupSepParmErrDao;
    }

    public Dao<ComdSupSepPram, Long> getComdSupSepPramDao() throws SQLException {
        if (comdSupSepPramDao == null) {
            comdSupSepPramDao = getDao(ComdSupSepPram.class);
        }
        return comdSupSepPramDao;
    }

    /**
     * Same body as getcComdSupSepCarDao; both read and fill the same field.
     */
    public Dao<ComdSupSepCar, Long> getComdSupSepCarDao() throws SQLException {
        if (comdSupSepCarDao == null) {
            comdSupSepCarDao = getDao(ComdSupSepCar.class);
        }
        return comdSupSepCarDao;
    }

    public Dao<ComdSupSepSort, Long> getComdSupSepSortDao() throws SQLException {
        if (comdSupSepSortDao == null) {
            comdSupSepSortDao = getDao(ComdSupSepSort.class);
        }
        return comdSupSepSortDao;
    }

    public Dao<CountryWide, Long> getCountryWideDao() throws SQLException {
        if (countryWideDao == null) {
            countryWideDao = getDao(CountryWide.class);
        }
        return countryWideDao;
    }

    public Dao<CmdAttention, Long> getCmdAttentionDao() throws SQLException {
        if (cmdAttentionDao == null) {
            cmdAttentionDao = getDao(CmdAttention.class);
        }
        return cmdAttentionDao;
    }

    public Dao<CmdInstantDataCld, Long> getCmdInstantDataCldDao() throws SQLException {
        if (cmdInstantDataCldDao == null) {
            cmdInstantDataCldDao = getDao(CmdInstantDataCld.class);
        }
        return cmdInstantDataCldDao;
    }

    public Dao<CmdInstantDataDtl, Long> getCmdInstantDataDtlDao() throws SQLException {
        if (cmdInstantDataDtlDao == null) {
            cmdInstantDataDtlDao = getDao(CmdInstantDataDtl.class);
        }
        return cmdInstantDataDtlDao;
    }

    public Dao<DetectionResultVo, Long> getDetectionResultDao() throws SQLException {
        if (detectionResultDao == null) {
            detectionResultDao = getDao(DetectionResultVo.class);
        }
        return detectionResultDao;
    }

    public Dao<CarDefMaintain, Long> getCarDefMaintainDao() throws SQLException {
        if (carDefMaintainDao == null) {
            carDefMaintainDao = getDao(CarDefMaintain.class);
        }
        return carDefMaintainDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // Takes the same class lock as the static synchronized getInstance, so a hand-out and a
        // final release cannot interleave. A getInstance that arrives after the count hits zero
        // finds instance null and builds a fresh helper.
        synchronized (DatabaseHelper.class) {
        // Only the release that brings the count to zero closes anything. Earlier calls just
        // decrement, leaving the connection and cached DAOs in place for the remaining holders.
        if (usageCounter.decrementAndGet() == 0) {
            // Closes ORMLite's connection source and the SQLite database underneath before the
            // cached DAOs are dropped.
            super.close();
            // Every DAO field declared above is reset here, so this object no longer keeps DAOs
            // bound to the closed connection.
            checkListDao = null;
            checkListDetailDao = null;
            checkListDetailScoreDao = null;
            scoreLevelDao = null;
            carErrorCodeDao = null;
            sysParamDao = null;
            carSysDao = null;
            carCheckRecordDao = null;
            carCheckRecordDetailDao = null;
            carCheckRecordDetailParamDao = null;
            carDao = null;
            oilDao = null;
            firmwareDao = null;
            carTravelDao = null;
            msgDao = null;
            msgTypeDao = null;
            detailDao = null;
            maintainDao = null;
            maintainItemDao = null;
            carTypeMaintainDao = null;
            comdSupSepCarDao = null;
            comdSupSepParmErrDao = null;
            comdSupSepPramDao = null;
            comdSupSepSortDao = null;
            countryWideDao = null;
            cmdAttentionDao = null;
            cmdInstantDataDtlDao = null;
            cmdInstantDataCldDao = null;
            detectionResultDao = null;
            carDefMaintainDao = null;
            // Clearing the singleton makes the next getInstance create a new helper, which opens
            // the database again on first use with empty DAO caches.
            instance = null;
        }
        }
    }

}

/*
 * Shows every maintenance item for the current car, with the items that already have an active
 * custom record sorted first. On submit it saves those custom records locally and uploads new
 * records and removals. initDatas must load the car's custom records first, because they fill
 * checkIdSet, which initAllMaintainItem uses to sort. The items must then be loaded before
 * initCarTypeMaintain, which links the car-type rows to them. The adapter receives the same lists
 * and sets that save() later reads. The upload uses action 2, and on a success reply handleData
 * deletes the removed rows and marks the active records as uploaded.
 */
package com.rennovex.car.ui.activity.maintain;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.CarDefMaintain;
import com.rennovex.car.entity.maintain.CarTypeMaintain;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.adapter.NMaintainRecordDefListAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 保养项目的list
 */
public class NMaintainRecordDefListActivity extends BaseActivity implements View.OnClickListener,
        AsyncDataLoader.ICallBackData {

    private ListView mCustomLv;

    private List<MaintainItem> mMaintainItems;
    private List<CarDefMaintain> carDefMaintaindatas;
    private List<CarDefMaintain> mUpLoadCarDefMaintains;
    /**
     * cmlIDs of the selected items, seeded from the active custom records; the submit button
     * refuses to save while it is empty.
     */
    private Set<Long> checkIdSet;
    /**
     * cmlIDs that had an active record when the screen opened; save() reports a removal to the
     * server only for ids in this set.
     */
    private Set<Long> idSet;
    private CarApplication mCarApplication;
    private NMaintainRecordDefListAdapter adapter;
    private DatabaseHelper mDatabaseHelper;
    // 车型保养数据
    private List<CarTypeMaintain> mMaintainTypes;
    private Car mDefaultCar;
    // deleteDefMaintains 数据断网后删除不了，
    private List<CarDefMaintain> deleteDefMaintains;
    // 上传要删除数据给服务器的集合
    private List<DeleteId> deleteList = new ArrayList<DeleteId>();
    /**
     * Records with delete flag 1; save() writes them back to the database.
     */
    private List<CarDefMaintain> toDelDefMaintains;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.n_maintain_record_def_list, true);
        setTitleText("自定义保养项目");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        setBtnRightVisiable(true);
        setBtnRightOnClickListener(this);
        setBtnRightBackground(R.drawable.public_top_btn_submit);
        initDatas();

    }

    private void initDatas() {
        mCarApplication = (CarApplication) getApplication();
        mCustomLv = (ListView) findViewById(R.id.n_maintain_record_def_lv);
        mUpLoadCarDefMaintains = new ArrayList<CarDefMaintain>();
        mDatabaseHelper = DatabaseHelper.getInstance(this);
        mDefaultCar = DataManager.current_car;
        checkIdSet = new HashSet<Long>();
        idSet = new HashSet<Long>();
        deleteDefMaintains = new ArrayList<CarDefMaintain>();
        deleteList = new ArrayList<DeleteId>();
        // Order matters: checkIdSet must be filled before items are sorted, and mMaintainItems
        // must exist before the car-type rows are linked to it.
        initCarDefMaintaindatas();
        initAllMaintainItem();
        initCarTypeMaintain();
        // These are the same references that save() and handleData read after the user has
        // interacted with the list.
        adapter = new NMaintainRecordDefListAdapter(this, mCarApplication,
                mMaintainItems, checkIdSet, idSet, deleteDefMaintains,
                carDefMaintaindatas, mMaintainTypes, toDelDefMaintains);
        mCustomLv.setAdapter(adapter);

    }

    // 初始化所有保养项目数据
    private void initAllMaintainItem() {

        try {
            // 得到所有数据
            mMaintainItems = mDatabaseHelper.getMaintainItemDao()
                    .queryForAll();
            // 遍历集合将已经被选定的设置一个标记
            for (MaintainItem maintainItem : mMaintainItems) {
                Log.i("pan", maintainItem.toString());
                // AutoID is compared as a Long, which is why the ids were stored into the set as
                // long values.
                if (checkIdSet.contains(maintainItem.getAutoID())) {
                    // 表示该项已经被选定
                    maintainItem.setSort("A");
                    continue;
                }
                maintainItem.setSort("B");

            }
            // 排序 将已经被选定的保养项目放在上面显示
            Collections.sort(mMaintainItems, new CheckComparator());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化自定义保养种类数据
     */
    private void initCarDefMaintaindatas() {

        try {
            // 得到所有有效的自定义保养
            carDefMaintaindatas = mDatabaseHelper
                    .getCarDefMaintainDao()
                    .queryBuilder()
                    .where()
                    .eq("CDM_CARID", mDefaultCar.getCarId())
                    .and()
                    .eq("CDM_ISTATUS", 1)
                    .and()
                    .eq("CDM_DELETE_FLAG", 0)
                    .query();
            // 得到所有无效的自定义保养
            toDelDefMaintains = mDatabaseHelper.getCarDefMaintainDao()
                    .queryBuilder().where()
                    .eq("CDM_CARID", mDefaultCar.getCarId()).and()
                    .eq("CDM_ISTATUS", 1).and()
                    .eq("CDM_DELETE_FLAG", 1).query();
            // 因为要操作 所以把有效自定义保养cmlID存到idSet里面去
            for (CarDefMaintain c : carDefMaintaindatas) {
                // The cast makes the value box to Long; boxed as Integer it would never equal the
                // Long AutoID in contains().
                checkIdSet.add((long) c.getCmlID());
                idSet.add((long) c.getCmlID());
            }

        } catch (SQLException e) {

            e.printStackTrace();
        }

    }

    private void initCarTypeMaintain() {
        try {
            mMaintainTypes = mDatabaseHelper.getCarTypeMaintainDao()
                    .queryBuilder()
                    .where()
                    .eq("CamID",
                            mDefaultCar.getCamID()).and()
                    .eq("iStatus", 1)
                    .query();
            // Each car-type row gets the first item whose AutoID equals its cmlID; rows with no
            // match keep no item.
            for (int i = 0; i < mMaintainTypes.size(); i++) {
                for (int j = 0; j < mMaintainItems.size(); j++) {
                    // Both sides are primitive longs here, so values are compared, not object
                    // references.
                    if (mMaintainTypes.get(i).getCmlID() == mMaintainItems.get(
                            j).getAutoID().longValue()) {
                        mMaintainTypes.get(i).setMaintainItem(
                                mMaintainItems.get(j));
                        break;
                    }

                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topbar_left:
                finish();
                break;
            case R.id.btn_topbar_right:
                // With nothing selected, a tip is shown and the screen stays open without saving.
                if (checkIdSet.size() == 0) {
                    showTips("请选择保养内容");
                    break;
                }
                save();
                finish();
                break;
            default:
                break;
        }
    }

    private void save() {
        try {
            // Clearing both lists keeps a repeated save from sending the same entries twice.
            deleteList.clear();
            mUpLoadCarDefMaintains.clear();
            // 无效的
            for (CarDefMaintain c : toDelDefMaintains) {
                mDatabaseHelper.getCarDefMaintainDao().update(c);
            }
            // 查看idSet内是否有
            for (CarDefMaintain deleteCarDefMaintain : deleteDefMaintains) {
                // Only records that were active at load produce a server removal; locally they
                // just get flag 1 and stay until the server confirms.
                if (idSet.contains((long) deleteCarDefMaintain.getCmlID())) {
                    // 放到删除的集合中
                    deleteList.add(new DeleteId(deleteCarDefMaintain.getCmlID()));
                    deleteCarDefMaintain
                            .setFlag(1);
                    mDatabaseHelper.getCarDefMaintainDao().update(
                            deleteCarDefMaintain);
                }
            }

            for (CarDefMaintain carDefMaintain : carDefMaintaindatas) {
                // Only records with isUpload 0 are sent, but every active record is created or
                // updated locally.
                if (carDefMaintain.getIsUpload() == 0) {
                    mUpLoadCarDefMaintains.add(carDefMaintain);
                }
                mDatabaseHelper.getCarDefMaintainDao().createOrUpdate(
                        carDefMaintain);
            }
            // The tip reflects the local save only; the upload starts afterwards and may still
            // fail.
            showTips("保存成功");
            asyncUpload();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    private void asyncUpload() {
        // With nothing new and nothing removed, no request is made.
        if (mUpLoadCarDefMaintains.size() <= 0 && deleteList.size() <= 0) {
            return;
        }
        AsyncDataLoader asy = new AsyncDataLoader(this, this);
        asy.setCanceled(false);
        asy.setCallBack(this);
        asy.setAction(2);
        // The body is built by concatenation: the car id, the Gson array of records to upload, and
        // the Gson array of DeleteId objects.
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/UploadCarDefMainRem",
                "{\"CarID\":" + mDefaultCar.getCarId() + ",\"MainRemList\":"
                        + GsonHelper.toJson(mUpLoadCarDefMaintains)
                        + ",\"DeleteList\":" + GsonHelper.toJson(deleteList) + "}");
        asy.execute(httpInfo);

    }

    /**
     * <p>内部类</p>
     * 比较元素，用于集合的排序
     */
    private class CheckComparator implements Comparator<MaintainItem> {

        @Override
        public int compare(MaintainItem m1, MaintainItem m2) {
            // Relies on every item having a sort key, which initAllMaintainItem sets for each
            // loaded item.
            return m1.getSort().compareTo(m2.getSort());
        }

    }


    private void closeDatabaseHelper() {
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabaseHelper();
    }

    @Override
    public void handleData(Message msg, int action, String result) {

        switch (action) {
            case 2:

                // The reply can arrive after onDestroy has closed and nulled the helper, so a
                // fresh instance is fetched instead.
                DatabaseHelper helper = mDatabaseHelper != null ? mDatabaseHelper
                        : DatabaseHelper.getInstance(this);
                try {
                    JSONObject json = new JSONObject(result);
                    // On a non-success code or a parse failure nothing changes locally, so
                    // isUpload 0 records are sent again on the next save.
                    if (json.getInt("status_code") == Const.CODE_SUCCESS) {

                        helper.getCarDefMaintainDao().delete(
                                deleteDefMaintains);
                        for (CarDefMaintain carDefMaintain : carDefMaintaindatas) {
                            carDefMaintain
                                    .setIsUpload(1);
                            helper.getCarDefMaintainDao()
                                    .createOrUpdate(carDefMaintain);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {
                    // Closes only the helper fetched in this method, not the activity's own
                    // helper.
                    if (mDatabaseHelper == null) {
                        helper.close();
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * 对于上传删除保养项目
     */
    private class DeleteId {
        /**
         * The only field, carrying the cmlID of a removed record to the server.
         */
        private long CmlID;

        public DeleteId(long CmlID) {
            this.CmlID = CmlID;
        }

    }

}

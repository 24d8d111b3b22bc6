/*
 * Shows a car's maintenance records from a local ORMLite database, lets the user switch cars from
 * a drop-down, mark records deleted in an edit mode, and sync with a remote service. Records flow
 * from the DAOs into MaintainRecordAdapter through initMaintainData, which is rerun after every
 * change. A sync sends up to three AsyncDataLoader requests (upload, download, delete), each
 * tagged with action code 1, 2 or 3, which handleData uses to decide how the response updates the
 * database. The adapter calls back into setToggleButton and setCheckCountBtn, and the
 * mIsChildChange flag keeps those calls from clashing with the select-all toggle.
 */
package com.rennovex.car.ui.activity.maintain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.ViewUtil;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.maintain.Detail;
import com.rennovex.car.entity.maintain.MaintainRecord;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.adapter.CarBrandAdapter;
import com.rennovex.car.ui.adapter.MaintainRecordAdapter;
import com.rennovex.car.ui.view.CustomDialog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: MaintainRecordActivity
 * @Description: 保养记录Activity
 */
public class MaintainRecordActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener,
        CompoundButton.OnCheckedChangeListener, AsyncDataLoader.ICallBackData {


    /**
     * Panel that slides down from above in edit mode and holds the select-all toggle.
     */
    private RelativeLayout mSildingTop;
    /**
     * Panel that slides up from below in edit mode and holds the delete button.
     */
    private LinearLayout mSildingBottom;
    private Button mBtnSync;
    private Button mBtnAdd;
    private Button mBtnDelete;
    private ToggleButton mToggle;
    private TextView mTxtSelectCar;// 车辆品牌
    private LinearLayout mLayout;// 当无操作记录时不显示，展示警告文字
    private TextView mTxtWarn;
    private ListView mMaintainList;// lv
    private MaintainRecordAdapter mMaintainRecordAdapter;// adapter
    private ListView mDropDownListView;
    private CarBrandAdapter mCarBrandAdapter;
    private PopupWindow mPopupWindow;
    /**
     * True while the list shows check boxes; the back key and the cancel button use it to leave
     * edit mode instead of closing the page.
     */
    private boolean mIsEdit;// 编辑标识
    /**
     * Set by setToggleButton just before it changes the toggle, so the delayed runnable in
     * onCheckedChanged does not turn that change into a select-all; a direct tap on the toggle
     * clears it again in onClick.
     */
    private boolean mIsChildChange;// 判断事件是否由list子项导致的
    private CustomDialog mDeleteDialog;// 删除操作确认对话框
    private Handler mHandler;
    private List<Car> mCarList;
    private Object mLock = new Object();
    private Car mDefaultCar;
    /**
     * Link ids sent by asyncDelete; the action 3 callback reads the same list to delete local
     * rows, so it must stay unchanged until that response arrives.
     */
    private List<Id> mDeleteIds;
    /**
     * Wraps one link id so the id lists sent to and received from the server are serialized as
     * objects with an id field.
     */
    private class Id{
        public Id(long id){
            this.id = id;
        }
        private long id;
    }

    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument and the title-bar setup come from BaseActivity; the right button is
        // the edit button.
        baseSetBodyView(R.layout.maintain_record, true);
        setTitleText("保养记录");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        setBtnRightVisiable(true);
        setBtnRightOnClickListener(this);
        setBtnRightBackground(R.drawable.public_top_btn_edit);
        // initValue must run before initView because initView reads mDefaultCar and attaches the
        // adapters created here.
        initValue();
        // With no car from the intent, DataManager or the database, the page closes before any
        // view is looked up.
        if (mDefaultCar == null) {// 没有可用车辆
            showTips("请先添加车辆");
            finish();
            return;
        }
        initView();

    }

    private void initView() {
        mSildingTop = (RelativeLayout) findViewById(R.id.maintain_sliding_top_content);
        mSildingBottom = (LinearLayout) findViewById(R.id.maintain_sliding_bottom_content);
        mToggle = (ToggleButton) findViewById(R.id.maintain_toggle);
        mTxtSelectCar = (TextView) findViewById(R.id.maintain_record_txt_car_select);
        mBtnSync = (Button) findViewById(R.id.maintain_record_btn_sync);
        mBtnAdd = (Button) findViewById(R.id.maintain_record_btn_add);
        mBtnDelete = (Button) findViewById(R.id.maintain_btn_delete);
        mBtnSync.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        initPopupWindow();// 初始化下拉列表
        initDeleteDialog();
        mTxtSelectCar.setText(mDefaultCar.getCarNum());// 设置默认汽车品牌
        mLayout = (LinearLayout) findViewById(R.id.maintain_record_layout1);
        mTxtWarn = (TextView) findViewById(R.id.maintain_record_txt_warn);
        mMaintainList = (ListView) findViewById(R.id.maintain_record_list);
        mMaintainList.setAdapter(mMaintainRecordAdapter);
        mToggle.setOnCheckedChangeListener(this);
        mToggle.setOnClickListener(this);

    }

    private void initValue() {
        mDeleteIds = new ArrayList<MaintainRecordActivity.Id>();
        mIsEdit = false;
        mIsChildChange = false;
        // Created on the UI thread, so the runnables posted by back and onCheckedChanged run on
        // the UI thread.
        mHandler = new Handler();
        mCarBrandAdapter = new CarBrandAdapter(this);
        initCarBrand();
        mMaintainRecordAdapter = new MaintainRecordAdapter(this);
        mMaintainRecordAdapter.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a chosen car there is nothing to load, and initMaintainData would read the car's
        // id.
        if (mDefaultCar == null) {
            return;
        }
        // Reloading here picks up records added in MaintainRecordAddActivity once the user
        // returns.
        initMaintainData();// 初始化数据
        mMaintainRecordAdapter.notifyDataSetChanged();
    }

    /**
     * @Title: initDeleteDialog
     * @Description: 删除对话框
     * @return: void
     */
    private void initDeleteDialog() {
        mDeleteDialog = new CustomDialog(this);
        mDeleteDialog.setContentText("确定要删除所选记录?");// 设置提示语
        mDeleteDialog.setBtnSureText("确定");// 设置确认按钮文字
        mDeleteDialog.setBtnCancelText("取消");// 设置取消按钮文字
        mDeleteDialog.setBtnSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the database work, so it closes even when nothing
                // is deleted.
                mDeleteDialog.dismiss();
                // On success the toggle is cleared, edit mode is left and the list is reloaded; a
                // false result shows the prompt to select a record.
                if (deleteRecord()) {// 执行删除步骤
                    mToggle.setChecked(false);// 取消勾选
                    showTips("删除成功");
                    back();// 关闭编辑状态
                    initMaintainData();// 重新初始化数据
                    mMaintainRecordAdapter.notifyDataSetChanged();
                } else {
                    showTips("请先选择至少一条记录");
                }

            }
        });

    }

    /**
     * @Description:删除选中的记录
     * @return: 是否删除成功
     */
    private boolean deleteRecord() {
        // Only records ticked in the adapter are touched; with none ticked the method returns
        // false without writing anything.
        List<MaintainRecord> data = mMaintainRecordAdapter.getCheckedData();
        if (data.size() > 0) {
            boolean flag = true;
            for (int i = 0; i < data.size(); ++i) {
                try {
                    // Records are marked with flag 0 and updated rather than removed, so the row
                    // remains for asyncDelete to report to the server.
                    data.get(i).setFlag(0);
                    // The loop keeps going after a failure, so with three records whose second
                    // update returns 0, the first and third are still saved but the result is
                    // false.
                    if (getDatabaseHelper().getMaintainDao().update(data.get(i)) > 0 && flag) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    flag = false;
                }
            }
            return flag;
        }
        return false;

    }

    /**
     * @Title: initMaintainData
     * @Description: 初始化保养数据
     * @return: void
     */
    private void initMaintainData() {
        try {
            // orderBy with false sorts descending, so the newest MainDt comes first; only rows of
            // the current car's CarID are returned.
            List<MaintainRecord> data = getDatabaseHelper().getMaintainDao()
                    .queryBuilder()
                    .orderBy("MainDt", false).where()
                    .eq("CarID", mDefaultCar.getCarId()).query();
            for (int i = 0; i < data.size(); ++i) {
                // Details are linked to their parent through maintainRecord_id = AutoId; records
                // without details keep whatever detail list they had.
                List<Detail> detail = getDatabaseHelper().getDetailDao()
                        .queryForEq("maintainRecord_id", data.get(i).getAutoId());
                if (detail != null && detail.size() > 0) {
                    data.get(i).setDetail(detail);// 将list列表赋值到实体对象
                }
            }
            mMaintainRecordAdapter.setData(data);
            mMaintainRecordAdapter.setCar(mDefaultCar);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // An empty list shows the warning text, hides the list area and hides the edit button,
        // since there is nothing to edit.
        if (mMaintainRecordAdapter.getCount() == 0) {
            mTxtWarn.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.INVISIBLE);
            setBtnRightVisiable(false);
        } else {
            mTxtWarn.setVisibility(View.INVISIBLE);
            mLayout.setVisibility(View.VISIBLE);
            setBtnRightVisiable(true);
        }
        // Re-enables the sync button that sync disables, because every sync response ends in a
        // reload.
        mBtnSync.setEnabled(true);
    }

    // 获取默认汽车品牌
    private void initCarBrand() {
        // Car choice order: the intent's "car" extra, then DataManager.current_car, then the first
        // stored car when the choice is still null or has no brand.
        mDefaultCar = (Car) getIntent().getSerializableExtra("car");
        if (mDefaultCar == null) {
            mDefaultCar = DataManager.current_car;
        }

        mCarBrandAdapter = new CarBrandAdapter(this);
        try {
            // mCarList is also what onItemClick indexes, so its order must match the rows of
            // mCarBrandAdapter.
            mCarList = getDatabaseHelper().getCarDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (mDefaultCar == null || mDefaultCar.getCarBrand() == null) {
            if (mCarList != null && mCarList.size() > 0) {
                mDefaultCar = mCarList.get(0);
            }
        }
        mCarBrandAdapter.setData(mCarList);
    }

    /**
     * @Title: initPopupWindow
     * @Description: 下拉弹出框初始化
     * @return: void
     */
    private void initPopupWindow() {
        // 初始化适配器中的数据
        mDropDownListView = (ListView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.carbrand_select_list, null, false);
        mDropDownListView.setAdapter(mCarBrandAdapter);
        mDropDownListView.setOnItemClickListener(this);
        mPopupWindow = ViewUtil.getPopupWindow(this, mDropDownListView, this);
    }

    /**
     * @Title: showWindow
     * @Description: 弹出下拉
     * @param view void
     */
    public void showWindow(View view) {
        // Each row is given 30 dp; with no cars one row is still reserved. With 3 cars and
        // ScreenUtil.dipTopx at 2.0 the height is 30 * 2.0 * 3 = 180 px.
        int size = mCarBrandAdapter.getCount() == 0 ? 1 : mCarBrandAdapter.getCount();
        ViewUtil.showWindow(mPopupWindow, view, view.getWidth(),
                (int) (30f * ScreenUtil.dipTopx * size));
    }

    /**
     * @Description :点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.maintain_record_btn_sync:
                sync();
                return;

            case R.id.maintain_record_btn_add:
                Intent intent = new Intent(MaintainRecordActivity.this,MaintainRecordAddActivity.class);
                intent.putExtra("car", mDefaultCar);
                startActivity(intent);
                return;

            // On a tap the toggle's check-change listener fires before this click listener, so
            // clearing the flag here happens before the 5 ms runnable in onCheckedChanged reads
            // it, and the tap selects or clears every row.
            case R.id.maintain_toggle:
                mIsChildChange = false;
                return;
            case R.id.btn_topbar_left:// 返回按钮
                this.finish();
                return;
            // The right title button is shown only when the list has records, so edit mode opens
            // only on a non-empty list.
            case R.id.btn_topbar_right:
                edit();// 进入编辑状态
                return;

            default:
                return;
        }

    }

    /**
     * @Title: sync
     * @Description: 数据同步
     * @return: void
     */
    private void sync() {
        try {
            // Disabled until initMaintainData runs again, or until handleData sees a null result,
            // to stop a second sync while requests are open.
            mBtnSync.setEnabled(false);
            // The three requests run independently and their responses can arrive in any order;
            // handleData tells them apart by action code.
            upload();
            download();
            asyncDelete();
            // Marks the adapter's upload state before responses arrive; handleData undoes it with
            // backUpload on failure or after an upload.
            mMaintainRecordAdapter.setUpload();
            mMaintainRecordAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @throws SQLException 
     * @Title: upload
     * @Description: 上传数据至服务器
     * @return: void
     */
    private void upload() throws SQLException {
        // 查找未上传数据并上传
        List<MaintainRecord> maintainList = mMaintainRecordAdapter.getNotUpload();
        // With nothing waiting to upload, no request is sent and no action 1 callback follows.
        if (maintainList != null && maintainList.size() > 0) {
            AsyncDataLoader asy = new AsyncDataLoader(this, this);
            asy.setCanceled(false);
            asy.setAction(1);
            HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/UploadCarMainLog",
                    "{\"Mainloglist\":" + GsonHelper.toJson(maintainList) + "}");
            asy.setCallBack(this);
            asy.execute(httpInfo);
        }
    }
    
    private void asyncDelete() throws SQLException{
        Dao<MaintainRecord, Long> dao = getDatabaseHelper().getMaintainDao();
        // Picks this car's rows with DeleteFlag 0; their LinkID values are the server-side ids to
        // remove.
        List<MaintainRecord> maintainlist = dao.queryBuilder().where().eq("CarID", mDefaultCar.getCarId()).and().eq("DeleteFlag", 0).query();
        // Cleared on every sync so the list holds only the ids from this request.
        mDeleteIds.clear();
        if(maintainlist !=null && maintainlist.size()>0){
            for(int i=0;i<maintainlist.size();i++){
                mDeleteIds.add(new Id((Long.valueOf(maintainlist.get(i).getLinkID()))));
            }
            AsyncDataLoader asy = new AsyncDataLoader(this,this);
            asy.setAction(3);
            asy.setShow(true);
            HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/DeleteCarMainLog","{\"Locallog\":"+GsonHelper.toJson(mDeleteIds)+"}");
            asy.setCallBack(this);
            asy.execute(httpInfo);
        }
    }

    @Override
    public synchronized void handleData(Message msg, int action, String result) {
        // A null result means no response came back, for any action; the button is re-enabled and
        // the adapter's upload state is reset.
        if (result == null) {
            showTips("请检查网络连接");
            mBtnSync.setEnabled(true);
            mMaintainRecordAdapter.backUpload();
            mMaintainRecordAdapter.notifyDataSetChanged();
        } else {
            // Action 1: upload response.
            if (action == 1) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    if (json.getInt("status_code") != Const.CODE_SUCCESS) {
                        showTips(json.getString("custmsg"));
                    } else {
                        // On success every row of this car still waiting to upload and not flagged
                        // deleted is marked uploaded in one raw SQL statement.
                        getDatabaseHelper().getMaintainDao().executeRawNoArgs("update MAINTAIN set IsUpload = 1 where IsUpload = 0 and DeleteFlag = 1 and CarID ="+mDefaultCar.getCarId());
                        mMaintainRecordAdapter.setUploadSuccess();
                        mMaintainRecordAdapter.backUpload();
                        mMaintainRecordAdapter.notifyDataSetChanged();
                        showTips("上传成功");
                    }
                } catch (Exception e) {
                    mMaintainRecordAdapter.backUpload();
                    mMaintainRecordAdapter.notifyDataSetChanged();
                    showTips("上传失败");
                }
            }
            // Action 2: download response. Each downloaded record is stored as uploaded with flag
            // 1, then each of its details is pointed at the parent and stored; createIfNotExists
            // leaves rows that are already present alone.
            if (action == 2) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    if (json.getInt("status_code") == Const.CODE_SUCCESS) {
                        Type type = new TypeToken<List<MaintainRecord>>() {
                        }.getType();
                        List<MaintainRecord> maintainlist = GsonHelper.fromJson(
                                json.getString("mainloglist"), type);
                        for (int i = 0; i < maintainlist.size(); i++) {
                            MaintainRecord maintainRecord = maintainlist.get(i);
                            maintainRecord.setIsUpload(1);
                            maintainRecord.setFlag(1);
                            getDatabaseHelper().getMaintainDao().createIfNotExists(maintainlist.get(i));
                            for (int j=0;maintainRecord.getDetail() != null && j < maintainRecord.getDetail().size();++j) {
                                Detail detail = maintainRecord.getDetail().get(j);
                                detail.setMaintainRecord(maintainRecord);
                                getDatabaseHelper().getDetailDao().createIfNotExists(detail);
                            }
                        }
                        Type typeId = new TypeToken<List<Id>>(){}.getType();
                        // DeleteId lists server ids whose local rows are removed by matching
                        // LinkID, one delete statement per id.
                        List<Id> idList = GsonHelper.fromJson(json.getString("DeleteId"), typeId);
                        if(idList !=null && idList.size()>0){
                            Dao<MaintainRecord, Long> dao = getDatabaseHelper().getMaintainDao();
                            for(int i=0;i<idList.size();i++){
                                DeleteBuilder<MaintainRecord, Long> delete = dao.deleteBuilder();
                                Where<MaintainRecord, Long> where = delete.where().eq("LinkID", idList.get(i).id);
                                delete.setWhere(where);
                                delete.delete();
                            }
                        }
                        showTips("同步成功");
                    }
                } catch (Exception e) {
                    mMaintainRecordAdapter.notifyDataSetChanged();
                    showTips("同步失败");
                }
                // Runs after success, after a non-success status and after an exception, so the
                // list always reflects the database once the download ends.
                initMaintainData();
                mMaintainRecordAdapter.notifyDataSetChanged();
            }
            // Action 3: delete response; only a success status removes the local rows whose ids
            // were sent in mDeleteIds.
            if(action == 3){
                try {
                    Dao<MaintainRecord, Long> dao = getDatabaseHelper().getMaintainDao();
                    JSONObject json = new JSONObject(result);
                    if(json.getInt("status_code") == Const.CODE_SUCCESS){
                        if(mDeleteIds.size()>0){
                            for(int i=0;i<mDeleteIds.size();i++){
                                DeleteBuilder<MaintainRecord, Long> delete = dao.deleteBuilder();
                                Where<MaintainRecord, Long> where = delete.where().eq("LINKID", mDeleteIds.get(i).id);
                                delete.setWhere(where);
                                delete.delete();
                            }
                        }
                    }

                } catch (Exception e) {
                    showTips("删除失败");
                }

            }
        }

    }

    /**
     * @Title: download
     * @Description: 从服务器下载数据
     * @return: void
     */
    private void download(){
        // Sends the link ids of every record the adapter holds together with the car id as a
        // string, so the response covers only records not yet stored and ids to delete locally; an
        // empty list is sent as an empty array.
        List<MaintainRecord> maintainList = mMaintainRecordAdapter.getAllData();
        List<Id> ids = new ArrayList<MaintainRecordActivity.Id>();
        if(maintainList !=null && maintainList.size()>0){
            for(int i=0;i<maintainList.size();i++){
                ids.add(new Id((Long.valueOf(maintainList.get(i).getLinkID()))));
            }
        }
        AsyncDataLoader asy = new AsyncDataLoader(this, this);
        asy.setAction(2);
        asy.setShow(true);// 打开dialog
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/DownloadCarMainLog",
                "{\"CarID\":\"" + mDefaultCar.getCarId()+"\",\"Locallog\":"+GsonHelper.toJson(ids)+"}");
        asy.setCallBack(this);
        asy.execute(httpInfo);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        // The back key is consumed for both down and up events, and only the first down event
        // acts, so a held key that repeats does nothing more.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (mIsEdit) {
                    back();// 返回至普通状态
                } else {
                    finish();// 关闭页面
                }
            }
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);

        }
        return flag;
    }

    /**
     * @Title: onEditClick
     * @Description: 编辑界面点击监听
     * @param v void
     */
    public void onEditClick(View v) {
        switch (v.getId()) {
            case R.id.maintain_btn_delete:// 删除
                // The dialog opens only when the adapter reports at least one ticked row.
                if (mMaintainRecordAdapter.getDeleteCount() == 0) {
                    showTips("请先选择至少一条记录");
                } else {
                    mDeleteDialog.show();
                }
                return;

            // After back the case falls through to default, which only returns.
            case R.id.maintain_btn_cancel:// 取消
                back();
            default:
                return;
        }
    }

    /**
     * @Title: updateAdapterEdit
     * @Description: 更新adapter，改变编辑状态
     * @param visible void
     */
    private void updateAdapterEdit(boolean visible) {
        mMaintainRecordAdapter.setEditable(visible);
        mMaintainRecordAdapter.notifyDataSetChanged();
    }

    /**
     * @Title: edit
     * @Description: 进入编辑状态
     * @return: void
     */
    private void edit() {

        // Sync and add are hidden while editing so the list cannot change under the check boxes.
        mBtnSync.setVisibility(View.GONE);
        mBtnAdd.setVisibility(View.GONE);
        mIsEdit = true;
        updateAdapterEdit(mIsEdit);// 改变列表界面
        mToggle.setChecked(false);// 取消复选
        mSildingBottom.setVisibility(View.VISIBLE);
        setBtnRightVisiable(false);// 不显示编辑按钮
        // The top panel slides from one panel height above into place; setFillAfter keeps it at
        // the end position.
        TranslateAnimation animation = new TranslateAnimation(0, 0,
                -mSildingTop.getHeight(), 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mSildingTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        animation.setFillAfter(true);
        animation.setDuration(ANIAMTIONTIME);
        mSildingTop.startAnimation(animation);
        // The bottom panel slides up by its own height into place.
        animation = new TranslateAnimation(0, 0, mSildingBottom.getHeight(), 0);
        animation.setFillAfter(true);
        animation.setDuration(ANIAMTIONTIME);
        mSildingBottom.startAnimation(animation);

    }

    /**
     * @Title: back
     * @Description: 退出编辑状态
     * @return: void
     */
    private void back() {
        // Reverses edit: buttons come back and both panels slide out the same distances they came
        // in.
        setBtnRightVisiable(true);// 显示编辑按钮
        mBtnSync.setVisibility(View.VISIBLE);
        mBtnAdd.setVisibility(View.VISIBLE);
        mIsEdit = false;
        updateAdapterEdit(mIsEdit);// 改变列表界面
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                -mSildingTop.getHeight());
        animation.setFillAfter(true);
        animation.setDuration(ANIAMTIONTIME);
        mSildingTop.startAnimation(animation);
        animation = new TranslateAnimation(0, 0, 0, mSildingBottom.getHeight());
        animation.setFillAfter(true);
        animation.setDuration(ANIAMTIONTIME);
        mSildingBottom.startAnimation(animation);
        // Hiding waits ANIAMTIONTIME so the slide-out can finish; clearAnimation is needed first
        // because setFillAfter would otherwise keep the panels at their moved positions.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mSildingTop.clearAnimation();
                mSildingBottom.clearAnimation();
                mSildingTop.setVisibility(View.GONE);
                mSildingBottom.setVisibility(View.GONE);
            }
        }, ANIAMTIONTIME);

    }

    // 选择车辆
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        mPopupWindow.dismiss();// 先关闭popupwindow
        // Position indexes mCarList, which is the list handed to the drop-down adapter, so the row
        // and the car match.
        mDefaultCar = mCarList.get(position);// 设置汽车品牌
        mTxtSelectCar.setText(mDefaultCar.getCarNum());// 设置默认品牌
        initMaintainData();// 重新加载界面
        mMaintainRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDismiss() {
        // Restores the car selector's background when the drop-down closes.
        mTxtSelectCar.setBackgroundResource(R.drawable.public_carbrand_select_bg);

    }

    /**
     * Fetched lazily, so a call after closeDatabaseHelper gets a new instance.
     */
    public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        }

        return databaseHelper;
    }

    private void closeDatabaseHelper() {
        if (databaseHelper != null) {
            // Closed on destroy and set to null so getDatabaseHelper would fetch it again.
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabaseHelper();
    }

    // =======================================相关事件=======================================

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            final boolean isChecked) {
        // The 5 ms delay lets onClick or setToggleButton set mIsChildChange before it is read;
        // only a change not caused by a row selects or clears all rows.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mIsChildChange) {
                    mMaintainRecordAdapter.setAllChecked(isChecked);
                    mMaintainRecordAdapter.notifyDataSetChanged();
                }
            }
        }, 5);
    }

    /**
     * @Title:setToggleButton
     * @Description: 这个方法被adapter调用子项check改变时调用,防止和全选框冲突
     * @param:isOk
     * @return: void
     */
    public void setToggleButton(boolean isOk) {
        // Set before setChecked so the check-change event it causes leaves the rows' own ticks as
        // they are.
        mIsChildChange = true;
        mToggle.setChecked(isOk);
    }

    /**
     * @Title: setCheckCountBtn
     * @Description: 设置按钮删除条数
     * @return: void
     */
    public void setCheckCountBtn(int checkCount) {
        // The label shows the count, for example 3 gives "删除(3)"; zero shows the plain label.
        if (checkCount == 0) {
            mBtnDelete.setText("删除");
        } else {
            mBtnDelete.setText("删除" + "(" + checkCount + ")");
        }
    }

    /**
     * Milliseconds used for every slide animation and for the delay before the panels are hidden.
     */
    public final int ANIAMTIONTIME = 100;
}

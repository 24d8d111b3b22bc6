/*
 * Records one refuelling for a car and stores it in the local database. The car passed in the
 * launching intent is the default, and a popup list lets the user pick another car or fuel grade.
 * Unit prices come from a city-based HTTP price service and are cached per fuel type. Litres are
 * derived as total money divided by unit price. A seek bar sets the tank level before refuelling,
 * and a connected OBD device can fill in the odometer. Saving validates the form, writes an Oil
 * row and broadcasts a DataKey so month views can refresh.
 */
package com.rennovex.car.ui.activity.oil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.data.DataManager;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.DataUtil;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.common.util.ViewUtil;
import com.rennovex.car.entity.DataKey;
import com.rennovex.car.entity.addr.CountryWide;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.oil.Oil;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.activity.other.BluetoothDeviceListActivity;
import com.rennovex.car.ui.adapter.CarBrandAdapter;
import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles title-button clicks, popup item picks, popup dismissal, OBD data, async HTTP results and
 * seek-bar moves, all sharing the selection fields below.
 */
public class OilRecordAddActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, OBDListener, AsyncDataLoader.ICallBackData,android.widget.SeekBar.OnSeekBarChangeListener {
    private CarBrandAdapter mDropDownAdapter;
    private ArrayAdapter<String> mOilAdapter;
    private ListView mDropDownListView;
    private PopupWindow mPopupWindow;
    private List<String> mOils;
    private boolean mIsCarWindow;
    /**
     * mSelectOil is an index into mOils and also the key used for mOilPrice. mSelectCarIndex is -1
     * while the intent's default car is in use, otherwise a position in the car list.
     */
    private int mSelectOil, mSelectCarIndex;
    private AlertDialog mDateDialog;
    private TextView mTxtDate, mTxtSelectOil, mTxtSelectCar, mTxtBefore,mTxtGasVal;
    private EditText mEditPrice, mEditSummeter, mEditSumPrice, mEditMark;
    private List<Car> mCars;
    private Car defaultCar;
    private CarApplication mCarApplication;
    /**
     * Fraction of the tank before refuelling, 0 to 1, taken from the seek bar's percent.
     */
    private float mOilBefore=0;
    /**
     * Cache of unit price by fuel-type index, so re-selecting a grade does not repeat the request.
     */
    private Map<Integer, Double> mOilPrice;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.oil_record_add, true);
        setBtnLeftVisiable(true);
        setTitleText("添加加油记录");
        setBtnLeftOnClickListener(this);
        setBtnRightOnClickListener(this);
        // initViews must run first because initValue sets adapters and text on the views it looks
        // up.
        initViews();
        initValue();
    }

    /**
     * Needs a "car" extra in the intent; its gas type and mileage seed the form. Ends by
     * requesting all prices and starting the OBD connection.
     */
    private void initValue() {
        mOilPrice = new HashMap<Integer, Double>();
        mHandler = new Handler();
        mCarApplication = (CarApplication) getApplication();
        defaultCar = (Car) getIntent().getSerializableExtra("car");
        mSelectOil = defaultCar.getGasType();
        mSelectCarIndex = -1;
        mOils = new ArrayList<String>();
        databaseHelper = getDatabaseHelper();
        mDropDownAdapter = new CarBrandAdapter(this);
        try {
            mCars = databaseHelper.getCarDao().queryForAll();
            mDropDownAdapter.setData(mCars);
            mDropDownListView.setAdapter(mDropDownAdapter);
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        mOilAdapter = new ArrayAdapter<String>(this, R.layout.oil_type_list_item, mOils);
        
        // Fuel names come from Oil.gasList remarks when that list is filled, otherwise from the
        // built-in gasTypeName array. Either way, list position must match the gas type index used
        // below.
        mOils.clear();
        if (Oil.gasList.size() == 0) {
            for (int i = 0; i < Oil.gasTypeName.length; i++) {
                mOils.add(Oil.gasTypeName[i]);
            }
        } else {
            for (int i = 0; i < Oil.gasList.size(); i++) {
                mOils.add(Oil.gasList.get(i).getRemark());
            }
        }
        mTxtDate.setText(DateFormat.format("yyyy-MM-dd", new Date()));
        // One watcher serves both the price and total-money fields, so editing either one
        // recomputes the litres.
        TextChanged text = new TextChanged();
        mEditPrice.addTextChangedListener(text);
        mEditSumPrice.addTextChangedListener(text);
        mTxtSelectCar.setText(defaultCar.getCarNum());
        mTxtSelectOil.setText(mOils.get(defaultCar.getGasType()));
        asyncGetAllOilPrice();
        mEditSummeter.setText(Integer.toString(defaultCar.getCurtMileage().intValue()));
        connectObd();
    }
    /**
     * Uses the cached price when present; otherwise the result arrives later through handleData.
     */
    private void getOilPrice(int oilType){
        if(mOilPrice.containsKey(oilType))
            mEditPrice.setText(Double.toString(mOilPrice.get(oilType)));
        else
            asyncGetOilPrice(oilType);
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        mTxtDate = (TextView) findViewById(R.id.oil_add_txt_date);
        mTxtSelectOil = (TextView) findViewById(R.id.oil_add_txt_oil_product);
        mTxtSelectCar = (TextView) findViewById(R.id.oil_add_txt_car_select);
        mTxtBefore = (TextView) findViewById(R.id.oil_add_txt_before);
        mTxtGasVal = (TextView) findViewById(R.id.oil_add_txt_gas_val);
        mEditPrice = (EditText) findViewById(R.id.oil_add_edit_price);
        mEditSummeter = (EditText) findViewById(R.id.oil_add_edit_summeter);
        mEditSumPrice = (EditText) findViewById(R.id.oil_add_edit_sum_money);
        mEditMark = (EditText) findViewById(R.id.oil_add_edit_remark);
        // The date dialog writes the picked date into mTxtDate, which save() later parses.
        if (mDateDialog == null)
            mDateDialog = ViewUtil.getDateDialog(this, mTxtDate);
        SeekBar seek=(SeekBar) findViewById(R.id.oil_add_seek);
        seek.setOnSeekBarChangeListener(this);
        initPopWindow();
    }

    /**
     * A single ListView and popup serve both the car list and the fuel list; showWindow swaps the
     * adapter according to mIsCarWindow.
     */
    private void initPopWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mDropDownListView = (ListView) inflater.inflate(R.layout.carbrand_select_list, null, false);
        mDropDownListView.setOnItemClickListener(this);
        mPopupWindow = ViewUtil.getPopupWindow(this, mDropDownListView, this);
    }

    /**
     * Bound to both title buttons, so either one just closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Dispatches by view id. mIsCarWindow must be set before showWindow so that onItemClick and
     * onDismiss know which list was open.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.oil_add_txt_car_select:
                mIsCarWindow = true;
                showWindow(view);
                break;
            case R.id.oil_add_img_calendar:
                mDateDialog.show();
                break;
            case R.id.oil_add_txt_oil_product:
                mIsCarWindow = false;
                showWindow(view);
                break;
            case R.id.oil_add_btn_save:
                // validate() shows its own tip on failure, so nothing else is needed in the else
                // case.
                if (validate()) {
                    save();
                    showTips("保存成功");
                    finish();
                }
                break;
        }
    }

    /**
     * When already connected, this only turns data on. Otherwise it opens the Bluetooth device
     * picker, and onActivityResult connects to the chosen address.
     */
    private void connectObd() {
        OBDClient obd = OBDClient.getInstance();
        obd.registerOBDListener(this);
        if (obd.isConnected())
            obd.setOBDDataOn(true);
        else {
            // 未连接时先选择蓝牙设备
            Intent intent = new Intent(this, BluetoothDeviceListActivity.class);
            startActivityForResult(intent, 1280);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 1280 is the request code used in connectObd.
            if (requestCode == 1280) {
                String address = data.getStringExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                if (!StringUtil.isNullOrEmpty(address)) {
                    OBDClient.getInstance().connect(address);
                }
            }
        }
    }

    /**
     * Callers must run validate() first: the numeric fields are parsed here without checks.
     */
    public void save() {
        Oil oil = new Oil();
        oil.setCgdFBefGasVal(this.mOilBefore);
        if (mSelectCarIndex != -1)
            oil.setCgdCarID(String.valueOf(mDropDownAdapter.getItem(mSelectCarIndex).getCarId()));
        else
            oil.setCgdCarID(String.valueOf(defaultCar.getCarId()));
        oil.setCgdCRmk(mEditMark.getText().toString());
        Date date = null;
        try {
            // The date text holds only yyyy-MM-dd, so ":01" is appended to fit the pattern's
            // seconds field.
            date = new SimpleDateFormat("yyyy-MM-dd:ss").parse((mTxtDate.getText() + ":01").toString());
            oil.setCgdDLastRcdDt(String.valueOf((date).getTime()));
            oil.setOilDate(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        oil.setCgdIsLink(false);
        oil.setCgdFPrice(Float.valueOf(mEditPrice.getText().toString()));
        oil.setCgdFSumVal(Float.valueOf(mEditSumPrice.getText().toString()));
        oil.setCgdFGasVal(Float.valueOf(mTxtGasVal.getText().toString()));
        // The link ID is the decimal text of the current epoch milliseconds followed by the user
        // ID's digits, parsed as one long. For example, 1000 ms and user 7 give "10007".
        oil.setCgdLinkID(Long.valueOf(Long.toString((new Date().getTime()))
                + Integer.toString(mCarApplication.getUserID())));
        oil.setCgdFSumMileage(Integer.valueOf(mEditSummeter.getText().toString()));
        oil.setGasType(Oil.getOilValue(mSelectOil));
        try {
            getDatabaseHelper().getOilDao().create(oil);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(DataManager.OIL_DATA_ACTION);
        // Date.getYear counts from 1900 and getMonth from 0, so both are adjusted. The resulting
        // key names the year, month and car that receivers of OIL_DATA_ACTION should refresh.
        DataKey dataKey = new DataKey(String.valueOf(date.getYear() + 1900), date.getMonth() + 1, Long.valueOf(oil
                .getCgdCarID()));
        intent.putExtra("dataKey", dataKey);
        sendBroadcast(intent);
    }

    /**
     * Checks run in order and only the first failure is reported. Returns true only when every
     * field is filled and the tank check passes.
     */
    public boolean validate() {
        boolean validate = false;
        if (TextUtils.isEmpty(mTxtSelectCar.getText())) {
            showTips("请先选择车辆");
        } else if (TextUtils.isEmpty(mTxtSelectOil.getText())) {
            showTips("油品不能为空");
        } else if (TextUtils.isEmpty(mEditPrice.getText())) {
            showTips("单价不能为空");
        } else if (TextUtils.isEmpty(mEditSumPrice.getText())) {
            showTips("加油金额不能为空");
        } else if (TextUtils.isEmpty(mEditSummeter.getText())) {
            showTips("公里数不能为空");
        } else {
            // mTxtGasVal always holds a number, either the computed litres or "0.0", so this parse
            // expects digits.
            float oilGas=Float.valueOf(mTxtGasVal.getText().toString());
            // Rejects the entry when the level before refuelling times car.getOilVal() (save()'s car),
            // plus the litres added, exceeds 110% of that capacity. For example, with a 50 L tank
            // at 40% (20 L), adding 36 L gives 56 > 55, so it is rejected.
            Car car = mSelectCarIndex != -1 ? mDropDownAdapter.getItem(mSelectCarIndex) : defaultCar;
            if(mOilBefore*car.getOilVal()+oilGas>car.getOilVal()*1.1f){
                showTips("油箱溢出,请确认剩余油量和加油量是否输入正确");
            }else
                validate = true;
        }
        return validate;
    }

    /**
     * The popup height is 30 dp per row converted to pixels. For example, 3 cars give 90 dp times
     * ScreenUtil.dipTopx.
     */
    public void showWindow(View view) {
        if (mIsCarWindow){
            mDropDownListView.setAdapter(mDropDownAdapter);
            ViewUtil.showWindow(mPopupWindow, view, view.getWidth(),
                    (int) (ScreenUtil.dipTopx * 30 * mDropDownAdapter.getCount()));
        }
        else{
            mDropDownListView.setAdapter(mOilAdapter);
            ViewUtil.showWindow(mPopupWindow, view, view.getWidth(),
                    (int) (ScreenUtil.dipTopx * 30 * mOilAdapter.getCount()));
        }
    }

    /**
     * Restores the background of whichever selector field opened the popup.
     */
    @Override
    public void onDismiss() {
        if (mIsCarWindow)
            mTxtSelectCar.setBackgroundResource(R.drawable.public_carbrand_select_bg);
        else
            mTxtSelectOil.setBackgroundResource(R.drawable.public_carbrand_select_bg);
    }

    /**
     * A car pick also replaces the odometer with that car's current mileage. A fuel pick loads the
     * matching unit price from the cache or the network.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPopupWindow.dismiss();
        if (mIsCarWindow) {
            mSelectCarIndex = position;
            mTxtSelectCar.setText(mCars.get(position).getCarNum());
            mEditSummeter.setText(Integer.toString(mCars.get(position).getCurtMileage().intValue()));
        } else{
            mSelectOil = position;
            mTxtSelectOil.setText(mOils.get(position));
            getOilPrice(mSelectOil);
        }
    }

    /**
     * Created lazily by getDatabaseHelper and released in onDestroy.
     */
    private DatabaseHelper databaseHelper = null;

    private DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        }
        return databaseHelper;
    }

    private void closeDatabaseHelper() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }
    /**
     * Stops OBD callbacks to this activity and switches data off, matching setOBDDataOn(true) in
     * connectObd.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabaseHelper();
        OBDClient.getInstance().unRegisterOBDListener(this);
        OBDClient.getInstance().setOBDDataOn(false);
    }

    /**
     * Runs off the main thread, so the view update is posted through mHandler. Only successful OBD
     * data commands are used, and their first info value is written into the odometer field.
     * Returning false is the value this listener reports for every packet.
     */
    @Override
    public boolean onReciverOBDData(OBDData data) {
        if (data.getState() == 1 && data.getCommandType() == CommandType.COMMAND_OBD_DATA) {
            mHandler.post(new Runnable() {
                public void run() {
                    Log.v("obd", data.getObdInfos().get(0).getValue());
                    mEditSummeter.setText(data.getObdInfos().get(0).getValue());
                }
            });
        }
        return false;
    }

    /**
     * action tells the two requests apart. The single-price request uses the price field's view
     * id, and the all-prices request uses 291.
     */
    @Override
    public void handleData(Message msg, int action, String result) {
        if (action == R.id.oil_add_edit_price) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("status_code") == Const.CODE_SUCCESS) {
                    mEditPrice.setText(Double.toString(json.getDouble("price")));
                    // The price is cached under the fuel selected when the reply arrives, which
                    // may differ from the one requested if the user picked again meanwhile.
                    mOilPrice.put(mSelectOil,json.getDouble("price"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(action==291){
            try {
                JSONObject json = new JSONObject(result);
                if (json.getInt("status_code") == Const.CODE_SUCCESS) {
                    JSONArray arrays=json.getJSONArray("priceAll");
                    for(int i=0;i<arrays.length();i++){
                        JSONObject object=arrays.getJSONObject(i);
                        // Server oiltype values become cache keys, so they have to match the fuel
                        // list indexes.
                        mOilPrice.put(Integer.valueOf(object.getString("oiltype")),Double.valueOf(object.getString("price")));
                    }
                    // After the cache fills, the default car's fuel price is shown, or fetched
                    // singly if it is missing.
                    getOilPrice(defaultCar.getGasType());
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 根据城市和油品查询价格
    private void asyncGetOilPrice(int oilType) {
        // The request body is built by hand as JSON; cityCode goes in unquoted as a number, and
        // the callback's action is the price field's id.
        AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.oil_add_edit_price);
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/oil/getprice", "{\"cityCode\":" + getCityCode() + ",\"Oiltype\":"
                + oilType + ",\"licenseKey\":\"" + mCarApplication.getLicenseKey() + "\"}");
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }
    private void asyncGetAllOilPrice(){
        AsyncDataLoader asy = new AsyncDataLoader(this, this,291);
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/oil/getAllPrice", "{\"cityName\":\"" + getCityName()+ "\",\"cityCode\":" + getCityCode() + ",\"licenseKey\":\""
                + mCarApplication.getLicenseKey() + "\"}" );
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }

    /**
     * Looks up the cached city name with a LIKE query on the area-name column and uses the first
     * match's code. It falls back to the fixed default code when nothing matches or the query
     * throws.
     */
    private String getCityCode() {
        List<CountryWide> countryWides;
        String result = "440100";
        try {
            countryWides = DatabaseHelper.getInstance(this).getCountryWideDao().queryBuilder().where()
                    .like("CWD_CAREANAME", getCityName()).query();
            if (!DataUtil.isListEmptyOrNull(countryWides))
                result = countryWides.get(0).getCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the city cached in preferences, or a fixed default name when none is stored.
     */
    private String getCityName() {
        String result = SharePreferencesHelper.getInstance(this).getString("select_city_cache");
        if (result == null)
            result = "广州";
        return result;
    }
    private class TextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Litres = total money / unit price, shown to two decimals. For example, 300 / 7.5 gives
         * "40.00". An empty field or a parse error shows "0.0".
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(mEditPrice.getText()) && !TextUtils.isEmpty(mEditSumPrice.getText())) {
                String price = mEditPrice.getText().toString();
                String sum = mEditSumPrice.getText().toString();
                try {
                    mTxtGasVal.setText(new DecimalFormat("0.00").format(Double.valueOf(sum)/ Double.valueOf(price)));
                } catch (Exception e) {
                    mTxtGasVal.setText("0.0");
                }
            } else {
                mTxtGasVal.setText("0.0");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    /**
     * The seek bar position is read as a percent. For example, 40 shows "40%" and stores 0.4.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        mTxtBefore.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
        mOilBefore=progress*1.0f/100;
    }
    @Override
    public void onStartTrackingTouch(SeekBar seek) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seek) {

    }
}

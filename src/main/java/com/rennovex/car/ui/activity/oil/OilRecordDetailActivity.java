/*
 * Shows one saved refuelling record passed in the intent as the "oil" extra. The record's car ID
 * is looked up in the database to show the plate number, and the other fields are formatted with
 * units. The database helper is opened in initValue and closed in onDestroy.
 */
package com.rennovex.car.ui.activity.oil;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.car.Car;
import com.rennovex.car.entity.oil.Oil;

import java.sql.SQLException;

public class OilRecordDetailActivity extends BaseActivity implements View.OnClickListener {

    private Oil mData;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.oil_record_detail, true);
        setTitleText("加油详情");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        // initValue must come first because initViews reads mData and databaseHelper.
        initValue();
        initViews();
    }

    private void initValue() {
        mData = (Oil) getIntent().getSerializableExtra("oil");
        databaseHelper = DatabaseHelper.getInstance(this);
    }

    private void initViews() {
        Car car = null;
        try {
            // The car ID is stored as text, so it is parsed to a long for the ID lookup. If the
            // query fails, car stays null and the layout's own text for the car row is left
            // unchanged.
            car = databaseHelper.getCarDao().queryForId(Long.valueOf(mData.getCgdCarID()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The stored date is epoch milliseconds as a string. The before-level is a 0–1 fraction
        // turned into a whole percent, so 0.4 shows "40%".
        if (car != null)
            ((TextView) findViewById(R.id.oil_record_detail_car)).setText(car.getCarNum());
        ((TextView) findViewById(R.id.oil_record_detail_gas_type)).setText(Oil.getOilTypeByValue(mData.getGasType()));
        ((TextView) findViewById(R.id.oil_record_detail_date)).setText(DateFormat.format("yyyy-MM-dd", Long
                .parseLong(mData.getCgdDLastRcdDt())));
        ((TextView) findViewById(R.id.oil_record_detail_gas_val)).setText(Float.toString(mData.getCgdFGasVal()) + " 升");
        ((TextView) findViewById(R.id.oil_record_detail_sum_val)).setText(Float.toString(mData.getCgdFSumVal()) + "元");
        ((TextView) findViewById(R.id.oil_record_detail_remark)).setText(mData.getCgdCRmk());
        ((TextView) findViewById(R.id.oil_record_detail_gas_price)).setText(Float.toString(mData.getCgdFPrice()) + "元");
        ((TextView) findViewById(R.id.oil_record_detail_txt_meter)).setText(Float.toString(mData.getCgdFSumMileage())+"  公里");
        ((TextView) findViewById(R.id.oil_record_detail_gas_before)).setText(Float.valueOf(mData.getCgdFBefGasVal()*100).intValue()+"%");
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseHelper.close();
        databaseHelper = null;
    }
}

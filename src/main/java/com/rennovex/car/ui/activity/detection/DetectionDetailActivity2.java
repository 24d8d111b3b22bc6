/*
 * Shows all detection results of one check in a single scrolling list under a date header. Reads
 * the result list, start index and date from the intent, then binds the list to
 * DetectionDetailAdapter and scrolls to the start index. When there is nothing to show, it shows a
 * tip instead.
 */
package com.rennovex.car.ui.activity.detection;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.entity.vo.DetectionResultVo;
import com.rennovex.car.ui.adapter.DetectionDetailAdapter;

import java.util.ArrayList;

public class DetectionDetailActivity2 extends BaseActivity implements View.OnClickListener {
    private ArrayList<DetectionResultVo> detectionResultList;
    private String date;
    private int position;
    private TextView detection_detail_date_tv;
    private ListView detection_detail_lv;
    private DetectionDetailAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.detection_detail2, true);
        setTitleText("检测详情");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);

        getIntentDatas();
        initViews();
        initDatas();
    }

    private void getIntentDatas() {
        // Expects a Parcelable ArrayList under ResultList. When the extra is missing this is null,
        // and initDatas treats null the same as an empty list.
        detectionResultList = getIntent().getParcelableArrayListExtra("ResultList");
        position = getIntent().getIntExtra("Position", 0);
        // A missing date is replaced by an empty string, so the header is blank rather than
        // showing null.
        date = getIntent().getStringExtra("Date") == null ? "" : getIntent().getStringExtra("Date");
    }

    private void initViews() {
        detection_detail_date_tv = (TextView)findViewById(R.id.detection_detail_date_tv);
        detection_detail_lv = (ListView)findViewById(R.id.detection_detail_lv);
    }

    private void initDatas() {
        detection_detail_date_tv.setText(date);
        if(detectionResultList!=null&&!detectionResultList.isEmpty()){
            mAdapter = new DetectionDetailAdapter(this, detectionResultList);
            detection_detail_lv.setAdapter(mAdapter);
            // Scrolls so the item at the given zero-based index is shown; with the default of 0
            // the list starts at its first item.
            detection_detail_lv.setSelection(position);
        }else {
            // The date header above has already been filled, so it still shows even when this tip
            // appears.
            showTips("暂未检测到任何故障！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_topbar_left:
                finish();
                break;
        }
    }
}

/*
 * Shows one maintenance record, looked up by the id in the "maintainId" extra. It displays the
 * record's date, remark, mileage and price, plus the names of its maintenance items laid out two
 * per row. initValue loads the record and initView renders it. Both run in onCreate and again in
 * onResume, so returning from the edit screen shows fresh data. The edit button opens
 * NMaintainRecordChangeActivity with the same id and index. The database helper is fetched lazily
 * and closed in onDestroy.
 */
package com.rennovex.car.ui.activity.maintain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.ScreenUtil;
import com.rennovex.car.entity.maintain.Detail;
import com.rennovex.car.entity.maintain.MaintainItem;
import com.rennovex.car.entity.maintain.MaintainRecord;

import java.sql.SQLException;
import java.util.List;

/**
 * @desc: 保养详情
 */
public class NMaintainRecordDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mLayout;
    // id表示查询的哪一条维修记录
    private Long id;
    /**
     * -1 when absent; it is only passed on to the edit screen.
     */
    private int recordIndex;
    private MaintainRecord mMaintainRecord;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.n_maintain_record_detail, true);
        setTitleText("查看保养记录");
        setBtnRightOnClickListener(this);
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        setBtnRightVisiable(true);
        setBtnRightOnClickListener(this);
        setBtnRightBackground(R.drawable.public_top_btn_edit);
        initValue();
        initView();
    }

    private void initView() {
        TextView dateTV = (TextView) findViewById(R.id.n_maintain_record_detail_date);
        dateTV.setText(DateFormat.format("yyyy-MM-dd", Long.valueOf(mMaintainRecord.getMainDt())));
        TextView remarkTV = (TextView) findViewById(R.id.n_maintain_record_detail_remark);
        remarkTV.setText(mMaintainRecord.getRmk());
        ((TextView) findViewById(R.id.n_maintain_record_detail_meter)).setText(mMaintainRecord.getMainMileage());
        ((TextView) findViewById(R.id.n_maintain_record_detail_price)).setText(String.format("%.2f", Double.valueOf(mMaintainRecord.getMainPrice())));
        mLayout = (LinearLayout) findViewById(R.id.n_maintain_record_detail_layout);
        List<Detail> details = null;
        try {
            // Detail rows link to their record through the maintainRecord_id column, which holds
            // the record's autoId.
            details = getDatabaseHelper().getDetailDao().queryForEq("maintainRecord_id", mMaintainRecord.getAutoId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // initView also runs on every resume, so old rows are cleared before new ones are added.
        mLayout.removeAllViews();
        for (Detail detail : details) {
            try {
                // queryForFirst gives null when no item has this AutoID, and the name lookup below
                // then has no item to read.
                MaintainItem maintainItem = getDatabaseHelper().getMaintainItemDao().queryBuilder().where().eq("AutoID", detail.getCmlID()).queryForFirst();
                detail.setMaintainItem(maintainItem);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (details != null && details.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll = null;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < details.size(); i++) {
                // A new row starts at each even index; 5 details give rows holding 0–1, 2–3 and 4.
                if (i % 2 == 0) {
                    ll = new LinearLayout(this);
                    ll.setLayoutParams(lp);
                    mLayout.addView(ll);
                }
                TextView txt = (TextView) inflater.inflate(
                        R.layout.maintain_textview, null, false);
                txt.setText(details.get(i).getMaintainItem().getName());
                ll.addView(txt);
                // The view was inflated without a parent, so it only gets LinearLayout params once
                // addView has run; these params must be read after that call.
                LinearLayout.LayoutParams txtlp = (LinearLayout.LayoutParams) txt.getLayoutParams();
                // Converts dp to pixels; with a dipTopx factor of 2 this gives a 30 px margin and
                // a 160 px width.
                txtlp.rightMargin = (int) (15 * ScreenUtil.dipTopx);
                txtlp.width = (int) (80 * ScreenUtil.dipTopx);
                txt.setLayoutParams(txtlp);
            }
            mLayout.requestLayout();
        }
    }

    private void initValue() {
        id = getIntent().getLongExtra("maintainId", 0L);
        recordIndex = getIntent().getIntExtra("index", -1);
        try {
            mMaintainRecord = getDatabaseHelper().getMaintainDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topbar_left:
                // Returns result code 1 to the calling screen before closing.
                setResult(1);
                finish();
                break;
            case R.id.btn_topbar_right:
                Intent intent = new Intent(this, NMaintainRecordChangeActivity.class);
                // The edit screen reads the id under "maintainRecordId", a different key from the
                // one used on arrival.
                intent.putExtra("maintainRecordId", id);
                intent.putExtra("index", recordIndex);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public DatabaseHelper getDatabaseHelper() {
        // The helper is fetched on first use and kept until closeDatabaseHelper nulls it.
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

    @Override
    protected void onResume() {
        // Reloads before the base onResume so edits saved on the change screen show; on first
        // launch this repeats the queries onCreate already ran.
        initValue();
        initView();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabaseHelper();
    }
}

/*
 * Loads every saved vehicle check from the local database, in descending order of its check
 * column, and lists each check with its results grouped by vehicle system. getDetectionHistory
 * runs five more queries for each check record, one per system type from 1 to 5. It attaches five
 * groups to the record in a fixed order: power, chassis, body, network, other. A group is added
 * even when its system has no results, so every record carries five groups. The finished list goes
 * to DetectionHistoryAdapter, or a tip is shown when the list is empty.
 */
package com.rennovex.car.ui.activity.detection;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.detection.CarCheckRecord;
import com.rennovex.car.entity.vo.DetectionHistoryGroupVo;
import com.rennovex.car.entity.vo.DetectionResultVo;
import com.rennovex.car.ui.adapter.DetectionHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectionHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until getDetectionHistory finishes; it then holds the check records with their groups
     * attached.
     */
    private List<CarCheckRecord> detectionResultList;

    private DetectionHistoryAdapter historyAdapter;

    private ListView detection_history_lv;

    /**
     * Codes matched against the sysType field of result rows. Types 1 to 5 are each queried below
     * into their own group.
     */
    private final int DETECTION_SYS_POWER = 1;
    private final int DETECTION_SYS_CHASSIS = 2;
    private final int DETECTION_SYS_BODY = 3;
    private final int DETECTION_SYS_NET = 4;
    private final int DETECTION_SYS_OTHER = 5;
    private final int DETECTION_SYS_NOPROBLEM = 6;

    /**
     * Created lazily on first use, so always reach it through getDatabaseHelper.
     */
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.detection_history, true);
        setTitleText("历史记录");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);

        initViews();
        initDatas();
    }

    private void initViews() {
        detection_history_lv = (ListView)findViewById(R.id.detection_history_lv);
    }

    private void initDatas() {
        // Any database failure is printed and reported to the user. The list is assigned only at
        // the end of getDetectionHistory, so a failure partway leaves it null and a load-failure
        // tip is shown instead of the no-history tip.
        try {
            getDetectionHistory();
        } catch (Exception e) {
            e.printStackTrace();
            showTips("历史记录加载失败！");
            return;
        }

        // An empty table is handled like a null list and shows the no-history tip.
        if(detectionResultList!=null&&!detectionResultList.isEmpty()){
            historyAdapter = new DetectionHistoryAdapter(this, detectionResultList);
            detection_history_lv.setAdapter(historyAdapter);
        }else {
            showTips("暂无历史故障！");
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

    private void getDetectionHistory() throws Exception {
        // ORMLite orderBy with ascending set to false sorts CBC_DCHECKDT in descending order.
        List<CarCheckRecord> ccrs = getDatabaseHelper().getCarCheckRecordDao().queryBuilder().orderBy("CBC_DCHECKDT", false).query();
        for (CarCheckRecord ccr : ccrs)
        {
            // The record's auto ID links it to its result rows through their cbcID field.
            long ccrID = ccr.getAutoID();
            List<DetectionHistoryGroupVo> group = new ArrayList<DetectionHistoryGroupVo>();
            // Matches rows whose cbcID equals this record's ID and whose sysType is 1.
            // queryForFieldValues requires every entry in the map to match.
            List<DetectionResultVo> temp = getDatabaseHelper().getDetectionResultDao().queryForFieldValues(getQueryMap("cbcID,sysType", ccrID, DETECTION_SYS_POWER));
            // A system with results gets those results and a fault count equal to their number.
            // The else branch adds the same group with only its icon and leaves the results and
            // count unset here.
            if (!isListEmptyOrNull(temp)) {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("动力系统", DETECTION_SYS_POWER);
                dito.setDetectionResults(temp);
                dito.setFaultCount(temp.size());
                dito.setIconRes(R.drawable.car_power_sys_icon);
                group.add(dito);
            } else {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("动力系统", DETECTION_SYS_POWER);
                dito.setIconRes(R.drawable.car_power_sys_icon);
                group.add(dito);
            }

            // Each remaining system repeats this pattern with its own query, so N records cost 1 +
            // 5N queries; for example, 10 records run 51 queries.
            temp = getDatabaseHelper().getDetectionResultDao().queryForFieldValues(getQueryMap("cbcID,sysType", ccrID, DETECTION_SYS_CHASSIS));
            if (!isListEmptyOrNull(temp)) {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("底盘系统", DETECTION_SYS_CHASSIS);
                dito.setDetectionResults(temp);
                dito.setFaultCount(temp.size());
                dito.setIconRes(R.drawable.car_chassis_sys_icon);
                group.add(dito);
            } else {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("底盘系统", DETECTION_SYS_CHASSIS);
                dito.setIconRes(R.drawable.car_chassis_sys_icon);
                group.add(dito);
            }

            temp = getDatabaseHelper().getDetectionResultDao().queryForFieldValues(getQueryMap("cbcID,sysType", ccrID, DETECTION_SYS_BODY));
            if (!isListEmptyOrNull(temp)) {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("车身系统", DETECTION_SYS_BODY);
                dito.setDetectionResults(temp);
                dito.setFaultCount(temp.size());
                dito.setIconRes(R.drawable.car_body_sys_icon);
                group.add(dito);
            } else {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("车身系统", DETECTION_SYS_BODY);
                dito.setIconRes(R.drawable.car_body_sys_icon);
                group.add(dito);
            }

            temp = getDatabaseHelper().getDetectionResultDao().queryForFieldValues(getQueryMap("cbcID,sysType", ccrID, DETECTION_SYS_NET));
            if (!isListEmptyOrNull(temp)) {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("网络系统", DETECTION_SYS_NET);
                dito.setDetectionResults(temp);
                dito.setFaultCount(temp.size());
                dito.setIconRes(R.drawable.car_net_sys_icon);
                group.add(dito);
            } else {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("网络系统", DETECTION_SYS_NET);
                dito.setIconRes(R.drawable.car_net_sys_icon);
                group.add(dito);
            }

            temp = getDatabaseHelper().getDetectionResultDao().queryForFieldValues(getQueryMap("cbcID,sysType", ccrID, DETECTION_SYS_OTHER));
            if (!isListEmptyOrNull(temp)) {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("其他风险", DETECTION_SYS_OTHER);
                dito.setDetectionResults(temp);
                dito.setFaultCount(temp.size());
                dito.setIconRes(R.drawable.car_other_sys_icon);
                group.add(dito);
            } else {
                DetectionHistoryGroupVo dito = new DetectionHistoryGroupVo("其他风险", DETECTION_SYS_OTHER);
                dito.setIconRes(R.drawable.car_other_sys_icon);
                group.add(dito);
            }

            // Stores the five groups on the record object in memory; no update call writes them
            // back to the database here.
            ccr.setDetectionHistoryGroups(group);

        }
        detectionResultList = ccrs;
    }

    private DatabaseHelper getDatabaseHelper() {
        // Passes the application context rather than the activity itself.
        if (databaseHelper == null)
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        return databaseHelper;
    }

    // Pairs comma-separated keys with the given values by position
    private Map<String, Object> getQueryMap(String allKey, Object... values) {
        Map<String, Object> m = new HashMap<String, Object>();
        // A null or empty key string yields an empty map whatever values are passed.
        if (StringUtil.isNullOrEmpty(allKey))
            return m;

        // For example, keys "cbcID,sysType" with values 42 and 1 give {cbcID=42, sysType=1}. A key
        // with no matching value is left out, and extra values are ignored.
        String[] split = allKey.split(",");
        for (int i = 0; i < split.length; i++) {
            if (values.length > i)
                m.put(split[i], values[i]);
        }
        return m;
    }

    /**
     * Null and empty both count as no results, which sends a group to its icon-only branch.
     */
    private <T> boolean isListEmptyOrNull(List<T> list){
        return list == null||list.isEmpty();
    }
}

/*
 * Shows a swipeable set of detail pages, one per detection result, for either faults or risks.
 * onCreate sets up the title bar, then reads the intent extras, inflates one page per result into
 * mPageViews, and finally hands that list to a pager adapter and jumps to the requested page. The
 * isFault flag from the intent decides the labels and which level views appear on every page. The
 * steps must run in this order because building pages needs the extras, and the adapter needs the
 * built pages.
 */
package com.rennovex.car.ui.activity.detection;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.entity.vo.DetectionResultListVo;
import com.rennovex.car.entity.vo.DetectionResultVo;
import com.rennovex.car.ui.adapter.DetectionPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * All result data arrives through the launching intent, and the left top-bar button closes the
 * screen.
 */
public class DetectionDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Picks the fault or risk layout for every page. It defaults to true when the extra is absent,
     * so a caller must pass false explicitly to get risk pages.
     */
    private boolean isFault;
    private DetectionResultListVo detectionResultList;
    private String date;
    /**
     * Zero-based index of the page to open first; it defaults to 0 when the extra is missing.
     */
    private int position;
    private ViewPager detction_detail_container;
    private DetectionPagerAdapter detectionPagerAdapter;
    /**
     * Filled once by initPageView before the adapter is created. It stays empty when no result
     * list or no inner list was passed, which gives a pager with no pages.
     */
    private List<View> mPageViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.detection_detail_container, true);
        setTitleText("检测详情");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);

        getIntentDatas();
        initViews();
        initDatas();
    }

    private void getIntentDatas() {
        isFault = getIntent().getBooleanExtra("IsFault", true);
        detectionResultList = (DetectionResultListVo) getIntent().getSerializableExtra("FaultResult");
        // A missing date becomes an empty string, so each page shows the time label with nothing
        // after it instead of the text null.
        date = getIntent().getStringExtra("Date") == null ? "" : getIntent().getStringExtra("Date");
        position = getIntent().getIntExtra("Position", 0);
    }

    private void initViews() {
        detction_detail_container = (ViewPager)findViewById(R.id.detction_detail_container);
        initPageView();
    }

    private void initDatas() {
        detectionPagerAdapter = new DetectionPagerAdapter(mPageViews, false);
        detction_detail_container.setAdapter(detectionPagerAdapter);
        detction_detail_container.setCurrentItem(position);
    }

    private void initPageView() {
        if(detectionResultList!=null&&detectionResultList.getDetectionList()!=null){
            // Pages are numbered from 1 and the counter is post-incremented per page, so three
            // results give footers of 1/3, 2/3 and 3/3.
            int pageNo=1;
            for (DetectionResultVo detectonResult:detectionResultList.getDetectionList()) {
                // Inflated with no parent view, so no layout parameters from a container are
                // applied here.
                View thisView=LayoutInflater.from(this).inflate(R.layout.detection_detail, null);
                // Fault pages show the code, cause and level as they are. They fall back to a
                // no-data placeholder when the place, knowledge or suggestion is null or empty.
                if(isFault){
                    ((TextView)thisView.findViewById(R.id.detection_detail_code_tv)).setText("故障码："+detectonResult.getCode());
                    ((TextView)thisView.findViewById(R.id.detection_detail_cause_tv)).setText("故障原因："+detectonResult.getCause());
                    ((TextView)thisView.findViewById(R.id.detection_detail_level_tv)).setText("故障级别："+detectonResult.getLevel());
                    thisView.findViewById(R.id.detection_detail_level_tv).setVisibility(View.VISIBLE);
                    thisView.findViewById(R.id.detection_detail_level_iv).setVisibility(View.VISIBLE);
                    ((TextView)thisView.findViewById(R.id.detection_detail_place_tv)).setText("故障部位："+((detectonResult.getPlace()==null||"".equals(detectonResult.getPlace())? "暂无数据！":detectonResult.getPlace())));
                    ((TextView)thisView.findViewById(R.id.detection_detail_knowledge_tv)).setText("背景知识："+((detectonResult.getKnowledge()==null||"".equals(detectonResult.getKnowledge()))? "暂无数据！":detectonResult.getKnowledge()));
                    ((TextView)thisView.findViewById(R.id.detection_detail_suggest_tv)).setText("故障建议："+((detectonResult.getSuggest()==null||"".equals(detectonResult.getSuggest()))? "暂无数据！":detectonResult.getSuggest()));
                }else {
                    // Risk pages hide the level row and reuse the same text views for other
                    // fields. The cause view shows the name, the place view the English name, and
                    // the knowledge view the level.
                    thisView.findViewById(R.id.detection_detail_level_tv).setVisibility(View.GONE);
                    thisView.findViewById(R.id.detection_detail_level_iv).setVisibility(View.GONE);
                    ((TextView)thisView.findViewById(R.id.detection_detail_code_tv)).setText("风险编码："+detectonResult.getCode());
                    ((TextView)thisView.findViewById(R.id.detection_detail_cause_tv)).setText("风险描述："+detectonResult.getName());
                    ((TextView)thisView.findViewById(R.id.detection_detail_place_tv)).setText("英文描述："+((detectonResult.getEnName()==null||"".equals(detectonResult.getEnName())? "暂无数据！":detectonResult.getEnName())));
                    ((TextView)thisView.findViewById(R.id.detection_detail_knowledge_tv)).setText("风险级别："+(detectonResult.getLevel()==null||"".equals(detectonResult.getLevel())? "暂无数据！":detectonResult.getLevel()));
                    ((TextView)thisView.findViewById(R.id.detection_detail_suggest_tv)).setText("风险建议："+((detectonResult.getSuggest()==null||"".equals(detectonResult.getSuggest()))? "暂无数据！":detectonResult.getSuggest()));
                }
                ((TextView)thisView.findViewById(R.id.detection_detail_date_tv)).setText("检测时间："+date);
                ((TextView)thisView.findViewById(R.id.detection_detail_pageNo)).setText((pageNo++) + "/" + detectionResultList.getDetectionList().size());
                mPageViews.add(thisView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar back button is handled; a click from any other view falls through and
        // does nothing.
        switch (v.getId()){
            case R.id.btn_topbar_left:
                finish();
                break;
        }
    }
}

/*
 * Shows the about screen, whose back button closes it. 150 ms after creation it checks whether the
 * address text runs past the right edge of the screen. If it does, it swaps in a two-line version
 * of the address.
 */
package com.rennovex.car.ui.activity.more;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.util.ScreenUtil;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener, Runnable {
    private TextView mTxtAddress;
    private TableLayout mTableLayout;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.about_us, true);
        setTitleText("关于我们");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);

        mHandler = new Handler();
        // The activity posts itself as the Runnable. The post is on the main looper, so it cannot
        // run until onCreate returns, and by then mTxtAddress below is assigned. The 150 ms delay
        // gives the view time to be measured.
        mHandler.postDelayed(this,150);

        mTxtAddress = (TextView) findViewById(R.id.about_us_txt_address);
        mTableLayout = (TableLayout) findViewById(R.id.about_table);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void run() {
        // 地址超出屏幕宽度时换行显示
        int[] location = new int[2];
        mTxtAddress.getLocationInWindow(location);
        // The right edge is the left offset plus the measured width. For example, 40 + 700 = 740 >
        // 720 on a 720-px screen, so the text is wrapped. requestLayout then re-measures the view
        // for the extra line.
        if(mTxtAddress.getMeasuredWidth()+location[0]>ScreenUtil.screenWidth){
            mTxtAddress.setText("示例市示例区示例大道1号\n示例大厦A1-101");
            mTxtAddress.requestLayout();
        }
    }
}

/*
 * Shows the terms and privacy page. It opens a loading dialog, asks the server for the agreement
 * link, and on a success status loads that link into the WebView. The inner client keeps all
 * navigation inside the WebView. When the page finishes it reveals the WebView and closes the
 * dialog. On a load error it closes the dialog and shows a tip. The dialog is shared by
 * handleData, the client callbacks and onDestroy, and each one checks isShowing before dismissing.
 * onCreate must create the views and the Handler before sending the request, because
 * onPageFinished posts through that Handler.
 */
package com.rennovex.car.ui.activity.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.ui.view.DialogImage;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData {
    private WebView mWebView;
    private ProgressDialog mDialog;
    
    private Handler mHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.agreement, true);
        setTitleText("使用条款及隐私协议");
        setBtnLeftVisiable(true);
        setBtnLeftOnClickListener(this);
        initView();
        initValue();
        asyncGetAgreement();
    }
    
    @SuppressLint("NewApi")
	private void initView() {
        mWebView = (WebView) findViewById(R.id.agreement_web_content);
        mWebView.setWebViewClient(new webViewClient());
        mWebView.setBackgroundColor(getResources().getColor(R.color.white));
        // 使用软件渲染
        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 11) 
        {
        	mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        // DialogImage is stored in a ProgressDialog field, so it is one. It is shown at once and
        // stays up until a network, parse-status or page callback dismisses it.
        mDialog = new DialogImage(this);
        mDialog.show();
    }
    
    private void initValue() {
        mHandler = new Handler();
    }
    
    private void asyncGetAgreement() {
        // Action code 1 is the value that the switch in handleData matches for this request.
        AsyncDataLoader asy = new AsyncDataLoader(this, this, 1);
        HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/HUser/GetAppRegAgree");
        asy.setCallBack(this);
        asy.execute(httpInfo);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the destroyed
        // activity's window.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
    
    @Override
    public void handleData(Message msg, int action, String result) {
        // A null result means the request got no response. No page load will follow, so the dialog
        // is closed here.
        if (result == null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showTips("请检查网络连接");
        } else {
            switch (action) {
                case 1:
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only on success is the dialog left open, because the WebView callbacks
                        // close it once the page settles. A non-success code closes it here
                        // instead.
                        if (json.getInt("status_code") == Const.CODE_SUCCESS) {
                            mWebView.loadUrl(json.getString("AgreementLink"));
                        } else {
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            showTips("加载失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    break;

                default:
                    break;
            }
        }
    }
    
    private class webViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is made visible 200 ms after the page reports finished, and the dialog
            // is closed at the same moment.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    mWebView.setVisibility(View.VISIBLE);
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                } 
            }, 200);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            showTips("加载失败");
        }
        
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mWebView!=null){
            mWebView.destroy();
        }
    }
}

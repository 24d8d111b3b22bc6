/*
 * Lists the car series of one brand and passes the chosen series on to the model picker. The brand
 * id comes from the launching intent. The network request is sent only when the application holds
 * a non-empty license key. handleData parses the reply, and doGetSetResult turns each series into
 * a name/id row shown through CommonAdapter. Tapping a row starts CarModelActivity with the series
 * id and appends "/" plus the series name to the static CarAddActivity.carType. The top-left
 * button and back both reset that shared string to empty.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.R;
import com.rennovex.car.application.CarApplication;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.core.AsyncDataLoader;
import com.rennovex.car.common.data.Const;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.car.common.helper.JsonEncoderHelper;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.Result;
import com.rennovex.car.entity.car.CarSet;
import com.rennovex.car.entity.car.CarSetInfo;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.adapter.CommonAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSetActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData,
		AdapterView.OnItemClickListener {

	private ListView car_set_lv;

	// 品牌Id
	private int brandId = -1;

	private String licenseKey;
	private CommonAdapter adapter;
	/**
	 * Rows backing the adapter: each map holds "Name" (displayed) and "Id" (read back in
	 * onItemClick); created once in initDatas and only ever appended to.
	 */
	private List<Map<String, Object>> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.car_set, true);
		setTitleText("选择车系");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		// Order matters: brandId must be read before initDatas sends it, and the ListView must
		// exist before a reply reaches doGetSetResult.
		getIntentDatas();
		initViews();
		initDatas();
	}

	/**
	 * 获取intent数据
	 */
	private void getIntentDatas() {
		brandId = getIntent().getIntExtra("BrandId", -1);
	}

	private void initViews() {
		car_set_lv = (ListView) findViewById(R.id.car_set_lv);
		car_set_lv.setOnItemClickListener(this);
	}

	private void initDatas() {
		datas = new ArrayList<Map<String, Object>>();
		licenseKey = ((CarApplication) getApplication()).getLicenseKey();
		// Without a license key no request is sent and the list simply stays empty.
		if (!StringUtil.isNullOrEmpty(licenseKey)) {
			asyncGetSet(brandId, licenseKey);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			// Clears the brand/series path that the picker screens build up in the shared static
			// field.
			CarAddActivity.carType = "";
			finish();
			break;
		}
	}

	/**
	 * adapter映射设置
	 * 
	 * @return List<Mapping>
	 */
	private List<Mapping> getMapings() {
		List<Mapping> mappings = new ArrayList<Mapping>();
		Mapping m = new Mapping();
		// Must equal the key doGetSetResult puts into each row, or the item text stays blank.
		m.FieldName = "Name";
		m.ResId = R.id.car_set_list_item_name;
		mappings.add(m);
		return mappings;
	}

	/**
	 * 异步加载车系
	 * 
	 * @param brandId
	 *            品牌Id
	 * @param licenseKey
	 *            用户key
	 */
	private void asyncGetSet(int brandId, String licenseKey) {
		// The list view id doubles as the action code that handleData switches on to route this
		// reply.
		AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.car_set_lv);
		HttpInfo httpInfo = new HttpInfo("http://api.carapp.example:8888/OBDS/Car/getCarSet", JsonEncoderHelper
				.getInstance().carSetDatas(brandId, licenseKey));
		asy.setShow(true);
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		Type jsonType = null;
		Result<CarSet> body = null;
		switch (action) {
		case R.id.car_set_lv:
			// A what of -1 marks a failed load; any other value means a body arrived.
			if (msg.what == -1) { // 异步加载失败
				showTips("获取车系信息失败，请检查您的网络环境再重试！");
			} else {
				if (result != null && !"".equals(result)) {
					jsonType = new TypeToken<Result<CarSet>>() {
					}.getType();
					body = GsonHelper.fromJson(result, jsonType);
					// Only a success code with a non-null series list reaches doGetSetResult;
					// other codes show the server's description, and an unparseable body (null) is
					// silently ignored.
					if (body != null && body.getCode() == Const.CODE_SUCCESS) { // 接口正常返回
						if (body != null && body.getCarSet() != null) {
							doGetSetResult(body.getCarSet());// 处理异步加载车系信息
						}
					} else if (body != null) {
						showTips(body.getDesc());
					}
				}
			}
			break;
		}
	}

	/**
	 * 处理异步加载车系信息
	 * 
	 * @param carSet
	 *            返回结果
	 */
	private void doGetSetResult(CarSet carSet) {
		List<CarSetInfo> carSets = null;
		Map<String, Object> itemMap = null;
		carSets = carSet.getSets();
		if (carSets != null && !carSets.isEmpty()) {
			for (CarSetInfo carSetInfo : carSets) {
				itemMap = new HashMap<String, Object>();
				itemMap.put("Name", carSetInfo.getSetName());
				itemMap.put("Id", carSetInfo.getSetId());
				datas.add(itemMap);
			}
			// The adapter is built on the first non-empty reply; later replies only notify it,
			// because it already wraps the same datas list.
			if (adapter == null) {
				adapter = new CommonAdapter(car_set_lv, R.layout.car_set_list_item, getMapings(),
						datas);
				car_set_lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the row back through the adapter, so the position always matches what is
		// displayed.
		Map<String, Object> itemMap = (Map<String, Object>) parent.getAdapter().getItem(position);
		int setId = DataTypeUtil.getInteger(itemMap.get("Id"));
		String setName = DataTypeUtil.getString(itemMap.get("Name"));
		Intent intent = new Intent(this, CarModelActivity.class);
		intent.putExtra("SetId", setId);
		startActivity(intent);
		// For example, a carType of "BrandX" becomes "BrandX/SeriesY" before this screen closes.
		CarAddActivity.carType = CarAddActivity.carType + "/" + setName;
		finish();
	}

	@Override
	public void onBackPressed() {
		// Same reset as the top-left button, so leaving by back also discards the partial path.
		CarAddActivity.carType = "";
		super.onBackPressed();
	}

}

/*
 * Lists the car models of one car set, fetched from the server with the set id from the SetId
 * extra, and hands the chosen model back by writing CarAddActivity's static fields before
 * finishing. The fetch starts only when a license key is present, and its reply returns through
 * handleData under R.id.car_set_lv. Leaving by back or the top-left button resets
 * CarAddActivity.carType to empty, while a pick appends a slash and the model name to it.
 */
package com.rennovex.car.ui.activity.more;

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
import com.rennovex.car.entity.car.CarModel;
import com.rennovex.car.entity.car.CarModelInfo;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.adapter.CommonAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 【选择车款】
 * 
 */
public class CarModelActivity extends BaseActivity implements
		View.OnClickListener, AsyncDataLoader.ICallBackData,
		AdapterView.OnItemClickListener {

	private ListView car_set_lv;

	private List<Map<String, Object>> datas;

	private String licenseKey;

	private CommonAdapter adapter;

	/**
	 * Car set id from the SetId extra; stays -1 when the extra is absent and is sent that way.
	 */
	private int setId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.car_set, true);
		setTitleText("选择车款");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);

		getIntentDatas();
		initViews();

		initDatas();
	}

	private void getIntentDatas() {
		setId = getIntent().getIntExtra("SetId", -1);
	}

	private void initViews() {
		car_set_lv = (ListView) findViewById(R.id.car_set_lv);

		car_set_lv.setOnItemClickListener(this);
	}

	private void initDatas() {
		datas = new ArrayList<Map<String, Object>>();

		licenseKey = ((CarApplication) getApplication()).getLicenseKey();

		// Without a license key no request is made and the list stays empty.
		if (!StringUtil.isNullOrEmpty(licenseKey)) {
			asyncGetModel(setId, licenseKey);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			// Discards the type text built so far, as onBackPressed does.
			CarAddActivity.carType = "";
			finish();
			break;
		}
	}

	private List<Mapping> getMapings() {
		// Only Name is shown; Id, Bin and Oil travel in each row map for onItemClick.
		List<Mapping> mappings = new ArrayList<Mapping>();

		Mapping mapNum = new Mapping();
		mapNum.FieldName = "Name";
		mapNum.ResId = R.id.car_model_list_item_name;
		mappings.add(mapNum);

		return mappings;
	}

	/**
	 * 异步请求获取车型信息数据
	 * 
	 * @param setId
	 *            车系Id
	 * @param LicenseKey
	 *            用户登录标识
	 */
	private void asyncGetModel(int setId, String LicenseKey) {

		AsyncDataLoader asy = new AsyncDataLoader(this,this,
				R.id.car_set_lv);
		HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/getCarModel",
				JsonEncoderHelper.getInstance().carModelDatas(setId, LicenseKey));
		asy.setShow(true);
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	@Override
	public void handleData(Message msg, int action, String result) {
		switch (action) {
		case R.id.car_set_lv:
			// what -1 is taken as a failed request, so a network hint is shown.
			if (msg.what == -1) {
				showTips("获取车系信息失败，请检查您的网络环境再重试！");
			} else if (result != null && !"".equals(result)) {
				Type jsonType = new TypeToken<Result<CarModel>>() {
				}.getType();
				Result<CarModel> body = GsonHelper.fromJson(result, jsonType);
				// 处理结果
				if (body != null && body.getCode() == Const.CODE_SUCCESS) {

					// A success reply without a model payload shows nothing.
					if (body != null && body.getCarModel() != null) {
						doGetModelResult(body.getCarModel());
					}
				} else if (body != null) {
					showTips(body.getDesc());
				}
			}
			break;

		}
	}

	private void doGetModelResult(final CarModel body) {
		List<CarModelInfo> maps = body.getModels();
		// Rows are appended, not replaced; an empty or missing model list leaves the list
		// untouched.
		if (maps != null && !maps.isEmpty()) {
			for (CarModelInfo map : maps) {
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("Id", map.getModelId());
				itemMap.put("Name", map.getModelName());
				itemMap.put("Bin", map.getBin());
				itemMap.put("Oil", map.getOilVal());
				datas.add(itemMap);
			}

			if (adapter == null) {
				adapter = new CommonAdapter(car_set_lv,
						R.layout.car_model_list_item, getMapings(), datas);
				car_set_lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the row map back from the adapter, so the values are those put in by
		// doGetModelResult.
		Map<String, Object> itemMap=(Map<String, Object>) parent.getAdapter().getItem(position);

		int carId=DataTypeUtil.getInteger(itemMap.get("Id"));
		String modelName=DataTypeUtil.getString(itemMap.get("Name"));
		float modelOil=DataTypeUtil.getFloat(itemMap.get("Oil"));
		String obdKey = DataTypeUtil.getString(itemMap.get("Bin"));
		
		// Appends to the existing text; a carType of A/B with model C becomes A/B/C.
		CarAddActivity.carType += "/" + modelName;
		CarAddActivity.oilVal=modelOil;
		CarAddActivity.camID=carId;
		CarAddActivity.obdKey=obdKey;
		
		finish();
	}

	@Override
	public void onBackPressed() {
		// Clears the type text so a back press leaves no partial selection behind.
		CarAddActivity.carType = "";
		super.onBackPressed();
	}

}

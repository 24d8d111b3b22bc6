/*
 * Lets the user pick a car model within a chosen set. The set id comes from the intent or, failing
 * that, from NCarAddActivity, and is sent with the license key in an asynchronous request.
 * handleData parses the reply and doGetModelResult turns each model into a row map, of which only
 * the name is displayed. Choosing a row stores the model's id, name, oil value and Bin value in
 * NCarAddActivity's static fields, commits the current brand and set as the values to restore, and
 * closes the screen.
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

public class NCarModelActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData,
		AdapterView.OnItemClickListener
{

	private ListView car_set_lv;
	private List<Map<String, Object>> datas;
	private CommonAdapter adapter;
	private String licenseKey;
	/**
	 * -1 means no set id was found.
	 */
	private int setId=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.car_set, true);
		setTitleText("选择车款");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		this.getIntentDatas();
		this.initViews();
		this.initDatas();
	}

	private void getIntentDatas()
	{
		// A missing extra, or one equal to -1, makes the set already stored on the add screen the
		// one queried.
		setId =this.getIntent().getIntExtra("SetId", -1);
		// fall back to the set already chosen on the add screen
		if(setId==-1){
			setId=NCarAddActivity.carSetId;
		}
	}

	private void initViews()
	{
		car_set_lv = (ListView) this.findViewById(R.id.car_set_lv);
		car_set_lv.setOnItemClickListener(this);
	}

	private void initDatas()
	{
		datas = new ArrayList<Map<String, Object>>();
		licenseKey = ((CarApplication) this.getApplication()).getLicenseKey();
		// Without a license key no request is sent and the list stays empty.
		if (!StringUtil.isNullOrEmpty(licenseKey))
			this.asyncGetModel(setId, licenseKey);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.btn_topbar_left:
				finish();
				break;
		}

	}

	/**
	 * Only Name is bound to a view; Id, Bin and Oil ride along in each row for onItemClick.
	 */
	private List<Mapping> getMapings()
	{
		List<Mapping> mappings = new ArrayList<Mapping>();

		Mapping m1 = new Mapping();
		m1.FieldName = "Name";
		m1.ResId = R.id.car_model_list_item_name;
		mappings.add(m1);

		return mappings;
	}

	private void asyncGetModel(int setId, String licenseKey)
	{
		// R.id.car_set_lv is the action id that handleData matches on.
		AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.car_set_lv);
		HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Car/getCarModel", JsonEncoderHelper.getInstance().carModelDatas(setId, licenseKey));
		asy.setShow(true);
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	@Override
	public void handleData(Message msg, int action, String result)
	{
		switch (action)
		{
			case R.id.car_set_lv:
				// A what of -1 means the request failed: a tip is shown and the list is kept as
				// is. Empty or unparsable replies return silently.
				if (msg.what == -1)
				{
					this.showTips("获取车系信息失败，请检查您的网络环境再重试！");
					break;
				}
				if (result == null || "".equals(result))
					return;

				Type jsonType = new TypeToken<Result<CarModel>>()
				{
				}.getType();

				Result<CarModel> body = GsonHelper.fromJson(result, jsonType);
				if (body == null)
					return;

				if (body.getCode() == Const.CODE_SUCCESS)
				{
					if (body != null && body.getCarModel() != null)
					{
						this.doGetModelResult(body.getCarModel());
					}
				}
				else
				{
					this.showTips(body.getDesc());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A null or empty model list returns without touching the rows. Otherwise the rows are
	 * appended to datas, and the adapter is created on the first call and only notified after
	 * that.
	 */
	private void doGetModelResult(CarModel carModel)
	{
		List<CarModelInfo> carModels = carModel.getModels();
		if (carModels == null || carModels.isEmpty())
			return;

		for (CarModelInfo carModelInfo : carModels)
		{
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("Id", carModelInfo.getModelId());
			itemMap.put("Name", carModelInfo.getModelName());
			itemMap.put("Bin", carModelInfo.getBin());
			itemMap.put("Oil", carModelInfo.getOilVal());
			datas.add(itemMap);
		}
		if (adapter == null)
		{
			adapter = new CommonAdapter(car_set_lv, R.layout.car_model_list_item, this.getMapings(), datas);
			car_set_lv.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Map<String, Object> itemMap = (Map<String, Object>) parent.getAdapter().getItem(position);
		int carId = DataTypeUtil.getInteger(itemMap.get("Id"));
		String modelName = DataTypeUtil.getString(itemMap.get("Name"));
		// Oil and Bin come from the same row map built in doGetModelResult.
		float modelOil = DataTypeUtil.getFloat(itemMap.get("Oil"));
		String obdKey=DataTypeUtil.getString(itemMap.get("Bin"));

		NCarAddActivity.oilVal=modelOil;
		NCarAddActivity.camID=carId;
		NCarAddActivity.obdKey=obdKey;
		NCarAddActivity.carModel =  modelName;
		// Commits the current brand and set into the tem fields, which the brand and set screens
		// copy back when the user leaves them without choosing.
		NCarAddActivity.temCarBrand=NCarAddActivity.carBrand;
		NCarAddActivity.temCarSet=NCarAddActivity.carSet;
		NCarAddActivity.carType="";
		// Builds the label from brand, set and model; for example brand A, set B and model C give
		// A/B/C.
		NCarAddActivity.carType =  NCarAddActivity.carBrand+"/"+NCarAddActivity.carSet+"/"+modelName;
		finish();
	}

}

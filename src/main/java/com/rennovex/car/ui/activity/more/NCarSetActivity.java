/*
 * Lets the user pick a car series (set) for a brand. The brand id comes from the intent or,
 * failing that, from NCarAddActivity, and is sent with the license key in an asynchronous request.
 * handleData parses the reply and doGetSetResult lists each set's name. Choosing a row stores the
 * set in NCarAddActivity's static fields, clears the model and opens the model screen, while
 * leaving without a choice puts back the set saved in temCarSet.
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

public class NCarSetActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData,
		AdapterView.OnItemClickListener
{

	private ListView car_set_lv;
	private List<Map<String, Object>> datas;
	private CommonAdapter adapter;
	private String licenseKey;
	/**
	 * -1 means no brand id was found.
	 */
	private int brandId=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.car_set, true);
		setTitleText("选择车系");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		this.getIntentDatas();
		this.initViews();
		this.initDatas();
	}

	private void getIntentDatas()
	{
		// A missing extra, or one equal to -1, makes the brand already stored on the add screen
		// the one queried.
		brandId =this.getIntent().getIntExtra("BrandId", -1);
		// fall back to the brand already chosen on the add screen
		if(brandId==-1){
			brandId=NCarAddActivity.carBrandId;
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
			this.asyncGetSet(brandId, licenseKey);
	}

	@Override
	public void onClick(View v)
	{

		int id = v.getId();
		switch (id)
		{
			case R.id.btn_topbar_left:
				// Backing out restores the last committed set; temCarSet is emptied when a new
				// brand is picked, so in that case the set becomes empty.
				NCarAddActivity.carSet=NCarAddActivity.temCarSet;
				finish();
				break;
		}

	}

	/**
	 * Only Name is shown, and Id is kept in the row for onItemClick.
	 */
	private List<Mapping> getMapings()
	{
		List<Mapping> mappings = new ArrayList<Mapping>();

		Mapping m1 = new Mapping();
		m1.FieldName = "Name";
		m1.ResId = R.id.car_set_list_item_name;
		mappings.add(m1);

		return mappings;
	}

	private void asyncGetSet(int brandId, String licenseKey)
	{
		// The action id R.id.car_set_lv is what handleData switches on.
		AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.car_set_lv);
		HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Car/getCarSet", JsonEncoderHelper.getInstance().carSetDatas(brandId, licenseKey));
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
				// A what of -1 marks a failed request, so the tip is shown and nothing else
				// changes. Empty or unparsable replies return with no tip.
				if (msg.what == -1)
				{
					this.showTips("获取车系信息失败，请检查您的网络环境再重试！");
					break;
				}
				if (result == null || "".equals(result))
					return;

				Type jsonType = new TypeToken<Result<CarSet>>()
				{
				}.getType();

				Result<CarSet> body = GsonHelper.fromJson(result, jsonType);
				if (body == null)
					return;

				if (body.getCode() == Const.CODE_SUCCESS)
				{
					if (body != null && body.getCarSet() != null)
					{
						this.doGetSetResult(body.getCarSet());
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
	 * Does nothing for a null or empty list. Otherwise rows are appended to datas, and the adapter
	 * is made on the first call and notified on later ones.
	 */
	private void doGetSetResult(CarSet carSet)
	{
		List<CarSetInfo> carSets = carSet.getSets();
		if (carSets == null || carSets.isEmpty())
			return;

		for (CarSetInfo carSetInfo : carSets)
		{
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("Name", carSetInfo.getSetName());
			itemMap.put("Id", carSetInfo.getSetId());
			datas.add(itemMap);
		}
		if (adapter == null)
		{
			adapter = new CommonAdapter(car_set_lv, R.layout.car_set_list_item, this.getMapings(), datas);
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
		int setId = DataTypeUtil.getInteger(itemMap.get("Id"));
		String setName = DataTypeUtil.getString(itemMap.get("Name"));

		// The set id is passed as an extra, so NCarModelActivity falls back to carSetId only when
		// the extra is missing or -1.
		Intent intent = new Intent(this, NCarModelActivity.class);
		intent.putExtra("SetId", setId);
		startActivity(intent);
		NCarAddActivity.carSet = setName;
		NCarAddActivity.carSetId = setId;
		// A new set makes any earlier model stale, so carModel is cleared before this screen
		// closes.
		NCarAddActivity.carModel="";
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// Same restore as the top-bar button, covering the system back key.
		NCarAddActivity.carSet=NCarAddActivity.temCarSet;
		this.finish();
	}

}

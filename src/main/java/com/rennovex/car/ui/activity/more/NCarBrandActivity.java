/*
 * Lets the user pick a car brand from a list fetched from the server and narrowed by a search box,
 * then hands the choice to the add-car screen. onCreate builds the views and, when the application
 * holds a license key, starts an asynchronous request whose reply comes back through handleData.
 * Parsed brands are kept in brands and rendered by doGetBrandResult, which the search watcher and
 * the clear icon also call with a filtered or full list. A click writes the brand into
 * NCarAddActivity's static fields and opens the set screen, and leaving without a choice restores
 * the earlier brand.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.rennovex.car.entity.car.CarBrand;
import com.rennovex.car.entity.car.CarBrandInfo;
import com.rennovex.car.entity.other.HttpInfo;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.adapter.CommonAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCarBrandActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData,
		AdapterView.OnItemClickListener ,TextWatcher
{

	private EditText car_brand_search_et;
	private ImageView car_brand_search_del_iv;
	private ListView car_brand_lv;

	/**
	 * Row maps shown by the adapter, keyed Logo, Name and Id; the same list is cleared and
	 * refilled on each render rather than replaced.
	 */
	private List<Map<String, Object>> datas;
	private CommonAdapter adapter;
	private String licenseKey;
	/**
	 * Full server list, null until a successful reply arrives; searchBrands holds the current
	 * filtered subset.
	 */
	List<CarBrandInfo> brands;
	List<CarBrandInfo> searchBrands;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.car_brand, true);
		setTitleText("选择品牌");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		this.initViews();
		this.initDatas();
	}

	private void initViews()
	{
		car_brand_search_et = (EditText) this.findViewById(R.id.car_brand_search_et);
		car_brand_search_del_iv = (ImageView) this.findViewById(R.id.car_brand_search_del_iv);
		car_brand_lv = (ListView) this.findViewById(R.id.car_brand_lv);
		car_brand_lv.setOnItemClickListener(this);

		car_brand_search_del_iv.setOnClickListener(this);
		car_brand_search_et.addTextChangedListener(this);
	}

	private void initDatas()
	{
		datas = new ArrayList<Map<String, Object>>();
		searchBrands =new ArrayList<CarBrandInfo>();
		licenseKey = ((CarApplication) this.getApplication()).getLicenseKey();
		// Without a license key no request is sent and the list stays empty.
		if (!StringUtil.isNullOrEmpty(licenseKey))
			this.asyncGetBrand(licenseKey);
	}

	@Override
	public void onClick(View v)
	{

		int id = v.getId();
		switch (id)
		{
			case R.id.car_brand_search_del_iv:
				car_brand_search_et.setText("");
				if(brands != null)
					this.doGetBrandResult(brands);
				break;
			case R.id.btn_topbar_left:
				// restore the brand chosen before entering this screen
				NCarAddActivity.carBrand=NCarAddActivity.temCarBrand;
				finish();
				break;
		}

	}

	/**
	 * Binds the Logo and Name keys of each row map to the two views of the list item layout; Id is
	 * carried in the row but not displayed.
	 */
	private List<Mapping> getMapings()
	{
		List<Mapping> mappings = new ArrayList<Mapping>();
		Mapping m = new Mapping();
		m.FieldName = "Logo";
		m.ResId = R.id.car_brand_list_item_logo;
		mappings.add(m);

		Mapping m1 = new Mapping();
		m1.FieldName = "Name";
		m1.ResId = R.id.car_brand_list_item_name;
		mappings.add(m1);

		return mappings;
	}

	private void asyncGetBrand(String licenseKey)
	{
		// The third argument is the action id handed back to handleData, which acts only on
		// R.id.car_brand_lv.
		AsyncDataLoader asy = new AsyncDataLoader(this, this, R.id.car_brand_lv);
		HttpInfo httpInfo = new HttpInfo("http://obd.example:8888/OBDS/Car/getCarBrand", JsonEncoderHelper.getInstance().getDatasByLincense(licenseKey));
		asy.setShow(true);
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleData(Message msg, int action, String result)
	{
		switch (action)
		{
			case R.id.car_brand_lv:
				// A what of -1 marks a failed request, so a tip is shown and the list is left
				// unchanged.
				if (msg.what == -1)
				{
					this.showTips("获取品牌信息失败，请检查您的网络环境再重试！");
					break;
				}
				// An empty reply, and below it an unparsable one, is dropped without any tip.
				if (result == null || "".equals(result))
					return;

				Type jsonType = new TypeToken<Result<CarBrand>>()
				{
				}.getType();

				Result<CarBrand> body = GsonHelper.fromJson(result, jsonType);
				if (body == null)
					return;

				if (body.getCode() == Const.CODE_SUCCESS)
				{
					if (body != null && body.getBrand() != null)
					{
						// Kept so that search and the clear icon can re-render without another
						// request.
						brands = body.getBrand().getBrands();
						this.doGetBrandResult(brands);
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
	 * Rebuilds datas from the given list. A null or empty list clears the rows and, once an
	 * adapter exists, refreshes the view so it shows nothing; before the first successful load
	 * there is no adapter and the call just returns. The adapter is created on the first non-empty
	 * render with the placeholder images, and later renders only notify it.
	 */
	private void doGetBrandResult(List<CarBrandInfo> brands)
	{
		datas.clear();
		if((brands == null || brands.isEmpty()) && adapter != null)
			adapter.notifyDataSetChanged();
		
		if (brands == null || brands.isEmpty())
			return;

		for (CarBrandInfo brandInfo : brands)
		{
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("Logo", brandInfo.getBrandIcon());
			itemMap.put("Name", brandInfo.getBrandName());
			itemMap.put("Id", brandInfo.getBrandId());
			datas.add(itemMap);
		}
		if (adapter == null)
		{
			adapter = new CommonAdapter(car_brand_lv, R.layout.car_brand_list_item, this.getMapings(), datas);
			adapter.setDefImgId(R.drawable.common_def_icon);
			adapter.setLoadImgId(R.drawable.common_loading_icon);
			car_brand_lv.setAdapter(adapter);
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
		// The row map was built in doGetBrandResult, so Id and Name are the brand's id and name.
		int brandId = DataTypeUtil.getInteger(itemMap.get("Id"));
		String brandName = DataTypeUtil.getString(itemMap.get("Name"));
		Intent intent = new Intent(this, NCarSetActivity.class);
		intent.putExtra("BrandId", brandId);
		startActivity(intent);
		// the selection is handed back through the add screen's static fields
		NCarAddActivity.brandIcon=DataTypeUtil.getString(itemMap.get("Logo"));
		NCarAddActivity.carBrandId=brandId;
		NCarAddActivity.carBrand=brandName;
		// A new brand makes any earlier set and model stale: temCarSet is emptied so backing out
		// of the set screen restores an empty set, and carModel is cleared.
		NCarAddActivity.temCarSet="";
		NCarAddActivity.carModel="";
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Keeps brands whose name contains the trimmed text, case-sensitively; for example typing
		// a single space is not empty, trims to an empty string and so matches every brand. Text
		// typed before the first load changes nothing, and clearing the box re-renders the full
		// list.
		if(!"".equals(s.toString())){
			if(brands != null){
				searchBrands.clear();
				for(CarBrandInfo brandInfo : brands){
					if(brandInfo.getBrandName().contains(s.toString().trim())){
						// Each match is copied into a new object, so the filtered list holds
						// separate objects from brands.
						CarBrandInfo searchBrandInfo=new CarBrandInfo();
						searchBrandInfo.setBrandIcon(brandInfo.getBrandIcon());
						searchBrandInfo.setBrandId(brandInfo.getBrandId());
						searchBrandInfo.setBrandName(brandInfo.getBrandName());
						searchBrands.add(searchBrandInfo);
					}
				}
				doGetBrandResult(searchBrands);
			}
		}else{
			doGetBrandResult(brands);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Same restore as the top-bar back button, so either way out without a choice keeps the
		// brand that was set before entry.
		NCarAddActivity.carBrand=NCarAddActivity.temCarBrand;
		this.finish();
	}

}

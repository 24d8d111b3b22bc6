/*
 * Fetches the car brand list from a server using the application's license key, shows each brand's
 * logo and name in a list, and filters that list as the user types. The request made by
 * asyncGetBrand returns through handleData, which keeps the full list in brands. doGetBrandResult
 * turns any brand list into row maps in datas, which the single adapter shares, so filtering and
 * clearing only rebuild datas. Tapping a row opens CarSetActivity with the brand id, appends the
 * brand name to CarAddActivity.carType and closes this screen.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * 车辆品牌
 */
public class CarBrandActivity extends BaseActivity implements OnClickListener,AsyncDataLoader.ICallBackData, OnItemClickListener, TextWatcher{

	private EditText car_brand_search_et;
	
	private ImageView car_brand_search_del_iv;
	
	private ListView car_brand_lv;
	
	/**
	 * Read once in initDatas; when null or empty no request is sent, so brands stays null, the
	 * list stays empty and typing filters nothing.
	 */
	private String licenseKey;
	
	private CommonAdapter adapter;
	
	/**
	 * Row maps backing the adapter; the same list object is given to CommonAdapter once, so it is
	 * cleared and refilled in place, never replaced.
	 */
	private List<Map<String, Object>> datas;
	
	/**
	 * searchBrands holds filtered copies and is reused across keystrokes; brands is the full list
	 * from the last successful response and stays null until one arrives.
	 */
	List<CarBrandInfo> searchBrands;
	List<CarBrandInfo> brands;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.car_brand, true);
		setTitleText("选择品牌");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		initViews();
		// Must follow initViews, because building the list in doGetBrandResult needs car_brand_lv.
		initDatas();
	}

	private void initViews() {
		car_brand_search_et = (EditText) findViewById(R.id.car_brand_search_et);
		car_brand_search_del_iv = (ImageView) findViewById(R.id.car_brand_search_del_iv);
		car_brand_lv = (ListView) findViewById(R.id.car_brand_lv);
		
		car_brand_lv.setOnItemClickListener(this);
		car_brand_search_del_iv.setOnClickListener(this);
		car_brand_search_et.addTextChangedListener(this);
	}

	private void initDatas(){
		datas = new ArrayList<>();
		searchBrands = new ArrayList<>();
		licenseKey = ((CarApplication)getApplication()).getLicenseKey();
		if(!StringUtil.isNullOrEmpty(licenseKey)){
			asyncGetBrand(licenseKey);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_brand_search_del_iv:
			// Clearing the text also fires afterTextChanged, which restores the full list; the
			// call below repeats that when brands exist.
			car_brand_search_et.setText("");
			if(brands != null){
				doGetBrandResult(this.brands);
			}
			break;
		case R.id.btn_topbar_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Binds map keys to row view ids; "Id" has no mapping and stays in each row map only so
	 * onItemClick can read it.
	 */
	private List<Mapping> getMapings() {
		List<Mapping> mappings = new ArrayList<Mapping>();
		
		Mapping m;
		m = new Mapping();
		m.FieldName = "Logo";
		m.ResId = R.id.car_brand_list_item_logo;
		mappings.add(m);
		
		m = new Mapping();
		m.FieldName = "Name";
		m.ResId = R.id.car_brand_list_item_name;
		mappings.add(m);
		return mappings;
	}

	private void asyncGetBrand(String licenseKey){
		// The list view id serves as the action code that handleData switches on to recognise this
		// response.
		AsyncDataLoader asy = new AsyncDataLoader(this,this,R.id.car_brand_lv);
		HttpInfo httpInfo = new HttpInfo("http://api.example:8888/OBDS/Car/getCarBrand",JsonEncoderHelper.getInstance().getDatasByLincense(licenseKey));
		asy.setShow(true);
		asy.setCallBack(this);
		asy.execute(httpInfo);
	}

	/* (non-Javadoc)
	 * @see com.rennovex.car.common.core.AsyncDataLoader.ICallBackData#handleData(android.os.Message, int, java.lang.String)
	 */
	@Override
	public void handleData(Message msg, int action, String result) {
		switch(action){
		case R.id.car_brand_lv:
			// A what of -1 from the loader means the request failed; only a tip is shown and any
			// earlier list stays.
			if(msg.what == -1){
				showTips("获取品牌信息失败，请检查您的网络环境再重试！");
			}else if(result != null && !"".equals(result)){
				Type jsonType = new TypeToken<Result<CarBrand>>() {
				}.getType();
				Result<CarBrand> body = GsonHelper.fromJson(result, jsonType);
				// Only a success code stores brands; another code shows the server's description,
				// and a null body from unparseable JSON is dropped silently.
				if(body != null && body.getCode() == Const.CODE_SUCCESS){
					if(body != null && body.getBrand()!=null){
						brands = body.getBrand().getBrands();
						doGetBrandResult(brands);
					}
				}else if(body != null){
					showTips(body.getDesc());
				}
			}
			break;
		}
	}
	
	/**
	 * The adapter is created on the first non-empty list and only notified after that. Example: a
	 * filter matching nothing clears datas and notifies the adapter, leaving an empty list; before
	 * any adapter exists nothing is drawn.
	 */
	private void doGetBrandResult(List<CarBrandInfo> brands){
		datas.clear();
		if((brands == null || brands.isEmpty()) && adapter != null){
			adapter.notifyDataSetChanged();
		}
		if(brands != null && !brands.isEmpty())
		{
			for(CarBrandInfo brandInfo : brands){
				Map<String, Object> itemMap = new HashMap<>();
				itemMap.put("Logo", brandInfo.getBrandIcon());
				itemMap.put("Name", brandInfo.getBrandName());
				itemMap.put("Id", brandInfo.getBrandId());
				datas.add(itemMap);
			}
			if(adapter == null){
				adapter = new CommonAdapter(car_brand_lv, R.layout.car_brand_list_item, getMapings(), datas);
				adapter.setDefImgId(R.drawable.common_def_icon);
				adapter.setLoadImgId(R.drawable.common_loading_icon);
				car_brand_lv.setAdapter(adapter);
			}
			else{
				adapter.notifyDataSetChanged();
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("rawtypes")
		Map itemMap = (Map) ((Adapter)parent.getAdapter()).getItem(position);
		// Reads back the "Id" value that doGetBrandResult stored from getBrandId.
		int brandId = DataTypeUtil.getInteger(itemMap.get("Id"));
		String brandName = DataTypeUtil.getString(itemMap.get("Name"));
		Intent intent = new Intent(this, CarSetActivity.class);
		intent.putExtra("BrandId", brandId);
		startActivity(intent);
		// Appends to a static field rather than setting it, so each selection adds its name to
		// whatever text carType already holds.
		CarAddActivity.carType = CarAddActivity.carType + brandName;
		finish();
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// The empty check uses the raw text but matching uses the trimmed text: typing "  " passes
		// the check, trims to "", and contains("") is true for every name, so all brands are
		// listed. Matching is a case-sensitive substring test.
		if(!"".equals(s.toString())){
			if(brands != null){
				searchBrands.clear();
				for(CarBrandInfo brandInfo : brands){
					if(brandInfo.getBrandName().contains(s.toString().trim())){
						CarBrandInfo searchBrandInfo = new CarBrandInfo();
						searchBrandInfo.setBrandIcon(brandInfo.getBrandIcon());
						searchBrandInfo.setBrandId(brandInfo.getBrandId());
						searchBrandInfo.setBrandName(brandInfo.getBrandName());
						searchBrands.add(searchBrandInfo);
					}
				}
				doGetBrandResult(searchBrands);
			}
		}else{
			// Empty text restores the full list; if brands is still null, datas is cleared and an
			// existing adapter is notified.
			doGetBrandResult(this.brands);
		}
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}

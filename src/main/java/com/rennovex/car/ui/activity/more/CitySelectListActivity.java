/*
 * Shows the cities under one parent region from the local database and returns the tapped one to
 * the caller. initDatas reads CWD_IPARENTID from the "bd" bundle of the intent. It queries
 * CountryWide rows with that parent and a non-null CWD_CLINKWEAID, and maps each area name into a
 * display row. countryWideList and cityDatas are filled in the same order, so a tapped position
 * indexes straight into countryWideList. The database helper is obtained in initDatas and released
 * in onDestroy.
 */
package com.rennovex.car.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.addr.CountryWide;
import com.rennovex.car.entity.other.Mapping;
import com.rennovex.car.ui.adapter.CommonAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySelectListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView city_select_lv;
	private DatabaseHelper databaseHelper;
	private CommonAdapter adapter;
	/**
	 * Query results in display order; onItemClick relies on index i here matching row i of
	 * cityDatas.
	 */
	private List<CountryWide> countryWideList;
	private List<Map<String, Object>> cityDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.city_select_list, true);
		setTitleText("选择城市");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		initViews();
		initDatas();
	}

	private void initDatas() {
		cityDatas = new ArrayList<Map<String, Object>>();
		databaseHelper = DatabaseHelper.getInstance(this);
		try {
			// Requiring a non-null link id means every listed city can supply the second element
			// of the result array.
			countryWideList = databaseHelper.getCountryWideDao().queryBuilder().where()
					.eq("CWD_IPARENTID", getIntent().getBundleExtra("bd").getLong("CWD_IPARENTID"))
					.and().isNotNull("CWD_CLINKWEAID").query();
			Map<String, Object> map = null;
			for (CountryWide c : countryWideList) {
				map = new HashMap<String, Object>();
				String ss = c.getAreaName();
				map.put("COUNTRYWIDE_CWD", ss);
				cityDatas.add(map);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Attached outside the try so the list is set up even when the query throws.
		adapter = new CommonAdapter(city_select_lv, R.layout.city_select_list_item, getMapings(),
				cityDatas);
		city_select_lv.setAdapter(adapter);
	}

	/**
	 * 去除市、州、地区、回族、苗族、朝鲜族等
	 */
	private String getShortAreaName(String shortAreaName) {
		// 去除市
		shortAreaName = shortAreaName.replaceAll("市", "");

		// 去除自治州
		shortAreaName = shortAreaName.replaceAll("回族自治州", "");
		shortAreaName = shortAreaName.replaceAll("藏族自治州", "");
		shortAreaName = shortAreaName.replaceAll("布依族苗族自治州", "");
		shortAreaName = shortAreaName.replaceAll("苗族侗族自治州", "");
		shortAreaName = shortAreaName.replaceAll("土家族苗族自治州", "");
		shortAreaName = shortAreaName.replaceAll("朝鲜族自治州", "");
		shortAreaName = shortAreaName.replaceAll("蒙古族藏族自治州", "");
		shortAreaName = shortAreaName.replaceAll("藏族羌族自治州", "");
		shortAreaName = shortAreaName.replaceAll("彝族自治州", "");
		shortAreaName = shortAreaName.replaceAll("蒙古自治州", "");
		shortAreaName = shortAreaName.replaceAll("哈萨克自治州", "");
		shortAreaName = shortAreaName.replaceAll("哈尼族彝族自治州", "");
		shortAreaName = shortAreaName.replaceAll("壮族苗族自治州", "");
		shortAreaName = shortAreaName.replaceAll("白族自治州", "");
		shortAreaName = shortAreaName.replaceAll("傣族景颇族自治州", "");
		shortAreaName = shortAreaName.replaceAll("傈僳族自治州", "");
		shortAreaName = shortAreaName.replaceAll("傣族自治州", "");

		// 去除地区
		shortAreaName = shortAreaName.replaceAll("地区", "");
		return shortAreaName;
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		city_select_lv = (ListView) findViewById(R.id.city_select_lv);
		city_select_lv.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_topbar_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Valid only because the rows were built one per query result in the same order.
		CountryWide countryWide = countryWideList.get(position);
		Intent intent = new Intent();
		// Fixed two-slot array: index 0 is the area name and index 1 the link id; the caller reads
		// it by position.
		String[] selectedCityInfo = new String[2];
		selectedCityInfo[0] = countryWide.getAreaName();
		selectedCityInfo[1] = countryWide.getLinkWeaID();
		intent.putExtra("selectedCityInfo", selectedCityInfo);
		// Returns the app's own result code rather than RESULT_OK, so the caller must test for
		// GlobalData.CODE_GET_CITY.
		setResult(GlobalData.CODE_GET_CITY, intent);
		finish();
	}

	private List<Mapping> getMapings() {
		List<Mapping> mappings = new ArrayList<Mapping>();
		Mapping map = new Mapping();
		// Must match the key used when the rows are built in initDatas.
		map.FieldName = "COUNTRYWIDE_CWD";
		map.ResId = R.id.city_select_list_item_tv;
		mappings.add(map);
		return mappings;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulled after closing so a later call finds nothing left to close.
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

}

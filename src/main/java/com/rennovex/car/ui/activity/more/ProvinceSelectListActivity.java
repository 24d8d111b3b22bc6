/*
 * Lets the user pick a province, or a city through a follow-up city screen, and returns the pick
 * to the caller. The pick travels as a two-element String array extra (area name and getLinkWeaID)
 * with result code GlobalData.CODE_GET_CITY. Provinces load synchronously from the database and
 * are sorted by spelling for the list and the letter side bar. At the same time, a background
 * thread loads a wider set of areas that the search box filters by name substring or spelling
 * prefix. Tapping a search hit, or one of the named municipalities or regions, returns at once.
 * Other provinces open CitySelectListActivity, whose result is forwarded straight back to the
 * caller.
 */
package com.rennovex.car.ui.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.data.GlobalData;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.SharePreferencesHelper;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.addr.CountryWide;
import com.rennovex.car.ui.adapter.SortAdapter;
import com.rennovex.car.ui.view.ClearEditText;
import com.rennovex.car.ui.view.SideBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ProvinceSelectListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView province_select_current_tv;
    private SideBar sideBar;
    private ListView province_select_lv;
    private ClearEditText province_select_edit;
    private SortAdapter sortAdapter;
    private List<CountryWide> countryWideList;
    private SpellComparator spellComparator;
    private DatabaseHelper databaseHelper;
    /**
     * Holds the current search hits. While it is non-empty, the list shows these hits and
     * onItemClick indexes into this list instead of countryWideList.
     */
    private List<CountryWide> filterDateList;
    /**
     * Written by the loader thread and read on the UI thread in filterData, hence volatile. It
     * stays null until the query finishes, or stays null if the query throws. Typing while it is
     * null clears the hits but leaves the displayed list as it was.
     */
    volatile List<CountryWide> allCountryWideList;
    /**
     * True while the shown list came from a non-empty search, and false once the box has been
     * emptied. Together with a non-empty filterDateList, it makes onItemClick return the tapped
     * hit directly.
     */
    private boolean becomeNull = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetBodyView(R.layout.province_select_list, true);
        this.setTitleText("选择省份");
        this.setBtnLeftVisiable(true);
        this.setBtnLeftOnClickListener(this);
        initViews();
        initValue();
    }

    private void initViews() {
        province_select_current_tv = (TextView) findViewById(R.id.province_select_current_tv);
        province_select_lv = (ListView) findViewById(R.id.province_select_lv);
        province_select_edit = (ClearEditText) findViewById(R.id.province_select_edit);
        sideBar = (SideBar) findViewById(R.id.province_select_sidebar);
        province_select_lv.setOnItemClickListener(this);
        // 根据输入框查询事件
        province_select_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every edit, including deleting back to an empty box, which restores the
                // full province list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // 根据触摸的字母定位列表
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter is lower-cased and its first char is passed as an ASCII
                // value. A -1 result means nothing was found, and the list then stays where it is.
                int position = sortAdapter
                        .getFirstPositionByAsciiValue(s.toLowerCase().charAt(0));
                if (position != -1) {
                    province_select_lv.setSelection(position);
                }
            }
        });
    }

    private void initValue() {
        // Shows the cached city name from preferences, or an empty string when none is stored.
        String cityStr = SharePreferencesHelper.getInstance(this).getString(
                "city_cache", "");
        if (!StringUtil.isNullOrEmpty(cityStr)) {
            province_select_current_tv.setText(cityStr);
        } else {
            province_select_current_tv.setText(SharePreferencesHelper
                    .getInstance(this).getString("city_cache", ""));
        }
        databaseHelper = DatabaseHelper.getInstance(this);
        spellComparator = new SpellComparator();
        filterDateList = new ArrayList<CountryWide>();
        // setProvince must run before the sort and the adapter creation, because both use
        // countryWideList. setAllCountry only starts its thread and returns at once, so the search
        // data may arrive later.
        setProvince();
        setAllCountry();
        // 根据a-z进行排序源数据
        Collections.sort(countryWideList, spellComparator);
        // The adapter wraps the sorted province list; filterData later swaps its contents through
        // updateListView.
        sortAdapter = new SortAdapter(this, countryWideList);
        province_select_lv.setAdapter(sortAdapter);
    }

    private void setAllCountry() {
        // The query runs off the UI thread, and its rows become visible to filterData only through
        // the final assignment.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Keeps areas of any level except 2 that have a non-null CWD_CLINKWEAID, so a
                    // search can reach entries below province level.
                    allCountryWideList = databaseHelper.getCountryWideDao()
                            .queryBuilder().where()
                            .isNotNull("CWD_CLINKWEAID")
                            .and().ne("CWD_ILEVEL", 2)
                            .query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setProvince() {
        try {
            // 省级列表，排除台湾省
            countryWideList = databaseHelper
                    .getCountryWideDao()
                    .queryBuilder()
                    .where()
                    .eq("CWD_ILEVEL", 0)
                    .and()
                    .ne("CWD_CAREANAME", "台湾省")
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topbar_left:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String selectCityName = "";
        CountryWide ci = new CountryWide();
        // The position refers to filterDateList while search hits exist, and to the sorted
        // province list otherwise.
        if (filterDateList.size() > 0) {
            selectCityName = filterDateList.get(position).getAreaName();
            ci = filterDateList.get(position);
        } else {
            selectCityName = countryWideList.get(position).getAreaName();
            ci = countryWideList.get(position);
        }
        // 直辖市、港、澳、台或搜索结果直接返回
        if (selectCityName.contains("澳门")
                || selectCityName.contains("重庆")
                || selectCityName.contains("北京")
                || selectCityName.contains("上海")
                || selectCityName.contains("台湾")
                || selectCityName.contains("天津")
                || selectCityName.contains("香港")
                || (filterDateList.size() > 0 && becomeNull == true)) {
            // Returns {area name, link ID}. A search hit returns here even when it is a province,
            // because becomeNull is true while hits are shown.
            Intent data = new Intent();
            data.putExtra("selectedCityInfo",
                    new String[]{ci.getAreaName(), ci.getLinkWeaID()});
            // 设置结果，并进行传送
            this.setResult(GlobalData.CODE_GET_CITY, data);
            finish();
        } else {
            // Other provinces open the city list, passing this province's auto ID as CWD_IPARENTID
            // inside a nested Bundle named "bd".
            Intent intent = new Intent(this, CitySelectListActivity.class);
            Bundle bd = new Bundle();
            bd.putLong("CWD_IPARENTID", ci.getAutoID());
            intent.putExtra("bd", bd);
            startActivityForResult(intent, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child result carrying CODE_GET_CITY and data is forwarded unchanged to this screen's
        // caller, as if this screen had made the pick. Any other result, such as a back press from
        // the city list, keeps this screen open.
        switch (resultCode) {
            case GlobalData.CODE_GET_CITY:
                if (data != null) {
                    this.setResult(GlobalData.CODE_GET_CITY, data);
                    finish();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        // The old hits are cleared first so that onItemClick never indexes into stale hits from an
        // earlier query.
        filterDateList.clear();
        if (TextUtils.isEmpty(filterStr)) {
            sortAdapter.updateListView(countryWideList);
            becomeNull = false;
        } else if (allCountryWideList != null) {
            for (CountryWide c : allCountryWideList) {
                String areaNameStr = c.getAreaName();
                String spellStr = c.getSpell();
                String shortSpellStr = c.getShortSpell();
                // Matching is case-sensitive. The name matches as a substring anywhere, while the
                // spellings must match as prefixes. Upper-cased copies let an upper-case query
                // match. For example, "BJ" matches an area whose short spelling upper-cases to a
                // string starting with "BJ", and "bj" matches only if the stored short spelling
                // itself starts with "bj".
                String spellUpStr = spellStr.toUpperCase();
                String shortSpellUpStr = shortSpellStr.toUpperCase();
                if (areaNameStr.indexOf(filterStr.toString()) != -1
                        || spellStr.startsWith(filterStr.toString())
                        || shortSpellStr.startsWith(filterStr.toString())
                        || spellUpStr.startsWith(filterStr.toString())
                        || shortSpellUpStr.startsWith(filterStr.toString())) {
                    filterDateList.add(c);
                }
            }
            sortAdapter.updateListView(filterDateList);
            // Marks the list as showing search results, which onItemClick checks before returning
            // a hit directly.
            becomeNull = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper obtained from getInstance and nulls the field, so it is not closed a
        // second time.
        super.onDestroy();
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    /**
     * 根据拼音排列列表数据
     */
    private class SpellComparator implements Comparator<CountryWide> {
        @Override
        public int compare(CountryWide c1, CountryWide c2) {
            // Uses String.compareTo on getSpell, which orders by UTF-16 code unit, so upper-case
            // spellings sort before lower-case ones.
            return c1.getSpell().compareTo(c2.getSpell());
        }

    }

}

/*
 * Shows a list of CountryWide areas with a letter header above the first row of each group that
 * shares a first spell character. The header test expects the list to be ordered so that equal
 * first characters sit next to each other. updateListView swaps in a new list and refreshes the
 * view.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.entity.addr.CountryWide;

import java.util.List;

public class SortAdapter extends BaseAdapter {

	private List<CountryWide> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<CountryWide> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void updateListView(List<CountryWide> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		CountryWide countryWide = list.get(position);
		ViewHolder viewHolder = null;
		// 用于第二次进入的时候，不用再加载
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.province_select_list_item, null);
			viewHolder.letterTV = (TextView) view.findViewById(R.id.province_select_list_item_letter);
			viewHolder.areanameTV = (TextView) view.findViewById(R.id.province_select_list_item__areaname);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A row shows the header only when it is the earliest row with its first spell character.
		// The search scans from the top, so each bind can cost one pass over the list.
		int asciiValue = getAsciiValueByPosition(position);
		int position_remember = getFirstPositionByAsciiValue(asciiValue);

		// 如果当前位置就是该字母的首字母位置了 那么设置为可见
		if (position == position_remember) {
			viewHolder.letterTV.setVisibility(View.VISIBLE);
			// The header shows that character uppercased, though matching uses the raw character.
			viewHolder.letterTV.setText(countryWide.getSpell().toUpperCase().charAt(0) + "");
		} else
			viewHolder.letterTV.setVisibility(View.GONE);

		String bean = list.get(position).getAreaName();
		viewHolder.areanameTV.setText(bean);

		return view;
	}

	final static class ViewHolder {
		TextView letterTV;
		TextView areanameTV;
	}

	/**
	 * Strips province, city and autonomous-region suffixes wherever they appear in the name. The
	 * longer region suffixes are removed before the bare one, so 广西壮族自治区 becomes 广西 rather than
	 * 广西壮族.
	 */
	public String getShortAreaName(String longAreaName) {
		longAreaName = longAreaName.replaceAll("省", "");
		longAreaName = longAreaName.replaceAll("市", "");
		longAreaName = longAreaName.replaceAll("特别行政区", "");
		longAreaName = longAreaName.replaceAll("壮族自治区", "");
		longAreaName = longAreaName.replaceAll("回族自治区", "");
		longAreaName = longAreaName.replaceAll("维吾尔自治区", "");
		longAreaName = longAreaName.replaceAll("自治区", "");
		return longAreaName;
	}

	public int getFirstPositionByAsciiValue(int asciiValue) {
		for (int i = 0; i < this.getCount(); i++) {
			char spell_first = list.get(i).getSpell().charAt(0);
			if (spell_first == asciiValue) {
				return i;
			}
		}
		// Returns -1 when no row starts with that character.
		return -1;
	}

	public int getAsciiValueByPosition(int position) {

		return (int) list.get(position).getSpell().charAt(0);
	}

}

/*
 * Shows one row per car check record: the check date plus a nested expandable list of that
 * record's result groups. Each bind builds a new DetectionHistoryGroupAdapter and sets listeners
 * that write the open state back into the group objects. It then reopens the groups flagged as
 * expanded, so each record's stored flags decide which groups are open.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.entity.detection.CarCheckRecord;
import com.rennovex.car.entity.vo.DetectionHistoryGroupVo;
import com.rennovex.obdapi.logic.util.DataTypeUtil;

import java.util.List;

public class DetectionHistoryAdapter extends BaseAdapter {
	private List<CarCheckRecord> detectionResultList;

	private LayoutInflater mLayoutInflater;

	private Context context;

	public DetectionHistoryAdapter(Context context,
			List<CarCheckRecord> detectionResultList) {
		this.context = context;
		this.detectionResultList = detectionResultList;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return detectionResultList != null ? detectionResultList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return detectionResultList != null ? detectionResultList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.detection_history_list_item, null);

			holder = new ViewHolder();

			holder.detection_history_date_tv = (TextView) convertView
					.findViewById(R.id.detection_history_date_tv);
			holder.detection_history_elv = (ExpandableListView) convertView
					.findViewById(R.id.detection_history_elv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the listeners below can capture it; the record's group list must be non-null,
		// since the loop and the listeners index it directly.
		final CarCheckRecord checkRecord = detectionResultList.get(position);

		holder.detection_history_date_tv.setText(DataTypeUtil.getDateString(checkRecord.getCheckDate()));

		// A fresh group adapter is made on every bind, including when the row view is reused for
		// another record.
		final DetectionHistoryGroupAdapter groupAdapter = new DetectionHistoryGroupAdapter(
				context, checkRecord.getDetectionHistoryGroups());

		holder.detection_history_elv.setAdapter(groupAdapter);
		// Group rows draw their own arrow or check icon in DetectionHistoryGroupAdapter.
		holder.detection_history_elv.setGroupIndicator(null); // 去掉默认显示的指标

		// Listeners are replaced on every bind, so a recycled row writes state into the record it
		// now shows, not an earlier one; getGroupView reads this flag to pick its arrow.
		holder.detection_history_elv
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						checkRecord.getDetectionHistoryGroups().get(
								groupPosition).setExpand(true);
					}
				});

		holder.detection_history_elv
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						checkRecord.getDetectionHistoryGroups().get(
								groupPosition).setExpand(false);
					}
				});

		// Restores expansion after the adapter is set: a record whose second group was opened
		// earlier gets expandGroup(1) again when it is rebound.
		for (int i = 0; i < checkRecord.getDetectionHistoryGroups().size(); i++) {
			if (checkRecord.getDetectionHistoryGroups().get(i).isExpand()) {
				holder.detection_history_elv.expandGroup(i);
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView detection_history_date_tv;

		ExpandableListView detection_history_elv;
	}

}

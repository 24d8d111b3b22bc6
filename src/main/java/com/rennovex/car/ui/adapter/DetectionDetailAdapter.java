/*
 * Binds a list of detection results to the rows of a plain list, with six text views in each row.
 * Rows are reused through a ViewHolder kept in the view's tag. getView picks one of two label sets
 * by the result's sysType before filling the views, and getProperText puts a placeholder in empty
 * fields.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.vo.DetectionResultVo;

import java.util.List;

public class DetectionDetailAdapter extends BaseAdapter {
	/**
	 * Held as passed in, not copied, and may be null; getCount then reports zero, so no row is
	 * ever requested.
	 */
	private List<DetectionResultVo> detectionResultList;
	private LayoutInflater mLayoutInflater;

	public DetectionDetailAdapter(Context context,
			List<DetectionResultVo> detectionResultList) {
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
		// Ids are plain positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means there is no row to reuse: inflate one and cache its six text
		// views in a ViewHolder, so later reuse skips findViewById.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.detection_detail_list_item, null);

			holder = new ViewHolder();

			holder.detection_detail_faultCode_tv = (TextView) convertView
					.findViewById(R.id.detection_detail_faultCode_tv);
			holder.detection_detail_faultLevel_tv = (TextView) convertView
					.findViewById(R.id.detection_detail_faultLevel_tv);
			holder.detection_detail_faultPosition_tv = (TextView) convertView
					.findViewById(R.id.detection_detail_faultPosition_tv);
			holder.detection_detail_faultCause_tv = (TextView) convertView
					.findViewById(R.id.detection_detail_faultCause_tv);

			holder.detection_detail_faultKnowledge_tv = (TextView) convertView
					.findViewById(R.id.detection_detail_faultKnowledge_tv);
			holder.detection_detail_faultSuggest_tv = (TextView) convertView
					.findViewById(R.id.detection_detail_faultSuggest_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads the list without a null check; this works only because the framework asks for
		// positions below getCount, which is zero for a null list.
		DetectionResultVo detectionResult = detectionResultList.get(position);

		// sysType 5 selects the risk-code labels and any other value falls to the fault-code
		// labels. In this branch the level, position and cause views show the description, the
		// detected value and the valid range.
		if (detectionResult.getSysType() == 5) { // 风险码

			holder.detection_detail_faultCode_tv.setText("风险代码："
					+ getProperText(detectionResult.getCode()));

			holder.detection_detail_faultLevel_tv.setText("风险解释："
					+ getProperText(detectionResult.getDesc()));

			// The detected value is appended without getProperText, so it gets no placeholder when
			// empty.
			holder.detection_detail_faultPosition_tv.setText("检测值："
					 + detectionResult.getValue());

			holder.detection_detail_faultCause_tv.setText("值有效范围："
					+ getProperText(detectionResult.getRange()));

			holder.detection_detail_faultKnowledge_tv.setText("风险说明："
					+ getProperText(detectionResult.getKnowledge()));

			holder.detection_detail_faultSuggest_tv.setText("风险建议："
					+ getProperText(detectionResult.getSuggest()));

		} else { // 故障码

			// Both branches set all six views, because a recycled row keeps its old text and a
			// missing setText would leave another result's data on screen.
			holder.detection_detail_faultCode_tv.setText("故障码："
					+ getProperText(detectionResult.getCode()));

			holder.detection_detail_faultLevel_tv.setText("故障级别："
					+ getProperText(detectionResult.getLevel()));

			holder.detection_detail_faultCause_tv.setText("故障名称："
					+ getProperText(detectionResult.getCause()));

			holder.detection_detail_faultPosition_tv.setText("故障部位："
					+ getProperText(detectionResult.getPlace()));

			holder.detection_detail_faultKnowledge_tv.setText("故障说明："
					+ getProperText(detectionResult.getKnowledge()));

			holder.detection_detail_faultSuggest_tv.setText("故障建议："
					+ getProperText(detectionResult.getSuggest()));

		}

		return convertView;
	}

	/**
	 * Returns the placeholder label when StringUtil.isNullOrEmpty holds for the content, and the
	 * content unchanged otherwise.
	 */
	private String getProperText(String content) {
		return StringUtil.isNullOrEmpty(content) ? "暂无数据！" : content;
	}

	/**
	 * Caches a row's six text views and is stored as that row's tag, then cast back on reuse.
	 */
	class ViewHolder {
		TextView detection_detail_faultCode_tv;
		
		TextView detection_detail_faultLevel_tv;
		
		TextView detection_detail_faultPosition_tv;
		
		TextView detection_detail_faultCause_tv;
		
		TextView detection_detail_faultKnowledge_tv;
		
		TextView detection_detail_faultSuggest_tv;

	}

}

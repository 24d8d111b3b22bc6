/*
 * Feeds an ExpandableListView with detection result groups as group rows and each group's results
 * as child rows. A group row shows a name with an icon, a fault count, and either a check icon or
 * an up/down arrow. A child row shows six title/value pairs whose titles depend on whether the
 * result is a risk code or a fault code. The arrow direction comes from each group object's
 * isExpand flag, which DetectionHistoryAdapter keeps in sync through its listeners. Rows are
 * inflated once and reused, and their views are looked up again on every bind.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.vo.DetectionHistoryGroupVo;
import com.rennovex.car.entity.vo.DetectionResultVo;

import java.util.List;

public class DetectionHistoryGroupAdapter extends BaseExpandableListAdapter{

	/**
	 * Held as passed in; must be non-null, because getGroupCount and getGroup index it without a
	 * check.
	 */
	private List<DetectionHistoryGroupVo> mDetectionHistoryGroups;  
	
    private Context mContext;
    
    private LayoutInflater mLayoutInflater;
    
    public DetectionHistoryGroupAdapter(Context context, List<DetectionHistoryGroupVo> detectionHistoryGroups) {
    	mDetectionHistoryGroups = detectionHistoryGroups;
    	mContext = context;
    	
    	mLayoutInflater = LayoutInflater.from(mContext);
    }
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes the group's result list is non-null; the framework only asks for children below
		// getChildrenCount, which is zero for a null list.
		return mDetectionHistoryGroups.get(groupPosition).getDetectionResults().get(childPosition);
	}

	@Override
	public long getChildId(int groupID, int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Reuses a recycled child row when one is given; no holder is cached, so all twelve views
		// are found again on each bind.
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.detection_history_child_item, null);
		}
		
		DetectionResultVo detectionResult = mDetectionHistoryGroups.get(groupPosition).getDetectionResults().get(childPosition);
		
		TextView detection_history_child_item_faultCode_title_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultCode_title_tv);
		TextView detection_history_child_item_faultCode_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultCode_tv);
		
		TextView detection_history_child_item_faultLevel_title_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultLevel_title_tv);
		TextView detection_history_child_item_faultLevel_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultLevel_tv);
		
		TextView detection_history_child_item_faultPosition_title_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultPosition_title_tv);
		TextView detection_history_child_item_faultPosition_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultPosition_tv);
		
		TextView detection_history_child_item_faultCause_title_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultCause_title_tv);
		TextView detection_history_child_item_faultCause_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultCause_tv);
		
		TextView detection_history_child_item_faultKnowledge_title_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultKnowledge_title_tv);
		TextView detection_history_child_item_faultKnowledge_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultKnowledge_tv);
		
		TextView detection_history_child_item_faultSuggest_title_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultSuggest_title_tv);
		TextView detection_history_child_item_faultSuggest_tv = (TextView) convertView.findViewById(R.id.detection_history_child_item_faultSuggest_tv);
		
		// sysType 5 shows risk-code titles and every other value shows fault-code titles. Each
		// branch sets all twelve views, title and value together, because a reused row still holds
		// the previous result's text.
		if(detectionResult.getSysType() == 5) { // 风险码
            detection_history_child_item_faultCode_title_tv.setText("风险代码：");
			
			detection_history_child_item_faultCode_tv.setText(getProperText(detectionResult.getCode()));
			
			detection_history_child_item_faultLevel_title_tv.setText("风险解释：");
			
			detection_history_child_item_faultLevel_tv.setText(getProperText(detectionResult.getDesc()));
			
			detection_history_child_item_faultPosition_title_tv.setText("检测值：");
			
			// The detected value bypasses getProperText, so an empty value shows no placeholder.
			detection_history_child_item_faultPosition_tv.setText(detectionResult.getValue());
			
			detection_history_child_item_faultCause_title_tv.setText("值有效范围：");
			
			detection_history_child_item_faultCause_tv.setText(getProperText(detectionResult.getRange()));
																
			detection_history_child_item_faultKnowledge_title_tv.setText("风险说明：");
			
			detection_history_child_item_faultKnowledge_tv.setText(getProperText(detectionResult.getKnowledge()));
			
			detection_history_child_item_faultSuggest_title_tv.setText("风险建议：");
			
			detection_history_child_item_faultSuggest_tv.setText(getProperText(detectionResult.getSuggest()));
			
		} else {  //故障码
			// Each title is paired with the value set just after it; in this branch the position
			// row carries the cause and the cause row carries the place.
			detection_history_child_item_faultCode_title_tv.setText("故障码：");
			
			detection_history_child_item_faultCode_tv.setText(getProperText(detectionResult.getCode()));
			
			detection_history_child_item_faultLevel_title_tv.setText("故障级别：");
			
			detection_history_child_item_faultLevel_tv.setText(getProperText(detectionResult.getLevel()));
			
			detection_history_child_item_faultPosition_title_tv.setText("故障名称：");
			
			detection_history_child_item_faultPosition_tv.setText(getProperText(detectionResult.getCause()));
			
			detection_history_child_item_faultCause_title_tv.setText("故障部位：");
			
			detection_history_child_item_faultCause_tv.setText(getProperText(detectionResult.getPlace()));
																
			detection_history_child_item_faultKnowledge_title_tv.setText("故障说明：");
			
			detection_history_child_item_faultKnowledge_tv.setText(getProperText(detectionResult.getKnowledge()));
			
			detection_history_child_item_faultSuggest_title_tv.setText("故障建议：");
			
			detection_history_child_item_faultSuggest_tv.setText(getProperText(detectionResult.getSuggest()));
			
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null result list counts as zero children, so such a group expands to nothing.
		return mDetectionHistoryGroups.get(groupPosition).getDetectionResults() == null ? 0
				: mDetectionHistoryGroups.get(groupPosition).getDetectionResults().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// Group rows are reused like child rows; both branches below set the icon, count, arrow
		// and name, so nothing from an earlier group carries over.
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.detection_history_group_item, null);
		}
		
		TextView detection_history_group_item_count_tv = (TextView) convertView.findViewById(R.id.detection_history_group_item_count_tv);
		TextView detection_history_group_item_name_tv = (TextView) convertView.findViewById(R.id.detection_history_group_item_name_tv);
		ImageView detection_history_group_item_arrow_iv = (ImageView) convertView.findViewById(R.id.detection_history_group_item_arrow_iv);
		
		DetectionHistoryGroupVo detectionHistoryGroup = mDetectionHistoryGroups.get(groupPosition);
		
		// For sysType 6 only the name is shown; icon, count and arrow are cleared in this branch.
		if(detectionHistoryGroup.getSysType() == 6) {
			detection_history_group_item_name_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			detection_history_group_item_count_tv.setText("");
			detection_history_group_item_arrow_iv.setImageDrawable(null);
			detection_history_group_item_name_tv.setText(detectionHistoryGroup.getName());
		} else {
			// The group's icon resource goes to the left of the name, and the other three drawable
			// slots are cleared.
			detection_history_group_item_name_tv.setCompoundDrawablesWithIntrinsicBounds(detectionHistoryGroup.getIconRes(), 0, 0, 0);
			
			// A zero fault count shows the checked icon and no count. Otherwise the count appears
			// in brackets and the arrow follows the stored expand flag rather than isExpanded; for
			// example, faultCount 3 with isExpand true gives "(3)" and arrow_up_icon.
			if(detectionHistoryGroup.getFaultCount() == 0) {
				detection_history_group_item_count_tv.setText("");
				
				detection_history_group_item_arrow_iv.setImageResource(R.drawable.detection_checked_icon);
			} else {
				detection_history_group_item_count_tv.setText("(" + detectionHistoryGroup.getFaultCount() + ")");
				
				detection_history_group_item_arrow_iv.setImageResource(detectionHistoryGroup.isExpand() ? R.drawable.arrow_up_icon : R.drawable.arrow_down_icon);
			}
			
			detection_history_group_item_name_tv.setText(detectionHistoryGroup.getName());
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which do not stay the same across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children accept selection, so child click listeners on the list can fire.
		return true;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDetectionHistoryGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mDetectionHistoryGroups.size();
	}

	private String getProperText(String content) {
		// Same placeholder rule as in DetectionDetailAdapter: null or empty text becomes the
		// placeholder label.
		return StringUtil.isNullOrEmpty(content) ? "暂无数据！" : content;
	}
	
}

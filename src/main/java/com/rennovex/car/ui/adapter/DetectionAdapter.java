/*
 * Shows detection items as rows with a name, a leading icon, and a status area whose look depends
 * on the item's state code. Row views are cached in a ViewHolder kept as the row's tag, and every
 * branch sets both status views so a recycled row keeps nothing from its last item. State 1
 * animates a loading icon, state 2 shows an arrow and the fault count, state 3 shows a check icon,
 * and any other value hides the status views.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.entity.vo.DetectionVo;

import java.util.List;

public class DetectionAdapter extends BaseAdapter {
    
    /**
     * Needed to load the loading animation.
     */
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference. When it is null the list shows no rows.
     */
    private List<DetectionVo> detectionList;
    
    public DetectionAdapter(Context context, List<DetectionVo> detections) {
        super();
        this.context = context;
        this.detectionList = detections;
        mLayoutInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return detectionList != null ? detectionList.size() : 0;
    }
    
    @Override
    public Object getItem(int position) {
        return detectionList != null ? detectionList.get(position) : null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.detection_list_item2, null);
            holder = new ViewHolder();
            holder.detection_list_item_name_tv = (TextView) view
                    .findViewById(R.id.detection_list_item_name_tv);
            holder.detection_list_item_faultCount_tv = (TextView) view
                    .findViewById(R.id.detection_list_item_faultCount_tv);
            holder.detection_list_item_faultIcon_iv = (ImageView) view
                    .findViewById(R.id.detection_list_item_faultIcon_iv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DetectionVo detection = detectionList.get(position);
        holder.detection_list_item_name_tv.setText(detection.getName());
        // The icon is drawn at the start of the name at its intrinsic size. A value of 0 means no
        // icon.
        holder.detection_list_item_name_tv.setCompoundDrawablesWithIntrinsicBounds(
                detection.getIconRes(), 0, 0, 0);
        if (detection.getState() == 1) {
            // loading
            holder.detection_list_item_faultCount_tv.setVisibility(View.GONE);
            // A new animation is loaded each time a loading row is bound, and the linear
            // interpolator keeps its rate constant.
            Animation loadingAnim = AnimationUtils.loadAnimation(context,
                    R.anim.loading_style);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnim.setInterpolator(lin);
            holder.detection_list_item_faultIcon_iv
                    .setBackgroundResource(R.drawable.detection_doing_icon);
            holder.detection_list_item_faultIcon_iv.startAnimation(loadingAnim);
            holder.detection_list_item_faultIcon_iv.setVisibility(View.VISIBLE);
        } else if (detection.getState() == 2) {
            // 故障
            holder.detection_list_item_faultIcon_iv.clearAnimation();
            holder.detection_list_item_faultIcon_iv
                    .setBackgroundResource(R.drawable.common_arrow_icon);
            // For example, a fault count of 3 is shown as "(3)".
            holder.detection_list_item_faultCount_tv.setText("("
                    + detection.getFaultCount() + ")");
            holder.detection_list_item_faultCount_tv.setVisibility(View.VISIBLE);
            holder.detection_list_item_faultIcon_iv.setVisibility(View.VISIBLE);
        } else if (detection.getState() == 3) {
            // 正常
            holder.detection_list_item_faultCount_tv.setVisibility(View.GONE);
            holder.detection_list_item_faultIcon_iv.clearAnimation();
            holder.detection_list_item_faultIcon_iv
                    .setBackgroundResource(R.drawable.detection_checked_icon);
            holder.detection_list_item_faultIcon_iv.setVisibility(View.VISIBLE);
        } else {
            // 没检测
            holder.detection_list_item_faultCount_tv.setVisibility(View.GONE);
            holder.detection_list_item_faultIcon_iv.setVisibility(View.GONE);
        }
        
        return view;
    }
    
    /**
     * Holds the row's three views so recycled rows are rebound without searching the layout.
     */
    class ViewHolder {
        TextView detection_list_item_name_tv;
        TextView detection_list_item_faultCount_tv;
        ImageView detection_list_item_faultIcon_iv;
    }
    
}

/*
 * Renders a two-level list of OBD readings from which the user picks rows for a line chart, up to
 * three in total. Each SparseArray entry becomes a group, in keyAt order. A group with exactly one
 * OBDInfo is drawn as a single selectable row. A group with several is an expandable header whose
 * OBDInfos are selectable children. Selection lives in each POBDData's select-index list: the
 * views read it when drawn, and onClick edits it and then calls notifyDataSetChanged, so the
 * adapter and its data share that state.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovex.car.R;
import com.rennovex.car.entity.condition.POBDData;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

/**
 * 导出绘制折线图
 */
public class NConditionExportPlottingAdapter extends BaseExpandableListAdapter implements View.OnClickListener {


    private Context context;

    /**
     * Group position n maps to the entry at keyAt(n), so groups follow ascending key order, not
     * insertion order; null means no groups.
     */
    private SparseArray<POBDData> data;


    public NConditionExportPlottingAdapter(Context context) {
        this.context = context;
    }

    public SparseArray<POBDData> getData() {
        return data;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after swapping data.
     */
    public void setData(SparseArray<POBDData> data) {
        this.data = data;
    }

    @Override
    public int getGroupCount() {

        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with exactly one OBDInfo gets no children because its value sits on the group
        // row; otherwise the count is the list size. For example, 3 infos give 3 children, 1 info
        // gives 0, and an empty list also gives 0.
        return data != null && data.get(data.keyAt(groupPosition)) != null && data.get(data.keyAt(groupPosition)).getObdData().getObdInfos().size() != 1 ? data.get(data.keyAt(groupPosition)).getObdData().getObdInfos().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(data.keyAt(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child n is the nth OBDInfo of the group, the same index that is stored in the group's
        // select list when that row is ticked.
        return data != null && data.get(data.keyAt(groupPosition)).getObdData().getObdInfos() != null ? data.get(data.keyAt(groupPosition)).getObdData().getObdInfos().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Assumes the group's OBDInfo list is non-null; the single-row branch below reads index 0.
        POBDData pData = data.get(data.keyAt(groupPosition));
        OBDData oData = pData.getObdData();


        // Recycled rows carry their ViewHolder in the tag, so the lookups are skipped, and every
        // visibility, text and icon below is set again for the current group.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.n_condition_export_plotting_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtDescribe = (TextView) view.findViewById(R.id.n_condition_export_plotting_list_txt_describe);
            viewHolder.imgParent = (ImageView) view.findViewById(R.id.n_condition_export_plotting_list_img_parent);
            viewHolder.txtValue = (TextView) view.findViewById(R.id.n_condition_export_plotting_list_txt_value);
            viewHolder.line = view.findViewById(R.id.n_condition_export_plotting_list_line);
            viewHolder.imgSelect = (ImageView) view.findViewById(R.id.n_condition_export_plotting_list_img_select);
            view.setTag(viewHolder);
        }

        // A multi-info header shows an expand arrow in place of a value.
        if (oData.getObdInfos() != null && oData.getObdInfos().size() > 1) {
            viewHolder.txtValue.setVisibility(View.GONE);
            viewHolder.imgParent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtValue.setVisibility(View.VISIBLE);
            viewHolder.imgParent.setVisibility(View.GONE);

        }

        // When expanded, the divider is hidden so the children follow the header directly, and the
        // arrow points up; when collapsed, the divider shows and the arrow points down.
        if (oData.getObdInfos().size() > 1) {
            if (isExpanded) {
                viewHolder.line.setVisibility(View.INVISIBLE);
                viewHolder.imgParent.setImageResource(R.drawable.n_condition_up_icon_s);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.imgParent.setImageResource(R.drawable.n_condition_down_icon_s);
            }

            viewHolder.txtDescribe.setText(oData.getObdDesc());
            // Header rows are not selectable; INVISIBLE hides the select icon but keeps its space.
            viewHolder.imgSelect.setVisibility(View.INVISIBLE);
        } else {
            // Single-info group: the label is desc followed by the unit in brackets, or desc alone
            // when the unit is empty; for example, desc Speed and unit km/h give Speed(km/h).
            OBDInfo info = oData.getObdInfos().get(0);
            viewHolder.line.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            if (TextUtils.isEmpty(info.getUnit())) {
                sb.append(info.getDesc());
            } else {
                sb.append(info.getDesc()).append("(").append(info.getUnit()).append(")");
            }
            viewHolder.txtDescribe.setText(sb.toString());
            viewHolder.txtValue.setText(info.getValue());
            viewHolder.imgSelect.setVisibility(View.VISIBLE);

            // onClick reads the child index from the default tag and the group position from the
            // R.id.data tag; a single-info group uses child index 0, so its selection is stored as
            // 0.
            viewHolder.imgSelect.setOnClickListener(this);
            viewHolder.imgSelect.setTag(0);
            viewHolder.imgSelect.setTag(R.id.data, groupPosition);

            // Null or empty select lists count as unselected.
            if (pData.getSelectIndex() != null && pData.getSelectIndex().size() > 0 && pData.getSelectIndex().contains(0)) {
                viewHolder.imgSelect.setImageResource(R.drawable.public_select_icon);
            } else {
                viewHolder.imgSelect.setImageResource(R.drawable.public_unselect_icon);
            }


        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        ViewHolder viewHolder = null;

        POBDData pData = data.get(data.keyAt(groupPosition));

        OBDInfo obdValue = pData.getObdData().getObdInfos().get(childPosition);
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.n_condition_export_plotting_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtDescribe = (TextView) view.findViewById(R.id.n_condition_export_plotting_list_txt_describe);
            viewHolder.imgParent = (ImageView) view.findViewById(R.id.n_condition_export_plotting_list_img_parent);
            viewHolder.txtValue = (TextView) view.findViewById(R.id.n_condition_export_plotting_list_txt_value);
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.n_condition_export_plotting_list_layout);
            viewHolder.imgSelect = (ImageView) view.findViewById(R.id.n_condition_export_plotting_list_img_select);
            viewHolder.line = view.findViewById(R.id.n_condition_export_plotting_list_line);
            view.setTag(viewHolder);
        }

        // The first child gets its own background, different from the later children.
        if (childPosition == 0) {
            viewHolder.layout.setBackgroundResource(R.drawable.n_condition_param_child_list_bg_f);
        } else {
            viewHolder.layout.setBackgroundResource(R.drawable.n_condition_param_child_list_bg);
        }

        viewHolder.imgParent.setVisibility(View.GONE);
        viewHolder.txtValue.setVisibility(View.VISIBLE);
        StringBuffer sb = new StringBuffer();
        if (TextUtils.isEmpty(obdValue.getUnit())) {
            sb.append(obdValue.getDesc());
        } else {
            sb.append(obdValue.getDesc()).append("(").append(obdValue.getUnit()).append(")");
        }
        viewHolder.txtDescribe.setText(sb.toString());
        viewHolder.txtValue.setText(obdValue.getValue());
        viewHolder.imgSelect.setVisibility(View.VISIBLE);

        // Same tag layout as a single-info group row, so onClick treats both kinds of row alike.
        viewHolder.imgSelect.setOnClickListener(this);
        viewHolder.imgSelect.setTag(childPosition);
        viewHolder.imgSelect.setTag(R.id.data, groupPosition);


        if (pData.getSelectIndex() != null && pData.getSelectIndex().size() > 0 && pData.getSelectIndex().contains(childPosition)) {
            viewHolder.imgSelect.setImageResource(R.drawable.public_select_icon);
        } else {
            viewHolder.imgSelect.setImageResource(R.drawable.public_unselect_icon);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    /**
     * Sums the select-list sizes of all groups, counting null as 0; for example, two indices in
     * one group and one in another give 3.
     */
    public int getAllSelectCount() {
        int count = 0;
        if (data != null && data.size() != 0) {
            for (int i = 0; i < data.size(); i++) {
                int po = data.keyAt(i);
                POBDData pData = data.get(po);
                ArrayList<Integer> obs = pData.getSelectIndex();
                count = count + (obs == null ? 0 : obs.size());
            }
        }
        return count;
    }

    @Override
    public void onClick(View view) {

        // Both tags were set on the tapped select icon by getGroupView or getChildView.
        Integer cPoi = (Integer) view.getTag();
        Integer poi = (Integer) view.getTag(R.id.data);
        boolean isS = false;

        ArrayList<Integer> intData = data.get(data.keyAt(poi)).getSelectIndex();

        // isS is true when the tapped row is already selected.
        if (intData != null && intData.size() > 0 && intData.contains(cPoi)) {
            isS = true;
        }
        // Deselecting is always allowed, but a new pick is refused with a toast once 3 rows are
        // selected overall; with a count of 3, tapping an unselected row only shows the message.
        if (!isS && getAllSelectCount() >= 3) {
            Toast.makeText(context, "最多只能选三个参数绘制折线图", Toast.LENGTH_LONG).show();
        } else {
            if (isS) {
                if (intData != null && intData.contains(cPoi)) {
                    // cPoi is an Integer, so List.remove(Object) is chosen and the entry equal to
                    // the index is removed, not the element at that position.
                    intData.remove(cPoi);
                }
            } else {
                // The list is created lazily and stored back into the POBDData, so later draws and
                // counts see it.
                if (intData == null) {
                    intData = new ArrayList<Integer>();
                    data.get(data.keyAt(poi)).setSelectIndex(intData);
                }
                intData.add(cPoi);
            }
            Log.i("devlog", "count->" + getAllSelectCount());
            // Redraws the rows so each select icon matches the new state.
            notifyDataSetChanged();
        }

    }


    /**
     * Cached views of one inflated row: layout is looked up only for child rows, so it stays null
     * in group rows.
     */
    class ViewHolder {


        ImageView imgParent;
        TextView txtDescribe;
        LinearLayout layout;
        TextView txtValue;
        ImageView imgSelect;
        View line;

    }
}

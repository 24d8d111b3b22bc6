/*
 * Renders a two-level list of OBD parameters with favourite and description buttons, attention
 * highlighting and out-of-range warnings. Groups come from the SparseArray in keyAt order. A group
 * with one OBDInfo shows its value on the header row, while one with several expands into one row
 * per OBDInfo. Each shown value is checked against a ComdSupSepPram taken from the group's
 * parameter list at the matching index, using either the Idl or the Run bounds depending on
 * isSpeed. Click listeners come from outside and receive the row's data through view tags; the
 * adapter itself never modifies the data.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.entity.condition.POBDData;
import com.rennovex.car.entity.detection.ComdSupSepPram;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

public class NConditionParamAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Listener for each group's favourite icon; the icon's tag is set to that group's POBDData, so
     * the listener can tell which group was tapped; while null, no listener is attached.
     */
    private View.OnClickListener favoriteImg;
    /**
     * Listener for the description icon. Its tag is the OBDData on a multi-info header, or else an
     * OBDInfo with the matching ComdSupSepPram or null under R.id.data, so the listener must
     * handle both tag types.
     */
    private View.OnClickListener describeImg;
    private SparseArray<POBDData> data;
    private boolean attentionState; // TRUE:突出显示关注项，其余置灰
    /**
     * True selects the getMinIdlVal/getMaxIdlVal bounds for the warning check and false selects
     * getMinRunVal/getMaxRunVal; the constructor starts it as true.
     */
    private boolean isSpeed;


    public NConditionParamAdapter(Context context) {
        this.context = context;
        attentionState = false;
        isSpeed = true;
    }

    /**
     * Read on each draw; this setter does not notify the list, so the change shows only after a
     * refresh.
     */
    public void setAttentionState(boolean attentionState) {
        this.attentionState = attentionState;
    }

    public SparseArray<POBDData> getData() {
        return data;
    }

    public void setData(SparseArray<POBDData> data) {
        // Does not call notifyDataSetChanged; the caller refreshes the list after swapping data.
        this.data = data;
    }

    @Override
    public int getGroupCount() {

        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A one-info group has no children because its value is on the header; any other size,
        // including 0, gives that many children.
        return data != null && data.get(data.keyAt(groupPosition)) != null && data.get(data.keyAt(groupPosition)).getObdData().getObdInfos().size() != 1 ? data.get(data.keyAt(groupPosition)).getObdData().getObdInfos().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(data.keyAt(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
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

        POBDData pobdData = data.get(data.keyAt(groupPosition));
        OBDData oData = pobdData.getObdData();
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.n_condition_param_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtDescribe = (TextView) view.findViewById(R.id.n_condition_param_list_txt_describe);
            viewHolder.imgFavourite = (ImageView) view.findViewById(R.id.n_condition_param_list_img_favourite);
            viewHolder.imgDecribe = (ImageView) view.findViewById(R.id.n_condition_param_list_img_describe);
            viewHolder.imgParent = (ImageView) view.findViewById(R.id.n_condition_param_list_img_parent);
            viewHolder.txtValue = (TextView) view.findViewById(R.id.n_condition_param_list_txt_value);
            viewHolder.line = view.findViewById(R.id.n_condition_param_list_line);
            view.setTag(viewHolder);
        }


        // Header rows always show the favourite icon, while child rows hide it.
        viewHolder.imgFavourite.setVisibility(View.VISIBLE);
        if (favoriteImg != null) {
            viewHolder.imgFavourite.setOnClickListener(favoriteImg);
            viewHolder.imgFavourite.setTag(data.get(data.keyAt(groupPosition)));
        }
        if (describeImg != null) {

            viewHolder.imgDecribe.setOnClickListener(describeImg);

            // A multi-info header passes the whole OBDData to the describe listener; a single-info
            // header passes its only OBDInfo plus the first ComdSupSepPram, or null for either
            // when absent.
            if (oData.getObdInfos().size() > 1) {
                viewHolder.imgDecribe.setTag(oData);
            } else {
                if (oData.getObdInfos() != null && oData.getObdInfos().size() > 0) {
                    viewHolder.imgDecribe.setTag(oData.getObdInfos().get(0));
                } else {
                    viewHolder.imgDecribe.setTag(null);
                }
                if (data.get(data.keyAt(groupPosition)).getParamList() != null && data.get(data.keyAt(groupPosition)).getParamList().size() > 0) {
                    viewHolder.imgDecribe.setTag(R.id.data, data.get(data.keyAt(groupPosition)).getParamList().get(0));
                } else {
                    viewHolder.imgDecribe.setTag(R.id.data, null);

                }

            }
        }
        // Reset to the normal icon first, because checkAttentionState may switch it to the deep
        // variant and the row may be reused for another group.
        viewHolder.imgDecribe.setImageResource(R.drawable.n_condition_describe_icon);
        // Outside attention mode, the text is white and the favourite icon shows whether the group
        // is marked for attention; in attention mode, checkAttentionState sets these instead.
        if (!attentionState) {
            viewHolder.txtDescribe.setTextColor(context.getResources().getColor(android.R.color.white));
            if (data.get(data.keyAt(groupPosition)).isAttention()) {
                viewHolder.imgFavourite.setImageResource(R.drawable.n_condition_favourite_icon_s);
            } else {
                viewHolder.imgFavourite.setImageResource(R.drawable.n_condition_favourite_icon_us);
            }
        }
        checkAttentionState(viewHolder, data.get(data.keyAt(groupPosition)).isAttention(), attentionState, isExpanded);

        if (oData.getObdInfos() != null && oData.getObdInfos().size() > 1) {
            viewHolder.txtValue.setVisibility(View.GONE);
            viewHolder.imgParent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtValue.setVisibility(View.VISIBLE);
            viewHolder.imgParent.setVisibility(View.GONE);

            // For a single value, the text is parsed as a float and compared with the first
            // ComdSupSepPram. For example, bounds 600 to 900 with value 1200 give red text.
            boolean isWarn = false;
            try {
                if (pobdData.getParamList() != null) {
                    ComdSupSepPram comdSupSepPram = pobdData.getParamList().get(0);
                    float value = Float.valueOf(oData.getObdInfos().get(0).getValue());
                    if (isSpeed) {
                        if (value < comdSupSepPram.getMinIdlVal() || value > comdSupSepPram.getMaxIdlVal()) {
                            isWarn = true;
                        }
                        // Both bounds equal to zero mean no range is set, so the warning is
                        // cleared even when the value is outside.
                        if (comdSupSepPram.getMinIdlVal() == 0d && comdSupSepPram.getMaxIdlVal() == 0d) {
                            isWarn = false;
                        }
                    } else {
                        if (value < comdSupSepPram.getMinRunVal() || value > comdSupSepPram.getMaxRunVal()) {
                            isWarn = true;
                        }
                        if (comdSupSepPram.getMinRunVal() == 0d && comdSupSepPram.getMaxRunVal() == 0d) {
                            isWarn = false;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a non-numeric value or an empty parameter list, shows the
                // value in the normal colour instead of breaking the draw.
                isWarn = false;
            }

            if (isWarn) {
                // Opaque red with RGB 230, 47, 64 marks an out-of-range value.
                viewHolder.txtValue.setTextColor(Color.argb(255, 230, 47, 64));
            } else {
                viewHolder.txtValue.setTextColor(context.getResources().getColor(android.R.color.white));
            }


        }

        // In attention mode, checkAttentionState has already picked the arrow image, so it is set
        // here only when that mode is off; the divider is hidden under an expanded header.
        if (oData.getObdInfos().size() > 1) {
            if (isExpanded) {
                viewHolder.line.setVisibility(View.INVISIBLE);
                if (!attentionState) {
                    viewHolder.imgParent.setImageResource(R.drawable.n_condition_up_icon_s);

                }
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
                if (!attentionState) {
                    viewHolder.imgParent.setImageResource(R.drawable.n_condition_down_icon_s);
                }
            }

            viewHolder.txtDescribe.setText(oData.getObdDesc());

        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer("");
            // An empty OBDInfo list leaves the label blank and shows N/A as the value.
            String value = "N/A";
            if (oData.getObdInfos() != null && oData.getObdInfos().size() > 0) {
                OBDInfo info = oData.getObdInfos().get(0);
                if (TextUtils.isEmpty(info.getUnit())) {
                    sb.append(info.getDesc());
                } else {
                    sb.append(info.getDesc()).append("(").append(info.getUnit()).append(")");
                }
                value = info.getValue();
            }
            viewHolder.txtDescribe.setText(sb.toString());
            viewHolder.txtValue.setText(value);

        }
        return view;
    }

    /**
     * Does nothing when attentionState is false, so callers set the normal colours and icons
     * before calling it. When true, attention groups get white text, the selected favourite icon
     * and normal arrows; all other groups get grey text and the deep or us icon variants.
     * isExpanded only picks the up or down arrow.
     */
    private void checkAttentionState(ViewHolder viewHolder, boolean isAttention, boolean attentionState, boolean isExpanded) {

        if (attentionState) {
            if (isAttention) {
                viewHolder.txtDescribe.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.txtValue.setTextColor(context.getResources().getColor(android.R.color.white));
                viewHolder.imgFavourite.setImageResource(R.drawable.n_condition_favourite_icon_s);
                if (isExpanded) {
                    viewHolder.imgParent.setImageResource(R.drawable.n_condition_up_icon_s);
                } else {
                    viewHolder.imgParent.setImageResource(R.drawable.n_condition_down_icon_s);
                }
            } else {
                viewHolder.txtDescribe.setTextColor(context.getResources().getColor(R.color.gray));
                viewHolder.txtValue.setTextColor(context.getResources().getColor(R.color.gray));
                viewHolder.imgFavourite.setImageResource(R.drawable.n_condition_favourite_icon_us_deep);
                viewHolder.imgDecribe.setImageResource(R.drawable.n_condition_describe_icon_deep);
                if (isExpanded) {
                    viewHolder.imgParent.setImageResource(R.drawable.n_condition_up_icon_us);
                } else {
                    viewHolder.imgParent.setImageResource(R.drawable.n_condition_down_icon_us);
                }
            }
        }

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // The parameter list, when present, is read as parallel to the OBDInfo list: the
        // ComdSupSepPram for child n is at index n.
        POBDData cOData = data.get(data.keyAt(groupPosition));

        OBDInfo obdValue = cOData.getObdData().getObdInfos().get(childPosition);
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.n_condition_param_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtDescribe = (TextView) view.findViewById(R.id.n_condition_param_list_txt_describe);
            viewHolder.imgFavourite = (ImageView) view.findViewById(R.id.n_condition_param_list_img_favourite);
            viewHolder.imgDecribe = (ImageView) view.findViewById(R.id.n_condition_param_list_img_describe);
            viewHolder.imgParent = (ImageView) view.findViewById(R.id.n_condition_param_list_img_parent);
            viewHolder.txtValue = (TextView) view.findViewById(R.id.n_condition_param_list_txt_value);
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.n_condition_param_list_layout);

            view.setTag(viewHolder);
        }

        // The first child gets its own background, different from the later children.
        if (childPosition == 0) {
            viewHolder.layout.setBackgroundResource(R.drawable.n_condition_param_child_list_bg_f);
        } else {
            viewHolder.layout.setBackgroundResource(R.drawable.n_condition_param_child_list_bg);
        }

        // Normal icon and white text are reset here, because checkAttentionState changes them only
        // in attention mode.
        viewHolder.imgDecribe.setImageResource(R.drawable.n_condition_describe_icon);
        viewHolder.txtDescribe.setTextColor(context.getResources().getColor(android.R.color.white));


        // Children are visible only under an expanded group, so isExpanded is passed as true.
        checkAttentionState(viewHolder, data.get(data.keyAt(groupPosition)).isAttention(), attentionState, true);


        if (describeImg != null) {
            viewHolder.imgDecribe.setOnClickListener(describeImg);
            // The describe listener gets this child's OBDInfo, and under R.id.data the
            // ComdSupSepPram at the same index.
            viewHolder.imgDecribe.setTag(obdValue);
            if (data.get(data.keyAt(groupPosition)).getParamList() != null && data.get(data.keyAt(groupPosition)).getParamList().size() > 0) {
                viewHolder.imgDecribe.setTag(R.id.data, data.get(data.keyAt(groupPosition)).getParamList().get(childPosition));
            } else {
                viewHolder.imgDecribe.setTag(R.id.data, null);
            }

        }

        viewHolder.imgParent.setVisibility(View.GONE);
        viewHolder.txtValue.setVisibility(View.VISIBLE);
        // Children hide the favourite icon; INVISIBLE keeps its space in the row.
        viewHolder.imgFavourite.setVisibility(View.INVISIBLE);
        StringBuffer sb = new StringBuffer();
        if (TextUtils.isEmpty(obdValue.getUnit())) {
            sb.append(obdValue.getDesc());
        } else {
            sb.append(obdValue.getDesc()).append("(").append(obdValue.getUnit()).append(")");

        }
        viewHolder.txtDescribe.setText(sb.toString());
        viewHolder.txtValue.setText(obdValue.getValue());

        // Same range check as a single-info header but using the ComdSupSepPram at childPosition;
        // if the parameter list is shorter than the OBDInfo list, the lookup throws inside the try
        // and the value keeps the normal colour.
        boolean isWarn = false;
        try {
            if (cOData.getParamList() != null) {
                ComdSupSepPram comdSupSepPram = cOData.getParamList().get(childPosition);
                float value = Float.valueOf(obdValue.getValue());
                if (isSpeed) {
                    if (value < comdSupSepPram.getMinIdlVal() || value > comdSupSepPram.getMaxIdlVal()) {
                        isWarn = true;
                    }
                    if (comdSupSepPram.getMinIdlVal() == 0d && comdSupSepPram.getMaxIdlVal() == 0d) {
                        isWarn = false;
                    }
                } else {
                    if (value < comdSupSepPram.getMinRunVal() || value > comdSupSepPram.getMaxRunVal()) {
                        isWarn = true;
                    }
                    if (comdSupSepPram.getMinRunVal() == 0d && comdSupSepPram.getMaxRunVal() == 0d) {
                        isWarn = false;
                    }
                }
            }
        } catch (Exception e) {
            isWarn = false;
        }

        if (isWarn) {
            viewHolder.txtValue.setTextColor(Color.argb(255, 230, 47, 64));
        } else {
            viewHolder.txtValue.setTextColor(context.getResources().getColor(android.R.color.white));
        }


        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Only rows drawn after this call get the listener, so set it before the list first draws or
     * refresh afterwards.
     */
    public void setFavoriteImg(View.OnClickListener onClickListener) {
        this.favoriteImg = onClickListener;
    }

    public void setDescribeImg(View.OnClickListener onClickListener) {
        this.describeImg = onClickListener;
    }

    /**
     * Chooses the Idl bounds when true and the Run bounds when false; takes effect on the next
     * redraw.
     */
    public void setSpeed(boolean isSpeed) {
        this.isSpeed = isSpeed;
    }

    /**
     * Cached views of one inflated row: layout is looked up only for child rows and line only for
     * group rows.
     */
    class ViewHolder {

        TextView txtDescribe;
        TextView txtValue;
        ImageView imgFavourite;
        ImageView imgDecribe;
        ImageView imgParent;
        LinearLayout layout;
        View line;
    }
}

/*
 * Backs a list of fuel records (Oil) on an OilActivity screen. It has a normal mode, where tapping
 * a row opens its detail screen, and an edit mode, where the arrow icon becomes a checkbox for
 * choosing rows. setData keeps the full list and copies only entries with flag 1 into the shown
 * list, which getView, the click handler and the checking methods all read. The check and upload
 * flags live on the Oil objects themselves, so getView draws whatever state was last set on them.
 * Click handling calls back into the host, so setActivity must be given an OilActivity before any
 * click or setAllChecked call.
 */
package com.rennovex.car.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.entity.oil.Oil;
import com.rennovex.car.ui.activity.oil.OilActivity;
import com.rennovex.car.ui.activity.oil.OilRecordDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class OilRecordAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private Activity mActivity;

    /**
     * Rows actually shown: the entries of mAllData whose flag is 1, plus anything appended through
     * add.
     */
    private List<Oil> mData;
    private List<Oil> mAllData;
    private boolean mEditable;
    /**
     * Number of checked rows. Only getAllCheck refreshes it, so read it after calling that method.
     */
    private int mCheckCount;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Replaces the shown rows, and a null or empty list leaves them empty. For example, flags 1,
     * 0, 1 give two rows. The list view is not notified here.
     */
    public void setData(List<Oil> alldata) {

        mAllData = alldata;
        mData.clear();

        if (mAllData == null || mAllData.size() <= 0) {
            return;
        }

        for (int i = 0; i < mAllData.size(); i++) {
            if (mAllData.get(i).getFlag() == 1) {
                mData.add(mAllData.get(i));
            }
        }
    }

    /**
     * Returns 0 outside edit mode; otherwise it recounts the checked rows through getAllCheck.
     */
    public int getDeleteCount() {
        int count = 0;
        if (mEditable) {
            getAllCheck();
            count = mCheckCount;
        }
        return count;
    }

    /**
     * Sets every shown row's check flag and tells the host how many are selected, either all rows
     * or 0. The icons change only when the list is redrawn.
     */
    public void setAllChecked(boolean checked) {
        for (int i=0; i<mData.size(); i++) {
            mData.get(i).setCheck(checked);
        }
        if (checked) {
            ((OilActivity)mActivity).setCheckCountBtn(getCount());
        } else {
            ((OilActivity)mActivity).setCheckCountBtn(0);
        }
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }


    private class ViewHolder {

        private TextView txtDate;
        private TextView txtGasVal;//加油量
        private TextView txtSumVal;//加油总额
        private ImageView imgArrow;
        private ImageView imgTicket;

        private LinearLayout layout;
    }

    public OilRecordAdapter(Context context) {

        mContext = context;
        mEditable = false;
        mData = new ArrayList<Oil>();
        mAllData = new ArrayList<Oil>();
    }

    public void clear() {

        mData.clear();
    }

    /**
     * Appends without the flag filter that setData applies.
     */
    public void add(Oil data) {

        if (mData == null) {
            mData = new ArrayList<Oil>();
        }

        mData.add(data);
    }

    public void add(List<Oil> datas) {

        if (mData == null) {
            mData = new ArrayList<Oil>();
        }

        mData.addAll(datas);
    }

    @Override
    public int getCount() {

        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {

        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Oil data = mData.get(position);

        ViewHolder viewHolder;

        // A recycled row view carries its holder in its tag, so each child view is looked up only
        // once, when the view is inflated.
        if (convertView != null) {

            viewHolder = (ViewHolder)convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.oil_fragment_record_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.txtDate = (TextView)convertView.findViewById(R.id.oil_fragment_record_list_item_date);
            viewHolder.txtGasVal = (TextView)convertView.findViewById(R.id.oil_fragment_record_list_item_fual);
            viewHolder.txtSumVal = (TextView)convertView.findViewById(R.id.oil_fragment_record_list_item_money);
            viewHolder.imgArrow = (ImageView)convertView.findViewById(R.id.oil_fragment_record_list_item_img_arrow);
            viewHolder.imgTicket = (ImageView)convertView.findViewById(R.id.oil_fragment_record_list_item_img_ticket);
            viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.oil_fragment_record_list_item_layout);
            convertView.setTag(viewHolder);
        }

        // The position is stored under R.id.index so onClick can find the row. It is rewritten on
        // every bind because recycled views move between positions.
        viewHolder.imgArrow.setTag(R.id.index, position);
        viewHolder.imgArrow.setOnClickListener(this);

        viewHolder.layout.setTag(R.id.index, position);
        viewHolder.layout.setOnClickListener(this);

        // The record time is a string of epoch milliseconds, and Long.parseLong throws if it is
        // not a number.
        viewHolder.txtDate.setText(DateFormat.format("yyyy-MM-dd", Long.parseLong(data.getCgdDLastRcdDt())));
        viewHolder.txtGasVal.setText(Float.toString(data.getCgdFGasVal()));
        viewHolder.txtSumVal.setText(Float.toString(data.getCgdFSumVal()));

        // Rows waiting on an upload show a looping loading animation as the background, with the
        // image cleared so the animation is visible. The arrow is left as it was in this case.
        if (data.isUpload()) {
            viewHolder.imgTicket.setImageResource(0);
            viewHolder.imgTicket.setBackgroundResource(R.anim.loading_gif);
            AnimationDrawable frameAnimation = (AnimationDrawable) viewHolder.imgTicket
                    .getBackground();
            if (!frameAnimation.isRunning()) {
                frameAnimation.start();
            }
        } else {
            // Clears any animation background left over from a recycled row, then shows the linked
            // or unlinked ticket icon.
            viewHolder.imgTicket.setBackgroundResource(0);
            if (data.isCgdIsLink()) {
                viewHolder.imgTicket.setImageResource(R.drawable.public_ticket_icon_s);
            } else {
                viewHolder.imgTicket.setImageResource(R.drawable.public_ticket_icon_us);
            }

            // In edit mode the arrow slot works as a checkbox that reflects the row's check flag.
            if (mEditable) {
                if (data.isCheck()) {
                    viewHolder.imgArrow.setImageResource(R.drawable.public_select_icon);
                } else {
                    viewHolder.imgArrow.setImageResource(R.drawable.public_unselect_icon);
                }
            } else {
                viewHolder.imgArrow.setImageResource(R.drawable.public_arrow_icon_us);
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int index = (Integer)view.getTag(R.id.index);
        // In edit mode a tap on the arrow toggles the row's check flag and updates only that icon,
        // then refreshes the host's select-all toggle and delete count. Outside edit mode it opens
        // the detail screen.
        if (view instanceof ImageView) {
            ImageView img = (ImageView) view;
            if (mEditable) {
                if (mData.get(index).isCheck()) {
                    mData.get(index).setCheck(false);
                    img.setImageResource(R.drawable.public_unselect_icon);
                } else {
                    mData.get(index).setCheck(true);
                    img.setImageResource(R.drawable.public_select_icon);
                }

                //设置全选按键的状态
                ((OilActivity)mActivity).setToggleButton(getAllCheck());

                //设置删除按键显示的删除条数
                ((OilActivity)mActivity).setCheckCountBtn(mCheckCount);
            } else {
                toOilDetail(index);
            }
        }

        // Taps on the row body open the detail screen only outside edit mode, and are ignored in
        // edit mode.
        if (!mEditable && view instanceof LinearLayout) {
            toOilDetail(index);
        }
    }

    /**
     * 获取全选的状态
     * @return true:全选, false:未全选
     */
    public boolean getAllCheck() {
        // Starts the count at the row total and subtracts one for each unchecked row. For example,
        // 5 rows with 2 unchecked give mCheckCount 3 and return false. An empty list returns true
        // with a count of 0.
        boolean checkall = true;

        mCheckCount = getCount();

        if(mData==null||mData.size()<=0){
            return checkall;
        }
        for(int i=0;i<mData.size();i++){
            if(!mData.get(i).isCheck()){
                mCheckCount--;
                checkall = false;
            }
        }
        return checkall;
    }

    private void toOilDetail(int index) {
        Intent intent = new Intent(mContext, OilRecordDetailActivity.class);
        // Passes the Oil object as an extra, so Oil must be Serializable or Parcelable for this
        // putExtra call.
        intent.putExtra("oil", mData.get(index));
        mContext.startActivity(intent);
    }

    /**
     * Returns the live shown list, so changes made through it affect the adapter.
     */
    public List<Oil> getData() {
        return mData;
    }

    /**
     * Marks each row without a linked ticket as uploading so that getView shows the loading
     * animation. The animation appears once the list is redrawn.
     */
    public void setUpload() {
        for (int i = 0; i < mData.size(); i++) {
            Oil oil = mData.get(i);
            if (!oil.isCgdIsLink()) {
                oil.setUpload(true);
            }
        }
    }

    /**
     * Clears the uploading mark on all shown rows.
     */
    public void backUpload() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setUpload(false);
        }
    }
}

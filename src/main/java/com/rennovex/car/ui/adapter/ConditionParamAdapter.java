/*
 * Lists OBD readings as rows with a name, a value and a unit. Readings are added either one at a
 * time or in groups keyed by command type. mMap holds each group list by reference, and the same
 * objects sit in mData, so update can overwrite values in place and the rows show new values
 * without being added again. List changes are made under mLock, and every mutator except setData
 * calls notifyDataSetChanged afterward.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionParamAdapter extends BaseAdapter {
    private Context mContext;  
    /**
     * Guards changes to mData and mMap.
     */
    private Object mLock = new Object();  
    private List<OBDInfo> mData;  
    /**
     * Maps a command type to the list added for it. An existing key blocks adding that type again.
     */
    private Map<Integer, List<OBDInfo>> mMap;  
    
    public ConditionParamAdapter(Context context) {
        mContext = context;
        mMap = new HashMap<Integer, List<OBDInfo>>();
    }
    
    /**
     * Replaces the list without notifying and leaves mMap as it was. The view changes only on the
     * next notify.
     */
    public void setData(List<OBDInfo> data) {
        mData = data;
    }
    
    /**
     * Expects mData to have been set or added to before this is called.
     */
    public void clear() {
        synchronized (mLock) {
            mData.clear();
            mMap.clear();
        }
        
        notifyDataSetChanged();
    }
    
    public void add(OBDInfo data) {
        if (mData == null) {
            mData = new ArrayList<OBDInfo>();
        }
        
        synchronized (mLock) {
            mData.add(data);
        }
        
        notifyDataSetChanged();
    }
    
    public void add(int commandType, List<OBDInfo> datas) {
        if (datas != null) {
            if (mData == null) {
                mData = new ArrayList<OBDInfo>();
            }
            
            synchronized (mLock) {
                // A second add for the same command type is ignored. For example, add(5, a)
                // followed by add(5, b) keeps only a's readings; values change through update
                // instead.
                if (!mMap.containsKey(commandType)) {
                    mData.addAll(datas);
                    mMap.put(commandType, datas);
                }
            }
            
            notifyDataSetChanged();
        }
    }
    
    public void update(int commandType, List<OBDInfo> datas) {
        synchronized (mLock) {
            List<OBDInfo> data = mMap.get(commandType);
            if (data != null && datas != null) {
                // Copies values by index up to the shorter list. For example, 3 stored readings
                // and 2 new ones update only the first two. The stored objects are also in mData,
                // so the rows change too.
                for (int i = 0; i < datas.size() && i < data.size(); i++) {
                    data.get(i).setValue(datas.get(i).getValue());
                }
            }
        }
        
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        if (mData == null) {
            return 0;
        }
        
        synchronized (mLock) {
            return mData.size();
        }
    }
    
    @Override
    public Object getItem(int position) {
        // Returns null when no data has been set.
        return (mData == null ? null : mData.get(position));
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // The position must be inside mData.
        OBDInfo data = mData.get(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.condition_param_list_item, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.condition_param_list_name);
            holder.txtUnit = (TextView) convertView.findViewById(R.id.condition_param_list_unit);
            holder.txtValue = (TextView) convertView.findViewById(R.id.condition_param_list_value);
            convertView.setTag(holder);
        }
        holder.txtName.setText(data.getDesc());

        String value = data.getValue();
        // A null value or "-" is shown as "N/A".
        if (value != null && !"-".equals(value)) {
            holder.txtValue.setText(value);
        } else {
            holder.txtValue.setText("N/A");
        }
        holder.txtUnit.setText(data.getUnit());
        
        return convertView;
    }
    
    /**
     * Caches a row's three text views as its tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView txtName;
        private TextView txtUnit;
        private TextView txtValue;
    }
}

/*
 * Shows maintenance items with one checkbox each and keeps three caller-owned id sets in step as
 * the user ticks and unticks rows. checkIdSet holds the ticked ids and decides each box's state on
 * every bind. When an id is also in idSet, unticking adds it to deleteIdSet and ticking it again
 * removes it. Both the row and its checkbox update the sets, and the caller's sets are changed
 * directly.
 */
package com.rennovex.car.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.entity.maintain.MaintainItem;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NMaintainRecordAddDefListAdapter extends BaseAdapter {

	/**
	 * Holds ids from idSet whose items the user has unticked. It is touched only when idSet is
	 * non-null.
	 */
	private Set<Long> deleteIdSet;

	private Set<Long> checkIdSet;

	/**
	 * May be null. When present, only its ids are ever added to or removed from deleteIdSet.
	 */
	private Set<Long> idSet;

	private Context mContext;

	private List<MaintainItem> mMaintainItems;

	public NMaintainRecordAddDefListAdapter(Context context, List<MaintainItem> list, Set<Long> set, Set<Long> ids,
			Set<Long> removeIdSet) {
		mContext = context;
		mMaintainItems = list;
		checkIdSet = set;
		idSet = ids;
		deleteIdSet = removeIdSet;
	}

	public int getCount() {
		return mMaintainItems == null ? 0 : mMaintainItems.size();
	}

	public Object getItem(int position) {
		return mMaintainItems == null ? null : mMaintainItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		final MaintainItem maintainItem = mMaintainItems.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.n_maintain_record_add_def_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.maintainItemName = (TextView) convertView.findViewById(R.id.n_maintain_record_add_def_list_item_name);
			holder.maintainItemCheck = (CheckBox) convertView.findViewById(R.id.n_maintain_record_add_def_list_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The name and both listeners are rebound on each call, so a recycled view never keeps the
		// previous row's item in its listeners.
		holder.maintainItemName.setText(maintainItem.getName());

		holder.maintainItemCheck.setChecked(false);
		// 由于convertView有重用的可以能，会导致已选的维护项选座的check状态被重用，因此，必须在转换中设置维护项的check状态，以防
		// ListView滚动过程中导致维护项check的状态失控

		final ViewHolder itemHolder = holder;

		// Ticks the box when the item's id is found in checkIdSet. equals compares the boxed ids
		// by value.
		Iterator<Long> iterator = checkIdSet.iterator();
		while (iterator.hasNext()) {
			Long id = iterator.next();
			if (id.equals(maintainItem.getAutoID())) {
				holder.maintainItemCheck.setChecked(true);
				break;
			}
		}

		// A row click toggles the checkbox and updates checkIdSet and deleteIdSet the same way as the
		// checkbox's own listener.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row click reads the state before it toggles, so it flips the box itself and
				// then mirrors the change in the sets.
				if (!itemHolder.maintainItemCheck.isChecked()) {
					itemHolder.maintainItemCheck.setChecked(true);
					checkIdSet.add(maintainItem.getAutoID()); // 将保养项加入已选中集合
					if (idSet != null && idSet.contains(maintainItem.getAutoID()))
						deleteIdSet.remove(maintainItem.getAutoID());
				} else {
					itemHolder.maintainItemCheck.setChecked(false);
					checkIdSet.remove(maintainItem.getAutoID());
					if (idSet != null && idSet.contains(maintainItem.getAutoID()))
						deleteIdSet.add(maintainItem.getAutoID());
				}
			}
		});
		// A CheckBox has already toggled by the time its click listener runs, so isChecked() gives
		// the new state here, unlike in the row handler.
		holder.maintainItemCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: item 7 is in idSet. Unticking it drops 7 from checkIdSet and adds it to
				// deleteIdSet, and ticking it again reverses both.
				if (itemHolder.maintainItemCheck.isChecked()) {
					itemHolder.maintainItemCheck.setChecked(true);
					// 若用户又再次点击该项，则无论该保养项是编辑时点进来的还是通过菜单添加里来的，都需要重新勾选上
					checkIdSet.add(maintainItem.getAutoID());

					if (idSet != null) {
						if (idSet.contains(maintainItem.getAutoID()))
							deleteIdSet.remove(maintainItem.getAutoID());
					}
				} else {
					itemHolder.maintainItemCheck.setChecked(false);
					checkIdSet.remove(maintainItem.getAutoID());

					// 若用户点击将已经打勾的保养项去掉勾选,则需要判断idSet中包不包含该ID,不包含则不处理,包含则删除,这里用户点击去掉勾选的均为编辑情况下的保养项
					// 因为菜单添加的并不在idSet中
					if (idSet != null) {
						if (idSet.contains(maintainItem.getAutoID()))
							deleteIdSet.add(maintainItem.getAutoID());
					}
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView maintainItemName;
		private CheckBox maintainItemCheck;
	}
}

/*
 * Shows group members as rows with a checkbox, plus a separate select-all checkbox, and handles
 * both through one onCheckedChanged. Each member's selected flag on its data object drives the
 * row's checked state. The public checked map mirrors those flags, keyed and valued by the
 * member's card number as a string. getView binds this adapter as listener to each row box and to
 * checkAll, so toggling either updates the flags and the map and then calls notifyDataSetChanged
 * to redraw. getCheckedItems returns that same map instance.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.fragments.GSShareFragment;
import com.garnovel.carrefourkuwait.response.GUserGroupDataResponse;
import com.garnovel.carrefourkuwait.utils.GLog;

import java.util.HashMap;
import java.util.List;

public class GMemberListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private List<GUserGroupDataResponse.GUserGroupData> gUserGroupDatas;

	/**
	 * Maps each card number string to itself; two members with the same card number share one
	 * entry, so its size can be smaller than the number of selected rows.
	 */
	public HashMap<String, String> checked = new HashMap<String, String>();
	boolean[] checkBoxState;
	private SparseBooleanArray mChecked;
	private CheckBox checkAll;
	private boolean isCheckedAll = false;

	public GMemberListAdapter(List<GUserGroupDataResponse.GUserGroupData> gUserGroupDatas, Context context, GSShareFragment shareFragment, CheckBox checkAll) {
		this.gUserGroupDatas = gUserGroupDatas;
		this.context = context;
		this.shareFragment = shareFragment;
		this.checkAll = checkAll;
	}

	public void setChecked(SparseBooleanArray mChecked) {
		this.mChecked = mChecked;
	}

	private Context context;
	private GSShareFragment shareFragment;

	@Override
	public int getCount() {
		return gUserGroupDatas.size();
	}

	@Override
	public GUserGroupDataResponse.GUserGroupData getItem(int position) {
		return gUserGroupDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class MyViewHolder {
		public View mView;
		public TextView txtTitle;
		public CheckBox checkBox;

		public MyViewHolder(View view) {
			mView = view;
			txtTitle = view.findViewById(R.id.member_share_name);
			checkBox = view.findViewById(R.id.share_selected);
		}
	}

	@SuppressWarnings("ResourceType")
	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyViewHolder mViewHolder;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.shopping_list_member_item, null);
			mViewHolder = new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}
		final GUserGroupDataResponse.GUserGroupData gUserGroupData = gUserGroupDatas.get(position);
		mViewHolder.txtTitle.setText(gUserGroupData.getName());
		// The position tag is set before setChecked, so any callback fired while rebinding a
		// recycled box reads this row's index.
		mViewHolder.checkBox.setTag(position);
		checkAll.setOnCheckedChangeListener(this);
		mViewHolder.checkBox.setChecked(gUserGroupData.isSelected());
		mViewHolder.checkBox.setOnCheckedChangeListener(this);
		return convertView;
	}

	public HashMap<String, String> getCheckedItems() {
		GLog.log("" + checked.size());
		return checked;
	}

	/**
	 * Returns true for an empty list, because the loop then has nothing to reject.
	 */
	protected boolean isAllValuesChecked() {
		for (int i = 0; i < getCount(); i++) {
			GUserGroupDataResponse.GUserGroupData gUserGroupData = gUserGroupDatas.get(i);
			if (!gUserGroupData.isSelected()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Select-all path: copies the new state to every member and adds or removes each card
		// number to match.
		if (buttonView == checkAll) {
			checkAll.setChecked(isChecked);
			for (int i = 0; i < gUserGroupDatas.size(); i++) {
					gUserGroupDatas.get(i).setSelected(isChecked);
					if(isChecked){
						checked.put(String.valueOf(gUserGroupDatas.get(i).getCardnumber()), String.valueOf(gUserGroupDatas.get(i).getCardnumber()));
					}else {
						checked.remove(String.valueOf(gUserGroupDatas.get(i).getCardnumber()));
					}
			}
			notifyDataSetChanged();
		} else {
			int position = (int) buttonView.getTag();
			if (isChecked) {
				gUserGroupDatas.get(position).setSelected(true);
				checked.put(String.valueOf(gUserGroupDatas.get(position).getCardnumber()), String.valueOf(gUserGroupDatas.get(position).getCardnumber()));
			} else {
				gUserGroupDatas.get(position).setSelected(false);
				checked.remove(String.valueOf(gUserGroupDatas.get(position).getCardnumber()));
				// Because this adapter is also checkAll's listener, unchecking checkAll here
				// re-enters onCheckedChanged and clears every member and map entry. The loop that
				// follows re-selects all members and re-adds their card numbers, leaving out only
				// the row at position.
				if (checkAll.isChecked()) {
					checkAll.setChecked(false);
					for (int i = 0; i < gUserGroupDatas.size(); i++) {
						gUserGroupDatas.get(i).setSelected(true);
						gUserGroupDatas.get(position).setSelected(false);
						checked.put(String.valueOf(gUserGroupDatas.get(i).getCardnumber()), String.valueOf(gUserGroupDatas.get(i).getCardnumber()));
						if(checked.containsKey(String.valueOf(gUserGroupDatas.get(position).getCardnumber()))){
							checked.remove(String.valueOf(gUserGroupDatas.get(position).getCardnumber()));
						}
					}
				}
			}
			// Keeps checkAll in step with the rows; setting it to true re-enters the select-all
			// path, which fills the map with every card number.
			if (isAllValuesChecked()) {
				checkAll.setChecked(true);
			}else{
				checkAll.setChecked(false);
			}
			notifyDataSetChanged();
		}
	}
}

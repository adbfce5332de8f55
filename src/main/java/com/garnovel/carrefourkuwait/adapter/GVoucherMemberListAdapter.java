/*
 * Lists group members, each with a name and a checkbox that act as a single choice. Tapping a
 * checkbox records its position and that member's card number, then redraws the list so that only
 * that row stays checked. Callers read the chosen card number from the public checkedId field.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.response.GUserGroupDataResponse;

import java.util.List;

public class GVoucherMemberListAdapter extends BaseAdapter {

    private List<GUserGroupDataResponse.GUserGroupData> gUserGroupDatas;
    private Context context;
    /**
     * -1 matches no position, so every checkbox starts unchecked.
     */
    int selectedPosition = -1;
    /**
     * Stays "0" until a checkbox is tapped, then holds the card number of the most recently tapped
     * member.
     */
    public String checkedId = "0";

    public GVoucherMemberListAdapter(List<GUserGroupDataResponse.GUserGroupData> gUserGroupDatas, Context context) {
        this.gUserGroupDatas = gUserGroupDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.gUserGroupDatas.size();
    }

    @Override
    public GUserGroupDataResponse.GUserGroupData getItem(int position) {
        return this.gUserGroupDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.shopping_list_member_item, null);
            holder = new MyViewHolder(convertView);

            convertView.setTag(holder);
        }
        else {
            holder = (MyViewHolder) convertView.getTag();
        }

        final GUserGroupDataResponse.GUserGroupData gUserGroupData = gUserGroupDatas.get(position);
        holder.txtTitle.setText(gUserGroupData.getName());
        // The tag carries the position this recycled checkbox now shows, and the click handler
        // reads it from there.
        holder.checkBox.setTag(position);
        // The state is set on every bind because a recycled checkbox would otherwise keep another
        // row's check mark.
        holder.checkBox.setChecked(position == selectedPosition);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectedPosition = (Integer)v.getTag();
                // If the list shrinks after a tap, a later rebind can leave selectedPosition past
                // the end; it is read through getItem only on a tap.
                checkedId = getItem(selectedPosition).getCardnumber();
                // Redrawing runs getView for the visible rows again, so the box that was checked
                // before is cleared by the comparison above.
                notifyDataSetInvalidated();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public class MyViewHolder {
        public TextView txtTitle;
        public View mView;
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            mView = view;
            txtTitle = view.findViewById(R.id.member_share_name);
            checkBox = view.findViewById(R.id.share_selected);
        }
    }
}

/*
 * Backs an expandable list whose groups are the header strings in countryName and whose children
 * are the stores each header maps to in storeList. Both group and child lookups use
 * countryName.get(groupPosition) as the map key, so every header needs an entry in the map. Group
 * rows show the header text. Child rows show the store name and, when isLocationAvailable was
 * passed as true, the distance in whole kilometres. Ids are plain positions and hasStableIds
 * returns false, so an id carries no meaning once the data changes.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.response.GFetchStoreResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    ArrayList<String> countryName;
    private HashMap<String, ArrayList<GFetchStoreResponse.GFetchStore>> storeList;
    /**
     * Fixed at construction. It decides, for every child row, whether the distance text is filled
     * or cleared.
     */
    private boolean isLocationAvailable;

    public ExpandableListAdapter(Context context, ArrayList<String> listHeader,
                                 HashMap<String, ArrayList<GFetchStoreResponse.GFetchStore>> listChildren, boolean isLocationAvailable) {
        this.context = context;
        this.countryName = listHeader;
        this.storeList = listChildren;
        this.isLocationAvailable = isLocationAvailable;
    }

    @Override
    public int getGroupCount() {
        return this.countryName.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The header at this position is the map key, and the child count is the size of the store
        // list stored under it.
        return this.storeList.get(this.countryName.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.countryName.get(groupPosition);
    }

    @Override
    public GFetchStoreResponse.GFetchStore getChild(int groupPosition, int childPosition) {
        return this.storeList.get(this.countryName.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerString = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters declared on the layout's root are
            // not applied.
            convertView = inflater.inflate(R.layout.fetch_store_list_item_header, null);
        }
        TextView lblListHeader = convertView.findViewById(R.id.list_view_header);
        lblListHeader.setText(headerString);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GFetchStoreResponse.GFetchStore gFetchStore = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fetch_store_list_item_expand, null);
        }
        TextView locationName = convertView.findViewById(R.id.list_view_location);
        TextView distance = convertView.findViewById(R.id.list_view_distance);

        locationName.setText(gFetchStore.getStorename());
        // Recycled child rows keep their old text, so the else branch clears the distance
        // explicitly instead of leaving it untouched.
        if (isLocationAvailable) {
            // Dividing by 1000.0 and casting to int truncates rather than rounds. For example,
            // 2750 gives 2, and then the km resource string is appended.
            distance.setText(String.valueOf((int) (gFetchStore.getDistance() / 1000.0) + context.getResources().getString(R.string.km)));
        } else
            distance.setText("");

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

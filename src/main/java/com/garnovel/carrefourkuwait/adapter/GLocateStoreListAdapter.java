/*
 * Shows a mixed list of stores and section headers: an item with a non-null header name is a
 * header, and every other item is a store. Every row inflates one layout that contains both a
 * header text and a store container, and getView shows one and hides the other, so a recycled row
 * can switch between the two kinds. Store rows show the store name and, when the flag computed at
 * construction is true, the distance in kilometres. Tapping a store row opens a map activity with
 * directions from the current location to that store. The Location given at construction may be
 * null.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.response.GFetchStoreResponse;

import java.text.DecimalFormat;
import java.util.List;

public class GLocateStoreListAdapter extends BaseAdapter {
    private Context context;
    private List<GFetchStoreResponse.GFetchStore> gFetchStores;
    /**
     * Computed once in the constructor and applied to every store row. Later changes to the list
     * do not update it.
     */
    private boolean isLocationAvailable;
    /**
     * May be null. navigateToMap then leaves the start point out of the request.
     */
    private Location currentLocation;

    public GLocateStoreListAdapter(Context context, List<GFetchStoreResponse.GFetchStore> gFetchStores, Location currentLocation) {
        this.context = context;
        this.gFetchStores = gFetchStores;
        this.currentLocation = currentLocation;
        // The location flag is read from index 1, the first store after the leading header. A list
        // with fewer than two entries has no such store, and the flag stays false.
        isLocationAvailable = gFetchStores.size() > 1 && gFetchStores.get(1).isLocationAvailable();
    }

    @Override
    public int getCount() {
        return gFetchStores.size();
    }

    @Override
    public GFetchStoreResponse.GFetchStore getItem(int position) {
        return gFetchStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StoreLocateListViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.fetch_store_list_item,null);
            viewHolder = new StoreLocateListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoreLocateListViewHolder) convertView.getTag();
        }

        // A null header name marks the item as a store. Any non-null value, including an empty
        // one, makes it a header.
        if(getItem(position).getHeaderName() == null){
            if(isLocationAvailable){
                // The value is truncated to whole kilometres. For example, 1999 gives (int) 1.999
                // = 1, followed by the km string.
                viewHolder.distance.setText(String.valueOf((int) (getItem(position).getDistance() / 1000.0) + context.getResources().getString(R.string.km)));
            } else
                viewHolder.distance.setText("");
            viewHolder.locationName.setText(getItem(position).getStorename());
            // A new listener is set on each bind. Its captured final position makes a tap open the
            // store last bound to this row.
            viewHolder.storeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToMap(getItem(position));
                }
            });

            // Both visibilities are set on every call because this row may previously have been a
            // header, and the other branch does the reverse.
            viewHolder.storeContainer.setVisibility(View.VISIBLE);
            viewHolder.header.setVisibility(View.GONE);
        } else {
            viewHolder.header.setText(getItem(position).getHeaderName());
            // Hiding the store container also stops it from taking taps, so a stale listener left
            // from a store bind cannot fire on a header row.
            viewHolder.storeContainer.setVisibility(View.GONE);
            viewHolder.header.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    class StoreLocateListViewHolder {
        public TextView locationName;
        public TextView distance;
        public TextView header;
        public LinearLayout storeContainer;

        public StoreLocateListViewHolder(View view) {
            locationName = view.findViewById(R.id.list_view_location);
            distance = view.findViewById(R.id.list_view_distance);
            header = view.findViewById(R.id.list_view_header);
            storeContainer = view.findViewById(R.id.store_container);
        }
    }

    // rounding values to 2dp
    private double roundTo2Decimals(double val) {
        DecimalFormat df2 = new DecimalFormat("###.##");
        return Double.valueOf(df2.format(val));

    }

    // open map with the store and the current location
    private void navigateToMap(GFetchStoreResponse.GFetchStore gFetchStore) {
        // With a null location, both parts are empty strings, so saddr becomes "," with length 1.
        String currLatitude = currentLocation!=null?currentLocation.getLatitude()+"":"";
        String currLongitude = currentLocation!=null?currentLocation.getLongitude()+"":"";

        String saddr = currLatitude + "," + currLongitude;
        // Latitude and longitude are joined as text. For example, 29.3 and 47.9 give "29.3,47.9".
        String daddr = gFetchStore.getLatitude() + "," + gFetchStore.getLongitude();

        // The store coordinates fill daddr. saddr is filled only when it is longer than 2
        // characters, that is, when a current location was known.
        Intent googleMapIntent = new Intent(
                Intent.ACTION_VIEW, Uri
                .parse("http://maps.google.com/maps?saddr=" + (saddr.length() > 2 ? saddr : "")
                        + "&daddr=" + daddr));
        // The intent is pinned to this package and activity. If that activity is not present on
        // the device, startActivity throws ActivityNotFoundException.
        googleMapIntent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        context.startActivity(googleMapIntent);
    }

}

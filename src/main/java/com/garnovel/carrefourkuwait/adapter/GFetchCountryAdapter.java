/*
 * Supplies GCountry entries to a spinner and routes a tapped country to one of two hosts: the
 * GCountrySelectionActivity if one was given, otherwise the GMyVouchersFragment. The closed view
 * is recycled through a ViewHolder in its tag and shows the country name. Dropdown rows are
 * inflated fresh on every call, coloured black, and given a listener that reads the name and id
 * from the same list position. The country code is also read, but only for the activity. If both
 * hosts are null, a tap does nothing.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.fragments.GMyVouchersFragment;
import com.garnovel.carrefourkuwait.response.GFetchCountryResidenceResponse;

import java.util.List;

public class GFetchCountryAdapter extends ArrayAdapter<GFetchCountryResidenceResponse.GCountry> {
    private Context context;
    private List<GFetchCountryResidenceResponse.GCountry> countries;
    /**
     * Checked first in the click handler. When it is non-null it receives every tap, and the
     * fragment is never called.
     */
    private GCountrySelectionActivity selectionActivity;
    private GMyVouchersFragment gMyVouchersFragment;

    public GFetchCountryAdapter(Context context, int textViewResourceId, List<GFetchCountryResidenceResponse.GCountry> countries, GCountrySelectionActivity selectionActivity,GMyVouchersFragment gMyVouchersFragment) {
        super(context, textViewResourceId, countries);
        this.context = context;
        this.countries = countries;
        this.selectionActivity = selectionActivity;
        this.gMyVouchersFragment = gMyVouchersFragment;
    }

    @Override
    public int getCount(){
        return countries.size();
    }

    @Override
    public GFetchCountryResidenceResponse.GCountry getItem(int position){
        return countries.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The null start is replaced on both branches below, so holder is always set before use.
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row root's layout parameters are dropped.
            convertView = mInflater.inflate(R.layout.simple_spinner_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // The text is set on every call, so a reused view always shows the country at the current
        // position.
        holder.country.setText(countries.get(position).getCountryname());

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_spinner_list_item, parent, false);
        TextView tv = v.findViewById(R.id.text_spinner);
        tv.setTextColor(Color.BLACK);
        tv.setText(countries.get(position).getCountryname());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity receives three values (name, id, code) and the fragment receives
                // two, so the country code reaches only the activity path.
                if(selectionActivity != null) {
                    selectionActivity.setCountryData(countries.get(position).getCountryname(), countries.get(position).getCountryid(), countries.get(position).getCountryCode());
                } else if(gMyVouchersFragment != null){
                    gMyVouchersFragment.setCountryData(countries.get(position).getCountryname(), countries.get(position).getCountryid());
                }
            }
        });
        return tv;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    class ViewHolder {
        public TextView country;

        public ViewHolder(View view) {
            country = view.findViewById(R.id.text_spinner);
        }
    }
}

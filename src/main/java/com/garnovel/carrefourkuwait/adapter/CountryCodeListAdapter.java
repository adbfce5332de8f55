/*
 * Adapts a list of FetchCountryData to a list or spinner, showing each entry's name in a row
 * inflated from custom_cell_country_code. The list given to the constructor, or later to
 * setCountry, is held by reference and read on every getCount and getView call, so the row count
 * follows that list. Rows are recycled through a holder kept in the view tag, so each inflated row
 * looks up its text view only once.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.model.FetchCountryData;

import java.util.List;

public class CountryCodeListAdapter extends BaseAdapter {
    private Context context;
    List<FetchCountryData> countryList;

    public CountryCodeListAdapter(Context context, List<FetchCountryData> fetchCountryDatas) {
        this.context = context;
        this.countryList = fetchCountryDatas;
    }

    /**
     * Swaps the backing list only. Nothing here notifies observers, so the caller must trigger a
     * refresh for the change to be drawn.
     */
    public void setCountry(List<FetchCountryData> countries) {
        this.countryList = countries;
    }

    public List<FetchCountryData> getCountry() {
        return countryList;
    }

    @Override
    public int getCount() {
        return countryList.size();
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder listHolder;
        if (convertView == null) {
            listHolder = new ListHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.custom_cell_country_code,parent,false);
            listHolder.countryCodeTextView = convertView.findViewById(R.id.countryCodeTextView);
            // The holder stored as the tag here is what the else branch casts back, so a recycled
            // row must come from this same inflation path.
            convertView.setTag(listHolder);
        } else {
            listHolder = (ListHolder) convertView.getTag();
        }

        // The name is set on every call, so a recycled row always replaces the text it showed for
        // an earlier position.
        listHolder.countryCodeTextView.setText(countryList.get(position).getName());
        return convertView;
    }

    private class ListHolder {
        private TextView countryCodeTextView;
    }


}

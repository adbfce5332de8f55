/*
 * Feeds a spinner of City entries and reports each pick back to the GEditProfileFragment it was
 * given. The closed spinner shows a new black TextView holding the city name at the selected
 * position. Each dropdown row is inflated from simple_spinner_list_item and gets its own click
 * listener. That listener calls setCity with the city name and its position, so the fragment
 * learns of the choice straight from the tap.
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
import com.garnovel.carrefourkuwait.fragments.GEditProfileFragment;
import com.garnovel.carrefourkuwait.response.GFetchCountryResidenceResponse;

import java.util.List;

public class GCityAdapter extends ArrayAdapter<GFetchCountryResidenceResponse.City> {
    private Context context;
    private List<GFetchCountryResidenceResponse.City> cityList;
    private GEditProfileFragment gEditProfileFragment;

    public GCityAdapter(Context context, int textViewResourceId,List<GFetchCountryResidenceResponse.City> cityList,GEditProfileFragment gEditProfileFragment) {
        super(context, textViewResourceId, cityList);
        this.context = context;
        this.cityList = cityList;
        this.gEditProfileFragment = gEditProfileFragment;
    }

    @Override
    public int getCount(){
        return cityList.size();
    }

    @Override
    public GFetchCountryResidenceResponse.City getItem(int position){
        return cityList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is ignored, so nothing is recycled
        // for the closed view.
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(getItem(position).getCityname());
        return  textView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_spinner_list_item, parent, false);
        TextView tv = v.findViewById(R.id.text_spinner);
        tv.setTextColor(Color.BLACK);
        tv.setText(getItem(position).getCityname());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured when the row is built, so each row reports its
                // own index and the name at that index.
                gEditProfileFragment.setCity(getItem(position).getCityname(),position);
            }
        });
        return v;
    }


    public long getItemId(int position){
        return position;
    }
}

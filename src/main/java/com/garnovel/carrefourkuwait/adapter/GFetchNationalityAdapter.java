/*
 * Fills a nationality spinner from FetchCountryData entries, showing each entry's name. The closed
 * view reuses a ViewHolder kept in its tag. Dropdown rows are inflated anew, coloured black, and
 * given a click listener that passes the entry's name and id to the GPasswordSetActivity held by
 * the adapter.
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
import com.garnovel.carrefourkuwait.activity.GPasswordSetActivity;
import com.garnovel.carrefourkuwait.model.FetchCountryData;

import java.util.List;

public class GFetchNationalityAdapter extends ArrayAdapter<FetchCountryData> {
    private Context context;
    private List<FetchCountryData> fetchCountryDatas;
    private GPasswordSetActivity passwordSetActivity;

    public GFetchNationalityAdapter(Context context, int textViewResourceId, List<FetchCountryData> fetchCountryDatas) {
        super(context, textViewResourceId, fetchCountryDatas);
        this.context = context;
        this.fetchCountryDatas = fetchCountryDatas;
        // The Context is cast to GPasswordSetActivity here, so building the adapter with any other
        // context throws ClassCastException before any row is drawn.
        this.passwordSetActivity = (GPasswordSetActivity) context;
    }

    @Override
    public int getCount(){
        return fetchCountryDatas.size();
    }

    @Override
    public FetchCountryData getItem(int position){
        return fetchCountryDatas.get(position);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.simple_spinner_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Set on every call, so a recycled holder's text is replaced with the name for this
        // position.
        holder.nationality.setText(fetchCountryDatas.get(position).getName());

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_spinner_list_item, parent, false);
        TextView tv = v.findViewById(R.id.text_spinner);
        tv.setTextColor(Color.BLACK);
        tv.setText(fetchCountryDatas.get(position).getName());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and id are both read at the captured position of the same list, so they
                // always describe a single entry.
                passwordSetActivity.setNationality(fetchCountryDatas.get(position).getName(),fetchCountryDatas.get(position).getId());
            }
        });
        return tv;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    class ViewHolder {
        public TextView nationality;

        public ViewHolder(View view) {
            nationality = view.findViewById(R.id.text_spinner);
        }
    }
}

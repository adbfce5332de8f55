/*
 * Supplies unit strings to a spinner and reports the chosen unit back to the shopping list detail
 * fragment. The closed spinner shows a plain black TextView. Each drop-down row is inflated from
 * simple_spinner_list_item and gets its own click listener, which passes that row's index to
 * setUnitData.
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
import com.garnovel.carrefourkuwait.fragments.GShoppingLisDetailFragment;

public class GShoppingUnitAdapter extends ArrayAdapter<String> {
    private Context context;
    private String[] unit;
    private GShoppingLisDetailFragment gShoppingLisDetailFragment;

    /**
     * The array goes both to the superclass and to unit. The overridden count, item and view
     * methods read only unit. The fragment must be non-null by the time any drop-down row is
     * tapped.
     */
    public GShoppingUnitAdapter(Context context, int resource, String[] objects,GShoppingLisDetailFragment gShoppingLisDetailFragment) {
        super(context, resource, objects);
        this.context = context;
        this.unit = objects;
        this.gShoppingLisDetailFragment = gShoppingLisDetailFragment;
    }

    @Override
    public int getCount() {
        return unit.length;
    }

    @Override
    public String getItem(int position) {
        return unit[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is ignored, so the closed view is
        // never recycled.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(unit[position]);


        return label;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_spinner_list_item, parent, false);
        TextView label = view.findViewById(R.id.text_spinner);
        label.setTextColor(Color.BLACK);
        label.setText(unit[position]);

        // The listener covers the whole inflated row. Because position is final, each row reports
        // its own index, e.g. tapping the third row calls setUnitData(2).
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gShoppingLisDetailFragment.setUnitData(position);
            }
        });

        return view;
    }
}

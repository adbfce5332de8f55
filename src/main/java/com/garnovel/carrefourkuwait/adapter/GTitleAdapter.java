/*
 * Renders title strings for a spinner. The closed view is a fresh black TextView. Each drop-down
 * row is inflated from simple_spinner_list_item with a click listener that hands the chosen title
 * and its index back to the register activity.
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
import com.garnovel.carrefourkuwait.activity.GRegisterActivity;

/**
 * This Adapter is used for the title spinner in the Register Screen
 */
public class GTitleAdapter extends ArrayAdapter<String> {
    private Context context;

    private GRegisterActivity registerActivity;
    private String[] titleArray;


    public GTitleAdapter(Context context, int resource, String[] titleArray) {
        super(context, resource, titleArray);
        this.context = context;
        this.titleArray = titleArray;
        // The context is cast straight to GRegisterActivity, so building this adapter from any
        // other kind of context throws ClassCastException in the constructor.
        this.registerActivity = (GRegisterActivity) context;
    }

    @Override
    public int getCount() {
        return titleArray.length;
    }

    @Override
    public String getItem(int position) {
        return titleArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new TextView is created on every call.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(titleArray[position]);

        return label;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_spinner_list_item, parent, false);
        TextView label = view.findViewById(R.id.text_spinner);
        label.setTextColor(Color.BLACK);
        label.setText(titleArray[position]);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the text and the index are passed, so the activity can store the label
                // without indexing the array itself; e.g. tapping row 1 passes titleArray[1] and
                // 1.
                registerActivity.setTitleName(titleArray[position],position);

            }
        });

        return view;
    }
}

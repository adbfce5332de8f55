/*
 * Backs a gender spinner from a plain String array and reports picks to the GEditProfileFragment
 * it was given. The closed spinner always shows the edit_profile_gender resource string, whatever
 * item is selected, so the chosen value never appears there. Dropdown rows show the array entries
 * and, on tap, pass the entry and its index to setGender.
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

public class GGenderAdapter extends ArrayAdapter<String>{
    private Context context;
    private String [] genderArray;
    private GEditProfileFragment gEditProfileFragment;

    public GGenderAdapter(Context context, int textViewResourceId,String[] genderArray,GEditProfileFragment gEditProfileFragment) {
        super(context, textViewResourceId, genderArray);
        this.context = context;
        this.genderArray = genderArray;
        this.gEditProfileFragment = gEditProfileFragment;
    }

    @Override
    public int getCount(){
        return genderArray.length;
    }

    @Override
    public String getItem(int position){
        return genderArray[position];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new TextView is made on each call, ignoring convertView.
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        // position is not read. The label is the same resource string for every selection.
        textView.setText(context.getResources().getString(R.string.edit_profile_gender));
        return  textView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_spinner_list_item, parent, false);
        TextView tv = v.findViewById(R.id.text_spinner);
        tv.setTextColor(Color.BLACK);
        tv.setText(genderArray[position]);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index passed matches the order of the array given to the constructor, which
                // is held by reference.
                gEditProfileFragment.setGender(genderArray[position],position);
            }
        });
        return v;
    }

    public long getItemId(int position){
        return position;
    }
}

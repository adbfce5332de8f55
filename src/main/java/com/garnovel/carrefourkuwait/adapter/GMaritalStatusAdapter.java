/*
 * Supplies a spinner whose closed face always shows the fixed marital-status label string and
 * whose drop-down rows list the given status strings. Picking a drop-down row calls
 * setMaritalStatus on the edit-profile fragment with that row's index, so the fragment receives
 * the choice directly rather than through the spinner's own selection.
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

public class GMaritalStatusAdapter extends ArrayAdapter<String> {
	private String[] maritalStatusArray;
	private Context context;
	private GEditProfileFragment gEditProfileFragment;

	public GMaritalStatusAdapter(Context context, int singleSpinnerItemTextView, String[] maritalStatusArray,
			GEditProfileFragment gEditProfileFragment) {
		super(context, singleSpinnerItemTextView, maritalStatusArray);
		this.maritalStatusArray = maritalStatusArray;
		this.context = context;
		this.gEditProfileFragment = gEditProfileFragment;
	}

	public int getCount() {
		return maritalStatusArray.length;
	}

	public String getItem(int position) {
		return maritalStatusArray[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a fresh TextView on every call and ignores position and convertView, so the closed
	 * spinner shows the same label whatever is chosen.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
        textView.setText(context.getResources().getString(R.string.edit_profile_marital_status));
		return textView;
	}

	public View getDropDownView(final int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.simple_spinner_list_item, parent, false);
		TextView txt = itemView.findViewById(R.id.text_spinner);
		txt.setTextColor(Color.BLACK);
		txt.setText(maritalStatusArray[position]);
		// The listener on the inflated row passes the row index straight to the fragment; that
		// index follows the order of maritalStatusArray.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gEditProfileFragment.setMaritalStatus(position);
			}

		});
		return itemView;
	}

}

/*
 * Lists warranty item names, reusing rows through a ViewHolder stored as each row's tag. Tapping a
 * row opens GAboutWarrantyFragment for that warranty on top of the activity's fragment_container.
 * The fragment comes in with slide animations and is added to the back stack, so Back closes it.
 * Before it opens, the shared GConstants.IS_WARRANTY_UPDATED flag is set to false.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.fragments.GAboutWarrantyFragment;
import com.garnovel.carrefourkuwait.response.GMyWarrantyResponse;

import java.util.List;

public class GWarrantyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Package-private and held by reference, so changes made by other code show up on the next
     * redraw.
     */
    List<GMyWarrantyResponse.GMyWarrantyData> gMyWarrantyDataList;

    public GWarrantyAdapter(Context context, List<GMyWarrantyResponse.GMyWarrantyData> gMyWarrantyDataList) {
        this.context = context;
        this.gMyWarrantyDataList = gMyWarrantyDataList;
    }

    @Override
    public int getCount() {
        return this.gMyWarrantyDataList.size();
    }

    @Override
    public GMyWarrantyResponse.GMyWarrantyData getItem(int position) {
        return this.gMyWarrantyDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WarrantyViewHolder warrantyViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.warranty_list_item, null);
            warrantyViewHolder = new WarrantyViewHolder(convertView);

            convertView.setTag(warrantyViewHolder);
        }
        else {
            warrantyViewHolder = (WarrantyViewHolder) convertView.getTag();
        }

        warrantyViewHolder.warrantyItem.setText(this.gMyWarrantyDataList.get(position).getItemname());

        // getItem(position) is resolved when the tap happens, not when the row was bound, so it
        // reads whatever the list holds at that index then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarrantyDetails(getItem(position));
            }
        });

        return convertView;
    }

    class WarrantyViewHolder {
        public TextView warrantyItem;

        public WarrantyViewHolder(View itemView) {
            this.warrantyItem = itemView.findViewById(R.id.warranty_item);
        }
    }

    private void showWarrantyDetails(GMyWarrantyResponse.GMyWarrantyData gMyWarrantyData) {
        // The context must be a FragmentActivity; any other context throws ClassCastException on
        // the first tap, not when the adapter is built.
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        GAboutWarrantyFragment gAboutWarrantyFragment = new GAboutWarrantyFragment();
        // Reset before each detail screen opens, so a true value left by an earlier screen does
        // not carry into this one.
        GConstants.IS_WARRANTY_UPDATED = false;

        gAboutWarrantyFragment.setgMyWarrantyData(gMyWarrantyData);

        // add keeps the current fragment underneath rather than replacing it. The four animations
        // are enter, exit, pop-enter and pop-exit, so closing slides the same way. The back stack
        // entry lets Back remove the fragment.
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_up,
                R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, gAboutWarrantyFragment,
                "aboutWarrantyFragment").addToBackStack("aboutWarrantyFragment").commit();
    }
}

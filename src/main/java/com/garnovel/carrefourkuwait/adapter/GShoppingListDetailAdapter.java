/*
 * Binds the items of one shopping list to a RecyclerView and keeps them sorted, with open items
 * above completed ones. Each bind builds a quantity-and-unit label and tags the row's completion
 * checkbox with the item's id. It sets the checkbox state with the listener detached, so only user
 * taps reach onCheckedChanged. A tap finds the item by that id, flips its completed flag, re-sorts
 * the shared list, hands it to the detail fragment, and moves the row from its old index to its
 * new one. The edit and delete buttons forward the item to the same fragment.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.fragments.GShoppingLisDetailFragment;
import com.garnovel.carrefourkuwait.response.GShoppingListItemResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GShoppingListDetailAdapter extends RecyclerView.Adapter<GShoppingListDetailAdapter.MyViewHolder> implements CompoundButton.OnCheckedChangeListener{

    private List<GShoppingListItemResponse.GShoppingListItem> gShoppingListDataList;
    private Context context;
    private GShoppingLisDetailFragment gShoppingLisDetailFragment;
    /**
     * Reset at the start of each bind; it holds the unit name of the row being bound.
     */
    private String unitString = "";
    private String[] unitArray = {"BOTTLE", "UNIT"};


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public TextView shoppingUnitQuantity;
        public ImageView edit, delete;
        public CheckBox completeCheckBox;

        public MyViewHolder(View view) {

            super(view);

            txtTitle = view.findViewById(R.id.shopping_item_text);
            shoppingUnitQuantity = view.findViewById(R.id.shopping_unit_quqntity);
            edit = view.findViewById(R.id.shopping_item_edit);
            delete = view.findViewById(R.id.shopping_list_item_delete);
            completeCheckBox = view.findViewById(R.id.complete_check_box);
        }
    }

    public GShoppingListDetailAdapter(List<GShoppingListItemResponse.GShoppingListItem> shoppingList,
                                      Context context, GShoppingLisDetailFragment gShoppingLisDetailFragment) {

        this.gShoppingListDataList = shoppingList;
        this.context = context;
        this.gShoppingLisDetailFragment = gShoppingLisDetailFragment;

        // Collections.sort works in place, so the caller's own list is reordered too.
        sortList();
    }

    /**
     * Swaps the list without sorting it and without notifying the RecyclerView.
     */
    public void setShoppingList(List<GShoppingListItemResponse.GShoppingListItem> gShoppingListDataList) {

        this.gShoppingListDataList = gShoppingListDataList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shopping_list_detail_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final GShoppingListItemResponse.GShoppingListItem shoppingListData = gShoppingListDataList.get(position);
        String unitQuantityText;
        holder.txtTitle.setText(shoppingListData.getTitle());

        unitString = "";

        String quantity = shoppingListData.getQuantity();

        // The unit is stored as a numeric index into the unit_array resource; a non-numeric string
        // makes parseInt throw a NumberFormatException.
        if(!TextUtils.isEmpty(shoppingListData.getUnit())){

            int unitIndex = Integer.parseInt(shoppingListData.getUnit());

            // An index outside the array leaves the unit empty.
            if(unitIndex >= 0 && unitIndex < context.getResources().getStringArray(R.array.unit_array).length){

                unitString = context.getResources().getStringArray(R.array.unit_array)[Integer.parseInt(shoppingListData.getUnit())];
            }

        }



        // A quantity that is null, empty or "-1" counts as no quantity. Quantity "2" with unit
        // index 0 shows "2" plus the first unit name. Quantity "-1" with a unit shows the unit
        // alone. Quantity "-1" with no unit shows "-1".
        if(quantity != null && quantity.length() > 0 && !quantity.equalsIgnoreCase("-1")){

            unitQuantityText = quantity+" "+unitString;
        }else{

            if(unitString.length() > 0){

                unitQuantityText = unitString;
            }else{

                unitQuantityText = quantity;
            }
        }

        holder.shoppingUnitQuantity.setText(unitQuantityText);

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gShoppingLisDetailFragment.showShoppingListDetailEdit(shoppingListData);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gShoppingLisDetailFragment.showDeleteDialog(shoppingListData);
            }
        });

        // Detaching first keeps setChecked below from calling onCheckedChanged, which would
        // re-sort the list while the row is still being bound.
        holder.completeCheckBox.setOnCheckedChangeListener(null);

        // onCheckedChanged finds the item by this id, because positions change once the list is
        // re-sorted.
        holder.completeCheckBox.setTag(shoppingListData.getId());
        if(shoppingListData.getCompleted() == 0){

            holder.completeCheckBox.setChecked(false);
            setTextStyle(holder.txtTitle, false);
            setTextStyle(holder.shoppingUnitQuantity, false);
        }else{

            holder.completeCheckBox.setChecked(true);
            setTextStyle(holder.txtTitle, true);
            setTextStyle(holder.shoppingUnitQuantity, true);
        }

        holder.completeCheckBox.setOnCheckedChangeListener(this);

    }

    @Override
    public int getItemCount() {
        return gShoppingListDataList.size();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The tag is the item id set in onBindViewHolder. A checkbox with no tag changes nothing.
        String tag = (String)buttonView.getTag();

        // Both indexes stay 0 if the id is not found.
        int oldPosition = 0;
        int newPosition = 0;

        if(tag != null){

            if(gShoppingListDataList != null && gShoppingListDataList.size() > 0){

                // Ids match ignoring case. Every matching item is updated, and the index of the
                // last match is kept.
                for(int j = 0; j < gShoppingListDataList.size(); j++){

                    if(gShoppingListDataList.get(j) != null && gShoppingListDataList.get(j).getId() != null){

                        if(gShoppingListDataList.get(j).getId().equalsIgnoreCase(tag)){

                            oldPosition = j;
                            gShoppingListDataList.get(j).setCompleted(isChecked ? 1 : 0);
                        }
                    }
                }
            }

            // Re-sorting moves the toggled item between the open and completed groups. For
            // example, with three open items above two completed ones, checking item 0 puts it at
            // index 2 if it is the newest completed item.
            sortList();
            // The fragment receives the same list instance the adapter keeps, already re-sorted.
            gShoppingLisDetailFragment.updateShoppingList(gShoppingListDataList);

            for(int j = 0; j < gShoppingListDataList.size(); j++){

                if(gShoppingListDataList.get(j) != null && gShoppingListDataList.get(j).getId() != null){

                    if(gShoppingListDataList.get(j).getId().equalsIgnoreCase(tag)){

                        newPosition = j;
                    }
                }
            }


            // Only the move is announced and the row is not rebound, so its text colours are set
            // directly below.
            notifyItemMoved(oldPosition, newPosition);


            // Requires the checkbox's direct parent to be a RelativeLayout holding both text
            // views; any other parent makes the cast throw.
            RelativeLayout rl = (RelativeLayout) buttonView.getParent();
            TextView titleView = rl.findViewById(R.id.shopping_item_text);
            TextView unitQuantityView = rl.findViewById(R.id.shopping_unit_quqntity);
            setTextStyle(titleView, isChecked);
            setTextStyle(unitQuantityView, isChecked);
        }

    }

    /**
     * Gray marks completed items and black marks open ones.
     */
    private void setTextStyle(TextView tv, boolean isChecked) {

        if (isChecked) {
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setTextColor(Color.BLACK);
        }
    }



    /**
     * Comparator: completed ascending puts open items first. Within a group, createdAt descending
     * (item2 is parsed first), then title ignoring case. A parse failure returns 0, so the pair
     * counts as equal.
     */
    private void sortList(){


        Collections.sort(gShoppingListDataList, new Comparator<GShoppingListItemResponse.GShoppingListItem>(){

            public int compare(GShoppingListItemResponse.GShoppingListItem item1,GShoppingListItemResponse.GShoppingListItem item2)
            {
                //Check completed tag first
                int result = item1.getCompleted()- item2.getCompleted();

                if(result != 0){

                    return result;
                }else {

                    //Check created date now
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                    try
                    {
                        Date date1 = format.parse(item2.getCreatedAt());
                        Date date2 = format.parse(item1.getCreatedAt());

                        // Equal times fall back to the title ignoring case, so "apples" sorts
                        // before "Bread".
                        if(date1.getTime() == date2.getTime()){
                            return item1.getTitle().compareToIgnoreCase(item2.getTitle());
                        }
                        // date1 is item2's time, so when item2 is later the method returns 1 and
                        // item1 sorts after it, which puts newer items first.
                        if(date1.after(date2))
                        {
                            return 1;
                        }
                        else
                        {
                            return -1;
                        }
                    }
                    catch (ParseException e1) {
                        e1.printStackTrace();
                        return result;
                    }

                }
            }
        });
    }
}

/*
 * Binds shopping list summaries into RecyclerView rows, showing each title and its formatted
 * creation date. A tap on the row, its title or its date builds a GShoppingListItemResponse. That
 * response combines the shared data list given at construction, the current language string and
 * the tapped list's id as wid. It is serialized to JSON with Gson, keeping nulls, and the JSON
 * goes to the transaction detail fragment's addToList. Every row sends the same data list; only
 * wid changes with the row tapped.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.fragments.GMyTransactionDetailFragment;
import com.garnovel.carrefourkuwait.response.GShoppingListItemResponse;
import com.garnovel.carrefourkuwait.response.GShoppingListResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.util.List;

public class GTransactionShoppingListAdapter extends RecyclerView.Adapter<GTransactionShoppingListAdapter.MyViewHolder> {
    private List<GShoppingListResponse.GShoppingListItem> gShoppingListItems;
    private Context context;
    private GMyTransactionDetailFragment gMyTransactionDetailFragment;
    /**
     * Stored as passed, not copied, so changes the caller makes to this list later are included in
     * the JSON of later taps.
     */
    private List<GShoppingListItemResponse.GShoppingListItem> data;

    /**
     * Looks up the row's child views once when the row is created, so binding a recycled row does
     * not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView edit;
        public ImageView share;
        public TextView createdAt;
        public View mView;

        public MyViewHolder(View view) {
            super(view);
            mView = view;
            txtTitle = view.findViewById(R.id.shopping_list_item);
            edit = view.findViewById(R.id.shopping_list_item_edit);
            share = view.findViewById(R.id.shopping_list_item_share);
            createdAt = view.findViewById(R.id.created_at);

        }
    }


    public GTransactionShoppingListAdapter(List<GShoppingListResponse.GShoppingListItem> gShoppingListItems, Context context
            , GMyTransactionDetailFragment gMyTransactionDetailFragment,List<GShoppingListItemResponse.GShoppingListItem> data) {
        this.gShoppingListItems = gShoppingListItems;
        this.context = context;
        this.gMyTransactionDetailFragment = gMyTransactionDetailFragment;
        this.data = data;
    }

    @Override
    public GTransactionShoppingListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transaction_shopping_list_item, parent, false);

        return new GTransactionShoppingListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GTransactionShoppingListAdapter.MyViewHolder holder, final int position) {
        // Only gShoppingListItems drives binding and the row count; data is used only to build the
        // payload on a tap.
        final GShoppingListResponse.GShoppingListItem gShoppingListItem = gShoppingListItems.get(position);
        holder.txtTitle.setText(gShoppingListItem.getTitle());
        holder.createdAt.setText(GUtils.getFormattedDate(gShoppingListItem.getCreatedAt(),"yyyy-MM-dd hh:mm:ss"));
        // The row, title and date listeners build the same payload; any change to the request has
        // to be made in all three.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
                gShoppingListItemResponse.setData(data);
                gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(context));
                // Integer.parseInt throws NumberFormatException if the id is null or not a plain
                // decimal integer, e.g. "12a", which fails the tap.
                gShoppingListItemResponse.setWid(Integer.parseInt(gShoppingListItem.getId()));
                // serializeNulls keeps fields that are null in the JSON with a null value instead
                // of dropping them, so the receiver always sees every field.
                Gson gson = new GsonBuilder().serializeNulls().create();
                gMyTransactionDetailFragment.addToList(gson.toJson(gShoppingListItemResponse));
            }
        });
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
                gShoppingListItemResponse.setData(data);
                gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(context));
                gShoppingListItemResponse.setWid(Integer.parseInt(gShoppingListItem.getId()));
                Gson gson = new GsonBuilder().serializeNulls().create();
                gMyTransactionDetailFragment.addToList(gson.toJson(gShoppingListItemResponse));
            }
        });

        holder.createdAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
                gShoppingListItemResponse.setData(data);
                gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(context));
                gShoppingListItemResponse.setWid(Integer.parseInt(gShoppingListItem.getId()));
                Gson gson = new GsonBuilder().serializeNulls().create();
                gMyTransactionDetailFragment.addToList(gson.toJson(gShoppingListItemResponse));
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from the summary list, so an empty list shows no rows whatever data
        // holds.
        return gShoppingListItems.size();
    }
}

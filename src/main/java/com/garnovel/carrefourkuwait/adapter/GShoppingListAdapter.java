/*
 * Binds shopping lists to a RecyclerView, one row per list showing its title and its formatted
 * creation date. Each row's controls call back into the owning shopping list fragment. Edit opens
 * the edit dialog, share fetches the group members for that list, and tapping the row, the title
 * or the date opens the detail page. The listeners are recreated on every bind and capture that
 * position's item, so a recycled holder acts on the list it currently shows.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.fragments.GShoppingListFragment;
import com.garnovel.carrefourkuwait.response.GShoppingListResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.util.List;

public class GShoppingListAdapter extends RecyclerView.Adapter<GShoppingListAdapter.MyViewHolder> {

    /**
     * Held by reference; getItemCount and every bind read it directly.
     */
    private List<GShoppingListResponse.GShoppingListItem> gShoppingListItems;
    private GShoppingListFragment gShoppingListFragment;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageView edit, share;
        public TextView createdAt;
        /**
         * The row's root view, kept so a click anywhere on the row can open the detail page.
         */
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

    public GShoppingListAdapter(List<GShoppingListResponse.GShoppingListItem> shoppingListItems,
                                Context context, GShoppingListFragment gShoppingListFragment) {

        this.gShoppingListItems = shoppingListItems;
        this.gShoppingListFragment = gShoppingListFragment;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent so the layout params resolve, but not attached; RecyclerView
        // attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shopping_list_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final GShoppingListResponse.GShoppingListItem shoppingListitem = gShoppingListItems.get(position);

        holder.txtTitle.setText(shoppingListitem.getTitle());

        // GUtils formats the stored creation time using this pattern string.
        holder.createdAt.setText(GUtils.getFormattedDate(shoppingListitem.getCreatedAt(), "yyyy-MM-dd hh:mm:ss"));

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gShoppingListFragment.showShoppingListEditDialog(shoppingListitem);
            }
        });


        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing first loads the group members; the item is passed along so the fragment
                // knows which list to share.
                gShoppingListFragment.fetchMyGroupMembers(shoppingListitem);
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gShoppingListFragment.goToDetailPage(shoppingListitem);
            }
        });

        // The title and the date get their own listeners besides the row's, so taps on them also
        // open the detail page.
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gShoppingListFragment.goToDetailPage(shoppingListitem);
            }
        });
        holder.createdAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gShoppingListFragment.goToDetailPage(shoppingListitem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gShoppingListItems.size();
    }
}

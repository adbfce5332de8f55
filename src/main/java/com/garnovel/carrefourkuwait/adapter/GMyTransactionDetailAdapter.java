/*
 * Shows the line items of one transaction and lets the user toggle rows on and off as a selection.
 * The selection is kept as a list of line-number strings, and getView colours each row from that
 * list. setClickAction flips a row's membership, recolours it at once and notifies the registered
 * ClickListener. Callers read the selection with getSelectedArrayList and reset it with
 * clearSelectedItems.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.response.GTransactionResponse.GTransactionData;

import java.util.ArrayList;
import java.util.List;

public class GMyTransactionDetailAdapter extends BaseAdapter {
    private Context context;
    private List<GTransactionData.Transaction> transactions;
    private ClickListener clickListener;
    /**
     * Holds the line numbers of selected rows; the list itself allows duplicates, but
     * setClickAction only adds a number it does not already contain.
     */
    ArrayList<String> selectedArrayList = new ArrayList<>();

    public ArrayList<String> getSelectedArrayList() {
        return selectedArrayList;
    }

    /**
     * The redraw after clearing is needed because rows keep their selected background until
     * getView rebinds them.
     */
    public void clearSelectedItems() {
        selectedArrayList.clear();
        notifyDataSetChanged();
    }

    public GMyTransactionDetailAdapter(Context context, List<GTransactionData.Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    /**
     * Must be called before any row is tapped, because setClickAction calls clickListener without
     * a null check.
     */
    public void setListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public GTransactionData.Transaction getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TransactionDetailsListViewHolder mViewHolder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.transaction_detail_list_item, null);
            mViewHolder = new TransactionDetailsListViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (TransactionDetailsListViewHolder) convertView.getTag();
        }

        mViewHolder.transactionItem.setText(transactions.get(position).getName());
        mViewHolder.transactionQuantity.setText(transactions.get(position).getQuantity());
        mViewHolder.transactionPrice.setText(transactions.get(position).getPrize());

        // The line number is stored as the container's tag so the click handler can tell which
        // item was tapped; setClickAction casts it to String.
        mViewHolder.mainContainer.setTag(transactions.get(position).getLineno());
        mViewHolder.mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClickAction(v, mViewHolder);
            }
        });
        // Every bind sets both the background and the text colours, because a recycled row may
        // still carry the selected look of another item.
        if (selectedArrayList.size() > 0) {
            if (selectedArrayList.contains(transactions.get(position).getLineno())) {
                mViewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg_selected);
                setSelectedColor(mViewHolder, true);

            } else {
                mViewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg);
                setSelectedColor(mViewHolder, false);
            }
        } else {
            mViewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg);
            setSelectedColor(mViewHolder, false);
        }

        return convertView;
    }


    /**
     * Toggles one line number. Tapping a selected row removes it and restores the plain look;
     * tapping an unselected row adds it and applies the selected look, without waiting for a full
     * redraw.
     */
    private void setClickAction(View v, TransactionDetailsListViewHolder mViewHolder) {
        String selectedId = (String) v.getTag();
        if (selectedArrayList.contains(selectedId)) {
            mViewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg);
            selectedArrayList.remove(selectedId);
            setSelectedColor(mViewHolder, false);
        } else {
            selectedArrayList.add(selectedId);
            mViewHolder.mainContainer.setBackgroundResource(R.drawable.edttext_bg_selected);
            setSelectedColor(mViewHolder, true);
        }
        // The listener always receives position 0 and a null view, so it learns only that the
        // selection changed, not which row changed.
        clickListener.onclickPosition(0, null);
    }


    /**
     * Selected rows use white text on the selected background and unselected rows use black,
     * covering the item, quantity, price and quantity label.
     */
    private void setSelectedColor(TransactionDetailsListViewHolder mViewHolder, boolean isSelected) {
        if (isSelected) {
            mViewHolder.transactionItem.setTextColor(ContextCompat.getColor(context, R.color.white));
            mViewHolder.transactionQuantity.setTextColor(ContextCompat.getColor(context, R.color.white));
            mViewHolder.transactionPrice.setTextColor(ContextCompat.getColor(context, R.color.white));
            mViewHolder.quantityLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            mViewHolder.transactionItem.setTextColor(ContextCompat.getColor(context, R.color.black));
            mViewHolder.transactionQuantity.setTextColor(ContextCompat.getColor(context, R.color.black));
            mViewHolder.transactionPrice.setTextColor(ContextCompat.getColor(context, R.color.black));
            mViewHolder.quantityLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    /**
     * Caches the row's text views and container so that findViewById runs once per inflated view.
     */
    class TransactionDetailsListViewHolder {
        public TextView transactionItem;
        public TextView transactionQuantity;
        public TextView transactionPrice;
        public LinearLayout mainContainer;
        public TextView quantityLabel;

        public TransactionDetailsListViewHolder(View view) {
            transactionItem = view.findViewById(R.id.transaction_item);
            transactionQuantity = view.findViewById(R.id.transaction_quantity);
            transactionPrice = view.findViewById(R.id.transaction_price);
            mainContainer = view.findViewById(R.id.mainContainer);
            quantityLabel = view.findViewById(R.id.quantity_label);
        }
    }

    /**
     * Callback fired after each selection toggle.
     */
    public interface ClickListener {
        void onclickPosition(int position, View view);
    }
}

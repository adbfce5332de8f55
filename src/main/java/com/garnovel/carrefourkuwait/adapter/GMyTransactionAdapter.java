/*
 * Lists purchase transactions with date, total, invoice number and points earned, and opens a
 * detail fragment when a row is tapped. getView rebinds recycled rows through
 * TransactionListViewHolder and reformats the date. It also wires click listeners that each call
 * showTransactionDetails with the row's data. That method pushes GMyTransactionDetailFragment
 * through the hosting activity's fragment manager, passing along the shopping list id and the
 * fragment given to the constructor.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.fragments.GMyTransactionDetailFragment;
import com.garnovel.carrefourkuwait.fragments.GShoppingLisDetailFragment;
import com.garnovel.carrefourkuwait.response.GTransactionResponse.GTransactionData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GMyTransactionAdapter extends BaseAdapter {
    /**
     * The context must be a FragmentActivity, because showTransactionDetails casts it to reach the
     * support fragment manager.
     */
    private Context context;
    private String shoppingListId;
    private List<GTransactionData> gTransactionDataList;
    private GShoppingLisDetailFragment shoppingListFragment;


    public GMyTransactionAdapter(Context context, List<GTransactionData> gTransactionDataList, String shoppingListId, GShoppingLisDetailFragment shoppingListFragment) {
        this.context = context;
        this.gTransactionDataList = gTransactionDataList;
        this.shoppingListId = shoppingListId;
        this.shoppingListFragment = shoppingListFragment;
    }

    @Override
    public int getCount() {
        return gTransactionDataList.size();
    }

    @Override
    public GTransactionData getItem(int position) {
        return gTransactionDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TransactionListViewHolder mViewHolder;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.transaction_list_item, null);
            mViewHolder = new TransactionListViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (TransactionListViewHolder) convertView.getTag();
        }
        // The incoming date is read as day/month/four-digit year and rewritten as day, full month
        // name and year in the device locale. A null, empty or unparsable date shows as blank.
        String date = gTransactionDataList.get(position).getDate();
        SimpleDateFormat dateFormat;
        if (date != null && date.length() > 0) {
            try {
                // Parsing uses Locale.ENGLISH, so the numeric input is read the same way whatever
                // the device language is.
                dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                Date parsedDate = dateFormat.parse(date);
                dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                date = dateFormat.format(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                date = "";
            }
        } else {
            date = "";
        }

        mViewHolder.transactionDate.setText(date);
        mViewHolder.transactionTotalAmount.setText(gTransactionDataList.get(position).getTotalamount());
        mViewHolder.transactionInvoiceNumber.setText(gTransactionDataList.get(position).getInvoicenumber());
        // An empty points string is replaced by "0" in the data object itself, so the change stays
        // in the list. A null value is left unchanged and passed to setText.
        if (gTransactionDataList.get(position).getPointearned() != null && gTransactionDataList.get(position).getPointearned().length() == 0) {
            gTransactionDataList.get(position).setPointearned("0");
        }
        mViewHolder.transactionInvoicePointsEarned.setText(gTransactionDataList.get(position).getPointearned());

        // The whole row and the date, total and points views each get the same handler; the
        // invoice number view gets no handler of its own.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at click time, so the tap shows whatever item sits at that
                // index when it happens.
                showTransactionDetails(gTransactionDataList.get(position));
            }
        });
        mViewHolder.transactionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransactionDetails(gTransactionDataList.get(position));
            }
        });
        mViewHolder.transactionTotalAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransactionDetails(gTransactionDataList.get(position));
            }
        });

        mViewHolder.transactionInvoicePointsEarned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransactionDetails(gTransactionDataList.get(position));
            }
        });

        return convertView;
    }

    /**
     * Builds the detail fragment, hands it the transaction, the shopping list id and the list
     * fragment, then adds it over fragment_container with slide-up animations.
     */
    private void showTransactionDetails(GTransactionData gTransactionData) {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        GMyTransactionDetailFragment myTransactionDetailFragment = new GMyTransactionDetailFragment();
        myTransactionDetailFragment.setTransactionData(gTransactionData);
        myTransactionDetailFragment.setShoppingListId(shoppingListId);
        myTransactionDetailFragment.setShoppingListFragment(shoppingListFragment);
        // Using add rather than replace keeps the current fragment underneath. addToBackStack lets
        // Back remove the detail view using the pop animations.
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, myTransactionDetailFragment, "transactionDetailsFragment").addToBackStack("transactionDetailsFragment").commit();

    }

    /**
     * Caches the four text views of a transaction row so that lookups happen once per inflated
     * view.
     */
    class TransactionListViewHolder {
        public TextView transactionDate;
        public TextView transactionTotalAmount;
        public TextView transactionInvoiceNumber;
        public TextView transactionInvoicePointsEarned;

        public TransactionListViewHolder(View view) {
            transactionDate = view.findViewById(R.id.transaction_date);
            transactionTotalAmount = view.findViewById(R.id.transaction_total_amount);
            transactionInvoiceNumber = view.findViewById(R.id.transaction_invoice_number);
            transactionInvoicePointsEarned = view.findViewById(R.id.transaction_points_earned);
        }
    }
}

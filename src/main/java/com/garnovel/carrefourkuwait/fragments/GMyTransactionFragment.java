/*
 * Backs a three-tab screen that posts one request body (language, card number and session id from
 * GUtils) to one of three profile endpoints. It renders the reply as a transaction list, a monthly
 * points bar chart or a warranty list. onCreateView inflates the layout, wires the tab clicks and
 * loads transactions first; each tab click restyles the tabs and starts its own fetch. Every fetch
 * serializes with Gson, posts through GNetworkManager, then decodes the JSON in the callback and
 * branches on its status code. Each render or empty-state method leaves exactly one of the four
 * content containers visible.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.adapter.GMyTransactionAdapter;
import com.garnovel.carrefourkuwait.adapter.GWarrantyAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GMyTransactionRequest;
import com.garnovel.carrefourkuwait.response.GMyPointsDetailResponse;
import com.garnovel.carrefourkuwait.response.GMyWarrantyResponse;
import com.garnovel.carrefourkuwait.response.GTransactionResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

public class GMyTransactionFragment extends GBaseFragment implements View.OnClickListener {
    private ListView transactionList;
    private ListView warrantyList;
    private BarChart myPointChart;
    /**
     * X-axis labels for the chart, one per bar; rebuilt by each initChart call and padded with
     * empty strings alongside the bar entries.
     */
    private ArrayList<String> chartMonth;
    /**
     * Passed unchanged to GMyTransactionAdapter together with shoppingListFragment; both are read
     * when the transaction response arrives, so they must be set before then.
     */
    private String shoppingListId;
    private GShoppingLisDetailFragment shoppingListFragment;

    public String getShoppingListId() {
        return shoppingListId;
    }

    public void setShoppingListId(String shoppingListId) {
        this.shoppingListId = shoppingListId;
    }

    public GShoppingLisDetailFragment getShoppingListFragment() {
        return shoppingListFragment;
    }

    public void setShoppingListFragment(GShoppingLisDetailFragment shoppingListFragment) {
        this.shoppingListFragment = shoppingListFragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public GMyTransactionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_my_transaction, container, false);

        initViews();
        setOnClickListener();
        // The transactions tab loads on open; the tab restyling done in onClick is not applied
        // here.
        fetchMyTransaction();
        return fragmentView;
    }

    private void initViews() {
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));

        transactionList = fragmentView.findViewById(R.id.transaction_list);
        warrantyList = fragmentView.findViewById(R.id.my_warranty_list);
        myPointChart = fragmentView.findViewById(R.id.my_points_chart);
    }

    private void fetchMyTransaction() {
        try {
            // Paired with requestDidFinish, which the callback runs first on every response,
            // before any branching, so it runs even for a null body or an unknown status.
            requestDidStart();
            final GMyTransactionRequest request = new GMyTransactionRequest();
            request.setBrand("happyME");
            request.setSource("Mobile Device");
            request.setLanguage(GUtils.getLanguageString(activityContext));
            request.setCardnumber(GUtils.getCardNumber(activityContext));
            request.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));

            final Gson gson = new Gson();
            String json = gson.toJson(request);

            StringEntity entity = null;
            // StringEntity's constructor declares UnsupportedEncodingException; the catch below
            // handles it and any other failure by only printing the stack trace, so the user sees
            // nothing.
            entity = new StringEntity(json);
            // GNetworkManager.post sends the JSON body to this relative endpoint and reports back
            // through onResponse.
            GNetworkManager.post(activityContext, "profile/FetchMyTransactions", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper wrapper) {
                    requestDidFinish();
                    // isSuccess covers the transport level; the API's own result is the statusCode
                    // inside the body, checked below.
                    if (wrapper.isSuccess()) {
                        GTransactionResponse response = gson.fromJson(wrapper.getJsonObjectResponse().toString(), GTransactionResponse.class);
                        // Gson returns null for an empty body; the screen then stays as it was,
                        // with no message.
                        if (response == null) {
                            return;
                        }
                        // Only three codes are handled; any other status code leaves the screen
                        // unchanged.
                        if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            initTransactionData(response);
                        } else if (response.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            // The cast requires the host activity to be a GHomeActivity; the toast
                            // is queued before logout runs.
                            showToast(response.getStatus());
                            ((GHomeActivity) activityContext).logout();
                        } else if (response.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                            // The server's status string becomes the empty-state message.
                            noData();
                            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), response.getStatus());
                        }
                    } else {
                        // Transport failures show the wrapper's message and leave the current
                        // container as it is.
                        showToast(wrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list only for a non-empty result, and analytics events are sent only then. A null
     * or empty list falls to the empty state, with the response's status as its text.
     */
    private void initTransactionData(GTransactionResponse response) {
        if (response.getData() != null && response.getData().size() > 0) {
            GApplication.getInstance().trackEvent("Transactions", "My transactions", "");
            GApplication.getInstance().trackScreenView("transaction_history");
            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_warranty_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_points_chart_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_transaction_container).setVisibility(View.VISIBLE);
            // A new adapter replaces the previous one on every load, so tapping the tab again
            // refetches and rebinds rather than appending.
            GMyTransactionAdapter transactionAdapter = new GMyTransactionAdapter(activityContext, response.getData(), getShoppingListId(), shoppingListFragment);
            transactionList.setAdapter(transactionAdapter);
        } else {
            noData();
            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), response.getStatus());
        }
    }

    /**
     * Hides all three content containers and shows the empty-state view; it does not set the
     * message text, so callers that want one write it afterwards.
     */
    private void noData() {
        fragmentView.findViewById(R.id.my_points_chart_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.my_transaction_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.my_warranty_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.no_item_found).setVisibility(View.VISIBLE);
    }

    /**
     * Same request and callback structure as fetchMyTransaction, aimed at the points endpoint; a
     * success hands the data list to initChart.
     */
    private void fetchMyPointsDetail() {
        try {
            requestDidStart();
            final GMyTransactionRequest request = new GMyTransactionRequest();
            request.setBrand("happyME");
            request.setSource("Mobile Device");
            request.setLanguage(GUtils.getLanguageString(activityContext));
            request.setCardnumber(GUtils.getCardNumber(activityContext));
            request.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));

            final Gson gson = new Gson();
            String json = gson.toJson(request);

            StringEntity entity = null;
            entity = new StringEntity(json);
            GNetworkManager.post(activityContext, "profile/FetchMyPointsDetail", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        GMyPointsDetailResponse response = gson.fromJson(wrapper.getJsonObjectResponse().toString(), GMyPointsDetailResponse.class);
                        if (response == null) {
                            return;
                        }
                        if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            initChart(response.getData());
                        } else if (response.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            showToast(response.getStatus());
                            ((GHomeActivity) activityContext).logout();
                        } else if (response.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                            noData();
                            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), response.getStatus());
                        }
                    } else {
                        showToast(wrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds a hand-built one-entry list to initChart, which takes the single-entry padding path
     * there.
     */
    private void setDummyData() {
        GMyPointsDetailResponse response = new GMyPointsDetailResponse();
        GMyPointsDetailResponse.GPointsData dummyResponse1 = response.new GPointsData();
        GMyPointsDetailResponse.GPointsData dummyResponse2 = response.new GPointsData();
        dummyResponse1.setMonth("Jan");
        dummyResponse1.setMonthPointsTotal(155.21f);

        dummyResponse2.setMonth("Feb");
        dummyResponse2.setMonthPointsTotal(355.21f);

        List<GMyPointsDetailResponse.GPointsData> dummyDataList = new ArrayList<>();
        dummyDataList.add(dummyResponse1);
        initChart(dummyDataList);
    }

    /**
     * Same flow as the other fetches, with the warranty endpoint; the setter order does not
     * matter, since Gson serializes the object's fields.
     */
    public void fetchMyWarrantyDetail() {
        try {
            requestDidStart();
            final GMyTransactionRequest request = new GMyTransactionRequest();
            request.setBrand("happyME");
            request.setSource("Mobile Device");
            request.setLanguage(GUtils.getLanguageString(activityContext));
            request.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            request.setCardnumber(GUtils.getCardNumber(activityContext));
            final Gson gson = new Gson();
            String json = gson.toJson(request);

            StringEntity entity = null;
            entity = new StringEntity(json);
            GNetworkManager.post(activityContext, "profile/FetchWarrantyDetail", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        GMyWarrantyResponse response = gson.fromJson(wrapper.getJsonObjectResponse().toString(), GMyWarrantyResponse.class);
                        if (response == null) {
                            return;
                        }
                        if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            initWarrantyData(response.getData());
                        } else if (response.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            showToast(response.getStatus());
                            ((GHomeActivity) activityContext).logout();
                        } else if (response.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                            noData();
                            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), response.getStatus());
                        }
                    } else {
                        showToast(wrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a non-null list. An empty one shows the empty state without any message text, unlike
     * the transaction path, which writes the status.
     */
    private void initWarrantyData(List<GMyWarrantyResponse.GMyWarrantyData> warrantyDataList) {
        if (warrantyDataList.size() > 0) {
            GApplication.getInstance().trackScreenView("warranty_screen");
            GApplication.getInstance().trackEvent("Transactions", "Warranty", "");
            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_points_chart_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_transaction_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_warranty_container).setVisibility(View.VISIBLE);
            GWarrantyAdapter warrantyAdapter = new GWarrantyAdapter(activityContext, warrantyDataList);
            warrantyList.setAdapter(warrantyAdapter);
        } else {
            noData();
        }
    }


    /**
     * Builds the points bar chart and one month row beneath it from the same list, in list order;
     * an empty list shows the empty state instead.
     */
    private void initChart(List<GMyPointsDetailResponse.GPointsData> pointsDataList) {

        if (pointsDataList.size() > 0) {
            // A fresh label list on each call keeps labels from an earlier load from carrying
            // over.
            chartMonth = new ArrayList<>();
            GApplication.getInstance().trackScreenView("points_screen");
            GApplication.getInstance().trackEvent("Transactions", "Points", "");

            if (myPointChart != null && myPointChart.getChildCount() > 0) {
                myPointChart.removeAllViews();

            }
            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_points_chart_container).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.my_transaction_container).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.my_warranty_container).setVisibility(View.GONE);
            LinearLayout monthContainer = fragmentView.findViewById(R.id.barchart_month_container);
            GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.chart_bg));
            // Month rows from an earlier load are cleared before new ones are added.
            if (monthContainer.getChildCount() > 0) {
                monthContainer.removeAllViews();
            }
            ArrayList<BarEntry> barEntries = new ArrayList<>();
            for (int i = 0; i < pointsDataList.size(); i++) {
                chartMonth.add(pointsDataList.get(i).getMonth());
                // The second BarEntry argument is the x index, which must match the label's
                // position in chartMonth.
                barEntries.add(new BarEntry(pointsDataList.get(i).getMonthPointsTotal(), i));
                // Inflated without a parent, so the row's root layout params are not resolved
                // against the container.
                View monthView = activityContext.getLayoutInflater().inflate(R.layout.bar_chart_month_layout, null);
                GUtils.setValueToView(monthView.findViewById(R.id.barchart_month), pointsDataList.get(i).getMonth());
                // String.valueOf of a float, so 155.21f shows as "155.21" and 300f as "300.0".
                GUtils.setValueToView(monthView.findViewById(R.id.barchart_month_points_earned), String.valueOf(pointsDataList.get(i).getMonthPointsTotal()));
                monthContainer.addView(monthView);
            }

            // pad the chart to at least three bars
            if (barEntries.size() == 1) {
                // Example: a single Jan entry of 155.21 becomes bars [155.21, 0, 0] at x 0 to 2
                // with labels ["Jan", "", ""]; the month rows under the chart are not padded.
                // Labels go in at the same indexes, so both lists stay the same length, as BarData
                // pairs them by position.
                barEntries.add(1, new BarEntry(0f, 1));
                barEntries.add(2, new BarEntry(0f, 2));
                chartMonth.add(1, "");
                chartMonth.add(2, "");
            } else if (barEntries.size() == 2) {
                // Two entries get one zero bar at x 2; three or more are drawn as they are.
                barEntries.add(2, new BarEntry(0f, 2));
                chartMonth.add(2, "");
            }
            BarDataSet barDataSet = new BarDataSet(barEntries, "");
            // Values are not drawn on the bars; each month's total is already shown in its row
            // under the chart.
            barDataSet.setDrawValues(false);
            barDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.green));
            // BarData takes the x labels and the data set together; the two lists line up index
            // for index.
            BarData barData = new BarData(chartMonth, barDataSet);
            myPointChart.setData(barData);
            XAxis xAxis = myPointChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Bars grow upward over 1000 milliseconds each time new data is set.
            myPointChart.animateY(1000);
            // An empty description removes the chart's default description text.
            myPointChart.setDescription("");
        } else {
            noData();
        }
    }

    /**
     * The three tab views share this fragment as their listener; onClick dispatches on the view
     * id.
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.my_transaction_history).setOnClickListener(this);
        fragmentView.findViewById(R.id.my_transaction_points).setOnClickListener(this);
        fragmentView.findViewById(R.id.my_transaction_warranty).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each tab first restyles the tab bar, then fetches; the shown container changes only when
        // that response arrives, so the old content stays visible meanwhile.
        switch (v.getId()) {
            case R.id.my_transaction_history:
                setTransactionView();
                fetchMyTransaction();
                break;
            case R.id.my_transaction_points:
                setChartView();
                fetchMyPointsDetail();
                break;
            case R.id.my_transaction_warranty:
                setWarrantyView();
                fetchMyWarrantyDetail();
                break;
            default:
                break;
        }
    }

    /**
     * The three set...View methods differ only in which tab gets the active background and white
     * text; the other two get the inactive background and blue text. The casts require all three
     * tabs to be TextViews.
     */
    private void setTransactionView() {
        fragmentView.findViewById(R.id.my_transaction_history).setBackgroundResource(R.drawable.tabs_active);
        fragmentView.findViewById(R.id.my_transaction_points).setBackgroundResource(R.drawable.tabs_inactive);
        fragmentView.findViewById(R.id.my_transaction_warranty).setBackgroundResource(R.drawable.tabs_inactive);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_history)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_points)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        ((TextView) fragmentView.findViewById(R.id.my_transaction_warranty)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
    }

    private void setChartView() {
        fragmentView.findViewById(R.id.my_transaction_history).setBackgroundResource(R.drawable.tabs_inactive);
        fragmentView.findViewById(R.id.my_transaction_points).setBackgroundResource(R.drawable.tabs_active);
        fragmentView.findViewById(R.id.my_transaction_warranty).setBackgroundResource(R.drawable.tabs_inactive);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_history)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        ((TextView) fragmentView.findViewById(R.id.my_transaction_points)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_warranty)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
    }

    private void setWarrantyView() {
        fragmentView.findViewById(R.id.my_transaction_history).setBackgroundResource(R.drawable.tabs_inactive);
        fragmentView.findViewById(R.id.my_transaction_points).setBackgroundResource(R.drawable.tabs_inactive);
        fragmentView.findViewById(R.id.my_transaction_warranty).setBackgroundResource(R.drawable.tabs_active);
        ((TextView) fragmentView.findViewById(R.id.my_transaction_history)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        ((TextView) fragmentView.findViewById(R.id.my_transaction_points)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        ((TextView) fragmentView.findViewById(R.id.my_transaction_warranty)).setTextColor(Color.WHITE);
    }
}

/*
 * Shows the signed-in card's vouchers in two tabs: a list of current vouchers and a bar chart of
 * redeemed ones. When the view is created, it either renders a JSON response injected beforehand,
 * or posts for the country list, fills the spinner and then posts for the vouchers. Both routes
 * end in setVoucher, which stores the parsed bean that the new-voucher tab reads later. The used
 * tab posts its own request and draws the chart, a row tap opens a voucher card, and a row's share
 * action fetches group members before opening the share screen. A session-expired status code in a
 * voucher or group response logs the user out through the home activity.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.adapter.GFetchCountryAdapter;
import com.garnovel.carrefourkuwait.adapter.GVoucherAdapter;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.model.GVoucher;
import com.garnovel.carrefourkuwait.request.GBaseRequestBean;
import com.garnovel.carrefourkuwait.request.GFetchProfileRequest;
import com.garnovel.carrefourkuwait.request.GVoucherRequestBean;
import com.garnovel.carrefourkuwait.response.GFetchCountryResidenceResponse;
import com.garnovel.carrefourkuwait.response.GUserGroupDataResponse;
import com.garnovel.carrefourkuwait.response.GVoucherResponseBean;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Each request body repeats the same brand, source and language fields; voucher and group requests
 * add the card number and session id taken from GUtils.
 */
public class GMyVouchersFragment extends GBaseFragment implements View.OnClickListener {
    private Spinner fetchCountrySpinner;
    private BarChart voucherChart;
    private ListView voucherListView;
    private TextView noDataTextView;
    /**
     * The last parsed current-voucher response; showNewVoucher reads it to decide whether the
     * empty-state text shows when the user switches back to that tab.
     */
    private GVoucherResponseBean gVoucherResponseBean;
    /**
     * X-axis labels for the used-voucher chart, one per bar in the same order as the bar entries.
     * The list is rebuilt on every used-voucher load.
     */
    private ArrayList<String> availableDate;
    /**
     * Computed once in initViews and passed to each GVoucherAdapter built for the list.
     */
    private int imageWidthInDp;
    /**
     * Raw voucher JSON that can be set before the view exists. When it is present, onViewCreated
     * renders it instead of calling the server.
     */
    String voucherResponse;

    public String getVoucherResponse() {
        return voucherResponse;
    }

    public void setVoucherResponse(String voucherResponse) {
        this.voucherResponse = voucherResponse;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragmentView must be assigned before initViews runs, because every lookup there goes
        // through it.
        fragmentView = inflater.inflate(R.layout.fragment_vouchers, container, false);
        initViews();
        return  fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The response can be injected with setVoucherResponse before the view exists, so the
        // first render needs no network call. If it is null, the country list and then the
        // vouchers are fetched from the server.
        if (getVoucherResponse() == null) {
            try {
                // Country loading comes first; fetchVoucherApi is only called from its success
                // branch, so a failed country request also leaves the voucher list empty.
                fetchCountry();
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            return;
        }
        setVoucher(getVoucherResponse());
    }

    /**
     * The adapter is given this fragment, presumably so a chosen country can come back through
     * setCountryData.
     */
    private void populateCountrySpinner(List<GFetchCountryResidenceResponse.GCountry> datalist) {
        GFetchCountryAdapter fetchCountryAdapter = new GFetchCountryAdapter(activityContext,
                R.layout.simple_spinner_list_item, datalist, null, this);
        fetchCountrySpinner.setAdapter(fetchCountryAdapter);
    }

    private void initViews() {
        // Device width from GUtils minus 40, cast to int; the value is only handed on to the
        // voucher adapter.
        imageWidthInDp = (int) (GUtils.getDeviceWidth(activityContext) - 40.0F);
        noDataTextView = fragmentView.findViewById(R.id.no_data);
        fetchCountrySpinner = fragmentView.findViewById(R.id.fetch_country_recidency_spinner);
        voucherListView = fragmentView.findViewById(R.id.voucher_list);
        voucherChart = fragmentView.findViewById(R.id.my_voucher_chart);
        // All four views route to this fragment's onClick, which switches on the view id.
        fragmentView.findViewById(R.id.new_voucher).setOnClickListener(this);
        fragmentView.findViewById(R.id.used_voucher).setOnClickListener(this);
        fragmentView.findViewById(R.id.country_text).setOnClickListener(this);
        fragmentView.findViewById(R.id.country_text_drop_down).setOnClickListener(this);
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));

    }

    /**
     * Posts a request with only brand, source and language. On a success status it fills the
     * spinner and then chains the voucher fetch; any other status code shows the server's status
     * text.
     */
    private void fetchCountry() throws UnsupportedEncodingException {
        // Paired with requestDidFinish, which runs first in the response callback whatever the
        // outcome.
        requestDidStart();
        GBaseRequestBean gBaseRequestBean = new GBaseRequestBean();
        gBaseRequestBean.setBrand("happyME");
        gBaseRequestBean.setSource("Mobile Device");
        gBaseRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        Gson gson = new Gson();
        String jsonObject = gson.toJson(gBaseRequestBean);
        StringEntity stringEntity = new StringEntity(jsonObject);
        GNetworkManager.post(activityContext, "profile/FetchCountryofResidence", stringEntity, new GNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(GApiResponseWrapper response) {
                requestDidFinish();
                if (response.isSuccess()) {
                    try {
                        // Parsing and handling share one catch, so malformed JSON or a failure
                        // inside populateCountrySpinner or fetchVoucherApi is only printed.
                        final GFetchCountryResidenceResponse gFetchCountryResidenceResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), GFetchCountryResidenceResponse.class);
                        if (gFetchCountryResidenceResponse != null) {
                            if (gFetchCountryResidenceResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                populateCountrySpinner(gFetchCountryResidenceResponse.getData());
                                fetchVoucherApi();
                            } else {
                                showToast(gFetchCountryResidenceResponse.getStatus());
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * Public so other screens can trigger a reload. The response JSON is handed to setVoucher as a
     * string, the same form setVoucherResponse accepts.
     */
    public void fetchVoucherApi() {
        GVoucherRequestBean gVoucherRequestBean = new GVoucherRequestBean();
        gVoucherRequestBean.setCardnumber(GUtils.getCardNumber(activityContext));
        gVoucherRequestBean.setBrand("happyME");
        gVoucherRequestBean.setSource("Mobile Device");
        gVoucherRequestBean.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
        gVoucherRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        Gson gson = new Gson();
        String jsonObject = gson.toJson(gVoucherRequestBean);
        // Started after the body is built, and finished at the top of the callback, before any
        // parsing.
        requestDidStart();
        try {
            StringEntity stringEntity = new StringEntity(jsonObject);
            GNetworkManager.post(activityContext, "profile/fetchmyvoucher", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        // A successful call with no JSON body leaves the screen as it was.
                        if (response.getJsonObjectResponse() != null) {
                            setVoucher(response.getJsonObjectResponse().toString());
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the response and sets the empty-state text and visibility before acting on the status
     * code. Session expiry logs out, success fills the list when there is data, and failure hides
     * the list. The status text is then shown as a toast in every branch. Any exception, including
     * bad JSON, is caught and printed, leaving earlier views unchanged.
     */
    private void setVoucher(String voucherResponse) {
        try {
            // Stored in the field, not a local, because showNewVoucher checks it later.
            gVoucherResponseBean = new Gson().fromJson(voucherResponse, GVoucherResponseBean.class);
            if (gVoucherResponseBean == null) return;
            if (gVoucherResponseBean.getStatus() != null) {
                // The server status text doubles as the empty-state message, so it is set even
                // when data exists and the text view is then hidden.
                noDataTextView.setText(gVoucherResponseBean.getStatus());
            }
            if (gVoucherResponseBean.getData() == null || gVoucherResponseBean.getData().size() == 0) {
                noDataTextView.setVisibility(View.VISIBLE);
            } else {
                noDataTextView.setVisibility(View.GONE);
            }
            if (gVoucherResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                showToast(gVoucherResponseBean.getStatus());
                ((GHomeActivity) activityContext).logout();
            } else if (gVoucherResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                if (gVoucherResponseBean != null && gVoucherResponseBean.getData() != null && gVoucherResponseBean.getData().size() > 0) {
                    initVoucherList(gVoucherResponseBean.getData());
                }
            } else if (gVoucherResponseBean.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                voucherListView.setVisibility(View.GONE);
            }
            showToast(gVoucherResponseBean.getStatus());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The adapter gets a listener that starts the share flow for a voucher id, while a tap on the
     * row itself opens the voucher card. gVoucherList is final so both listeners can index it by
     * position.
     */
    private void initVoucherList(final ArrayList<GVoucher> gVoucherList) {
        voucherListView.setAdapter(new GVoucherAdapter(activityContext, gVoucherList, new VoucherShareListener() {
            @Override
            public void onVoucherSelected(String voucherId) {
                fetchMyGroupMembers(voucherId);
            }
        }, imageWidthInDp));

        voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into gVoucherList because the adapter was built from
                // that same list.
                GVoucher gVoucher = gVoucherList.get(position);
                showVoucherCard(gVoucher.getVoucherid());
            }
        });
    }

    /**
     * Posts a profile-style request for the user's group. Both the success and failure status
     * codes go to goToSharePage, which decides from the member data, while session expiry logs
     * out. Other status codes do nothing.
     */
    public void fetchMyGroupMembers(final String voucherId) {
        try {
            requestDidStart();
            GFetchProfileRequest gFetchProfileRequest = new GFetchProfileRequest();
            gFetchProfileRequest.setBrand("happyME");
            gFetchProfileRequest.setSource("Mobile Device");
            gFetchProfileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gFetchProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gFetchProfileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            Gson gson = new Gson();
            String jsonObject = gson.toJson(gFetchProfileRequest);
            StringEntity stringEntity = new StringEntity(jsonObject);
            GNetworkManager.post(activityContext, "profile/FetchMyGroupMembers", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        // Parsed outside any inner try, so a null body or bad JSON falls to the
                        // outer catch and is only printed.
                        GUserGroupDataResponse gUserGroupDataResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), GUserGroupDataResponse.class);
                        if (gUserGroupDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE || gUserGroupDataResponse.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                            goToSharePage(gUserGroupDataResponse, voucherId);

                        } else if (gUserGroupDataResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            showToast(gUserGroupDataResponse.getStatus());
                            ((GHomeActivity) activityContext).logout();
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the share screen only when the group has more than one member, for example two
     * members. With one member it shows the admin-only error. A null data list shows the server
     * status instead.
     */
    private void goToSharePage(GUserGroupDataResponse gUserGroupDataResponse, String voucherId) {
        if (gUserGroupDataResponse.getData() != null) {
            if (gUserGroupDataResponse.getData().size() > 1) {
                GSShareFragment gsShareFragment = new GSShareFragment();
                // The share fragment is given a null shopping list and a voucher id, with this
                // fragment as its back reference.
                gsShareFragment.setgShoppingListData(null);
                gsShareFragment.setVoucherId(voucherId);
                gsShareFragment.setgUserDataResponse(gUserGroupDataResponse);
                gsShareFragment.setgMyVouchersFragment(this);
                FragmentTransaction fragmentTransaction = activityContext.getSupportFragmentManager()
                        .beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
                // Added on top and put on the back stack under the same tag, so pressing back
                // removes the share screen and returns here.
                fragmentTransaction.add(R.id.fragment_container, gsShareFragment, "GShoppingShareFragment").addToBackStack("GShoppingShareFragment").commit();
            } else {
                showToast(activityContext.getResources().getString(R.string.shopping_list_share_error_only_admin));
            }
        } else {
            showToast(gUserGroupDataResponse.getStatus());
        }
    }

    /**
     * Closes the spinner dropdown and writes the chosen name into the country text view; countryId
     * is not read here.
     */
    public void setCountryData(String countryName, String countryId) {
        GUtils.hideSpinnerDropDown(fetchCountrySpinner);
        GUtils.setValueToView(fragmentView.findViewById(R.id.country_text), countryName);
    }

    @Override
    public void onClick(View v) {
        // Both country views open the same spinner. The new tab only switches views from the
        // cached bean, while the used tab always fetches again before showing its view.
        switch (v.getId()) {
            case R.id.country_text_drop_down:
                fetchCountrySpinner.performClick();
                break;
            case R.id.country_text:
                fetchCountrySpinner.performClick();
                break;
            case R.id.new_voucher:
                showNewVoucher();
                break;
            case R.id.used_voucher:
                fetchOldVoucherApi();
                break;
        }
    }

    /**
     * Switches the visible container and swaps the two tab buttons' backgrounds and text colours.
     * The empty-state text depends on the cached current-voucher data, not on the used list.
     */
    private void showNewVoucher() {
        if (gVoucherResponseBean == null || gVoucherResponseBean.getData() == null || gVoucherResponseBean.getData().size() == 0) {
            noDataTextView.setVisibility(View.VISIBLE);
        } else {
            noDataTextView.setVisibility(View.GONE);
        }
        fragmentView.findViewById(R.id.new_voucher_container).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.used_voucher_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.date_redemed).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.used_voucher).setBackgroundResource(R.drawable.tabs_inactive);
        ((Button) fragmentView.findViewById(R.id.used_voucher)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        fragmentView.findViewById(R.id.new_voucher).setBackgroundResource(R.drawable.long_btn_bg_blue);
        ((Button) fragmentView.findViewById(R.id.new_voucher)).setTextColor(Color.WHITE);
    }

    /**
     * Mirror of showNewVoucher. It hides the empty-state text unconditionally and shows the
     * redemption-date header.
     */
    private void showOldVoucher() {
        fragmentView.findViewById(R.id.date_redemed).setVisibility(View.VISIBLE);
        noDataTextView.setVisibility(View.GONE);
        fragmentView.findViewById(R.id.new_voucher_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.used_voucher_container).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.used_voucher).setBackgroundResource(R.drawable.long_btn_bg_blue);
        ((Button) fragmentView.findViewById(R.id.used_voucher)).setTextColor(Color.WHITE);
        fragmentView.findViewById(R.id.new_voucher).setBackgroundResource(R.drawable.tabs_inactive);
        ((Button) fragmentView.findViewById(R.id.new_voucher)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
    }

    /**
     * Same request body as fetchVoucherApi, sent to the used-voucher endpoint. The chart is drawn
     * only for a success code with at least one voucher, and the status toast shows whenever
     * status text is present.
     */
    private void fetchOldVoucherApi() {
        requestDidStart();
        GVoucherRequestBean gVoucherRequestBean = new GVoucherRequestBean();
        gVoucherRequestBean.setCardnumber(GUtils.getCardNumber(activityContext));
        gVoucherRequestBean.setBrand("happyME");
        gVoucherRequestBean.setSource("Mobile Device");
        gVoucherRequestBean.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
        gVoucherRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        Gson gson = new Gson();
        String jsonObject = gson.toJson(gVoucherRequestBean);
        try {
            StringEntity stringEntity = new StringEntity(jsonObject);
            GNetworkManager.post(activityContext, "profile/MyUsedVoucher", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        try {
                            // Kept in a local, so the cached current-voucher bean is not replaced
                            // by used-voucher data.
                            GVoucherResponseBean gVoucherResponseBean = new Gson().fromJson(response.getJsonObjectResponse().toString(), GVoucherResponseBean.class);
                            if (gVoucherResponseBean != null && gVoucherResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE && gVoucherResponseBean.getData() != null && gVoucherResponseBean.getData().size() > 0) {
                                populateOldVoucher(gVoucherResponseBean.getData());
                            } else if (gVoucherResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                ((GHomeActivity) activityContext).logout();
                            }
                            if (gVoucherResponseBean.getStatus() != null) {
                                showToast(gVoucherResponseBean.getStatus());
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one bar per used voucher, with x index i and label taken from its redemption date.
     * Short lists are padded to three bars, then the chart is bound and the used tab is shown.
     */
    private void populateOldVoucher(ArrayList<GVoucher> usedVouchers) {
        String[] amountSplit = null;
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        availableDate = new ArrayList<>();
        for (int i = 0; i < usedVouchers.size(); i++) {
            availableDate.add(usedVouchers.get(i).getRedemptiondate());
            // redeemed amount is "<currency> <value>"
            amountSplit = usedVouchers.get(i).getRedeemedamount().split(" ");
            // The amount is the second space-separated token. For example, "CUR 12.50" splits into
            // two parts and gives 12.5. Bars therefore take the parsed value, not the display
            // text.
            float amount = Float.parseFloat(amountSplit[1]);
            entries.add(new BarEntry(amount, i));
        }
        // pad the chart to at least three bars
        if (entries.size() == 1) {
            entries.add(1, new BarEntry(0, 1));
            entries.add(2, new BarEntry(0, 2));
            availableDate.add(1, "");
            availableDate.add(2, "");
        } else if (entries.size() == 2) {
            entries.add(2, new BarEntry(0, 2));
            availableDate.add(2, "");
        }
        BarDataSet dataset = new BarDataSet(entries, "");
        dataset.setDrawValues(true);
        MyValueFormatter formatter = new MyValueFormatter();
        dataset.setValueFormatter(formatter);
        dataset.setValueTextSize(13f);
        dataset.setColor(ContextCompat.getColor(getActivity(), R.color.green));
        // BarData takes the label list and the data set together, so availableDate and entries
        // must stay the same length and order, which the padding above keeps.
        BarData data = new BarData(availableDate, dataset);
        voucherChart.setData(data);
        XAxis xAxis = voucherChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Each load replays a one-second vertical animation on the new data.
        voucherChart.animateY(1000);
        voucherChart.setDescription("");
        showOldVoucher();
    }

    /**
     * Callback from GVoucherAdapter carrying the id of the voucher whose share action was used.
     */
    public interface VoucherShareListener {
        void onVoucherSelected(String voucherId);
    }

    /**
     * Value labels above bars use grouping and two decimals, so 1234.5 becomes "1,234.50". Zero
     * and negative values give an empty string, which hides the labels on the padding bars.
     */
    public class MyValueFormatter implements ValueFormatter {
        private DecimalFormat mFormat;

        private MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0.00");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value > 0) {
                return mFormat.format(value);
            } else {
                return "";
            }
        }
    }

    /**
     * Opens the voucher card fragment for the given barcode number on top of this screen. It goes
     * on the back stack with the same slide animations as the share screen.
     */
    public void showVoucherCard(String barcodeVoucherNumber) {
        GVoucherCardFragment gVoucherCardFragment = new GVoucherCardFragment();
        gVoucherCardFragment.setTitle(activityContext.getResources().getString(R.string.my_voucher));
        gVoucherCardFragment.setType(GConstants.TYPE_VOUCHER);
        gVoucherCardFragment.setBarcodeVoucherNumber(barcodeVoucherNumber);

        activityContext.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gVoucherCardFragment, "voucherCardFragment")
                .addToBackStack("voucherCardFragment")
                .commit();
    }
}

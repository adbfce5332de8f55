/*
 * Shows one purchase transaction: the invoice number, item count, total and line items. Tapping
 * the invoice opens a full-screen barcode of its number. Selected rows can be copied into a
 * shopping list in one of two ways. If the caller set a target list id, the rows are converted to
 * list items and posted straight to that list, and then the screen returns to the list page.
 * Without an id, the user's lists are fetched into a picker dialog, where a new list can also be
 * created. Each request calls requestDidStart before posting and requestDidFinish first in its
 * callback.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.adapter.GMyTransactionDetailAdapter;
import com.garnovel.carrefourkuwait.adapter.GTransactionShoppingListAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.response.GShoppingListItemResponse;
import com.garnovel.carrefourkuwait.response.GShoppingListResponse;
import com.garnovel.carrefourkuwait.response.GTransactionResponse;
import com.garnovel.carrefourkuwait.utils.GBarcodeUtils;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GMyTransactionDetailFragment extends GBaseFragment {


    private ListView transactionDetailList;
    /**
     * Picker dialog built by initData. addToList dismisses it once items are added, and initData
     * replaces it each time it runs.
     */
    private Dialog shoppingListDialog;
    GMyTransactionDetailAdapter gMyTransactionDetailAdapter;
    /**
     * Id of the list that selected rows go into. When it is null, sharing opens the list picker
     * instead, and the add_text hint is never shown. It must parse as an int, because it is sent
     * as the numeric wid.
     */
    private String shoppingListId;
    /**
     * List page that is refreshed after a direct add succeeds. It is only used when shoppingListId
     * is set, and it may be null.
     */
    private GShoppingLisDetailFragment shoppingListFragment;
    /**
     * Must be set through setTransactionData before the view is first created, because initViews
     * reads it straight away. After the system recreates the page, it is restored from the saved
     * state instead.
     */
    private GTransactionResponse.GTransactionData transactionData;
    private PopupWindow namePopUp;
    private String transactionName = "";

    public String getShoppingListId() {
        return shoppingListId;
    }

    public GShoppingLisDetailFragment getShoppingListFragment() {
        return shoppingListFragment;
    }

    public void setShoppingListFragment(GShoppingLisDetailFragment shoppingListFragment) {
        this.shoppingListFragment = shoppingListFragment;
    }

    public void setShoppingListId(String shoppingListId) {
        this.shoppingListId = shoppingListId;
    }


    public GMyTransactionDetailFragment() {

    }

    public void setTransactionData(GTransactionResponse.GTransactionData transactionData) {
        this.transactionData = transactionData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_transaction_details, container, false);
        // A page recreated by the system gets its transaction back from the saved state.
        if (savedInstanceState != null)
            transactionData = new Gson().fromJson(savedInstanceState.getString("transactionData"), GTransactionResponse.GTransactionData.class);
        initViews();
        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the transaction as Gson JSON under the same key that onCreateView reads, so a
        // recreated page shows the same data.
        outState.putString("transactionData", new Gson().toJson(transactionData));
    }

    /**
     * Reuses the landscape card layout for an invoice. It hides the countdown view, sets the title
     * to the invoice label, and shows the given bitmap with the number under it.
     */
    public void showZoomedImageDialog(Bitmap bitmap,String cardNumber) {

        final Dialog zoomImageDialog = new Dialog(activityContext, R.style.full_screen_dialog);
        zoomImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        zoomImageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        zoomImageDialog.setContentView(R.layout.card_zoom_layout_land);


        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // copy the values so we don't mess the current window
        params.copyFrom(zoomImageDialog.getWindow().getAttributes());

        // modify the attributes to match_parent
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The full-size attributes are applied after show(), once the dialog window is on screen.
        zoomImageDialog.show();
        zoomImageDialog.getWindow().setAttributes(params);
        zoomImageDialog.findViewById(R.id.remaining_time).setVisibility(View.GONE);
        GUtils.setValueToView(zoomImageDialog.findViewById(R.id.happy_card_title),getString(R.string.transaction_invoice_number));

        ImageView barcodeView=zoomImageDialog.findViewById(R.id.barcode_voucher_image);


        zoomImageDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomImageDialog.dismiss();
            }
        });

        barcodeView.setImageBitmap(bitmap);

        GUtils.setValueToView(zoomImageDialog.findViewById(R.id.user_card_number),cardNumber);

    }

    @Override
    public void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("transaction_history_detail");
    }

    private void initViews() {

        fragmentView.findViewById(R.id.invoice_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Encodes the invoice number as a 500 by 400 CODE_128 barcode. If encoding
                    // throws WriterException, the error is only logged and no dialog opens.
                    showZoomedImageDialog(GBarcodeUtils.encode(transactionData.getInvoicenumber(), BarcodeFormat.CODE_128, 500, 400),transactionData.getInvoicenumber());

                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });
        GApplication.getInstance().trackEvent("Transactions", "Transaction detail","");
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        transactionDetailList = fragmentView.findViewById(R.id.transaction_detail_list);

        GUtils.setValueToView(fragmentView.findViewById(R.id.transaction_invoice_number_detail), transactionData.getInvoicenumber());
        GUtils.setValueToView(fragmentView.findViewById(R.id.transaction_items), transactionData.getTotaliteam());
        GUtils.setValueToView(fragmentView.findViewById(R.id.transaction_total), transactionData.getTotalamount());

        gMyTransactionDetailAdapter = new GMyTransactionDetailAdapter(activityContext, transactionData.getTransactions());
        // The adapter calls this after each row tap. The hint is shown only when there is a target
        // list and at least one row is selected. INVISIBLE keeps its space, so the layout does not
        // shift.
        gMyTransactionDetailAdapter.setListener(new GMyTransactionDetailAdapter.ClickListener() {
            @Override
            public void onclickPosition(int position, View view) {
                if (gMyTransactionDetailAdapter != null) {
                    if (getShoppingListId() != null) {
                        if (gMyTransactionDetailAdapter.getSelectedArrayList().size() > 0) {
                            fragmentView.findViewById(R.id.add_text).setVisibility(View.VISIBLE);
                        } else {
                            fragmentView.findViewById(R.id.add_text).setVisibility(View.INVISIBLE);
                        }

                    }
                }

            }
        });
        transactionDetailList.setAdapter(gMyTransactionDetailAdapter);

        fragmentView.findViewById(R.id.share_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With nothing selected, the user only gets a message. With a selection, the code
                // either opens the list picker or posts straight to the target list, depending on
                // whether a list id was set.
                if (gMyTransactionDetailAdapter != null && gMyTransactionDetailAdapter.getSelectedArrayList().size() > 0) {

                    if (getShoppingListId() == null) {
                        fetchShoppingList();
                    } else {

                        List<GShoppingListItemResponse.GShoppingListItem> items = getgShoppingListItems();
                        GShoppingListItemResponse gShoppingListItemResponse = new GShoppingListItemResponse();
                        gShoppingListItemResponse.setData(items);
                        gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(activityContext));
                        gShoppingListItemResponse.setWid(Integer.parseInt(getShoppingListId()));
                        // serializeNulls keeps null fields in the JSON for the direct add, while
                        // the other requests use a default Gson.
                        Gson gson = new GsonBuilder().serializeNulls().create();

                        String json = gson.toJson(gShoppingListItemResponse);
                        // addToList also clears the selection and returns to the list page when it
                        // succeeds.
                        addToList(json);
                    }
                } else {
                    showMessageDialog(getString(R.string.transaction_share_message));
                }
            }
        });
    }

    /**
     * Modal message with a single button that closes it.
     */
    private void showMessageDialog(String message) {

        final Dialog confirmationDialog = new Dialog(activityContext);
        confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmationDialog.setContentView(R.layout.common_dialog_with_one_button);

        confirmationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The size comes from the display: 20 px narrower and 80 px shorter. For example, a 1080
        // by 1920 display gives a 1060 by 1840 dialog.
        int deviceWidth = size.x - 20;
        int deviceHeight = size.y - 80;

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(confirmationDialog.getWindow().getAttributes());

        GUtils.setValueToView(confirmationDialog.findViewById(R.id.dialog_title), message);
        confirmationDialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationDialog.dismiss();
            }
        });

        layoutParams.width = deviceWidth;
        layoutParams.height = deviceHeight;
        // Here the attributes are set before show(), unlike the zoom dialog.
        confirmationDialog.getWindow().setAttributes(layoutParams);

        confirmationDialog.show();
    }


    /**
     * Posts the given items with the current language to shopping/updateitem, then shows the
     * server's Status text, or the transport error message if the request failed.
     */
    private void createList(List<GShoppingListItemResponse.GShoppingListItem> items, final int posItem) {

        try {
            GShoppingListItemResponse itemResponse = new GShoppingListItemResponse();

            requestDidStart();
            itemResponse.setData(items);
            itemResponse.setLanguage(GUtils.getLanguageString(activityContext));
            Gson gson = new Gson();
            String json = gson.toJson(itemResponse);
            // The StringEntity constructor can throw. The outer catch handles that, along with any
            // other failure before the request is sent.
            StringEntity jsonEnt = new StringEntity(json);
            GNetworkManager.postData(activityContext, "shopping/updateitem", jsonEnt, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {

                        try {
                            showToast(response.getJsonObjectResponse().getString("Status"));
                            if (response.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                new Gson();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Loads the user's shopping lists, identified by card number, and shows them in the picker
     * through initData. A non-success status code shows the server's status text instead.
     */
    private void fetchShoppingList() {

        try {
            requestDidStart();

            JSONObject shoppingListParams = new JSONObject();
            shoppingListParams.put("userId", GUtils.getCardNumber(activityContext));
            shoppingListParams.put("language", GUtils.getLanguageString(activityContext));

            StringEntity jsonEnt = new StringEntity(shoppingListParams.toString());
            GNetworkManager.postData(activityContext, "shopping/fetchbag", jsonEnt, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper response) {
                    requestDidFinish();

                    if (response.isSuccess()) {

                        GShoppingListResponse gShoppingListResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), GShoppingListResponse.class);

                        // If Gson returns null, the method stops without a toast. requestDidFinish
                        // has already run, so the progress state is still ended.
                        if (gShoppingListResponse == null) {
                            return;
                        }

                        if (gShoppingListResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            initData(gShoppingListResponse, true);
                        } else {
                            showToast(gShoppingListResponse.getStatus());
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
     * Rebuilds the picker dialog from scratch on each call. Any picker that is showing is
     * dismissed first, so repeated fetches or creates never stack dialogs.
     */
    private void initData(GShoppingListResponse response, boolean isFetched) {

        if (shoppingListDialog != null && shoppingListDialog.isShowing()) {
            shoppingListDialog.dismiss();
            shoppingListDialog = null;
        }

        shoppingListDialog = new Dialog(activityContext);
        shoppingListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shoppingListDialog.setContentView(R.layout.transaction_shopping_list);

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(shoppingListDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        if (shoppingListDialog != null && shoppingListDialog.isShowing()) {
            shoppingListDialog.dismiss();
        }
        shoppingListDialog.show();
        shoppingListDialog.getWindow().setAttributes(layoutParams);

        GUtils.setThemeColor(activityContext, shoppingListDialog.findViewById(R.id.main_container));


        RecyclerView shoppingList = shoppingListDialog.findViewById(R.id.shopping_list);
        // The old adapter is cleared before the list is filled again, or left empty.
        shoppingList.setAdapter(null);
        shoppingListDialog.findViewById(R.id.transaction_shopping_list_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShoppingListAdd();
            }
        });
        shoppingListDialog.findViewById(R.id.transaction_share_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shoppingListDialog.dismiss();
            }
        });

        List<GShoppingListResponse.GShoppingListItem> items = response.getData();

        if (items != null && items.size() > 0) {
            shoppingListDialog.findViewById(R.id.shopping_list_header).setVisibility(View.VISIBLE);
            shoppingListDialog.findViewById(R.id.no_item_found).setVisibility(View.GONE);
            // The adapter gets the server's lists, this fragment and the selected rows already
            // converted, so a picked list can be filled without rebuilding them.
            List<GShoppingListItemResponse.GShoppingListItem> itemsList = getgShoppingListItems();
            GTransactionShoppingListAdapter gShoppingListAdapter = new GTransactionShoppingListAdapter(items, activityContext, this, itemsList);
            shoppingList.setLayoutManager(new LinearLayoutManager(activityContext));
            shoppingList.setItemAnimator(new DefaultItemAnimator());
            shoppingList.setAdapter(gShoppingListAdapter);

        } else {
            shoppingListDialog.findViewById(R.id.no_item_found).setVisibility(View.VISIBLE);
            shoppingListDialog.findViewById(R.id.shopping_list_header).setVisibility(View.GONE);
            // When there are no lists, the header is hidden and the server's status text is shown
            // in the empty-state view.
            GUtils.setValueToView(shoppingListDialog.findViewById(R.id.no_item_found), response.getStatus());

        }
    }

    private List<GShoppingListItemResponse.GShoppingListItem> getgShoppingListItems() {
        List<GShoppingListItemResponse.GShoppingListItem> gShoppingListItems = new ArrayList<>();

        ArrayList<String> selectedItems = gMyTransactionDetailAdapter.getSelectedArrayList();
        GShoppingListItemResponse shoppingListItemResponse = new GShoppingListItemResponse();
        for (String lineNo : selectedItems) {

            for (GTransactionResponse.GTransactionData.Transaction transaction : transactionData.getTransactions()) {
                if (transaction.getLineno().equalsIgnoreCase(lineNo)) {
                    // GShoppingListItem is an inner class, so each instance is created through an
                    // outer response object.
                    GShoppingListItemResponse.GShoppingListItem gShoppingListItem = shoppingListItemResponse.new GShoppingListItem();

                    gShoppingListItem.setCompleted(0);
                    gShoppingListItem.setStatus("");
                    gShoppingListItem.setTitle(transaction.getName());
                    gShoppingListItems.add(gShoppingListItem);
                }
            }
        }


        return gShoppingListItems;
    }


    /**
     * This local dialog has the same name as the picker field but is a separate dialog. The name
     * dialog closes itself before the list is created, and addToList later dismisses only the
     * picker.
     */
    public void showShoppingListAdd() {

        final Dialog shoppingListDialog = new Dialog(activityContext);
        shoppingListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect dialogBounds = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(dialogBounds);

        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.shopping_list_add, null);
        // The width is 90% of the visible window frame. For example, a 1080 px wide frame gives
        // 972 px.
        int dialogWidth = (int) (dialogBounds.width() * 0.90f);
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.setMinimumWidth(dialogWidth);
        layout.setMinimumHeight(dialogHeight);

        shoppingListDialog.setContentView(layout);
        shoppingListDialog.show();

        shoppingListDialog.findViewById(R.id.shopping_list_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is sent only when the helper returns a non-null value. Otherwise a
                // toast reports that all fields are required.
                if (GUtils.getValueFromView(shoppingListDialog.findViewById(R.id.shopping_list_name)) != null) {
                    shoppingListDialog.dismiss();
                    createShoppingList(GUtils.getValueFromView(shoppingListDialog.findViewById(R.id.shopping_list_name)));
                } else {
                    showToast(getResources().getString(R.string.all_field_mandatory));
                }
            }
        });

    }


    /**
     * Creates a list with the given title for the user's card, language and country of residence.
     * On success it shows the server's response in the picker, so the new list can be picked. A
     * non-success status code closes the loader with no message.
     */
    private void createShoppingList(String title) {

        try {
            requestDidStart();

            JSONObject shoppingListParams = new JSONObject();
            shoppingListParams.put("userId", GUtils.getCardNumber(activityContext));
            shoppingListParams.put("title", title);
            shoppingListParams.put("language", GUtils.getLanguageString(activityContext));
            shoppingListParams.put("countryId", PreferenceUtils.getCountryOfResidency(activityContext));

            StringEntity jsonEnt = new StringEntity(shoppingListParams.toString());
            GNetworkManager.postData(activityContext, "shopping/createbag", jsonEnt, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper response) {
                    requestDidFinish();

                    if (response.isSuccess()) {

                        GShoppingListResponse gShoppingListResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), GShoppingListResponse.class);

                        if (gShoppingListResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            initData(gShoppingListResponse, true);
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
     * Posts the prepared JSON as UTF-8 to shopping/createmultipleitem. This is public so the
     * picker's adapter can call it as well.
     */
    public void addToList(String jsonObject) {

        try {
            requestDidStart();

            StringEntity jsonEntity = new StringEntity(jsonObject, "UTF-8");
            GNetworkManager.postData(activityContext, "shopping/createmultipleitem", jsonEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper response) {
                    requestDidFinish();

                    if (response.isSuccess()) {
                        // The selection is cleared on any transport success, even when the status
                        // code reports a failure.
                        if (gMyTransactionDetailAdapter != null)
                            gMyTransactionDetailAdapter.clearSelectedItems();

                        try {
                            if (response.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {


                                GShoppingListItemResponse gShoppingListResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);

                                if (gShoppingListResponse == null) {
                                    return;
                                }

                                if (shoppingListDialog != null && shoppingListDialog.isShowing()) {
                                    shoppingListDialog.dismiss();
                                }

                                // The two pops are done before the list page is refreshed. Only
                                // the direct-add route, where a list id was set, goes back. Adding
                                // from the picker stays on this page.
                                if (getShoppingListId() != null) {
                                    ((GHomeActivity) activityContext).popFragment();
                                    ((GHomeActivity) activityContext).popFragment();
                                    if (getShoppingListFragment() != null)
                                    getShoppingListFragment().fetchShoppingListItems();

                                }
                            }
                            // The server's Status text is shown after both success and failure
                            // codes. It is skipped only when Gson returns null, or when reading
                            // the JSON throws.
                            showToast(response.getJsonObjectResponse().getString("Status"));

                        } catch (JSONException e) {
                            e.printStackTrace();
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
}

/*
 * Shows the items of one shopping list, loaded from the server, and lets the user add, edit and
 * delete items or delete the whole list. onCreateView inflates the layout and posts
 * "shopping/fetchitems"; each successful reply is parsed into gShoppingListItemResponse and drawn
 * by initData. Creating an item ("shopping/createitem") or deleting one ("shopping/deleteitem")
 * replaces that response with the server's reply. Editing an item only changes the local copy, and
 * the Save button later posts the whole response to "shopping/updateitem". The add and edit
 * dialogs share the unitSpinner, unitText and unitString fields with setUnitData, so only the most
 * recently opened dialog receives unit picks. setgShoppingListItem must be called before the view
 * is created.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.GShoppingListDetailAdapter;
import com.garnovel.carrefourkuwait.adapter.GShoppingUnitAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.model.GShoppingListDetailData;
import com.garnovel.carrefourkuwait.response.GShoppingListItemResponse;
import com.garnovel.carrefourkuwait.response.GShoppingListResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.protocol.HTTP;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GShoppingLisDetailFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * The list being shown. Its title fills the header, and its id goes into every request, as
     * "id", "wid" or the parsed int wid. It is dereferenced in initViews, so it must be set before
     * onCreateView runs.
     */
    private GShoppingListResponse.GShoppingListItem gShoppingListItem;

    /**
     * Spinner of the add or edit dialog opened most recently. Each dialog overwrites it, and
     * setUnitData hides its dropdown.
     */
    private Spinner unitSpinner;

    /**
     * Unit label of the dialog opened most recently. setUnitData writes the chosen unit name here.
     */
    private TextView unitText;

    /**
     * Index into R.array.unit_array, kept as a decimal string, for example "2". It is null until
     * setUnitData runs, is reset to null whenever a dialog opens, and is reset again after each
     * add-more.
     */
    private String unitString = null;

    /**
     * Latest item response from the server. Its data list backs the adapter, the edit dialog
     * changes that list in place, and updateList serializes the whole object. Each successful
     * fetch, create, delete-item or update reply replaces it.
     */
    private GShoppingListItemResponse gShoppingListItemResponse;

    private RecyclerView itemListView;

    /**
     * Parent list screen. deleteShoppingList calls fetchShoppingList on it so the deleted list
     * disappears there, which means it must be set before a list delete completes.
     */
    private GShoppingListFragment gShoppingListFragment;

    /**
     * Rebuilt on every redraw from the current data list, with this fragment passed in as its
     * third argument.
     */
    private GShoppingListDetailAdapter gShoppingListDetailAdapter;

    /**
     * Call before the fragment's view is created, because both initViews and
     * fetchShoppingListItems read this value.
     */
    public void setgShoppingListItem(GShoppingListResponse.GShoppingListItem gShoppingListItem) {
        this.gShoppingListItem = gShoppingListItem;
    }

    /**
     * Sets the parent screen that deleteShoppingList refreshes once the server confirms the
     * delete.
     */
    public void setgShoppingListFragment(GShoppingListFragment gShoppingListFragment) {
        this.gShoppingListFragment = gShoppingListFragment;
    }

    /**
     * Order matters here. fragmentView must exist before initViews looks up views, and
     * itemListView has to be stored before the fetch reply reaches initData. Listeners are
     * attached last, once the layout is inflated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_shopping_details, container, false);
        initViews();
        fetchShoppingListItems();
        setOnClickListener();
        return fragmentView;
    }

    /**
     * Records a screen view on every resume, not just on the first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("shopping_list_detail_screen");
    }

    /**
     * Logs an analytics event, applies the theme colour to the main container and shows the list
     * title. It also stores the RecyclerView that initData and updateListView later fill.
     */
    private void initViews() {
        GApplication.getInstance().trackEvent("Shopping list", "Shopping list detail", "");
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_name), gShoppingListItem.getTitle());
        itemListView = fragmentView.findViewById(R.id.shopping_list_item_list);
    }

    /**
     * Two views, normal_text and add_shopping_list, open the same add dialog. Save and delete have
     * a button each.
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.normal_text).setOnClickListener(this);
        fragmentView.findViewById(R.id.add_shopping_list).setOnClickListener(this);
        fragmentView.findViewById(R.id.shopping_list_save).setOnClickListener(this);
        fragmentView.findViewById(R.id.shopping_list_delete).setOnClickListener(this);
    }

    /**
     * Ids not listed in the switch are ignored. Save sends the current local state, including any
     * edits not yet uploaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_shopping_list:
                showShoppingListDetailAdd();
                break;
            case R.id.normal_text:
                showShoppingListDetailAdd();
                break;
            case R.id.shopping_list_delete:
                showDeleteDialog();
                break;
            case R.id.shopping_list_save:
                updateList();
                break;
        }
    }

    /**
     * Posts the card number as userId, along with the list id and language, to
     * "shopping/deletebag". The progress dialog closes as soon as any reply arrives. On the
     * success status code, the parent list is refetched and the back stack is popped immediately,
     * so the user returns to the list screen. On any other code the server's Status is shown as a
     * toast. A transport failure shows the wrapper's message instead.
     */
    private void deleteShoppingList() {
        try {
            final Dialog dialog = GUtils.showProgressDialog(activityContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", GUtils.getCardNumber(activityContext));
            jsonObject.put("id", gShoppingListItem.getId());
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "shopping/deletebag", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper apiResponse) {
                    dialog.dismiss();
                    if (apiResponse.isSuccess()) {
                        Gson gson = new Gson();
                        // The reply is parsed into the list-level response type only so its status
                        // code and status text can be read. If parsing yields null, handling stops
                        // without showing a toast.
                        GShoppingListResponse gShoppingListResponse = gson.fromJson(apiResponse.getJsonObjectResponse().toString(), GShoppingListResponse.class);
                        if (gShoppingListResponse == null) {
                            return;
                        }
                        if (gShoppingListResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            gShoppingListFragment.fetchShoppingList();
                            activityContext.getSupportFragmentManager().popBackStackImmediate();
                        } else {
                            showToast(gShoppingListResponse.getStatus());
                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog for deleting the whole list. It uses the shared common_dialog layout, so
     * its buttons keep the sign_out ids.
     */
    public void showDeleteDialog() {
        final Dialog deleteDialog = new Dialog(activityContext);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.common_dialog);
        // A transparent window background lets only the layout's own drawable show.
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The dialog is sized to the display minus 20 px in width and 80 px in height. For
        // example, a 1080x1920 display gives a dialog of 1060x1840.
        int width = size.x - 20;
        int height = size.y - 80;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the window's current attributes first keeps its other settings when only the
        // width and height are replaced.
        layoutParams.copyFrom(deleteDialog.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height;

        deleteDialog.getWindow().setAttributes(layoutParams);

        deleteDialog.show();
        GUtils.setValueToView(deleteDialog.findViewById(R.id.dialog_title), activityContext.getResources().getString(R.string.shopping_list_delete_message));

        // The yes button closes the dialog before starting the delete, so the progress dialog is
        // not shown on top of it.
        deleteDialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                deleteShoppingList();
            }
        });

        deleteDialog.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Posts the item id, plus the list id as wid, to "shopping/deleteitem". The reply is read as a
     * full item response, and initData redraws from it. StatusCode is read straight from the JSON,
     * so a reply without that key throws JSONException. The exception is only printed, and no
     * toast is shown.
     */
    public void deleteShoppingListItem(GShoppingListItemResponse.GShoppingListItem gShoppingListData) {
        try {
            final Dialog dialog = GUtils.showProgressDialog(activityContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", gShoppingListData.getId());
            jsonObject.put("wid", gShoppingListItem.getId());
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "shopping/deleteitem", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper apiResponse) {
                    dialog.dismiss();
                    if (apiResponse.isSuccess()) {
                        try {
                            if (apiResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                Gson gson = new Gson();
                                gShoppingListItemResponse = gson.fromJson(apiResponse.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);
                                if (gShoppingListItemResponse == null) {
                                    return;
                                }
                                initData();
                            } else {
                                showToast(apiResponse.getJsonObjectResponse().getString("Status"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the list id (parsed to int) and the language onto the held response, then posts all
     * of it as UTF-8 JSON to "shopping/updateitem". That reply includes items changed locally by
     * the edit dialog. A failure before the post, such as a non-numeric list id, is caught and
     * still ends the loading state through requestDidFinish.
     */
    private void updateList() {
        try {
            requestDidStart();
            gShoppingListItemResponse.setWid(Integer.parseInt(gShoppingListItem.getId()));
            gShoppingListItemResponse.setLanguage(GUtils.getLanguageString(activityContext));
            Gson gson = new Gson();
            String data = gson.toJson(gShoppingListItemResponse);
            // UTF-8 is set explicitly here, while the requests built from JSONObject use
            // StringEntity's default charset.
            StringEntity entity = new StringEntity(data, HTTP.UTF_8);
            GNetworkManager.postData(activityContext, "shopping/updateitem", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper apiResponse) {
                    requestDidFinish();
                    if (apiResponse.isSuccess()) {
                        try {
                            // The server's Status text is shown as a toast before the code is
                            // checked, so it appears on success and on failure alike.
                            showToast(apiResponse.getJsonObjectResponse().getString("Status"));
                            if (apiResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                Gson gson = new Gson();
                                gShoppingListItemResponse = gson.fromJson(apiResponse.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);
                                if (gShoppingListItemResponse == null) {
                                    return;
                                }
                                initData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            requestDidFinish();
        }
    }

    /**
     * Posts the list id as wid, with the language, to "shopping/fetchitems". On the success code,
     * the reply replaces gShoppingListItemResponse and initData redraws. Any other code shows the
     * server's Status text. requestDidStart and requestDidFinish bracket the call to show and hide
     * loading.
     */
    public void fetchShoppingListItems() {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("wid", gShoppingListItem.getId());
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "shopping/fetchitems", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper apiResponse) {
                    requestDidFinish();
                    if (apiResponse.isSuccess()) {
                        try {
                            if (apiResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                Gson gson = new Gson();
                                gShoppingListItemResponse = gson.fromJson(apiResponse.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);
                                if (gShoppingListItemResponse == null) {
                                    return;
                                }
                                initData();
                            } else {
                                showToast(apiResponse.getJsonObjectResponse().getString("Status"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws from gShoppingListItemResponse. It detaches the old adapter first. A non-empty data
     * list hides the empty label, shows the column header and attaches a fresh adapter and layout
     * manager. A null or empty list hides the header and puts the server's Status text in the
     * no_item_found label.
     */
    private void initData() {
        itemListView.setAdapter(null);
        if (gShoppingListItemResponse.getData() != null && gShoppingListItemResponse.getData().size() > 0) {
            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.header_item_details).setVisibility(View.VISIBLE);
            // The adapter receives the response's own list object, so later edits through
            // getData() change the same rows.
            gShoppingListDetailAdapter = new GShoppingListDetailAdapter(gShoppingListItemResponse.getData(), activityContext, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activityContext);
            itemListView.setLayoutManager(mLayoutManager);
            itemListView.setItemAnimator(new DefaultItemAnimator());
            itemListView.setAdapter(gShoppingListDetailAdapter);
        } else {
            fragmentView.findViewById(R.id.no_item_found).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.header_item_details).setVisibility(View.GONE);
            GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), gShoppingListItemResponse.getStatus());
        }
    }

    /**
     * Opens the add-item layout in edit mode. The save button is relabelled as update, and
     * add-more and the edit header are hidden. The item's unit is a decimal index into unit_array;
     * for example, "2" shows unit_array[2] and selects spinner position 2. The dialog is at least
     * 90% of the visible window width; a 1000 px wide frame gives a 900 px minimum.
     */
    public void showShoppingListDetailEdit(final GShoppingListItemResponse.GShoppingListItem gShoppingListData) {
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater li = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.shopping_detail_add_dialog, null);
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout);
        GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_save), activityContext.getResources().getString(R.string.shopping_list_update));

        unitSpinner = dialog.findViewById(R.id.shopping_detail_item_unit_spinner);
        dialog.findViewById(R.id.shopping_detail_item_add_more).setVisibility(View.GONE);
        dialog.findViewById(R.id.edit_header).setVisibility(View.GONE);
        unitText = dialog.findViewById(R.id.unit_text);
        // Starting with no pick means saving without touching the spinner keeps the item's unit as
        // it was.
        unitString = null;

        GShoppingUnitAdapter unitAdapter = new GShoppingUnitAdapter(activityContext, R.layout.simple_spinner_list_item, getResources().getStringArray(R.array.unit_array), this);
        unitSpinner.setAdapter(unitAdapter);

        if (!TextUtils.isEmpty(gShoppingListData.getUnit())) {
            GUtils.setValueToView(unitText, activityContext.getResources().getStringArray(R.array.unit_array)[Integer.parseInt(gShoppingListData.getUnit())]);
        }

        dialog.findViewById(R.id.unit_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label opens the spinner's dropdown. The pick then comes back through
                // setUnitData.
                unitSpinner.performClick();
            }
        });

        if (!TextUtils.isEmpty(gShoppingListData.getUnit()))
            unitSpinner.setSelection(Integer.parseInt(gShoppingListData.getUnit()));

        GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_name), gShoppingListData.getTitle());
        GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_quantity), gShoppingListData.getQuantity());

        // Save only changes the local data list and redraws it. The server sees the change only
        // when the screen's save button runs updateList. A null name keeps the dialog open and
        // shows a top toast instead.
        dialog.findViewById(R.id.shopping_detail_item_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)) != null) {
                    dialog.dismiss();
                    // Items are matched by id, ignoring case, and every entry with that id gets
                    // the new title, quantity and unit. A blank quantity is stored as an empty
                    // string.
                    for (int i = 0; i < gShoppingListItemResponse.getData().size(); i++) {
                        if (gShoppingListData.getId().equalsIgnoreCase(gShoppingListItemResponse.getData().get(i).getId())) {
                            gShoppingListItemResponse.getData().get(i).setTitle(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)));
                            if (!TextUtils.isEmpty(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity)))) {
                                gShoppingListItemResponse.getData().get(i).setQuantity(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity)));
                            } else {
                                gShoppingListItemResponse.getData().get(i).setQuantity("");
                            }

                            // unitString holds the unit picked in this dialog; each dialog starts
                            // it at null. Without a pick, the item keeps the unit it had.
                            if (!TextUtils.isEmpty(unitString)) {
                                gShoppingListItemResponse.getData().get(i).setUnit(unitString);
                            } else {
                                gShoppingListItemResponse.getData().get(i).setUnit(gShoppingListData.getUnit());
                            }
                        }
                    }
                    updateListView();
                } else {
                    GUtils.showToastOnTop(activityContext, getString(R.string.all_field_mandatory));
                }
            }
        });
        dialog.show();
    }

    /**
     * Replaces the held item list without redrawing. Because updateList serializes
     * gShoppingListItemResponse, the next save sends this list.
     */
    public void updateShoppingList(List<GShoppingListItemResponse.GShoppingListItem> data) {
        gShoppingListItemResponse.setData(data);
    }

    /**
     * Takes a spinner position and stores it as its decimal string; for example, position 3
     * becomes "3" with the label unit_array[3]. It writes to whichever dialog set unitSpinner and
     * unitText last.
     */
    public void setUnitData(int position) {
        GUtils.hideSpinnerDropDown(unitSpinner);
        unitString = String.valueOf(position);
        GUtils.setValueToView(unitText, getResources().getStringArray(R.array.unit_array)[position]);
    }

    /**
     * Confirmation for deleting a single item. It uses the same sizing and layout as the
     * list-delete dialog. Confirming closes the dialog and passes the item to
     * deleteShoppingListItem.
     */
    public void showDeleteDialog(final GShoppingListItemResponse.GShoppingListItem gShoppingListData) {
        final Dialog deleteDialog = new Dialog(activityContext);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.common_dialog);
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x - 20;
        int height = size.y - 80;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(deleteDialog.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height;

        deleteDialog.getWindow().setAttributes(layoutParams);

        deleteDialog.show();
        GUtils.setValueToView(deleteDialog.findViewById(R.id.dialog_title), activityContext.getResources().getString(R.string.shopping_list_delete_list));

        deleteDialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                deleteShoppingListItem(gShoppingListData);
            }
        });

        deleteDialog.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the adapter after local edits. Unlike initData, it does nothing when the list is
     * null or empty, so the empty-state label and header are left as they are.
     */
    private void updateListView() {
        if (gShoppingListItemResponse.getData() != null && gShoppingListItemResponse.getData().size() > 0) {
            itemListView.setAdapter(null);
            gShoppingListDetailAdapter = new GShoppingListDetailAdapter(gShoppingListItemResponse.getData(), activityContext, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activityContext);
            itemListView.setLayoutManager(mLayoutManager);
            itemListView.setItemAnimator(new DefaultItemAnimator());
            itemListView.setAdapter(gShoppingListDetailAdapter);
        }
    }

    /**
     * Opens the transaction screen for this list's id and passes this fragment to it. The screen
     * is added over fragment_container with slide-up animations, not swapped in, so this fragment
     * stays underneath. The back-stack entry means Back returns here.
     */
    private void showMyTransaction() {
        GMyTransactionFragment gMyTransactionFragment = new GMyTransactionFragment();
        gMyTransactionFragment.setShoppingListId(gShoppingListItem.getId());
        gMyTransactionFragment.setShoppingListFragment(this);

        activityContext.getSupportFragmentManager().beginTransaction().
                setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).
                add(R.id.fragment_container, gMyTransactionFragment, "transactionFragment").
                addToBackStack("transactionFragment").
                commit();
    }

    /**
     * Dialog for creating items. Save creates one item and closes the dialog. Add-more creates one
     * item and keeps the dialog open with cleared fields. From-transaction closes the dialog and
     * opens the transaction screen. Both create paths go through addToList.
     */
    public void showShoppingListDetailAdd() {
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater li = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = li.inflate(R.layout.shopping_detail_add_dialog, null);
        // The minimum width is 90% of the visible window frame; a 1000 px wide frame gives 900 px.
        layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        layout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(layout);
        // Each dialog overwrites the shared unitSpinner and unitText fields that setUnitData
        // writes to, and starts with no unit picked.
        unitSpinner = dialog.findViewById(R.id.shopping_detail_item_unit_spinner);
        unitText = dialog.findViewById(R.id.unit_text);
        unitString = null;

        GShoppingUnitAdapter unitAdapter = new GShoppingUnitAdapter(activityContext, R.layout.simple_spinner_list_item, getResources().getStringArray(R.array.unit_array), this);
        unitSpinner.setAdapter(unitAdapter);

        dialog.findViewById(R.id.unit_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitSpinner.performClick();
            }
        });

        dialog.findViewById(R.id.add_from_transaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showMyTransaction();
            }
        });

        // Builds the new item from the inputs. The quantity and unit index are parsed to int; for
        // example, name "Milk", quantity "2" and unit pick 1 give quantity 2 and unit 1. It also
        // sets the country of residency, completed 0, the list id as wid, the language and status
        // true. The dialog is dismissed before the request is posted.
        dialog.findViewById(R.id.shopping_detail_item_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)) != null) {
                    dialog.dismiss();
                    GShoppingListDetailData gShoppingListData = new GShoppingListDetailData();
                    gShoppingListData.setCountryId(PreferenceUtils.getCountryOfResidency(activityContext));
                    if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity)) != null) {
                        gShoppingListData.setQuantity(Integer.parseInt(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity))));
                    } else {
                        gShoppingListData.setQuantity(null);
                    }
                    gShoppingListData.setTitle(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)));
                    if (unitString != null) {
                        gShoppingListData.setUnit(Integer.parseInt(unitString));
                    } else {
                        gShoppingListData.setUnit(null);
                    }
                    gShoppingListData.setCompleted(0);
                    gShoppingListData.setWid(Integer.parseInt(gShoppingListItem.getId()));
                    gShoppingListData.setLanguage(GUtils.getLanguageString(activityContext));
                    gShoppingListData.setStatus(true);
                    // serializeNulls makes a missing quantity or unit go out as an explicit JSON
                    // null instead of leaving the key out.
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    addToList(gson.toJson(gShoppingListData));
                } else {
                    GUtils.showToastOnTop(activityContext, getString(R.string.all_field_mandatory));
                }
            }
        });

        // Sends the same kind of item while the dialog stays open. Afterwards it clears the name,
        // quantity and unit label and resets unitString, so the next item starts with no unit.
        dialog.findViewById(R.id.shopping_detail_item_add_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)) != null) {
                    GShoppingListDetailData gShoppingListData = new GShoppingListDetailData();
                    if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity)) != null) {
                        gShoppingListData.setQuantity(Integer.parseInt(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_quantity))));
                    } else {
                        gShoppingListData.setQuantity(null);
                    }
                    gShoppingListData.setTitle(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_detail_item_name)));
                    if (unitString != null) {
                        gShoppingListData.setUnit(Integer.parseInt(unitString));
                    } else {
                        gShoppingListData.setUnit(null);
                    }

                    gShoppingListData.setWid(Integer.parseInt(gShoppingListItem.getId()));
                    gShoppingListData.setLanguage(GUtils.getLanguageString(activityContext));
                    gShoppingListData.setStatus(true);
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    addToList(gson.toJson(gShoppingListData));
                    GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_quantity), "");
                    GUtils.setValueToView(dialog.findViewById(R.id.shopping_detail_item_name), "");
                    GUtils.setValueToView(dialog.findViewById(R.id.unit_text), "");
                    unitString = null;
                } else {
                    GUtils.showToastOnTop(activityContext, getString(R.string.all_field_mandatory));
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the prepared JSON to "shopping/createitem" as UTF-8. On the success code, the reply
     * replaces gShoppingListItemResponse and initData redraws, so the new item appears from the
     * server's copy of the list.
     */
    private void addToList(String data) {
        try {
            requestDidStart();
            StringEntity entity = new StringEntity(data, HTTP.UTF_8);
            GNetworkManager.postData(activityContext, "shopping/createitem", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper apiResponse) {
                    requestDidFinish();
                    if (apiResponse.isSuccess()) {
                        try {
                            if (apiResponse.getJsonObjectResponse().getInt("StatusCode") == GNetworkConstants.SUCCESS_CODE) {
                                Gson gson = new Gson();
                                gShoppingListItemResponse = gson.fromJson(apiResponse.getJsonObjectResponse().toString(), GShoppingListItemResponse.class);
                                if (gShoppingListItemResponse == null) {
                                    return;
                                }
                                initData();
                            }
                            // Shown for any parsed reply, whether or not the code was the success
                            // code. It is skipped only when the success path returned early on a
                            // null parse.
                            showToast(apiResponse.getJsonObjectResponse().getString("Status"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

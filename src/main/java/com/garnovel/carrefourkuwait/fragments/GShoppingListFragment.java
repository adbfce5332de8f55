/*
 * Shows the user's shopping lists in a RecyclerView and lets them create, rename, delete and share
 * lists through dialogs. Each server call posts a JSON body keyed by the user's card number and
 * language. On a success status, the create, rename and delete calls each rebind the list from the
 * `data` returned in their own response through initData. The list is not fetched again. The
 * adapter is handed this fragment. The public methods open the edit, delete, detail and share
 * flows. The edit dialog leads either to a delete confirmation or to a rename dialog.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.adapter.GShoppingListAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GFetchProfileRequest;
import com.garnovel.carrefourkuwait.response.GShoppingListResponse;
import com.garnovel.carrefourkuwait.response.GUserGroupDataResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONObject;

public class GShoppingListFragment extends GBaseFragment implements View.OnClickListener {

  private RecyclerView shoppingList;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
    // fragmentView is assigned before initViews and setOnClickListener run, because both look up
    // child views through it.
    fragmentView = inflater.inflate(R.layout.fragment_shopping_list, container, false);
    initViews();
    setOnClickListener();
    // Runs each time the view is created, so every fresh view starts with a server fetch of the
    // lists.
    fetchShoppingList();
    return fragmentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    GApplication.getInstance().trackScreenView("shopping_list_screen");
  }

  private void initViews() {
    GApplication.getInstance().trackEvent("Shopping list", "Shopping list", "");
    GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
    shoppingList = fragmentView.findViewById(R.id.shopping_list);
  }

  private void setOnClickListener() {
    fragmentView.findViewById(R.id.shopping_list_create).setOnClickListener(this);
    fragmentView.findViewById(R.id.normal_text).setOnClickListener(this);
  }

  public void fetchShoppingList() {
    try {
      // Paired with requestDidFinish at the top of the callback, which runs whatever the outcome.
      requestDidStart();
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("userId", GUtils.getCardNumber(activityContext));
      jsonObject.put("language", GUtils.getLanguageString(activityContext));
      StringEntity stringEntity = new StringEntity(jsonObject.toString());
      GNetworkManager.postData(activityContext, "shopping/fetchbag", stringEntity, new GNetworkManager.NetworkInterface() {

        @Override
        public void onResponse(GApiResponseWrapper wrapper) {
          requestDidFinish();
          if (wrapper.isSuccess()) {
            GShoppingListResponse response = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GShoppingListResponse.class);
            // Guards against Gson yielding null. In that case the screen is left as it was and no
            // toast is shown.
            if (response == null) return;
            if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
              initData(response, true);
            } else {
              // A parsed response with a non-success code shows the server's status text instead
              // of updating the list.
              showToast(response.getStatus());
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
   * With refresh set, the old adapter is detached before a new one is built. Every caller in this
   * class passes true.
   */
  private void initData(GShoppingListResponse response, boolean refresh) {
    if (refresh) {
      shoppingList.setAdapter(null);
    }
    List<GShoppingListResponse.GShoppingListItem> shoppingLists = response.getData();
    // A null list and an empty list are handled the same way. Both show the no_item_found view
    // carrying the response's status text and hide the header.
    if (shoppingLists != null && shoppingLists.size() > 0) {
      fragmentView.findViewById(R.id.shopping_list_header).setVisibility(View.VISIBLE);
      fragmentView.findViewById(R.id.no_item_found).setVisibility(View.GONE);
      // A new adapter and layout manager are created on each call rather than the existing adapter
      // being updated. The adapter receives this fragment.
      GShoppingListAdapter shoppingListAdapter = new GShoppingListAdapter(shoppingLists, activityContext, this);
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityContext);
      shoppingList.setLayoutManager(linearLayoutManager);
      shoppingList.setItemAnimator(new DefaultItemAnimator());
      shoppingList.setAdapter(shoppingListAdapter);
    } else {
      fragmentView.findViewById(R.id.no_item_found).setVisibility(View.VISIBLE);
      fragmentView.findViewById(R.id.shopping_list_header).setVisibility(View.GONE);
      GUtils.setValueToView(fragmentView.findViewById(R.id.no_item_found), response.getStatus());
    }
  }

  public void showDeleteDialog(final GShoppingListResponse.GShoppingListItem gShoppingListItem) {
    final Dialog dialogCommon = new Dialog(activityContext);
    dialogCommon.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialogCommon.setContentView(R.layout.common_dialog);
    dialogCommon.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    // size the dialog slightly smaller than the screen
    Display display = ((WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    // The sizes are in pixels from Display.getSize. For example, a 1080x1920 screen gives a
    // 1060x1840 dialog.
    int width = size.x - 20;
    int height = size.y - 80;
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    // Copying the current attributes first keeps the window's other settings. Only width and
    // height are overridden.
    lp.copyFrom(dialogCommon.getWindow().getAttributes());
    lp.width = width;
    lp.height = height;
    dialogCommon.getWindow().setAttributes(lp);
    dialogCommon.show();
    // The common layout is reused, so the confirm and cancel buttons carry the sign_out_dialog
    // ids.
    GUtils.setValueToView(dialogCommon.findViewById(R.id.dialog_title), activityContext.getResources().getString(R.string.shopping_list_delete_message));
    dialogCommon.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The confirmation is dismissed before deleteShoppingList opens its own progress dialog.
        dialogCommon.dismiss();
        deleteShoppingList(gShoppingListItem);
      }
    });

    dialogCommon.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialogCommon.dismiss();
      }
    });

  }

  public void showShoppingListEditDialog(final GShoppingListResponse.GShoppingListItem gShoppingListItem) {
    final Dialog dialog = new Dialog(activityContext);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Rect displayRectangle = new Rect();
    Window window = activityContext.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
    LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.shopping_list_edit, null);
    // The minimum width is 90% of the visible window frame, with the cast truncating. For example,
    // a 1080-pixel frame gives 972.
    layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
    layout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.setContentView(layout);
    dialog.show();
    dialog.findViewById(R.id.shopping_list_delete).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // The edit dialog is closed before the delete confirmation opens, so only one dialog is on
        // screen at a time.
        showDeleteDialog(gShoppingListItem);
      }
    });
    dialog.findViewById(R.id.shopping_list_rename).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // The same item object is passed on, so the rename request uses this item's id.
        showShoppingListRenameDialog(gShoppingListItem);
      }
    });
  }

  public void showShoppingListRenameDialog(final GShoppingListResponse.GShoppingListItem gShoppingListItem) {
    final Dialog dialog = new Dialog(activityContext);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Rect displayRectangle = new Rect();
    Window window = activityContext.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
    LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.shopping_list_rename_layout, null);
    layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
    layout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.setContentView(layout);
    dialog.show();
    // The input is prefilled with the list's current title.
    GUtils.setValueToView(dialog.findViewById(R.id.shopping_list_rename), gShoppingListItem.getTitle());
    dialog.findViewById(R.id.shopping_list_rename_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The rename is only sent when a non-null value is read from the input. Otherwise the
        // dialog stays open with no message. The value is read again when building the request.
        if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_rename)) != null) {
          dialog.dismiss();
          updateShoppingList(gShoppingListItem, GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_rename)));
        }
      }
    });
  }

  private void updateShoppingList(GShoppingListResponse.GShoppingListItem gShoppingListItem, String name) {
    try {
      // Progress is shown with a blocking dialog rather than requestDidStart. Its handle is kept
      // so the callback can dismiss it.
      final Dialog dialog = GUtils.showProgressDialog(activityContext);
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("userId", GUtils.getCardNumber(activityContext));
      jsonObject.put("title", name);
      jsonObject.put("id", gShoppingListItem.getId());
      jsonObject.put("language", GUtils.getLanguageString(activityContext));
      // This body and the create body are encoded explicitly as UTF-8. The other requests here
      // use the StringEntity default charset.
      StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
      GNetworkManager.postData(activityContext, "shopping/updatebag", stringEntity, new GNetworkManager.NetworkInterface() {

        @Override
        public void onResponse(GApiResponseWrapper wrapper) {
          dialog.dismiss();
          if (wrapper.isSuccess()) {
            GShoppingListResponse response = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GShoppingListResponse.class);
            // Only a success code rebinds the list from the response's data. Any other code in a
            // successful wrapper changes nothing and shows nothing.
            if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
              initData(response, true);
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

  private void deleteShoppingList(GShoppingListResponse.GShoppingListItem gShoppingListItem) {
    try {
      final Dialog dialog = GUtils.showProgressDialog(activityContext);
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("userId", GUtils.getCardNumber(activityContext));
      // A delete needs only the user, the list id and the language. No title is sent.
      jsonObject.put("id", gShoppingListItem.getId());
      jsonObject.put("language", GUtils.getLanguageString(activityContext));
      StringEntity stringEntity = new StringEntity(jsonObject.toString());
      GNetworkManager.postData(activityContext, "shopping/deletebag", stringEntity, new GNetworkManager.NetworkInterface() {

        @Override
        public void onResponse(GApiResponseWrapper wrapper) {
          dialog.dismiss();
          if (wrapper.isSuccess()) {
            GShoppingListResponse response = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GShoppingListResponse.class);
            // The response to a delete is treated like a fetch, and its data becomes the new list.
            // An empty result shows the empty state through initData.
            if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
              initData(response, true);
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

  public void goToDetailPage(GShoppingListResponse.GShoppingListItem gShoppingListItem) {
    // The detail fragment gets both the item and this fragment, so it can reach this screen.
    GShoppingLisDetailFragment gShoppingLisDetailFragment = new GShoppingLisDetailFragment();
    gShoppingLisDetailFragment.setgShoppingListItem(gShoppingListItem);
    gShoppingLisDetailFragment.setgShoppingListFragment(this);
    FragmentTransaction ft = activityContext.getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
    // The fragment is added on top rather than replacing this one, and it goes on the back stack.
    // Pressing back pops it and reveals this fragment.
    ft.add(R.id.fragment_container, gShoppingLisDetailFragment, "GShoppingDetailsFragment").addToBackStack("GShoppingDetailsFragment").commit();
  }

  private void goToSharePage(GShoppingListResponse.GShoppingListItem gShoppingListItem, GUserGroupDataResponse response) {
    // A null member list shows the server status. A list of exactly one member shows the
    // admin-only share error. Two or more members open the share screen. For example, size 1
    // produces the error toast, while size 3 opens the share screen.
    if (response.getData() != null) {
      if (response.getData().size() > 1) {
        GSShareFragment gsShareFragment = new GSShareFragment();
        gsShareFragment.setgShoppingListData(gShoppingListItem);
        // The share fragment receives the whole group response, not just the member list.
        gsShareFragment.setgUserDataResponse(response);
        FragmentTransaction ft = activityContext.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
        ft.add(R.id.fragment_container, gsShareFragment, "GShoppingShareFragment").addToBackStack("GShoppingShareFragment").commit();
      } else {
        showToast(activityContext.getResources().getString(R.string.shopping_list_share_error_only_admin));
      }
    } else {
      showToast(response.getStatus());
    }
  }

  public void fetchMyGroupMembers(final GShoppingListResponse.GShoppingListItem gShoppingListItem) {
    try {
      requestDidStart();
      GFetchProfileRequest gFetchProfileRequest = new GFetchProfileRequest();
      // This request is a Gson-serialized object with brand, source and session id fields, unlike
      // the hand-built JSONObject bodies used elsewhere here.
      gFetchProfileRequest.setBrand("happyME");
      gFetchProfileRequest.setSource("Mobile Device");
      gFetchProfileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
      gFetchProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
      gFetchProfileRequest.setLanguage(GUtils.getLanguageString(activityContext));
      String json = new Gson().toJson(gFetchProfileRequest);
      StringEntity stringEntity = new StringEntity(json);
      // Sent with GNetworkManager.post rather than postData, which the shopping endpoints use.
      GNetworkManager.post(activityContext, "profile/FetchMyGroupMembers", stringEntity, new GNetworkManager.NetworkInterface() {

        @Override
        public void onResponse(GApiResponseWrapper wrapper) {
          requestDidFinish();
          if (wrapper.isSuccess()) {
            GUserGroupDataResponse response = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GUserGroupDataResponse.class);
            // FAILURE_CODE is also routed to goToSharePage. There, null member data falls through
            // to a toast of the status text.
            if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE || response.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
              goToSharePage(gShoppingListItem, response);
            } else if (response.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
              // An expired session shows the message and logs out. The cast requires the hosting
              // activity to be a GHomeActivity. Any other status code is ignored silently.
              showToast(response.getStatus());
              ((GHomeActivity) activityContext).logout();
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

  @Override
  public void onClick(View v) {
    // Both the create button and the normal_text view open the same add dialog.
    switch (v.getId()) {
      case R.id.normal_text:
      case R.id.shopping_list_create:
        showShoppingListAdd();
        break;
    }
  }

  public void showShoppingListAdd() {
    final Dialog dialog = new Dialog(activityContext);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Rect displayRectangle = new Rect();
    Window window = activityContext.getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
    LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = inflater.inflate(R.layout.shopping_list_add, null);
    layout.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
    layout.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.setContentView(layout);
    dialog.show();
    dialog.findViewById(R.id.shopping_list_add).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null name keeps the dialog open and shows the mandatory-field toast. Any non-null
        // value is accepted as it stands.
        if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)) != null) {
          dialog.dismiss();
          createShoppingList(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)));
        } else {
          showToast(getResources().getString(R.string.all_field_mandatory));
        }
      }
    });
  }

  private void createShoppingList(String name) {
    try {
      requestDidStart();
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("userId", GUtils.getCardNumber(activityContext));
      jsonObject.put("title", name);
      jsonObject.put("language", GUtils.getLanguageString(activityContext));
      // Create is the only request here that sends the country of residence, read from stored
      // preferences.
      jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(activityContext));
      // Like the update body, this body is encoded as UTF-8.
      StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
      GNetworkManager.postData(activityContext, "shopping/createbag", stringEntity, new GNetworkManager.NetworkInterface() {

        @Override
        public void onResponse(GApiResponseWrapper wrapper) {
          // Uses the fragment's own request indicator rather than a progress dialog, matching
          // fetchShoppingList.
          requestDidFinish();
          if (wrapper.isSuccess()) {
            GShoppingListResponse response = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GShoppingListResponse.class);
            if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
              // The created list is not added locally. The list shown after a create is whatever
              // data the server returns.
              initData(response, true);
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
   * Adds a detail fragment without setting an item or a parent fragment. It uses the same tag and
   * back stack name as goToDetailPage.
   */
  private void showShoppingDetail() {
    FragmentTransaction ft = activityContext.getSupportFragmentManager().beginTransaction();
    GShoppingLisDetailFragment gShoppingLisDetailFragment = new GShoppingLisDetailFragment();
    ft.add(R.id.fragment_container, gShoppingLisDetailFragment, "GShoppingDetailsFragment").addToBackStack("GShoppingDetailsFragment").commit();
  }

}

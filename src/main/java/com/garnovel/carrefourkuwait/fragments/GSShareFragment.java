/*
 * Lets the user pick members of their group and either share a shopping list with them or transfer
 * a voucher to one of them. The caller injects the group data, and either a shopping list item or
 * a voucher id, through the setters before the view is created, because initViews reads them
 * straight away. setGroupView filters the members and installs one of two adapters: a voucher
 * adapter when a voucher id is set, otherwise the multi-select member adapter. Tapping the share
 * button makes shareList read the selection from whichever adapter exists. It then posts JSON to
 * "shopping/sharebag" or "profile/Transfermyvouchers", toasting the server status and logging out
 * on the session-expired code.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.adapter.GMemberListAdapter;
import com.garnovel.carrefourkuwait.adapter.GVoucherMemberListAdapter;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GShareVoucherRequestBean;
import com.garnovel.carrefourkuwait.request.GShoppingShareRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.response.GShoppingListResponse;
import com.garnovel.carrefourkuwait.response.GUserGroupDataResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GSShareFragment extends GBaseFragment implements View.OnClickListener {

    private ListView memberList;

    private GMemberListAdapter gShoppingMemberAdapter;

    private GVoucherMemberListAdapter gVoucherMemberListAdapter;

    /**
     * Filled from the member adapter on each share tap; only its values are sent, each becoming
     * one share id in the shopping list request.
     */
    public HashMap<String, String> checked;

    private GShoppingListResponse.GShoppingListItem gShoppingListItem;

    private GUserGroupDataResponse gUserDataResponse;

    /**
     * When non-null at view creation this switches the screen to voucher mode, which changes both
     * the member filtering and the adapter chosen in setGroupView.
     */
    private String voucherId;

    /**
     * Handed to the member adapter as the store for its checked rows, so the selection state lives
     * in this fragment.
     */
    private SparseBooleanArray mChecked = new SparseBooleanArray();

    private CheckBox checkedAll;

    private boolean isFromIndividual = true;

    private GMyVouchersFragment gMyVouchersFragment;

    /**
     * "0" means no member is selected; any other value is sent as the recipient card in the
     * voucher transfer.
     */
    private String voucherCheckedId = "0";

    /**
     * Must be called before onCreateView, since setGroupView decides the mode from this value when
     * the view is built.
     */
    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setgShoppingListData(GShoppingListResponse.GShoppingListItem gShoppingListItem) {
        this.gShoppingListItem = gShoppingListItem;
    }

    /**
     * Required before the view is created: setGroupView dereferences this response without a null
     * check.
     */
    public void setgUserDataResponse(GUserGroupDataResponse gUserDataResponse) {
        this.gUserDataResponse = gUserDataResponse;
    }

    public GMyVouchersFragment getgMyVouchersFragment() {
        return gMyVouchersFragment;
    }

    public void setgMyVouchersFragment(GMyVouchersFragment gMyVouchersFragment) {
        this.gMyVouchersFragment = gMyVouchersFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_shopping_list_share, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {
        // The select-all row starts hidden and is shown only when the shopping member adapter is
        // installed.
        fragmentView.findViewById(R.id.all_layout).setVisibility(View.GONE);
        GUtils.setThemeColor(activityContext,fragmentView.findViewById(R.id.main_container));
        // With a shopping list its title fills the header; without one the screen is labelled for
        // voucher sharing and the button text changes too.
        if (gShoppingListItem != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_name), gShoppingListItem.getTitle());
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_share_header), gShoppingListItem.getTitle());
        } else {
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_name), getString(R.string.share_voucher));
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_share_header), getString(R.string.share_voucher));
            GUtils.setValueToView(fragmentView.findViewById(R.id.shopping_list_detail_add), getString(R.string.share_text));
            GUtils.setValueToView(fragmentView.findViewById(R.id.share_list), getString(R.string.share_voucher));
        }
        GUtils.setValueToView(fragmentView.findViewById(R.id.member_share_name), activityContext.getResources().getString(R.string.shopping_list_all));
        memberList = fragmentView.findViewById(R.id.shopping_list_item_members);
        checkedAll = fragmentView.findViewById(R.id.share_selected);

        setGroupView(gUserDataResponse);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.share_list).setOnClickListener(this);
        fragmentView.findViewById(R.id.share_list).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.share_list:
                shareList();
                break;

        }
    }

    /**
     * Share the list to selected members
     */
    private void shareList() {
        // At most one adapter is ever set by setGroupView, so this branch order picks the current
        // mode; if filtering left no members, neither is set and the tap does nothing.
        if (gShoppingMemberAdapter != null) {

            checked = gShoppingMemberAdapter.getCheckedItems();
            if (checked != null && checked.size() > 0) {
                if (gShoppingListItem != null) {
                    shareShoppingList();
                }
            } else {
                showToast(getResources().getString(R.string.please_select_group_member));
            }
        } else if (gVoucherMemberListAdapter != null) {
            voucherCheckedId = gVoucherMemberListAdapter.checkedId;
            // The voucher adapter keeps "0" until a member is chosen, so any other value means a
            // recipient was picked.
            if (!"0".equalsIgnoreCase(voucherCheckedId)) {//Has checked
                if (getVoucherId() != null) {
                    shareVoucher();
                }
            } else {
                showToast(getResources().getString(R.string.please_select_group_member));
            }
        }
    }

    private void shareVoucher() {
        requestDidFinish();
        GShareVoucherRequestBean shareData = new GShareVoucherRequestBean();
        shareData.setCardfrom(GUtils.getCardNumber(activityContext));
        // The recipient is the selected value from the voucher adapter, while the sender is this
        // user's own card.
        shareData.setCardto(voucherCheckedId);
        shareData.setBrand("happyME");
        shareData.setSource("Mobile Device");
        shareData.setLanguage(GUtils.getLanguageString(activityContext));
        shareData.setVoucherid(voucherId);
        shareData.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
        String json = new Gson().toJson(shareData);
        StringEntity entity = null;
        try {
            entity = new StringEntity(json);
            requestDidStart();
            // On a parsed response the status text is always toasted. A success code closes this
            // screen and, if a vouchers screen was supplied, makes it fetch its vouchers again so
            // the transferred one disappears. A session-expired code logs the user out.
            GNetworkManager.post(activityContext, "profile/Transfermyvouchers", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper gApiResponseWrapper) {
                    requestDidFinish();
                    if (gApiResponseWrapper.isSuccess()) {
                        try {
                            GBaseResponseBean gBaseResponseBean = new Gson().fromJson(gApiResponseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                            showToast(gBaseResponseBean.getStatus());
                            if (GNetworkConstants.SUCCESS_CODE == gBaseResponseBean.getStatusCode()) {
                                ((GHomeActivity) activityContext).popFragment();
                                if (getgMyVouchersFragment() != null) {
                                    getgMyVouchersFragment().fetchVoucherApi();
                                }
                            } else if (GNetworkConstants.SESSION_EXPIRE_CODE == gBaseResponseBean.getStatusCode()) {
                                ((GHomeActivity) activityContext).logout();
                            }
                        } catch (Exception e) {
                            // Parse failures are only logged; the loader was already cleared at
                            // the top of the callback.
                            e.printStackTrace();
                        }

                    } else {
                        showToast(gApiResponseWrapper.getMessage());
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Share your shopping list to your memebers
     */
    private void shareShoppingList() {
        try {

            GShoppingShareRequest gShoppingShareRequest = new GShoppingShareRequest();
            // The list id is sent as an int; a non-numeric id throws here and is caught below, so
            // no request is made.
            gShoppingShareRequest.setWid(Integer.parseInt(gShoppingListItem.getId()));
            List<GShoppingShareRequest.ShareId> shareIds = new ArrayList<>();
            if (checked != null) {
                // Keys are ignored and each value becomes one ShareId, in hash-map order; a map
                // with two checked entries yields a list of two ShareIds.
                for (String key : checked.keySet()) {
                    GShoppingShareRequest.ShareId shareId = gShoppingShareRequest.new ShareId();
                    shareId.setShareId(checked.get(key));
                    shareIds.add(shareId);
                }
            }
            gShoppingShareRequest.setShareIds(shareIds);
            gShoppingShareRequest.setLanguage(GUtils.getLanguageString(activityContext));
            String json = new Gson().toJson(gShoppingShareRequest);
            // Encoded as UTF-8 so non-ASCII text in the request survives.
            StringEntity entity = new StringEntity(json, "UTF-8");
            requestDidStart();

            GNetworkManager.postData(activityContext, "shopping/sharebag", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper gApiResponseWrapper) {
                    requestDidFinish();
                    if (gApiResponseWrapper.isSuccess()) {
                        GBaseResponseBean gBaseResponseBean = new Gson().fromJson(gApiResponseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        // Only the success and session-expired codes give feedback; any other
                        // status code ends silently.
                        if (gBaseResponseBean == null) return;
                        if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            showToast(gBaseResponseBean.getStatus());
                        } else if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            showToast(gBaseResponseBean.getStatus());
                            ((GHomeActivity) activityContext).logout();
                        }
                    } else {
                        showToast(gApiResponseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Filters the group list in place and binds it to the matching adapter, or shows the server
     * status when the response has no members.
     */
    private void setGroupView(GUserGroupDataResponse gUserGroupDataResponse) {
        if (gUserGroupDataResponse.getData() != null
                && gUserGroupDataResponse.getData().size() > 0) {

            List<GUserGroupDataResponse.GUserGroupData> gUserGroupDatas = gUserGroupDataResponse.getData();
            for (int i = 0; i < gUserGroupDatas.size(); i++) {
                GUserGroupDataResponse.GUserGroupData group = gUserGroupDatas.get(i);
                // Drops the user's own entry and any member in the "tentative" state. The i--
                // keeps the index on the element that shifted into the removed slot: for [own,
                // tentative, X], own goes at i=0, tentative then sits at 0 and is removed, and X
                // is kept.
                if (GUtils.getCardNumber(activityContext).equalsIgnoreCase(group.getCardnumber())
                        ) {
                    gUserGroupDatas.remove(i);
                    i--;
                } else if ("tentative".equalsIgnoreCase(group.getStatecode())) {
                    gUserGroupDatas.remove(i);
                    i--;
                }
            }

            // For vouchers, an entry is kept if this user's card is that entry's group card, or if
            // the entry's card equals its own group card.
            if (getVoucherId() != null) {
                for (int i = 0; i < gUserGroupDatas.size(); i++) {
                    GUserGroupDataResponse.GUserGroupData group = gUserGroupDatas.get(i);
                    if (!GUtils.getCardNumber(activityContext).equalsIgnoreCase(group.getGroupcardnumber())
                            && !(group.getGroupcardnumber().equalsIgnoreCase(group.getCardnumber()))
                            ) {
                        gUserGroupDatas.remove(i);
                        i--;
                    }
                }
            }


            // The no-members message is hidden once data exists, even if filtering empties the
            // list; in that case no adapter is set and the list stays blank.
            fragmentView.findViewById(R.id.no_members).setVisibility(View.GONE);
            if (gUserGroupDatas.size() > 0) {
                if (getVoucherId() != null) {
                    gVoucherMemberListAdapter = new GVoucherMemberListAdapter(gUserGroupDatas, activityContext);
                    memberList.setAdapter(gVoucherMemberListAdapter);
                    fragmentView.findViewById(R.id.all_layout).setVisibility(View.GONE);
                } else {
                    // Gets this fragment and the select-all checkbox so the adapter can work with
                    // both while rows are checked.
                    gShoppingMemberAdapter = new GMemberListAdapter(gUserGroupDatas, activityContext, this, checkedAll);
                    gShoppingMemberAdapter.setChecked(mChecked);
                    memberList.setAdapter(gShoppingMemberAdapter);
                    fragmentView.findViewById(R.id.all_layout).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no data, the server's status text is shown in place of the list.
            fragmentView.findViewById(R.id.no_members).setVisibility(View.VISIBLE);
            GUtils.setValueToView(fragmentView.findViewById(R.id.no_members), gUserGroupDataResponse.getStatus());
        }
    }

    public void unCheckAll() {
    }
}

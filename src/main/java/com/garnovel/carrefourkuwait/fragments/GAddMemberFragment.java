/*
 * Lets the card holder add a group member by typing or scanning a member card number and sending
 * it to the server. The Add button needs a non-null card value and then either calls
 * addGroupMemberStatus straight away, if terms were accepted earlier, or opens the terms fragment
 * and passes it this fragment. The network callback clears the stored acceptance, shows the server
 * status, logs out on the session-expire code, or sets GConstants.IS_MEMBER_ADDED and pops the
 * back stack on success. setGroupMembers must be called before the view is created, because the
 * text is read only once, in initViews.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GUpdateMemberStatusRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The type G add member fragment.
 */
public class GAddMemberFragment extends GBaseFragment implements View.OnClickListener {
    /**
     * Text for the group-member view, supplied by setGroupMembers and passed as-is to
     * GUtils.setValueToView when the view is built.
     */
    private String groupMembers;
    public void setGroupMembers(String groupMembers) {
        this.groupMembers = groupMembers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the view in the inherited fragmentView field, which the click handler, scan
        // result and request builder all read later.
        fragmentView =  inflater.inflate(R.layout.fragment_add_member, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {
        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        GUtils.setValueToView(fragmentView.findViewById(R.id.add_member_group_member), groupMembers);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.add_member_add).setOnClickListener(this);
        fragmentView.findViewById(R.id.add_member_scan).setOnClickListener(this);
        fragmentView.findViewById(R.id.add_member_terms_conditions).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_member_add:
                // A non-null value from the card field goes on to the terms check; a null value
                // only shows a prompt toast.
                if(GUtils.getValueFromView(fragmentView.findViewById(R.id.add_member_edit_text)) != null) {
                    checkTermsAccepted();
                } else {
                    showToast(getResources().getString(R.string.add_member_card_member));
                }
                break;
            case R.id.add_member_scan:
                scanBarcode();
                break;
            case R.id.add_member_terms_conditions:
                // Opens terms by calling setFromGroup(true); the Add path opens them through
                // showTermsCondition, which calls setFromAddMember instead.
                showTermsView(true);
                break;
        }
    }

    /**
     * This method is used to scan barcodes
     */
    public void scanBarcode() {
        // Uses the fragment-aware integrator, so the scanner's result comes back to this
        // fragment's onActivityResult.
        new FragmentIntentIntegrator(this).initiateScan();
    }

    /**
     * Intent Integrator subclass that starts the scan from the fragment, so the result is delivered to it.
     */
    public final class FragmentIntentIntegrator extends IntentIntegrator {

        /**
         * Fragment that launches the scan and receives its result.
         */
        private final Fragment fragment;

        public FragmentIntentIntegrator(Fragment fragment) {
            // The parent integrator is built from the host activity, so a scan should start only
            // while the fragment is attached, when getActivity() is non-null.
            super(fragment.getActivity());
            this.fragment = fragment;
        }

        @Override
        protected void startActivityForResult(Intent intent, int code) {
            // Launching through Fragment.startActivityForResult makes Android deliver the result
            // to this fragment, not only to the activity.
            fragment.startActivityForResult(intent, code);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // ZXing returns null for request codes that are not its own, so those results take the
        // else branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Contents are null when the scan is cancelled, and the card field is then left
            // unchanged.
            if (result.getContents() != null){
                setScannedData("" + result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Writes into the same field that Add checks and the request reads, so scanning and then
     * pressing Add sends the scanned number.
     */
    public void setScannedData(String scannedData) {
        GUtils.setValueToView(fragmentView.findViewById(R.id.add_member_edit_text), scannedData);
    }


    private void checkTermsAccepted() {
        // The acceptance flag is stored through GUtils and cleared after every response, so terms
        // must be accepted again for each add.
        if (GUtils.isTACAccepted(activityContext)) {
            addGroupMemberStatus();
        } else {
            showTermsCondition(true);
        }
    }


    /**
     * Adds the terms fragment on top of this one rather than replacing it, so going back pops only
     * the terms and leaves this screen as it was.
     */
    private void showTermsView(boolean isFromAddMember) {
        FragmentTransaction fragmentTransaction = activityContext.getSupportFragmentManager().beginTransaction();
        GTermsAndConditionFragment termsAndConditionFragment = new GTermsAndConditionFragment();
        termsAndConditionFragment.setFromGroup(isFromAddMember);
        termsAndConditionFragment.setAddMemberFragment(this);
        fragmentTransaction
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                        R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, termsAndConditionFragment, "termsConditionFragment")
                .addToBackStack("termsConditionFragment")
                .commit();
    }


    /**
     * Same transaction as showTermsView; only the flag setter differs (setFromAddMember here,
     * setFromGroup there).
     */
    private void showTermsCondition(boolean isFromAddMember) {
        FragmentTransaction fragmentTransaction = activityContext.getSupportFragmentManager().beginTransaction();
        GTermsAndConditionFragment termsAndConditionFragment = new GTermsAndConditionFragment();
        termsAndConditionFragment.setFromAddMember(isFromAddMember);
        termsAndConditionFragment.setAddMemberFragment(this);
        fragmentTransaction
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                        R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, termsAndConditionFragment, "termsConditionFragment")
                .addToBackStack("termsConditionFragment")
                .commit();
    }

    /**
     * This method is used to add group member
     */

    public void addGroupMemberStatus() {
        try {
            // Shows the progress dialog before the request is built; the callback closes it with
            // requestDidFinish.
            requestDidStart();
            GUpdateMemberStatusRequest request = new GUpdateMemberStatusRequest();
            request.setBrand("happyME");
            request.setSource("Mobile Device");
            request.setLanguage(GUtils.getLanguageString(activityContext));
            request.setAdmincardnumber(GUtils.getCardNumber(activityContext));
            request.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            // Reads the member card number when the request is sent, so a value scanned or typed
            // after the click is the one posted.
            request.setMembercardnumber(GUtils.getValueFromView(fragmentView.findViewById(R.id.add_member_edit_text)));

            Gson gson = new Gson();
            String data = gson.toJson(request);

            StringEntity entity = new StringEntity(data);
            GNetworkManager.post(activityContext, "profile/ValidateMemberAdd", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper wrapper) {
                    requestDidFinish();
                    // Runs on every response, whether it succeeded or failed, before the result is
                    // checked.
                    GUtils.setTACAccepted(activityContext, false);
                    if (wrapper.isSuccess()) {
                        // Parses the JSON body into the base bean; if the bean is null, no toast
                        // and no action follow.
                        GBaseResponseBean bean = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if(bean!= null) {
                            showToast(bean.getStatus());
                            // AppCode 30000: logout
                            // AppCode 10000: Success
                            if(bean.getStatusCode() ==  GNetworkConstants.SESSION_EXPIRE_CODE) {
                                // Assumes the host is GHomeActivity; any other host makes this
                                // cast throw ClassCastException.
                                GHomeActivity homeActivity = (GHomeActivity) activityContext;
                                homeActivity.logout();
                            } else if(bean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                // Sets the shared static flag before leaving; status codes other
                                // than these two only show the toast.
                                GConstants.IS_MEMBER_ADDED = true;
                                finishView();
                            }
                        }
                    } else {
                        // On a failed call, the wrapper's message is shown instead of a parsed
                        // status.
                        showToast(wrapper.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishView() {
        FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // popBackStackImmediate removes the top back-stack entry at once; the transaction begun
        // above has no operations, so its commit changes nothing.
        fragmentManager.popBackStackImmediate();
        fragmentTransaction.commit();
    }
}

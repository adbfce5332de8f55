/*
 * Shows a loyalty member's profile screen with two tabs, personal details and group accounts, each
 * filled from a JSON POST sent through GNetworkManager with Gson-built request bodies.
 * onCreateView inflates the layout and keeps the detail area hidden, then fetchProfile stores the
 * member record in the static gUserData. Its callback either renders the personal fields with
 * initViewData or, when setFromTotalPoints(true) was called, requests the group members through
 * setGroupAccounts, whose result setGroupView turns into one row per member. Tab clicks switch
 * between the two views, and the other buttons add the edit, add-member, card and terms fragments
 * over fragment_container with a back-stack entry.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GFetchProfileRequest;
import com.garnovel.carrefourkuwait.response.GUserDataResponse;
import com.garnovel.carrefourkuwait.response.GUserGroupDataResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GMyProfileFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance of this fragment class and stays set after
     * a new instance is created, until that instance's own fetch replaces it; onClick and
     * setGroupView check it for null before reading it.
     */
    private static GUserDataResponse.GUserData gUserData;
    /**
     * Member list from the latest group response; it stays null until setGroupView runs, and
     * getMaxCardNumber and showAddMember read it.
     */
    private List<GUserGroupDataResponse.GUserGroupData> gUserGroupData;

    private ImageView userImage;

    // Whether the profile was opened from Total Points; if so the group accounts are shown
    private boolean isFromTotalPoints = false;

    private String dateOfBirth = "";

    private ArrayList<GUserDataResponse.GUserData> profileGroupData;

    /**
     * The flag is read only inside the fetchProfile callback, so it has to be set before that
     * response arrives, normally before the fragment is added.
     */
    public void setFromTotalPoints(boolean isFromTotalPoints) {
        this.isFromTotalPoints = isFromTotalPoints;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned first because initViews, setOnClickListener and both network callbacks all look
        // up their views through fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_my_profile, container, false);

        initViews();
        // The request is asynchronous; the fields are filled later in its callback, so the view
        // returned below first shows only the tab frame.
        fetchProfile();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {

        GApplication.getInstance().trackEvent("Profile", "My profile", "");

        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));

        // The detail area stays hidden until a response fills it; initViewData and setGroupView
        // make it visible again.
        fragmentView.findViewById(R.id.main_container_sub).setVisibility(View.GONE);
        userImage = fragmentView.findViewById(R.id.profile_image);

        // The personal tab is the default selection, whichever tab the later response ends up
        // filling.
        setPersonalView();
    }

    public void fetchProfile() {
        try {

            // Paired with requestDidFinish at the top of the callback.
            requestDidStart();

            final GFetchProfileRequest loyaltyRequest = new GFetchProfileRequest();
            // Request fields come from the stored card number, session id and language setting.
            loyaltyRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            loyaltyRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            loyaltyRequest.setBrand("happyME");
            loyaltyRequest.setLanguage(GUtils.getLanguageString(activityContext));
            loyaltyRequest.setSource("Mobile Device");

            String json = new Gson().toJson(loyaltyRequest);
            // Any exception from building the entity or posting is caught by the catch block below
            // and only printed.
            StringEntity stringEntity = new StringEntity(json);

            GNetworkManager.post(activityContext, "profile/FetchLoyaltyProfile", stringEntity,
                    new GNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(GApiResponseWrapper wrapper) {

                            // Called before any parsing, so the loading state ends for transport
                            // failures, unparsed bodies and every status code alike.
                            requestDidFinish();

                            if (wrapper.isSuccess()) {
                                GUserDataResponse loyaltyResponse = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GUserDataResponse.class);

                                if (loyaltyResponse == null)
                                    return;

                                // Only the success code stores new data; the session-expiry code
                                // logs the user out through the host activity, which must be a
                                // GHomeActivity for the cast to work.
                                if (loyaltyResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                    gUserData = loyaltyResponse.getData();

                                    // Opened from Total Points, the fragment skips the personal
                                    // fields and goes straight to a second request for the group
                                    // members.
                                    if (isFromTotalPoints)
                                        setGroupAccounts();
                                    else
                                        initViewData();
                                } else if (loyaltyResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE)
                                    ((GHomeActivity) activityContext).logout();

                                // The status text is shown for every parsed status code, the
                                // success code included, and after logout on expiry.
                                showToast(loyaltyResponse.getStatus());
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
     * Fills the personal tab from gUserData, which must already be set; callers reach this only
     * after a successful fetch or after a null check.
     */
    private void initViewData() {

        fragmentView.findViewById(R.id.main_container_sub).setVisibility(View.VISIBLE);

        String fullName = "";

        // The concatenation always holds at least the space, so the substring calls below never
        // see an empty string.
        fullName = gUserData.getFname() + " " + gUserData.getLname();

        // Only the first character is upper-cased, e.g. "sara ali" becomes "Sara ali".
        if (fullName != null)
            fullName = fullName.substring(0, 1).toUpperCase() + fullName.substring(1);

        // set title label Value
        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_name), fullName);

        // set values for all view
        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_nationality), gUserData.getNationality());

        // The gender row is left untouched when the value is null or empty; otherwise
        // GUtils.getGenderValue turns the raw value into the displayed text.
        if (gUserData.getGender() != null && gUserData.getGender().length() > 0) {
            String gender = gUserData.getGender();
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_gender), GUtils.getGenderValue(gender, activityContext));
        }

        if (gUserData.getBirthdate() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_date_of_birth), gUserData.getBirthdate());
        }

        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_country), gUserData.getCountryofresidence());
        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_email), gUserData.getEmail());

        String mobileNumber = gUserData.getMobileno();
        // A "+" prefix is added when absent, e.g. "12345" is shown as "+12345".
        if (!mobileNumber.contains("+"))
            mobileNumber = "+" + mobileNumber;
        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_mobile), mobileNumber);

        GUtils.setValueToView(fragmentView.findViewById(R.id.card_number), GUtils.getCardNumber(activityContext));

        // A null total shows "0" and stores nothing; any non-null total is stored through
        // GUtils.setTotalPoints even when empty, then shown formatted, or as "0" when empty.
        if (gUserData.getPointstotal() == null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_point_bal), "0");
        else {
            // Store the total points
            GUtils.setTotalPoints(activityContext, GUtils.getPrecisionPointValue(gUserData.getPointstotal(), activityContext));

            if (gUserData.getPointstotal().length() > 0) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_point_bal), GUtils.getPrecisionPointValue(gUserData.getPointstotal(), activityContext));
            } else {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_point_bal), "0");
            }
        }

        // set Group point value
        if (gUserData.getGrouppointstotal() != null) {
            // When the group total is null this row keeps whatever text it already had.
            if (gUserData.getGrouppointstotal().length() > 0) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_point_bal), GUtils.getPrecisionPointValue(gUserData.getGrouppointstotal(), activityContext));
            } else {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_point_bal), "0");
            }
        }


        // The image is loaded only for a non-empty URL; skipMemoryCache makes Glide bypass its
        // memory cache for this load.
        if (gUserData.getProfilerurl() != null && !TextUtils.isEmpty(gUserData.getProfilerurl())) {
            Glide.with(activityContext).load(gUserData.getProfilerurl()).skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // On a failed load the view gets the default background; returning false from
                    // both callbacks leaves Glide's own handling in place.
                    userImage.setBackgroundResource(R.drawable.profile_image_bg);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(userImage);

            // The URL is saved and the home activity refreshes its own picture right away, without
            // waiting for this load to finish.
            GUtils.setProfilePic(activityContext, gUserData.getProfilerurl());
            ((GHomeActivity) activityContext).setProfilePic();

        }

    }

    private void scaleImage(ImageView imageView) {

        Drawable drawable = imageView.getDrawable();

        if (drawable == null) {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();

        int iWidth = imageView.getWidth();
        int iHeight = ((View) imageView.getParent()).getHeight();

        Matrix matrix = new Matrix();

        float scale = (float) iWidth / (float) bWidth;
        float scaleH = (float) iHeight / (float) bHeight;

        matrix.postScale(scale, scaleH);

        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);

        int newWidth = scaledBitmap.getWidth();
        int newHeight = scaledBitmap.getHeight();

        imageView.setImageDrawable(new BitmapDrawable(getResources(), scaledBitmap));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        layoutParams.setMargins(5, 5, 5, 5);

        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Every listed view routes to onClick below, which tells them apart by view id.
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.personal_info).setOnClickListener(this);
        fragmentView.findViewById(R.id.group_accounts).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_edit).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_view_card).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_add_a_member).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_view_card).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_terms_conditions).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap sends a fresh group-members request instead of reusing gUserGroupData.
            case R.id.group_accounts:
                setGroupAccounts();
                break;
            case R.id.personal_info:
                // Switches the tab visuals first, then refills the personal fields from the last
                // fetched gUserData, once there is one.
                setPersonalView();
                if (gUserData != null)
                    initViewData();
                break;
            case R.id.profile_add_a_member:
                showAddMember();
                break;
            case R.id.profile_edit:
                showEditProfile();
                break;
            case R.id.profile_image:
                // The zoomed view opens only once a profile with a non-empty picture URL has been
                // fetched.
                if (gUserData != null && gUserData.getProfilerurl() != null && gUserData.getProfilerurl().length() > 0)
                    GUtils.showZoomedImage(activityContext, gUserData.getProfilerurl(), false);
                break;
            case R.id.profile_terms_conditions:
                showTermsCondition();
                break;
            case R.id.profile_view_card:
                showMyGCard();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, whereas the event in initViews is sent once per view creation.
        GApplication.getInstance().trackScreenView("my_ profile_screen");
    }

    /**
     * Builds the same request fields as fetchProfile but posts them to the group-members endpoint.
     */
    public void setGroupAccounts() {
        try {

            requestDidStart();

            final GFetchProfileRequest loyaltyRequest = new GFetchProfileRequest();
            loyaltyRequest.setBrand("happyME");
            loyaltyRequest.setSource("Mobile Device");
            loyaltyRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            loyaltyRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            loyaltyRequest.setLanguage(GUtils.getLanguageString(activityContext));

            String json = new Gson().toJson(loyaltyRequest);
            StringEntity stringEntity = new StringEntity(json);

            GNetworkManager.post(activityContext, "profile/FetchMyGroupMembers", stringEntity,
                    new GNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(GApiResponseWrapper wrapper) {

                            // Ends the loading state before parsing, as in fetchProfile.
                            requestDidFinish();

                            if (wrapper.isSuccess()) {
                                GUserGroupDataResponse loyaltyResponse = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GUserGroupDataResponse.class);

                                if (loyaltyResponse == null)
                                    return;

                                // Both the success and failure codes go to setGroupView, which
                                // handles a null or empty member list by hiding the member
                                // container and showing zero counts.
                                if (loyaltyResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE || loyaltyResponse.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                                    setGroupView(loyaltyResponse);
                                } else if (loyaltyResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                    // Unlike fetchProfile, the status text is shown only on
                                    // session expiry, before logging out.
                                    showToast(loyaltyResponse.getStatus());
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


    /**
     * Mirror image of the tab styling in setGroupView; main_container_sub is not touched here, so
     * its visibility stays as the last response left it.
     */
    private void setPersonalView() {
        fragmentView.findViewById(R.id.group_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.personal_info_layout).setVisibility(View.VISIBLE);

        fragmentView.findViewById(R.id.personal_info).setBackgroundResource(R.drawable.long_btn_bg_blue);
        ((TextView) fragmentView.findViewById(R.id.personal_info)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.group_accounts)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        fragmentView.findViewById(R.id.group_accounts).setBackgroundResource(R.drawable.tabs_inactive);
    }


    /**
     * Needs a non-empty gUserGroupData. The strict comparison keeps the first of equal totals:
     * with points 10, 30, 30 it returns the second member's card, and index 0 comparing with
     * itself changes nothing.
     */
    public String getMaxCardNumber() {
        String maxCardNumber = "";
        double maxPointsTotal = gUserGroupData.get(0).getPointstotal();
        maxCardNumber = gUserGroupData.get(0).getCardnumber();

        for (int i = 0; i < gUserGroupData.size(); i++) {
            if (gUserGroupData.get(i).getPointstotal() > maxPointsTotal) {
                maxPointsTotal = gUserGroupData.get(i).getPointstotal();
                maxCardNumber = gUserGroupData.get(i).getCardnumber();
            }
        }
        return maxCardNumber;
    }


    private void setGroupView(GUserGroupDataResponse loyaltyResponse) {
        LayoutInflater inflater;
        View view;

        // Selects the group tab visually and hides the personal fields before the list is rebuilt.
        fragmentView.findViewById(R.id.main_container_sub).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.group_container).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.personal_info_layout).setVisibility(View.GONE);

        ((TextView) fragmentView.findViewById(R.id.group_accounts)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.personal_info)).setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        fragmentView.findViewById(R.id.personal_info).setBackgroundResource(R.drawable.tabs_inactive);

        fragmentView.findViewById(R.id.group_accounts).setBackgroundResource(R.drawable.long_btn_bg_blue);


        // Kept in the field so getMaxCardNumber and showAddMember see this response's members.
        gUserGroupData = loyaltyResponse.getData();


        if (gUserGroupData != null && gUserGroupData.size() > 0) {

            // The add-member button is hidden unless the logged-in card equals the first member's
            // group card number; nothing in this class shows it again once hidden.
            if (!(GUtils.getCardNumber(activityContext).equals(gUserGroupData.get(0).getGroupcardnumber()))) {
                fragmentView.findViewById(R.id.profile_add_a_member).setVisibility(View.GONE);
            }

            fragmentView.findViewById(R.id.member_container).setVisibility(View.VISIBLE);
            LinearLayout layoutMember = fragmentView.findViewById(R.id.profile_member_list_container);


            // Old rows are removed first, so repeated taps on the group tab do not stack duplicate
            // members.
            if (layoutMember != null && layoutMember.getChildCount() > 0) {
                layoutMember.removeAllViews();
            }

            // Computed once before the loop; each row is compared against it for the
            // highest-points icon.
            String maxCardNumber = getMaxCardNumber();
            for (int i = 0; i < gUserGroupData.size(); i++) {
                inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.group_member_layout, null);

                GUtils.setValueToView(view.findViewById(R.id.member_name), gUserGroupData.get(i).getName());
                // Points go through the group formatting helper from their numeric value, then are
                // set bold.
                GUtils.setValueToView(view.findViewById(R.id.member_point), GUtils.getPrecisionPointValueGroup(String.valueOf(gUserGroupData.get(i).getPointstotal()), activityContext));
                // set Bold Typeface
                ((TextView) view.findViewById(R.id.member_point)).setTypeface(GUtils.getBoldTypeFace(activityContext));


                // A member whose own card equals the group card gets the admin icon; otherwise a
                // "tentative" state, in any letter case, replaces the points with the
                // awaiting-confirmation text in a normal typeface.
                if (gUserGroupData.get(i).getCardnumber().equalsIgnoreCase(gUserGroupData.get(i).getGroupcardnumber())) {
                    view.findViewById(R.id.group_image).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.group_image)).setImageResource(R.drawable.admin);
                } else if (gUserGroupData.get(i).getStatecode() != null && (gUserGroupData.get(i).getStatecode().equalsIgnoreCase("tentative") || gUserGroupData.get(i).getStatecode().equalsIgnoreCase("Tentative"))) {
                    GUtils.setValueToView(view.findViewById(R.id.member_point), activityContext.getResources().getString(R.string.awaiting_confirmation));
                    // Set Normal Typeface
                    ((TextView) view.findViewById(R.id.member_point)).setTypeface(GUtils.getNormalTypeFace(activityContext));
                }

                // The highest-points icon needs a positive total, so when every member has 0
                // points no row gets it; an admin row can also carry it.
                if (maxCardNumber != null && maxCardNumber.equalsIgnoreCase(gUserGroupData.get(i).getCardnumber()) && gUserGroupData.get(i).getPointstotal() > 0) {
                    view.findViewById(R.id.group_image_two).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.group_image_two)).setImageResource(R.drawable.higher_pint);
                }


                layoutMember.addView(view);
            }

            // This count text is read back by showAddMember and handed to the add-member fragment.
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_members), "" + gUserGroupData.size());

            // The group total comes from gUserData, so it shows "0" when the profile request has
            // not stored a record with a non-empty group total.
            if (gUserData != null && gUserData.getGrouppointstotal() != null && gUserData.getGrouppointstotal().length() > 0) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_total_point), GUtils.getPrecisionPointValue(gUserData.getGrouppointstotal(), activityContext));
            } else {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_total_point), "0");
            }
        } else {
            // With no members, the list is hidden and both counters read "0".
            fragmentView.findViewById(R.id.member_container).setVisibility(View.GONE);
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_total_point), "0");
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_members), "0");
        }
    }

    private void showEditProfile() {
        // Added rather than replaced, so this fragment's view stays beneath; the tag doubles as
        // the back-stack name, so back removes the edit screen.
        activityContext.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GEditProfileFragment(), "editProfileFragment")
                .addToBackStack("editProfileFragment").commit();
    }

    private void showTermsCondition() {
        final GTermsAndConditionFragment termsAndConditionFragment = new GTermsAndConditionFragment();
        // Marks the terms screen as opened from the group context before it is added.
        termsAndConditionFragment.setFromGroup(true);
        activityContext.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, termsAndConditionFragment, "termsConditionFragment")
                .addToBackStack("termsConditionFragment").commit();

    }

    private void showMyGCard() {
        // Same add-and-back-stack pattern as showEditProfile, for the card screen.
        activityContext.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyGCardFragment(), "myGCardFragment")
                .addToBackStack("myGCardFragment").commit();
    }

    private void showAddMember() {
        // At exactly 4 loaded members a limit message is shown instead; with no group list loaded
        // yet the add screen opens.
        if (gUserGroupData != null && gUserGroupData.size() == 4) {
            showToast(getResources().getString(R.string.add_member_maximum));
        } else {

            final GAddMemberFragment addMemberFragment = new GAddMemberFragment();
            // Passes the member count as displayed, which is "0" or the list size after
            // setGroupView has run.
            addMemberFragment.setGroupMembers(GUtils.getValueFromView(fragmentView.findViewById(R.id.profile_group_members)));

            activityContext.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                    .add(R.id.fragment_container, addMemberFragment, "addMemberFragment")
                    .addToBackStack("addMemberFragment").commit();
        }
    }

    /**
     * Orders members by pointstotal, higher first when both are nonzero: 50 against 20 gives -1,
     * so 50 comes first, and equal nonzero totals give 0.
     */
    public class compPopulation implements Comparator<GUserGroupDataResponse.GUserGroupData> {

        @Override
        public int compare(GUserGroupDataResponse.GUserGroupData lhs, GUserGroupDataResponse.GUserGroupData rhs) {
            // A zero total on either side returns 1 before the totals are compared.
            if (0 == lhs.getPointstotal() || 0 == rhs.getPointstotal()) {
                return 1;
            }

            if (lhs.getPointstotal() > rhs.getPointstotal())
                return -1;
            else if (lhs.getPointstotal() == rhs.getPointstotal())
                return 0;

            return 1;
        }
    }
}

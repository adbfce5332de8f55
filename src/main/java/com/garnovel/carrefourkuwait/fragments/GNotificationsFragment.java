/*
 * Shows the member's notification messages. They are fetched from the server when the view is
 * created, sorted newest first and shown through GNotificationListAdapter; with no messages, a
 * no-data view shows the server's status text instead. A notification can also carry a
 * group-membership action: showTermsAndCondition opens a terms screen over this one, and
 * updateGroupMemberStatus sends the chosen status. A successful status update deletes the message,
 * and a successful delete fetches the list again, so the three requests chain in that order. Each
 * request calls requestDidStart and then requestDidFinish first thing in its callback.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.adapter.GNotificationListAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GUpdateMemberStatusRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.response.GNotificationResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class GNotificationsFragment extends GBaseFragment {

    /**
     * Rebuilt as a new list on every non-empty response, so it always holds only the latest
     * fetched set, converted by GUtils.createNotificationList.
     */
    private ArrayList<GNotificationResponse.GNotification> gNotifications;
    /**
     * Bound in initView, which onCreateView runs before fetchNotification, so the list exists
     * before any response tries to fill it.
     */
    private ListView notificationList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        GUtils.setThemeColor(getActivity(), fragmentView);
        initView();
        // The fetch starts on every view creation, so returning to this fragment from the back
        // stack reloads the messages.
        fetchNotification();
        return fragmentView;
    }

    private void fetchNotification() {
        try {
            requestDidStart();
            JSONObject jsonObjectData = new JSONObject();
            // The server picks messages by the stored card number and returns text in the current
            // app language.
            jsonObjectData.put("cardNumber", GUtils.getCardNumber(activityContext));
            jsonObjectData.put("language", GUtils.getLanguageString(activityContext));

            StringEntity stringEntity = new StringEntity(jsonObjectData.toString());
            GNetworkManager.postData(activityContext, "fetchMessages", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    // isSuccess covers the transport result only; the parsed body is then used
                    // whatever its own status code, and a null parse leaves the screen as it was.
                    if (responseWrapper.isSuccess()) {
                        GNotificationResponse notificationResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GNotificationResponse.class);
                        if (notificationResponse == null) {
                            return;
                        }

                        initNotificationData(notificationResponse);

                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNotificationData(GNotificationResponse response) {
        // The app icon badge count is cleared whenever a response is shown, whether or not it
        // holds any messages.
        ShortcutBadger.removeCount(activityContext);
        // A null data list and an empty one are both treated as no messages.
        if (response.getData() != null && response.getData().size() > 0) {
            notificationList.setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.notification_no_data).setVisibility(View.GONE);
            List<GNotificationResponse.GNotification> notificationResponseList = response.getData();
            Collections.sort(notificationResponseList, new Comparator<GNotificationResponse.GNotification>() {
                // One formatter is made per sort and reused for every comparison; each createdAt
                // must match this pattern, or compare throws IllegalArgumentException wrapping the
                // ParseException, which ends the sort.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                @Override
                public int compare(GNotificationResponse.GNotification lhs, GNotificationResponse.GNotification rhs) {
                    try {
                        long rhsTime = dateFormat.parse(rhs.getCreatedAt()).getTime();
                        long lhsTime = dateFormat.parse(lhs.getCreatedAt()).getTime();
                        // The arguments are swapped to sort newest first: for two messages on the
                        // same day at 10:00:05 (lhs) and 09:59:00 (rhs), rhsTime is smaller, so
                        // the result is negative and lhs goes first.
                        return Long.compare(rhsTime, lhsTime);
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });


            gNotifications = new ArrayList<>();
            // The sorted server list is converted by GUtils.createNotificationList before display,
            // so the adapter holds what that method returns in the same sorted order.
            gNotifications.addAll(GUtils.createNotificationList(notificationResponseList));
            notificationList.setAdapter(null);
            // A new adapter is built for each response and gets this fragment along with the list.
            GNotificationListAdapter gNotificationListAdapter = new GNotificationListAdapter(getActivity(), gNotifications, this);
            notificationList.setAdapter(gNotificationListAdapter);
        } else {
            notificationList.setVisibility(View.GONE);
            fragmentView.findViewById(R.id.notification_no_data).setVisibility(View.VISIBLE);
            // The no-data view shows the response's status text in place of a fixed message.
            GUtils.setValueToView(fragmentView.findViewById(R.id.notification_no_data), response.getStatus());
        }
    }

    /**
     * Opens the terms screen for one notification's group action. It passes on the admin card,
     * member card, message id and action, plus this fragment, and adds the screen over
     * fragment_container with slide animations. The screen is added, not replaced, so this
     * fragment stays beneath it, and the back-stack entry lets Back close it.
     */
    public void showTermsAndCondition(GNotificationResponse.GNotification gNotification, String action) {
        GTermsAndConditionFragment fragment = new GTermsAndConditionFragment();
        fragment.setFromAddMember(true);
        fragment.setAdminCardNumber(gNotification.getAdminCard());
        fragment.setMemberCardNumber(gNotification.getCard());
        fragment.setMessageId(gNotification.getMid());
        fragment.setGroupStatus(action);
        fragment.setgNotificationsFragment(this);
        activityContext.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, fragment, "termsConditionFragment").addToBackStack("termsConditionFragment").commit();
    }

    /**
     * Sends a group member's new status. messageId is not part of the request; it is kept only so
     * the matching message can be deleted after a success code. Brand and source are fixed
     * strings, and the session id and language come from stored values.
     */
    public void updateGroupMemberStatus(String memberCardNumber, String adminCardNumber, final String messageId, String status) {
        try {
            requestDidStart();
            GUpdateMemberStatusRequest updateMemberStatusRequest = new GUpdateMemberStatusRequest();
            updateMemberStatusRequest.setBrand("happyME");
            updateMemberStatusRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            updateMemberStatusRequest.setSource("Mobile Device");
            updateMemberStatusRequest.setLanguage(GUtils.getLanguageString(activityContext));
            updateMemberStatusRequest.setAdmincardnumber(adminCardNumber);
            updateMemberStatusRequest.setMembercardnumber(memberCardNumber);
            updateMemberStatusRequest.setStatus(status);

            String post = new Gson().toJson(updateMemberStatusRequest);
            StringEntity stringEntity = new StringEntity(post);
            // This call uses GNetworkManager.post, not postData like the fetch and delete calls.
            GNetworkManager.post(activityContext, "profile/UpdateGroupMemberStatus", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        GBaseResponseBean gBaseResponseBean = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (gBaseResponseBean == null) {
                            return;
                        }

                        // The status text is shown for every parsed response, before the status
                        // code is checked.
                        showToast(gBaseResponseBean.getStatus());

                        if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            // On success the handled message is deleted, and that delete then
                            // fetches the list again.
                            deleteNotification(messageId);
                        }

                        // On session expiry the host is cast to GHomeActivity to log out, so this
                        // fragment must be hosted there or the cast throws ClassCastException.
                        if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            ((GHomeActivity) activityContext).logout();
                        }

                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one message by id for the stored card number. Only a success code refreshes the list
     * through fetchNotification; any other status code leaves the list unchanged and shows
     * nothing.
     */
    public void deleteNotification(final String messageId) {
        try {
            requestDidStart();
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("mid", messageId);
            jsonObjectData.put("cardNumber", GUtils.getCardNumber(activityContext));
            jsonObjectData.put("language", GUtils.getLanguageString(activityContext));

            StringEntity stringEntity = new StringEntity(jsonObjectData.toString());
            GNetworkManager.postData(activityContext, "deleteMessage", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        GBaseResponseBean gBaseResponseBean = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (gBaseResponseBean == null) {
                            return;
                        }

                        if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            fetchNotification();
                        }


                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // The analytics event is sent once per view creation, since initView runs only from
        // onCreateView.
        GApplication.getInstance().trackEvent("Notifications", "Notifications", "");
        notificationList = fragmentView.findViewById(R.id.notification_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen logs a screen view.
        GApplication.getInstance().trackScreenView("my_notification_screen");
    }
}

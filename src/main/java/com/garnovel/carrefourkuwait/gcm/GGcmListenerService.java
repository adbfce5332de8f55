/*
 * Handles a GCM push. It sets or clears the launcher badge from the "badge" field, builds an
 * intent to GHomeActivity, and posts a notification with the "message" text through
 * GUtils.sendNotification. When "custom" holds JSON whose messageType equals
 * TYPE_NOTIFICATION_MEMBER, the card numbers, message id, type and text are added as extras so the
 * activity can open that member message. Otherwise the intent carries no extras.
 */
package com.garnovel.carrefourkuwait.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.utils.GUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class GGcmListenerService extends GcmListenerService {

    private static final String TAG = "GGcmListenerService";
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        int badge = 0;
        String message = data.getString("message");
        // The badge value must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise, and nothing in this method catches it.
        if (data.getString("badge") != null) {
            badge = Integer.parseInt(data.getString("badge"));
        }
        // A missing or "0" badge removes the count instead of showing zero.
        if (badge != 0) {
            ShortcutBadger.applyCount(this, badge);
        } else {
            ShortcutBadger.removeCount(this);
        }
        String custom = data.getString("custom");
        Intent intent = new Intent(this, GHomeActivity.class);
        if (custom != null && custom.length() > 0) {
            try {
                // getString throws JSONException if any of the four keys is absent, so a partial
                // payload still gets its notification, but with no extras.
                JSONObject jObject = new JSONObject(custom);
                String adminCardNumber = jObject.getString("adminCard");
                String messageId = jObject.getString("messageId");
                String memberCardNumber = jObject.getString("cardNumber");
                String messageType = jObject.getString("messageType");
                if (messageType != null && messageType.equals(GConstants.TYPE_NOTIFICATION_MEMBER)) {
                    intent.putExtra(GConstants.MEMBER_CARD_NUMBER, memberCardNumber);
                    intent.putExtra(GConstants.MESSAGE_TYPE, messageType);
                    intent.putExtra(GConstants.MESSAGE, message);
                    intent.putExtra(GConstants.MESSAGE_ID, messageId);
                    intent.putExtra(GConstants.ADMIN_CARD_NUMBER, adminCardNumber);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        GUtils.sendNotification(this, message,intent);
    }

}

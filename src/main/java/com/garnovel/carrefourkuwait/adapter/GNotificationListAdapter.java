/*
 * Feeds a ListView of notifications with three row kinds, chosen from each notification's type
 * string: date headers, member-request rows with decline and accept buttons, and plain text rows.
 * getView inflates the layout for a row kind only when no recycled view is passed in, wires that
 * row's click listeners once, and stores a holder in the view's tag. Each bind then points the
 * holder at the current notification, so the listeners read it at click time. Decline and accept
 * pass the notification to the owning notifications fragment. Tapping a text row can open
 * vouchers, surveys or deals on top of the host activity's fragment_container.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.fragments.GDealsForYouFragment;
import com.garnovel.carrefourkuwait.fragments.GMyReviewsFragment;
import com.garnovel.carrefourkuwait.fragments.GMyVouchersFragment;
import com.garnovel.carrefourkuwait.fragments.GNotificationsFragment;
import com.garnovel.carrefourkuwait.response.GNotificationResponse;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.util.List;

public class GNotificationListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Held by reference, not copied; the row count and row contents are read from it on every
     * call.
     */
    private List<GNotificationResponse.GNotification> gNotifications;
    private GNotificationsFragment gNotificationsFragment;
    /**
     * Row kinds returned by getItemViewType. They must stay between 0 and TYPE_MAX_COUNT - 1,
     * because the list recycles views per kind and hands a header view only to another header.
     */
    private final static int TYPE_DATE_HEADER = 0;
    private final static int TYPE_MEMBER_REQUEST = 1;
    private final static int TYPE_TEXT = 2;

    /**
     * TYPE_TEXT + 1 gives 3, the number of kinds reported by getViewTypeCount.
     */
    private final static int TYPE_MAX_COUNT = TYPE_TEXT + 1;




    public GNotificationListAdapter(Context context, List<GNotificationResponse.GNotification> gNotifications, GNotificationsFragment gNotificationsFragment){

        mContext = context;
        this.gNotifications = gNotifications;
        this.gNotificationsFragment = gNotificationsFragment;
    }

    @Override
    public int getItemViewType(int position) {



        // Types are matched ignoring case. Any type that is neither date nor member falls through
        // to the text row, including offers, survey, voucher and generic. A null type throws a
        // NullPointerException here.
        if(gNotifications.get(position).getMtype().equalsIgnoreCase(GConstants.TYPE_DATE)){

            return TYPE_DATE_HEADER;
        }else if(gNotifications.get(position).getMtype().equalsIgnoreCase(GConstants.TYPE_NOTIFICATION_MEMBER)){

            return TYPE_MEMBER_REQUEST;
        }else{

            return TYPE_TEXT;
        }

    }

    @Override
    public int getCount() {
        return gNotifications.size();
    }

    @Override
    public GNotificationResponse.GNotification getItem(int position) {
        return gNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

       final GNotificationResponse.GNotification gNotification = getItem(position);


        final CompleteListViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Layouts and listeners are set up only for fresh views. A recycled convertView comes from
        // the same view type, so the holder stored in its tag has the fields that row kind needs.
        if (convertView == null) {
            holder = new CompleteListViewHolder();

            switch(type)
            {
                case TYPE_DATE_HEADER:
                    // Header rows keep an empty holder; the only thing written to them is the date
                    // written after the branch.
                    convertView = inflater.inflate(R.layout.notification_header, null);

                    break;

                case TYPE_MEMBER_REQUEST:

                    convertView = inflater.inflate(R.layout.notification_dialog,
                            null);

                    holder.notificationItem = convertView.findViewById(R.id.notification_member_add_text);
                    holder.declineNotification = convertView.findViewById(R.id.decline_notification);
                    holder.acceptNotification = convertView.findViewById(R.id.confirm_notification);

                    GUtils.setValueToView(holder.notificationItem, gNotification.getMessage());
                    holder.declineNotification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Reads holder.gNotification at click time, not the captured
                            // gNotification, so a recycled row acts on the notification it shows
                            // now.
                            gNotificationsFragment.updateGroupMemberStatus(holder.gNotification.getCard(), holder.gNotification.getAdminCard(), holder.gNotification.getMid(), GConstants.GROUP_DELETE);

                        }
                    });


                    holder.acceptNotification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Accept goes through the fragment's terms step with GROUP_APPROVED
                            // instead of updating the member status directly, as decline does.
                            gNotificationsFragment.showTermsAndCondition(holder.gNotification, GConstants.GROUP_APPROVED);

                        }
                    });
                    break;

                case TYPE_TEXT:



                    convertView = inflater.inflate(R.layout.notification_text,
                            null);
                    holder.notificationItem = convertView.findViewById(R.id.text_notification);

                    GUtils.setValueToView(holder.notificationItem, gNotification.getMessage());

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The screen to open is chosen from the type of the notification the
                            // row currently shows.
                            onClickedView(holder.gNotification.getMtype());

                        }
                    });

                    break;

                default:
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (CompleteListViewHolder) convertView.getTag();
            // A recycled message row shows this notification's text, not the one it was made for.
            if (type != TYPE_DATE_HEADER) {
                GUtils.setValueToView(holder.notificationItem, gNotification.getMessage());
            }
        }
        // The row's listeners act on the notification it shows now.
        holder.gNotification = gNotification;


        // Writes the creation date into the row's date_header view, passed with the pattern
        // yyyy-MM-dd.
        GUtils.setValueToView(convertView.findViewById(R.id.date_header), GUtils.getFormattedFullDate(gNotification.getCreatedAt(), "yyyy-MM-dd"));


        return convertView;



    }


    /**
     * Types other than offers, generic, survey and voucher do nothing, and generic only logs its
     * type constant.
     */
    private void onClickedView(String mType){

        if(mType.equalsIgnoreCase(GConstants.TYPE_OFFERS)){

            showMyDeals();

        }else if(mType.equalsIgnoreCase(GConstants.TYPE_GENERIC)){

            GLog.log(GConstants.TYPE_GENERIC);

        }else if(mType.equalsIgnoreCase(GConstants.TYPE_SURVEY)){

            showSurvey();
        }else if(mType.equalsIgnoreCase(GConstants.TYPE_VOUCHER)){

            showVouchers();
        }


    }

    /**
     * Each show method adds a fragment over fragment_container instead of replacing what is there.
     * It puts the fragment on the back stack under its tag, so Back removes it with the same slide
     * animations. The cast requires the adapter's context to be a FragmentActivity.
     */
    private void showVouchers(){
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyVouchersFragment(), "vouchersFragment")
                .addToBackStack("vouchersFragment").commit();
    }

    /**
     * Same add-and-back-stack pattern as showVouchers, with the reviews fragment under the tag
     * surveyFragment.
     */
    private void showSurvey(){
        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyReviewsFragment(), "surveyFragment")
                .addToBackStack("surveyFragment").commit();
    }

    /**
     * Same pattern again, with the deals fragment under the tag dealsFragment.
     */
    private void showMyDeals() {

        ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GDealsForYouFragment(), "dealsFragment")
                .addToBackStack("dealsFragment").commit();
    }


    /**
     * In header rows, notificationItem, decline and accept stay null.
     */
    class CompleteListViewHolder {
       /**
        * Reassigned on every bind; the listeners, created once per inflated view, read this field.
        */
       public GNotificationResponse.GNotification gNotification;
       public TextView notificationItem;
        public Button declineNotification;
        public Button acceptNotification;
    }



}

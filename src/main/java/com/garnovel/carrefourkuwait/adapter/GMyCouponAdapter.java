/*
 * Lists the user's coupons, each row showing a message, a validity line and an image loaded with
 * Glide. Rows are recycled through a CouponViewHolder stored in the view tag, so every text field
 * is rewritten on each bind. Tapping a coupon image asks GMyCouponFragment to show that coupon's
 * card by its id.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.fragments.GMyCouponFragment;
import com.garnovel.carrefourkuwait.model.GCoupon;

import java.util.ArrayList;

public class GMyCouponAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private GMyCouponFragment gMyCouponFragment;
    private ArrayList<GCoupon> gCoupons;

    public GMyCouponAdapter(Context context, ArrayList<GCoupon> gCoupons, GMyCouponFragment gMyCouponFragment) {
        this.context = context;
        this.gMyCouponFragment = gMyCouponFragment;
        this.gCoupons = gCoupons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gCoupons.size();
    }

    @Override
    public GCoupon getItem(int position) {
        return gCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final CouponViewHolder mViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_coupon_list_item, parent, false);
            mViewHolder = new CouponViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (CouponViewHolder) convertView.getTag();
        }

        final GCoupon gCoupon = getItem(position);

        // A null or empty message clears the field explicitly; otherwise a recycled row would keep
        // the previous coupon's text.
        if (gCoupon.getMessage() != null && gCoupon.getMessage().length() > 0) {
            mViewHolder.messageTextView.setText(gCoupon.getMessage());
        } else
            mViewHolder.messageTextView.setText("");

        if (gCoupon.getValidto() != null && gCoupon.getValidto().length() > 0) {
            // The valid_till string is joined directly to the raw validto text, and no separator
            // is added here.
            mViewHolder.couponValidDateTextView.setText(context.getResources().getString(R.string.valid_till) + gCoupon.getValidto());
        } else
            mViewHolder.couponValidDateTextView.setText("");

        // Glide skips its memory cache for these images, so each bind loads the image again from
        // its disk cache or the network.
        Glide.with(context).load(gCoupon.getCouponimageurl()).skipMemoryCache(true
        ).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false in both callbacks lets Glide continue with its default handling,
                // which places the image or error drawable into the target.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The progress bar is hidden only when a resource arrives; after a failed load it
                // stays visible.
                mViewHolder.couponProgress.setVisibility(View.GONE);
                return false;
            }
        }).into(mViewHolder.couponImage);


        mViewHolder.couponImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this bind's gCoupon, so a recycled view reports the coupon
                // it last displayed.
                gMyCouponFragment.showCouponCard(gCoupon.getCouponid());
            }
        });
        return convertView;
    }

    /**
     * Holds the row's view lookups so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    private class CouponViewHolder {
        ImageView couponImage;
        public ProgressBar couponProgress;
        TextView messageTextView;
        TextView couponValidDateTextView;

        public CouponViewHolder(View view) {
            couponImage = view.findViewById(R.id.coupon_image);
            couponProgress = view.findViewById(R.id.coupon_progress);
            messageTextView = view.findViewById(R.id.message);
            couponValidDateTextView = view.findViewById(R.id.coupon_valid_date);
        }

    }
}

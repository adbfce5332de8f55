/*
 * Fills voucher cells, recycling views through a ViewHolder kept as each cell's tag. Each cell
 * shows an amount, a "valid till" date with slashes turned into hyphens and the voucher image. The
 * amount is chosen for the stored country of residency, or else the available amount is shown. The
 * image is loaded by Glide, with a default drawable when there is no URL. The share icon passes
 * the voucher id to the VoucherShareListener given by the fragment.
 */
package com.garnovel.carrefourkuwait.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.fragments.GMyVouchersFragment;
import com.garnovel.carrefourkuwait.model.GVoucher;
import com.garnovel.carrefourkuwait.model.GVoucherRate;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import java.util.ArrayList;

public class GVoucherAdapter extends BaseAdapter {

    private ArrayList<GVoucher> gVouchers;
    private Context context;
    private GMyVouchersFragment.VoucherShareListener voucherShareListener;
    /**
     * A height in dp, converted to pixels on each bind, e.g. 150 makes the image container 150 dp
     * tall at full width.
     */
    private int imageContainerSize;

    public GVoucherAdapter(Context context, ArrayList<GVoucher> gVouchers, GMyVouchersFragment.VoucherShareListener voucherShareListener,int imageContainerSize) {
        this.context = context;
        this.gVouchers = gVouchers;
        this.voucherShareListener = voucherShareListener;
        this.imageContainerSize = imageContainerSize;
    }

    @Override
    public int getCount() {
        return this.gVouchers.size();
    }

    @Override
    public GVoucher getItem(int position) {
        return this.gVouchers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root ignores the layout_ attributes on voucher_cell's root
            // element; the list supplies default layout params instead.
            convertView = inflater.inflate(R.layout.voucher_cell, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The id travels on the icon's tag, so a recycled cell's listener reads the id of the
        // voucher it now shows.
        holder.voucherShareImage.setTag(gVouchers.get(position).getVoucherid());
        holder.voucherShareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String voucherid = (String) v.getTag();

                // A tap with a null id or no listener does nothing.
                if (voucherid != null) {
                    if (voucherShareListener != null) {
                        voucherShareListener.onVoucherSelected(voucherid);
                    }
                }
            }
        });

        ArrayList<GVoucherRate> applicablecountries = getItem(position).getApplicablecountry();

        // Each entry whose country id equals the stored country of residency writes the amount, so
        // the last match wins; with no match the amount stays empty. A null or empty list falls
        // back to the available amount.
        if (applicablecountries != null && applicablecountries.size() > 0) {
            // Cleared first because a recycled cell would otherwise keep the previous voucher's
            // amount when no country matches.
            GUtils.setValueToView(holder.voucherAmount, "");
            for (GVoucherRate country : applicablecountries) {
                if (country != null && PreferenceUtils.getCountryOfResidency(context) != null && PreferenceUtils.getCountryOfResidency(context).equals(country.getCountryId())) {
                    GUtils.setValueToView(holder.voucherAmount, country.getAmount());
                }
            }
        }
        else {
            GUtils.setValueToView(holder.voucherAmount, getItem(position).getAvailableamount());
        }

        // getValidto must not be null, since contains would then throw NullPointerException; every
        // slash is replaced, so "a/b/c" becomes "a-b-c".
        String validDate = getItem(position).getValidto();

        if (validDate.contains("/")) {
            validDate = validDate.replace("/", "-");
        }

        // The valid_till resource text is joined to the date with no separator added here, so any
        // space has to be part of the resource.
        GUtils.setValueToView(holder.voucherValidDate, context.getResources().getString(R.string.valid_till) + validDate);

        // The progress bar is hidden on every bind and is not shown while Glide loads.
        holder.voucherProgress.setVisibility(View.GONE);

        if (getItem(position).getImageurl() != null && getItem(position).getImageurl().length() > 0) {
            // Both callbacks return false, so Glide keeps its default handling and puts the loaded
            // or failed result into the target itself.
            Glide.with(context).load(getItem(position).getImageurl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.voucherImage);
        }
        else {
            // Clearing cancels any pending load on this recycled ImageView, so an earlier
            // voucher's image cannot arrive later and cover the placeholder.
            Glide.clear(holder.voucherImage);
            holder.voucherImage.setImageResource(R.drawable.voucher_img);
        }

        // LinearLayout.LayoutParams are created on every bind; they match the container only if
        // its parent in voucher_cell is a LinearLayout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GUtils.dpToPx(imageContainerSize));
        holder.imageContainer.setLayoutParams(lp);

        return convertView;
    }

    class ViewHolder {
        public TextView voucherAmount,voucherValidDate;
        public ImageView voucherShareImage;
        public ImageView voucherImage;
        public ProgressBar voucherProgress;
        public RelativeLayout imageContainer;

        public ViewHolder(View itemView) {

            this.voucherAmount = itemView.findViewById(R.id.voucher_amount);
            this.voucherValidDate = itemView.findViewById(R.id.voucher_valid_date);
            this.voucherShareImage = itemView.findViewById(R.id.share_voucher_image);
            this.voucherImage = itemView.findViewById(R.id.voucher_image);
            this.voucherProgress = itemView.findViewById(R.id.voucher_progress);
            this.imageContainer = itemView.findViewById(R.id.imageContainer);
        }
    }
}

/*
 * Supplies a ListView of offers. Each row shows an offer's message and an image that Glide loads
 * into a container whose height is fixed from a dp value given to the constructor. Rows are
 * recycled through a ViewHolder kept in the view's tag. On each bind the share area is tagged with
 * the current position, so the click listener can look up the offer and share a message built from
 * a string resource with the user's name put in. The share area is made visible when a card number
 * is stored.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.response.GFetchOffersResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.util.List;

public class GOffersDealsAdapter extends BaseAdapter {

    private Context context;
    private List<GFetchOffersResponse.GOffers> offers;
    /**
     * Height in pixels, converted once from the dp size passed to the constructor and reused for
     * every row.
     */
    private int imageContainerSize;

    public GOffersDealsAdapter(Context context, List<GFetchOffersResponse.GOffers> offers, int size) {

        this.context = context;
        this.offers = offers;
        imageContainerSize = GUtils.dp2px(context.getResources(), size);
    }

    /**
     * Only swaps the list reference; no notify call is made here.
     */
    public void setOffers(List<GFetchOffersResponse.GOffers> offers) {

        this.offers = offers;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public GFetchOffersResponse.GOffers getItem(int position) {
        return offers.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final ViewHolder viewHolder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_offers_layout, null);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The listener reads the position from this tag at click time, so a recycled row shares
        // the offer it is showing now.
        viewHolder.offerLayout.setTag(position);

        viewHolder.offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The check stops a click from indexing into a null or empty list.
                if (offers != null && offers.size() > 0) {

                    String message = context.getString(R.string.deal_share_message);

                    // Every XXX in the resource text is replaced with the stored user name; for
                    // example "XXX likes this" with the name N becomes "N likes this".
                    message = message.replace("XXX", GUtils.getUserName(context));

                    // The offer's own message follows the greeting on a new line.
                    GUtils.shareData(context, message + "\n" + offers.get((Integer)v.getTag()).getMessage());
                }
            }
        });


        GUtils.setValueToView(viewHolder.name, offers.get(position).getMessage());

        // With skipMemoryCache, images are not held in memory between binds. The disk cache stores
        // the resized result. The progress bar shows until the image is ready.
        viewHolder.offerProgress.setVisibility(View.VISIBLE);
        Glide.with(context).load(offers.get(position).getMessageURL())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        viewHolder.offerProgress.setVisibility(View.GONE);
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(true).into(viewHolder.offerImage);


        // The share area is made visible only when the stored card number is non-null and
        // non-empty.
        if (GUtils.getCardNumber(context) != null && GUtils.getCardNumber(context).length() > 0) {

            viewHolder.offerLayout.setVisibility(View.VISIBLE);

        }

        // New layout params are set on every bind with full width and the fixed height, so each
        // image area has the same height whatever the image's size.
        viewHolder.imageContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                imageContainerSize));


        return convertView;
    }

    /**
     * Looks up the row's views once per inflated layout, so later binds reuse them.
     */
    class ViewHolder {

        public TextView name;
        public ImageView offerImage;
        public RelativeLayout offerLayout;
        public ProgressBar offerProgress;
        public RelativeLayout imageContainer;

        public ViewHolder(View v) {

            name = v.findViewById(R.id.offers_message);
            offerImage = v.findViewById(R.id.offers_image);
            offerProgress = v.findViewById(R.id.offers_progress);
            offerLayout = v.findViewById(R.id.offers_share_layout);
            imageContainer = v.findViewById(R.id.imageContainer);
        }
    }
}

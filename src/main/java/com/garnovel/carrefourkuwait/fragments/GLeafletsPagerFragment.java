/*
 * Shows one leaflet page image inside a pager, reusing the home pager layout. The URL set through
 * setImageUrl before the view is created is loaded with Glide, which caches both the source and
 * the transformed images on disk. Only after a successful load is the spinner hidden and a tap
 * handler attached that opens the same URL in a zoomed view.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GLeafletsPagerFragment extends GBaseFragment {
    private ImageView leafletImage;
    /**
     * Must be set before onCreateView; it is read both when the image loads and when the image is
     * tapped.
     */
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_home_pager, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        leafletImage = fragmentView.findViewById(R.id.home_pager_image);
        // Glide is bound to the activity context rather than the fragment, so the request follows
        // the activity's lifecycle.
        Glide.with(activityContext)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure Glide handles the error; the spinner stays and no tap handler
                        // is attached.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);
                        // Attaching the listener here means taps do nothing until the image has
                        // loaded.
                        leafletImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GUtils.showZoomedImage(activityContext, imageUrl, false);
                            }
                        });
                        return false;
                    }
                })
                .into(leafletImage);
    }
}

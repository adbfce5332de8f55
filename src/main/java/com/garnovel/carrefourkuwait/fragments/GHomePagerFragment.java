/*
 * Shows one home banner as a pager page. The banner and the owning GHomeFragment are passed in
 * through setters before the view is created. initViews then picks the image URL: the video
 * thumbnail when the banner has a video, otherwise the mobile image. It loads that image with
 * Glide and attaches a click handler. When the image finishes loading, the progress spinner is
 * hidden and the home fragment is told to switch pager. A click tracks the banner title, then
 * either opens the video link or uses the banner type to choose a GHomeActivity screen.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.response.GBannerListResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GHomePagerFragment extends GBaseFragment {
    /**
     * Set through setBanner before onCreateView; the click handler reads it again, including any
     * URL it rewrites.
     */
    private GBannerListResponse.Banner banner;

    private ImageView homePagerImage;
    private String imageUrl;
    private View fragmentView;

    /**
     * onResourceReady calls switchPager on this, so it has to be set before the image finishes
     * loading.
     */
    private GHomeFragment gHomeFragment;

    public void setBanner(GBannerListResponse.Banner banner) {
        this.banner = banner;
    }

    public void setHomeFragment(GHomeFragment gHomeFragment) {
        this.gHomeFragment = gHomeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_home_pager, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        homePagerImage = fragmentView.findViewById(R.id.home_pager_image);

        // With no banner, only the image view is looked up: no image is loaded, the play overlay
        // is left untouched and no click listener is attached.
        if (banner == null) {
            return;
        }
        // A video banner shows its video thumbnail with the play overlay visible; any other banner
        // shows its mobile image with the overlay removed from layout.
        if (banner.getVideo() != null) {
            imageUrl = banner.getVideo_image();
            fragmentView.findViewById(R.id.play_video_image).setVisibility(View.VISIBLE);
        } else {
            imageUrl = banner.getMobImg();
            fragmentView.findViewById(R.id.play_video_image).setVisibility(View.GONE);
        }

        // Glide.with(this) ties the request to this fragment's lifecycle, so the load stops with
        // the fragment.
        Glide.with(this)
                .load(imageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; the progress spinner
                        // stays visible and switchPager is not called.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false after this lets Glide still put the drawable into the
                        // image view.
                        fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);
                        gHomeFragment.switchPager();
                        return false;
                    }
                })
                .into(homePagerImage);

        homePagerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing unless the host is a GHomeActivity, because every type
                // branch below casts to it.
                if (activityContext == null) {
                    return;
                }
                if (!(activityContext instanceof GHomeActivity)) {
                    return;
                }

                // Only banners with a non-empty title are tracked.
                if (banner.getTitle() != null && banner.getTitle().length() > 0) {
                    GApplication.getInstance().trackEvent("Banner","Visit", banner.getTitle());
                }
                // A video link takes precedence over the banner type, so a video banner never
                // reaches the type checks.
                if (banner.getVideo() != null) {
                    GUtils.openLink(banner.getVideo(), activityContext);
                } else if (banner.getType() != null && banner.getType().length() > 0) {
                    // Types are matched case-insensitively; an unmatched type or the survey type
                    // leaves the click with no action.
                    if (GConstants.TYPE_EXTERNAL__BANNER.equalsIgnoreCase(banner.getType())) {
                        if (!TextUtils.isEmpty(banner.getUrl())) {
                            if (!(banner.getUrl().contains("http") || banner.getUrl().contains("https"))) {
                                banner.setUrl("http://" + banner.getUrl());
                            }
                        }
                        GUtils.openLink(banner.getUrl(), activityContext);
                    } else if (GConstants.TYPE_LEAFLET_BANNER.equalsIgnoreCase(banner.getType())) {
                        ((GHomeActivity) activityContext).showLeafletsFragment(false);
                    } else if (GConstants.TYPE_OFFERS_BANNER.equalsIgnoreCase(banner.getType())) {
                        ((GHomeActivity) activityContext).showMyDeals(null, null, false);
                    } else if (GConstants.TYPE_SURVEY_BANNER.equalsIgnoreCase(banner.getType())) {
                        // survey banners have no action
                    } else if (GConstants.TYPE_PROFILE_BANNER.equalsIgnoreCase(banner.getType())) {
                        ((GHomeActivity) activityContext).showMyProfile(false);
                    } else if (GConstants.TYPE_VOUCHER_BANNER.equalsIgnoreCase(banner.getType())) {
                        ((GHomeActivity) activityContext).fetchVoucherApi();
                    } else if (GConstants.TYPE_SHOPPING__BANNER.equalsIgnoreCase(banner.getType())) {
                        ((GHomeActivity) activityContext).showShoppingList(false);
                    } else if (GConstants.TYPE_COUPON_BANNER.equalsIgnoreCase(banner.getType())) {
                        ((GHomeActivity) activityContext).showMyCoupon(false);
                    } else if (GConstants.TYPE_TRANSCATION_BANNER.equalsIgnoreCase(banner.getType())) {
                        ((GHomeActivity) activityContext).showMyTransaction(false);
                    } else if (GConstants.TYPE_STORE_BANNER.equalsIgnoreCase(banner.getType())) {
                        ((GHomeActivity) activityContext).showFindStore(false);
                    } else if (GConstants.TYPE_ABOUT__BANNER.equalsIgnoreCase(banner.getType())) {
                        ((GHomeActivity) activityContext).showTellMeMore(false);
                    }

                }
            }
        });
    }

    @Override
    public boolean shouldShowCancelButton() {
        return true;
    }

}

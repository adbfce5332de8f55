/*
 * Shows one onboarding page: the image id chooses the caption and which of the swipe hint and next
 * button are visible, and the id is also used as an animated background that starts as soon as the
 * view is built.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GOnBoardingActivity;

/**
 * One onboarding page. setImageId must be called before the view is created, because the id picks
 * both the text and the background; the id is kept in the saved state for a recreated page.
 */
public class GOnBoardingPagerFragment extends GBaseFragment {

    /**
     * Both a switch key and a drawable resource, so it must name an animation-list drawable that
     * setBackgroundResource can load.
     */
    private int imageId;
    private ImageView onBoardingPagerImage;
    private TextView onBoardingTextView;

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_onboarding_pager, container, false);
        // A page recreated by the system gets its id back from the saved state.
        if (savedInstanceState != null)
            imageId = savedInstanceState.getInt("imageId");
        initViews();
        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a page rebuilt by the system restores the same caption and background.
        outState.putInt("imageId", imageId);
    }

    private void initViews() {
        onBoardingTextView = fragmentView.findViewById(R.id.on_boarding_text);
        // The next button calls the host's locationPermission, so the host must be
        // GOnBoardingActivity or the cast throws ClassCastException.
        fragmentView.findViewById(R.id.on_boarding_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GOnBoardingActivity) activityContext).locationPermission();
            }
        });

        // Only these three ids set a caption. The smiley page shows the next button and hides the
        // swipe hint, and the box page does the reverse. The dancing page and any other id keep
        // the visibility given by the layout, and any other id also gets no caption.
        switch (imageId) {
            case R.drawable.onboarding_smiley:
                setText(getString(R.string.onboarding_smiley));
                fragmentView.findViewById(R.id.swipe_text).setVisibility(View.GONE);
                fragmentView.findViewById(R.id.on_boarding_next).setVisibility(View.VISIBLE);
                break;
            case R.drawable.onboarding_guy_dance:
                setText(getString(R.string.onboarding_guy_dance));
                break;
            case R.drawable.on_boarding_box:
                setText(getString(R.string.on_boarding_box));
                fragmentView.findViewById(R.id.swipe_text).setVisibility(View.VISIBLE);
                fragmentView.findViewById(R.id.on_boarding_next).setVisibility(View.GONE);
                break;
            default:
                break;
        }
        onBoardingPagerImage = fragmentView.findViewById(R.id.home_pager_image);
        fragmentView.findViewById(R.id.progress_banner).setVisibility(View.GONE);
        onBoardingPagerImage.setBackgroundResource(imageId);
        // The cast needs the background to be an AnimationDrawable, or it throws
        // ClassCastException; the animation restarts each time the view is created.
        AnimationDrawable animationDrawable = (AnimationDrawable) onBoardingPagerImage.getBackground();
        animationDrawable.start();
    }

    private void setText(String text) {
        onBoardingTextView.setText(text);
    }

    /**
     * Onboarding pages override showUpdateDialog to return false.
     */
    @Override
    public boolean showUpdateDialog() {
        return false;
    }
}

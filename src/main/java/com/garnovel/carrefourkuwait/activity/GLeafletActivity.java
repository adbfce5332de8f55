/*
 * Shows one leaflet, passed in through the intent, as a swipeable pager with one fragment per
 * image URL and a "current of total" page indicator. It can also lay a card fragment over the
 * pager. onCreate reads the extra first, then inflates the layout, wires the views and builds the
 * pager, because the pager step reads the leaflet's description and images. The card button
 * appears only when a card number is stored. Tapping it adds the card fragment to the back stack,
 * and getActiveFragment later finds that fragment by its back-stack name.
 */
package com.garnovel.carrefourkuwait.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.GLeafletsAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.fragments.GBaseFragment;
import com.garnovel.carrefourkuwait.fragments.GLeafletsPagerFragment;
import com.garnovel.carrefourkuwait.fragments.GMyGCardFragment;
import com.garnovel.carrefourkuwait.model.GLeaflet;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GLeafletActivity extends GBaseActivity implements View.OnClickListener {
    /**
     * Read from the "LEAFLETS" extra and dereferenced in initPagerList, so it must be set before
     * that call.
     */
    private GLeaflet gLeaflet;
    private ViewPager leafletsPager;
    private TextView indicatorText;
    private GLeafletsAdapter gLeafletsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GApplication.getInstance().trackScreenView("leaflets_details");
        // Must run before initPagerList, which reads gLeaflet's description and image list.
        getData();
        setContentView(R.layout.activity_leaflets);
        initViews();
        setOnClickListener();
        initPagerList();
    }

    private void setOnClickListener() {
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.home_card).setOnClickListener(this);
    }

    private void getData() {
        gLeaflet = (GLeaflet) getIntent().getSerializableExtra("LEAFLETS");
    }

    private void initViews() {
        GUtils.setThemeColor(this, findViewById(R.id.main_container));
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        // The card shortcut is offered only when a card number has been saved.
        if (GUtils.getCardNumber(this) != null)
            showCardButton();
        else
            hideCardButton();

    }

    public void hideCardButton() {
        findViewById(R.id.home_card).setVisibility(View.GONE);
    }

    public void showCardButton() {
        findViewById(R.id.home_card).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_card:
                showMyGCard();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void showMyGCard() {
       // Hides the card button while the card fragment covers the screen.
       hideCardButton();
        GMyGCardFragment myCardFragment = new GMyGCardFragment();
        myCardFragment.setFromLeaflets(true);
        // add rather than replace keeps the pager alive underneath. The tag and the back-stack
        // name are the same string, so a back press pops the fragment and getActiveFragment can
        // look it up by that name.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                        R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, myCardFragment, "myGCardFragment").addToBackStack("myGCardFragment").commit();

    }


    private void initPagerList() {
        GUtils.setThemeColor(this, findViewById(R.id.main_container));
        leafletsPager = findViewById(R.id.leaflets_pager);
        indicatorText = findViewById(R.id.leaflets_numbers);
        final List<GLeafletsPagerFragment> fragments = new Vector<>();
        GUtils.setValueToView(findViewById(R.id.sub_header), gLeaflet.getDescription());

        final ArrayList<String> images = gLeaflet.getImages();
        // With a null or empty image list no adapter is set, and the indicator keeps its layout
        // text.
        if (images != null && images.size() != 0) {
            for (int i = 0; i < images.size(); i++) {
                GLeafletsPagerFragment fragment = new GLeafletsPagerFragment();
                fragment.setImageUrl(images.get(i));
                fragments.add(fragment);
                // Preloads each image into Glide's disk and memory caches without transformation,
                // so pages can appear without waiting on the network.
                Glide.with(this).load(images.get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).dontTransform().preload();
            }
            gLeafletsAdapter = new GLeafletsAdapter(getSupportFragmentManager(), fragments);
            leafletsPager.setAdapter(gLeafletsAdapter);
            // Keeps one page on each side of the current one alive. The indicator starts at page
            // 1: with 5 images and separator text S, it reads "1S5", or "5S1" in Arabic.
            leafletsPager.setOffscreenPageLimit(1);
            // Arabic shows the indicator with total and current page swapped
            if (GUtils.getLanguageString(this).equalsIgnoreCase("Arabic"))
                indicatorText.setText(images.size() + getResources().getString(R.string.leaflets_number_of) + 1);
            else
                indicatorText.setText(1 + getResources().getString(R.string.leaflets_number_of) + images.size());

            // position is zero-based, so selecting the third of 5 pages shows "3S5", or "5S3" in
            // Arabic.
            leafletsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The language is read again on each page change, so the current language
                    // setting decides the order.
                    if (GUtils.getLanguageString(GLeafletActivity.this).equalsIgnoreCase("Arabic"))
                        indicatorText.setText(images.size() + getResources().getString(R.string.leaflets_number_of)
                                + (position + 1));
                    else
                        indicatorText.setText((position + 1) + getResources().getString(R.string.leaflets_number_of) + images.size());

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }



    /**
     * Returns the fragment whose tag equals the name of the topmost back-stack entry. It returns
     * null when the stack is empty or no fragment has that tag. This relies on showMyGCard using
     * one string for both the tag and the back-stack name.
     */
    public GBaseFragment getActiveFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager == null) {
            return null;
        }

        if (supportFragmentManager.getBackStackEntryCount() == 0) {
            return null;
        }

        String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount()-1).getName();
        return  (GBaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);

    }
}

/*
 * Shows a themed screen with a single shop-online button that opens a fixed external store address
 * through GUtils.openLink.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class ShopOnlineFragment extends GBaseFragment implements View.OnClickListener{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_shop_online, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.shop_online).setOnClickListener(this);
    }

    private void initViews() {
        // The theme color is applied only to the main_container view, not to the whole layout.
        GUtils.setThemeColor(activityContext,fragmentView.findViewById(R.id.main_container));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.shop_online:
                // The only handled click; openLink receives the fixed store address and the host
                // activity context.
                GUtils.openLink("http://www.store.example/",activityContext);
                break;
        }
    }
}

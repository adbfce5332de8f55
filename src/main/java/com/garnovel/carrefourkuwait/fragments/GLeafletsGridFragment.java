/*
 * Lists leaflets for the user's language and country of residence. initViews records a screen
 * view, themes the container and posts to "getNewLeaflets". The parsed response is stored in
 * gLeafLetResponseBean, which is shared with the adapter's click callback. initList then binds the
 * leaflets to a single-column grid. Tapping a leaflet tracks its cover name and opens
 * GLeafletActivity with the leaflet as the "LEAFLETS" extra.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GLeafletActivity;
import com.garnovel.carrefourkuwait.adapter.GLeafLetGridAdapter;
import com.garnovel.carrefourkuwait.adapter.GMyTransactionDetailAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.model.GLeaflet;
import com.garnovel.carrefourkuwait.response.GLeafLetResponseBean;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GLeafletsGridFragment extends GBaseFragment {

    private RecyclerView leafletsGridView;
    /**
     * Holds the last parsed response. The click handler looks up leaflets by position in this
     * list, so it has to stay the list the adapter was built from.
     */
    private GLeafLetResponseBean gLeafLetResponseBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_leaflets_grid, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        GApplication.getInstance().trackScreenView("leaflets");

        leafletsGridView = fragmentView.findViewById(R.id.leaflets_grid_view);
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));

        getLeafletsData();
    }

    private void initList() {
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        // A missing response, missing data or an empty leaflet list binds nothing, so the grid
        // stays empty.
        if (gLeafLetResponseBean == null || gLeafLetResponseBean.getData() == null
                || gLeafLetResponseBean.getData().getLeaflets() == null || gLeafLetResponseBean.getData().getLeaflets().size() <= 0) {
            return;
        }
        GLeafLetGridAdapter adapter = new GLeafLetGridAdapter(gLeafLetResponseBean
                .getData().getLeaflets(), activityContext, new GMyTransactionDetailAdapter.ClickListener() {
            @Override
            public void onclickPosition(int position, View v) {
                // The field is reassigned by each response, so it is checked again before
                // indexing. The position is taken to be within the list.
                if (gLeafLetResponseBean == null || gLeafLetResponseBean.getData() == null
                        || gLeafLetResponseBean.getData().getLeaflets() == null) {
                    return;
                }
                GLeaflet leaflet = gLeafLetResponseBean.getData().getLeaflets().get(position);
                GApplication.getInstance().trackEvent("Leaflets", "Visit", leaflet.getCoverName());
                showLeafLetImagesView(leaflet);
            }
        });

        leafletsGridView.setAdapter(adapter);
        // A span count of 1 puts one leaflet in each row.
        leafletsGridView.setLayoutManager(new GridLayoutManager(activityContext, 1));
    }

    private void showLeafLetImagesView(GLeaflet gLeaflet) {
        Intent intent = new Intent(activityContext, GLeafletActivity.class);
        // putExtra only accepts an object that is Serializable or Parcelable, so GLeaflet has to
        // be one of these for the extra to work.
        intent.putExtra("LEAFLETS", gLeaflet);
        startActivity(intent);
    }

    private void getLeafletsData() {
        try {
            requestDidStart();
            JSONObject postData = new JSONObject();
            postData.put("language", GUtils.getLanguageString(activityContext));
            // The body sends the language together with the stored country of residence, so the
            // leaflets returned depend on both.
            postData.put("country", PreferenceUtils.getCountryOfResidency(activityContext));

            StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

            GNetworkManager.postData(activityContext, "getNewLeaflets", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(final GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {

                        Gson gson = new Gson();

                        // Overwrites any earlier response. A null parse result is stored as null
                        // and binding is skipped.
                        gLeafLetResponseBean = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(),
                                GLeafLetResponseBean.class);
                        if (gLeafLetResponseBean == null) {
                            return;
                        }
                        initList();
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

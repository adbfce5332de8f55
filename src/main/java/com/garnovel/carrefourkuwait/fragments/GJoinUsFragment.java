/*
 * Shows join-us content fetched from the server and offers a register button. onCreateView
 * inflates the layout, themes the container, hooks up the button and then posts the current
 * language to "getJoin". On a successful response carrying the success status code, the HTML
 * content is rendered into the text view through GTagHandler and made scrollable. A failed request
 * shows the wrapper's message as a toast. The register button hands off to the base fragment's
 * logout(true).
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.response.GJoinUsDataResponse;
import com.garnovel.carrefourkuwait.utils.GTagHandler;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GJoinUsFragment extends GBaseFragment implements View.OnClickListener {
    private TextView joinUsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_join_us, container, false);
        // initViews has to run before getJoinUsData so that joinUsText exists when the response
        // arrives.
        initViews();
        setOnClickListener();
        getJoinUsData();
        return fragmentView;
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.join_us_register).setOnClickListener(this);
    }

    private void initViews() {
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        joinUsText = fragmentView.findViewById(R.id.join_us_text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.join_us_register) {
            joinUs();
        }
    }

    private void getJoinUsData() {
        try {
            // Paired with requestDidFinish at the start of the callback, which runs whether the
            // request succeeded or failed.
            requestDidStart();

            JSONObject postData = new JSONObject();
            // The request body is a JSON object holding only the language, sent as UTF-8.
            postData.put("language", GUtils.getLanguageString(activityContext));
            StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

            GNetworkManager.postData(activityContext, "getJoin", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        Gson gson = new Gson();

                        GJoinUsDataResponse response = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(),
                                GJoinUsDataResponse.class);

                        // Nothing is shown if parsing yields no object or if the status code is
                        // anything other than the success code.
                        if (response == null) {
                            return;
                        }

                        if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            joinUsText.setText(Html.fromHtml(response.getData().getContent(), null, new GTagHandler()));
                            // ScrollingMovementMethod lets the text view scroll long content
                            // inside its own bounds.
                            joinUsText.setMovementMethod(new ScrollingMovementMethod());
                        }
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering is routed through the base fragment's logout with true.
     */
    private void joinUs() {
        logout(true);
    }

    @Override
    public boolean shouldShowCancelButton() {
        return true;
    }
}

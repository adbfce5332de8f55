/*
 * Shows terms and conditions in a WebView, using a URL built from the base URL, the stored
 * language and the country of residence. While each page loads, requestDidStart and
 * requestDidFinish from the base activity show and hide a progress indicator, and tapped links
 * stay in the same WebView. getTermsData is a separate route: it posts the language to "getTerms"
 * and renders the returned HTML into the TextView.
 */
package com.garnovel.carrefourkuwait.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.response.GTermsResponse;
import com.garnovel.carrefourkuwait.utils.GTagHandler;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GTermsConditionActivity extends GBaseActivity implements View.OnClickListener {

	private TextView termsText;
	private WebView termsWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_condition);
		initViews();
		setOnClickListener();
	}

	private void initViews() {
		GUtils.setThemeColor(this, findViewById(R.id.main_container));
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		termsText = findViewById(R.id.terms_text);
		termsWebView = findViewById(R.id.terms_web_view);
		// Only the "general" terms type is loaded here.
		setTermsData("general");

		// The transparent background lets the themed container color show behind the page.
		termsWebView.setBackgroundColor(0x00000000);
	}

	private void setTermsData(String type) {
		termsWebView.getSettings().setJavaScriptEnabled(true);
		termsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		termsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Loading the URL here and returning true keeps link navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url); //Load new url in webView

				return true; //Indicates the URL was handled here
			}

			@Override
			public void onPageStarted(final WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Called for every page start, including followed links; onPageFinished hides the
				// indicator again.
				requestDidStart();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				requestDidFinish();
			}
		});

		String lang = PreferenceUtils.getLanguage(this).equalsIgnoreCase("arabic") ? "ar" : "en";
		// String.replace swaps every "api" in the base URL for the language code, so a path
		// segment "/api/" becomes "/ar/" or "/en/".
		String baseUrl = GNetworkConstants.BASE_URL_MOBII.replace("api", lang);
		// For type "general" and a stored country id of 2, this gives baseUrl +
		// "webviews/terms/general?countryId=2".
		String fullUrl = baseUrl + "webviews/terms/" + type + "?countryId=" + PreferenceUtils.getCountryOfResidency(this);
		termsWebView.loadUrl(fullUrl);
	}

	/*
	* Sets the click listener on the back button
	*/
	private void setOnClickListener() {
		findViewById(R.id.title_back).setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back:
				finish();
				break;
		}
	}

	private void getTermsData() {
		try {
			requestDidStart();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("language", GUtils.getLanguageString(GTermsConditionActivity.this));

			GNetworkManager.postData(this, "getTerms", new StringEntity(jsonObject.toString()), new GNetworkManager.NetworkInterface() {
				@Override
				public void onResponse(GApiResponseWrapper wrapper) {
					requestDidFinish();
					if (wrapper.isSuccess()) {
						Gson gson = new Gson();
						GTermsResponse termsResponse = gson.fromJson(wrapper.getJsonObjectResponse().toString(), GTermsResponse.class);
						// A response that parses to null returns without a message, leaving the
						// text unchanged.
						if (termsResponse == null)
							return;
						if (termsResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
							// GTagHandler handles tags that Html.fromHtml does not render itself;
							// the scrolling movement method lets the plain TextView scroll long
							// text.
							termsText.setText(Html.fromHtml(termsResponse.getData().getGeneral(), null, new GTagHandler()));
							termsText.setMovementMethod(new ScrollingMovementMethod());
						}
					} else {
						// On failure the server's message is shown as a toast and the text stays
						// empty.
						showToast(wrapper.getMessage());
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Startup screen that applies the stored language, starts push registration when Play Services is
 * available and no device token is stored, and after a three-second delay posts the app version to
 * the "versionCheck" endpoint. A response with status 10000 and an update flag opens a
 * non-cancelable update dialog that links to the returned URL. A failed or negative response goes
 * to the home, language-selection or country-selection screen through goNext. The delayed check
 * lives on the activity's handler: onPause removes it and sets a flag, and onResume runs the check
 * again only when that flag is set, so a splash paused during the delay still reaches the version
 * check on return.
 */
package com.garnovel.carrefourkuwait.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.dialog.DownloadNowAlertDialogFragment;
import com.garnovel.carrefourkuwait.gcm.GRegistrationIntentService;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.response.GAppUpdateResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GSplashScreenActivity extends AppCompatActivity {

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Set by onPause so onResume knows the pending delayed check was dropped and must run now; it
	 * is false on the first resume, so the first check comes only from the delay in initView.
	 */
	private boolean isOnPauseCalled = false;
	private View container = null;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private DownloadNowAlertDialogFragment downloadNowAlertDialogFragment;
	private Dialog updateDialog;
	private Dialog progressDialog;
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper; onPause clears
	 * every callback queued on it.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		container = findViewById(R.id.splash_container);
		GUtils.setThemeColor(this, findViewById(R.id.splash_container));
		// Runs before initView so the language sent with the version check is the normalized
		// preference.
		setLanguage();
		setUpPushNotification();
		initView();
	}

	@Override
	protected void onPause() {
		isOnPauseCalled = true;
		// The delayed check is dropped; onResume runs it instead.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GApplication.getInstance().trackScreenView("share_screen");
		if (isOnPauseCalled) {
			checkUpdate();
			isOnPauseCalled = false;
		}
	}

	private void setLanguage() {
		// Any stored value other than "arabic" (ignoring case) is rewritten as "english", so the
		// preference always ends as one of those two strings.
		if (PreferenceUtils.getLanguage(this).equalsIgnoreCase("arabic")) {
			setLanguageAndChangeMenu(false);
		} else {
			setLanguageAndChangeMenu(true);
		}
	}

	/**
	 * Stores English if true, otherwise Arabic, and applies the locale
	 *  @param isEnglish
	 */
	private void setLanguageAndChangeMenu(boolean isEnglish) {
		if (isEnglish) {
			PreferenceUtils.setLanguage(GSplashScreenActivity.this, "english");
		} else {
			PreferenceUtils.setLanguage(GSplashScreenActivity.this, "arabic");
		}
		GUtils.setLanguageLocate(GSplashScreenActivity.this);
	}

	private void initView() {
		// The 3000 ms delay is the splash display time; if the activity pauses first, the runnable
		// is removed and onResume calls checkUpdate instead.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				checkUpdate();
			}
		}, 3000);
	}

	//call API to check new version release
	private void checkUpdate() {
		try {
			// Shows the progress dialog before the request; the response callback hides it before
			// branching.
			requestDidStart();
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("os", "Android");
			// versionCode is the integer build number, not the display version name.
			jsonObject.put("version", packageInfo.versionCode);
			jsonObject.put("language", GUtils.getLanguageString(GSplashScreenActivity.this));
			GNetworkManager.postData(this, "versionCheck", new StringEntity(jsonObject.toString(), "UTF-8"), new GNetworkManager.NetworkInterface() {
				@Override
				public void onResponse(GApiResponseWrapper wrapper) {
					requestDidFinish();
					if (wrapper != null && wrapper.isSuccess()) {
						Gson gson = new Gson();
						GAppUpdateResponse appUpdateResponse = gson.fromJson(wrapper.getJsonObjectResponse().toString(), GAppUpdateResponse.class);
						// All three conditions must hold; for example, status 10000 with data
						// present but hasUpdate false goes to goNext.
						if (appUpdateResponse.getStatusCode() == 10000 && appUpdateResponse.getData() != null && appUpdateResponse.getData().isHasUpdate()) {
							showUpdateDialog(appUpdateResponse.getData().getUrl());
						} else {
							goNext();
						}

					} else {
						goNext();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//if new release available show dialog
	private void showUpdateDialog(final String url) {
		// Skips building a second dialog while one is showing, for example when onResume runs
		// checkUpdate again with the first dialog still open.
		if (updateDialog == null || !updateDialog.isShowing()) {
			updateDialog = new Dialog(GSplashScreenActivity.this);
			updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			updateDialog.setContentView(R.layout.update_dialog);
			updateDialog.setCancelable(false);
			updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			// The dialog is 20 px narrower and 80 px shorter than the display; a 1080x1920 screen
			// gives 1060x1840.
			width = width - 20;
			height = height - 80;
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(updateDialog.getWindow().getAttributes());
			layoutParams.width = width;
			layoutParams.height = height;
			updateDialog.getWindow().setAttributes(layoutParams);
			updateDialog.show();
			// Tapping update dismisses the dialog and opens the URL without finishing the splash;
			// only when no activity can handle the link does the flow continue through goNext.
			updateDialog.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					updateDialog.dismiss();
					try {
						GUtils.openLink(url, GSplashScreenActivity.this);
					} catch (ActivityNotFoundException exp) {
						goNext();
						exp.printStackTrace();
					}
				}
			});
		}
	}

	//Open next Screen
	private void goNext() {
		Intent intent = null;
		// A stored card number takes priority and goes to home; without one, a first launch goes
		// to language selection, and any other launch goes to country selection.
		if (GUtils.getCardNumber(this) != null)
			intent = new Intent(GSplashScreenActivity.this, GHomeActivity.class);
		else if (GUtils.isFirstTimeLaunch(this))
			intent = new Intent(GSplashScreenActivity.this, GLanguageSelectionActivity.class);
		else
			intent = new Intent(GSplashScreenActivity.this, GCountrySelectionActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back on the next screen does not
		// return here.
		finish();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	protected boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		// On a user-resolvable error the Play Services dialog is shown; otherwise the activity
		// finishes. Both paths return false, so no registration starts.
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}


	/**
	 * Setup push notification
	 */
	protected void setUpPushNotification() {
		if (checkPlayServices()) {
			// The registration service starts only when no token is stored, so launches after a
			// successful registration skip it.
			if (PreferenceUtils.getDeviceToken(this) == null) {
				Intent intent = new Intent(this, GRegistrationIntentService.class);
				startService(intent);
			}
		}
	}

	public void requestDidStart() {
		// A non-null field means a dialog is already open, so repeated calls do not stack dialogs.
		if (progressDialog != null) {
			return;
		}
		try {
			progressDialog = GUtils.showProgressDialog(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestDidFinish() {
		// The field is cleared only after a showing dialog is dismissed; a stored dialog that is
		// no longer showing stays in the field, and requestDidStart then creates no new one.
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Kills the process at once, so the call to super.onBackPressed is not reached.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onBackPressed();
	}
}

/*
 * Runs the sign-in screen: login by mobile number and password, login through Facebook, and links
 * to password reset, registration and guest access. Both login paths build a GLoginRequest and
 * post it as UTF-8 JSON through GNetworkManager. When the reply carries the success status code,
 * the returned profile is copied into GUtils storage, and handleDeviceId may send a profile update
 * before closing this activity and the ones below it and opening GHomeActivity. Facebook login
 * runs in stages: a callback is registered in onCreate, the result comes back through
 * onActivityResult, and a Graph request fetches the user's fields for faceBookLogin. The country
 * id saved in preferences sets both the number prefix and the maximum number length.
 */
package com.garnovel.carrefourkuwait.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.model.GFaceBookUserData;
import com.garnovel.carrefourkuwait.request.GLoginRequest;
import com.garnovel.carrefourkuwait.request.GRegisterRequest;
import com.garnovel.carrefourkuwait.request.GUpdateProfileRequest;
import com.garnovel.carrefourkuwait.response.GUserDataResponse;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class GSignInActivity extends GBaseActivity implements View.OnClickListener {
	private Spinner phoneCode;
	private GRegisterRequest gRegisterRequest;
	private String phoneSTDCode;
	private EditText mobileNumberEditText;
	/**
	 * Length limit for the mobile field. It keeps this default for any country id other than the
	 * three matched in setPhoneNumberLength, and is applied only when a country id is stored.
	 */
	int maxsize = GConstants.OTHERS_PHONE_NUMBER_SIZE;
	/**
	 * Holds a single entry that backs the phone-code spinner, so that entry is the only possible
	 * selection.
	 */
	private String[] countryCode;
	/**
	 * Created in initFaceBook and used by onActivityResult, so it must exist before any activity
	 * result can arrive.
	 */
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GUtils.setStatusBarColor(this);
		// Builds the register request before the layout exists, so startRegisterActivity always
		// has a request to pass on.
		getRegisterData();
		// Registers the Facebook callback early in onCreate, so a login result that reaches
		// onActivityResult has a handler waiting.
		initFaceBook();
		setContentView(R.layout.activity_sign_in);
		// Must come after setContentView, because findViewById returns views only once the layout
		// is inflated.
		GUtils.setThemeColor(this, findViewById(R.id.sign_in_container));
		initViews();
		setOnClickListener();
		setToolbarTitleFullLogo();
		setPhoneNumberLength();
	}

	@Override
	public boolean shouldShowCancelButton() {
		return true;
	}

	private void setPhoneNumberLength() {
		mobileNumberEditText = findViewById(R.id.login_mobile_number);
		mobileNumberEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String enteredString = s.toString();
				// Only the first character is checked. A number typed as "0..." is cleared as soon
				// as the zero is entered and an error is shown, so a leading zero never stays in
				// the field.
				if (enteredString.length() == 1) {
					if (enteredString.startsWith("0")) {
						mobileNumberEditText.setText("");
						mobileNumberEditText.setError(getResources().getString(R.string.edit_profile_phone_error));
					}
				}
			}
		});
		String countryId = PreferenceUtils.getCountryCode(this);
		// With no stored country, no length limit is set on the field at all.
		if (countryId != null) {
			if (GConstants.ID_UAE.equals(countryId))
				maxsize = GConstants.UAE_PHONE_NUMBER_SIZE;
			else if (GConstants.ID_BAHRAIN.equals(countryId))
				maxsize = GConstants.BAHRAIN_PHONE_NUMBER_SIZE;
			else if (GConstants.ID_KUWAIT.equals(countryId))
				maxsize = GConstants.KUWAIT_PHONE_NUMBER_SIZE;
			GUtils.setEditTextMaxLength(maxsize, mobileNumberEditText);
		}

	}

	private void initViews() {
		// The stored country id is used directly as the dialling prefix for the login number, with
		// the UAE id as the fallback when none is stored.
		phoneSTDCode = PreferenceUtils.getCountryCode(this);
		if (phoneSTDCode == null)
			phoneSTDCode = GConstants.ID_UAE;
		phoneCode = findViewById(R.id.spinner_phone_code);
		countryCode = new String[1];
		countryCode[0] = phoneSTDCode;
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_list_item, countryCode);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		phoneCode.setAdapter(dataAdapter);
		phoneCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Any selection maps back to the one entry, so phoneSTDCode always equals
				// countryCode[0].
				phoneSTDCode = countryCode[0];

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void getRegisterData() {
		gRegisterRequest = new GRegisterRequest();
		// Only the country of residence is filled in here; the request is passed on unchanged when
		// the user opens registration.
		gRegisterRequest.setCountryofresidenceid(PreferenceUtils.getCountryOfResidency(this));
	}

	private void setOnClickListener() {
		findViewById(R.id.face_book_login_btn).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.forgot_password).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.continue_as_guest).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.face_book_login_btn:
				loginWithFaceBook();
				break;
			case R.id.login:
				login();
				break;
			case R.id.forgot_password:
				startActivityForClass(GForgotPasswordActivity.class, false);
				break;
			case R.id.login_register:
				startRegisterActivity();
				break;
			case R.id.continue_as_guest:
				callGuestUser();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		GApplication.getInstance().trackScreenView("login_screen");

	}

	private void login() {

		try {

			// The checks run in a fixed order and stop at the first failure: missing number,
			// leading zero, missing password, then a password shorter than
			// GConstants.PASSWORD_LENGTH. Only one toast is shown per tap.
			if (GUtils.getValueFromView(findViewById(R.id.login_mobile_number)) == null) {
				showToast(getResources().getString(R.string.enter_mobile_login));
				return;
			}

			if (GUtils.getValueFromView(findViewById(R.id.login_mobile_number)).startsWith("0")) {
				showToast(getResources().getString(R.string.edit_profile_phone_error));
				return;
			} else if (GUtils.getValueFromView(findViewById(R.id.login_password)) == null) {
				showToast(getResources().getString(R.string.enter_password_login));
				return;
			} else if (GUtils.getValueFromView(findViewById(R.id.login_password)).length() < GConstants.PASSWORD_LENGTH) {
				showToast(getResources().getString(R.string.error_password_length));
				return;
			}

			// Starts the progress state only after validation has passed, so rejected input never
			// shows it. The callback below ends it first thing.
			requestDidStart();

			GLoginRequest loginRequest = new GLoginRequest();
			loginRequest.setPassword(GUtils.getValueFromView(findViewById(R.id.login_password)));

			// Removes the plus sign from the field itself, so later taps see the stripped value.
			// For example, "+965" becomes "965", and with the number "12345678" typed in, the
			// mobile number sent is "96512345678".
			if (phoneSTDCode.contains("+")) {
				phoneSTDCode = phoneSTDCode.replace("+", "");

			}

			loginRequest.setMobileno(phoneSTDCode + GUtils.getValueFromView(findViewById(R.id.login_mobile_number)));
			loginRequest.setBrand("happyME");
			loginRequest.setLanguage(GUtils.getLanguageString(this));
			loginRequest.setSource("Mobile Device");
			loginRequest.setDeviceid(PreferenceUtils.getDeviceToken(this));
			loginRequest.setOsversion(GUtils.getOsVersion());
			loginRequest.setCarrier(GUtils.getCarrierName(this));
			loginRequest.setModel(GUtils.getDeviceModel());
			String json = new Gson().toJson(loginRequest);

			StringEntity entity = new StringEntity(json, "UTF-8");
			GNetworkManager.post(this, "profile/CustomerLoginStd", entity,
					new GNetworkManager.NetworkInterface() {
						@Override
						public void onResponse(GApiResponseWrapper wrapper) {
							requestDidFinish();
							// A transport-level failure shows the wrapper's message. Otherwise the
							// server's status text is shown whatever its code, and the profile is
							// saved only when the code equals SUCCESS_CODE.
							if (wrapper.isSuccess()) {
								GUserDataResponse userData = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GUserDataResponse.class);
								if (userData != null) {
									showToast(userData.getStatus());
									if (userData.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
										GUtils.setUserName(GSignInActivity.this, userData.getData().getFname());
										GUtils.setCardNumber(GSignInActivity.this, userData.getData().getCardnumber());
										GUtils.setUniqueSessionId(GSignInActivity.this, userData.getData().getUniquesessionid());
										GUtils.setCurrentEmail(GSignInActivity.this, userData.getData().getEmail());
										GUtils.setProfilePic(GSignInActivity.this, userData.getData().getProfilerurl());
										GUtils.setPassword(GSignInActivity.this, userData.getData().getPassword());
										GUtils.setTotalPoints(GSignInActivity.this, userData.getData().getPointstotal());
										GUtils.setPhoneNumber(GSignInActivity.this, userData.getData().getMobileno());
										GUtils.setReferralCode(GSignInActivity.this, userData.getData().getReferralcode());

										GApplication.getInstance().trackEvent("Registration", "Sign in Normal", "");


										// Must run after the GUtils setters above, because
										// handleDeviceId reads the card number and session id back
										// from that storage.
										handleDeviceId(userData);
									}
								}
							} else
								showToast(wrapper.getMessage());
						}
					}
			);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleDeviceId(GUserDataResponse userData) {
		if (userData == null || userData.getData() == null) {
			GUtils.displayToast(this, getString(R.string.error_message));
			return;
		}

		// Update the profile when the stored device token differs from the server's one
		if (PreferenceUtils.getDeviceToken(this) != null &&
				!PreferenceUtils.getDeviceToken(this).equals(userData.getData().getDeviceid())) {

			// Built only when the locally stored push token is non-null and differs from the one
			// the server holds. It sends the local token along with the session data just saved.
			GUpdateProfileRequest updateRequest = new GUpdateProfileRequest();
			updateRequest.setCardnumber(GUtils.getCardNumber(this));
			updateRequest.setBrand("happyME");
			updateRequest.setUniquesessionid(GUtils.getUniqueSessionId(this));
			updateRequest.setSource("Mobile Device");
			updateRequest.setLanguage(GUtils.getLanguageString(this));
			updateRequest.setOsversion(GUtils.getOsVersion());
			updateRequest.setCarrier(GUtils.getCarrierName(this));
			updateRequest.setModel(GUtils.getDeviceModel());
			updateRequest.setDeviceid(PreferenceUtils.getDeviceToken(this));
			updateRequest.setDeviceType("Android");
			updateRequest.setMobileno(userData.getData().getMobileno());

			// serializeNulls writes unset fields as JSON null instead of leaving them out of the
			// body.
			Gson gson = new GsonBuilder().serializeNulls().create();
			String updateProfile = gson.toJson(updateRequest);

			StringEntity updateEntity = new StringEntity(updateProfile, "UTF-8");
			requestDidStart();
			GNetworkManager.post(GSignInActivity.this, "profile/UpdateProfile", updateEntity, new GNetworkManager.NetworkInterface() {
				@Override
				public void onResponse(GApiResponseWrapper wrapper) {
					// Navigation happens on any response, success or not, so a failed update does
					// not keep the user on this screen.
					requestDidFinish();
					// Closes this activity and those below it in the task, so Back from home does
					// not return to sign-in.
					ActivityCompat.finishAffinity(GSignInActivity.this);
					startActivityForClass(GHomeActivity.class, true);
				}
			});
		} else {
			ActivityCompat.finishAffinity(GSignInActivity.this);
			startActivityForClass(GHomeActivity.class, true);
		}
	}

	private void startRegisterActivity() {
		GApplication.getInstance().trackEvent("Registration", "Register Normal", "");
		Intent registerIntent = new Intent(this, GRegisterActivity.class);
		// Putting the request in an Intent extra requires GRegisterRequest to be Serializable or
		// Parcelable.
		registerIntent.putExtra("REGISTER_REQUEST", gRegisterRequest);
		startActivity(registerIntent);
	}


	private void callGuestUser() {

		sendPush(PreferenceUtils.getDeviceToken(this));


	}

	private void loginWithFaceBook() {
		if (GUtils.isInternetOn(this)) {
			// Logging out first ends any cached Facebook session, so each tap starts a fresh login
			// with the permission list below.
			LoginManager.getInstance().logOut();
			List<String> permissions = Arrays.asList("basic_info", "user_location", "public_profile", "email", "user_birthday", "user_about_me");
			// The result is returned through onActivityResult, which hands it to callbackManager
			// and then to the callback registered in initFaceBook.
			LoginManager.getInstance().logInWithReadPermissions(GSignInActivity.this, permissions);
		} else
			showToast(getResources().getString(R.string.no_network));
	}

	private void initFaceBook() {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// A successful login alone does not give the user's details, so this Graph "me"
				// request asks for them with the access token just received.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								GFaceBookUserData gFaceBookUserData = null;
								try {
									// If the Graph call yields no object, toString throws and the
									// catch block swallows the error, so faceBookLogin is never
									// reached.
									gFaceBookUserData =
											new Gson().fromJson(object.toString(), GFaceBookUserData.class);
									checkFaceBookEmail(gFaceBookUserData);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,link,email,picture,first_name,last_name,gender,birthday,location");
				request.setParameters(parameters);
				// Runs off the main thread. onCompleted fires later and starts the backend login
				// from there.
				request.executeAsync();
			}

			@Override
			public void onCancel() {
				// A cancel or an error is only logged; the user gets no toast and no progress
				// state is started.
				GLog.log("Cancelled");
			}

			@Override
			public void onError(FacebookException exception) {
				GLog.log("" + exception.getStackTrace());
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the Facebook login result would never reach the registered
		// callback.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void checkFaceBookEmail(GFaceBookUserData gFaceBookUserData) {

		// Passes the Facebook data straight to the backend login, whether or not an email is
		// present.
		faceBookLogin(gFaceBookUserData);
	}

	public void showEmailDialog(final GFaceBookUserData gFaceBookUserData) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.shopping_list_add, null);
		// The dialog view is made at least 90% as wide as the visible window frame. For example, a
		// 1080-pixel frame gives a minimum width of 972.
		v.setMinimumWidth((int) ((displayRectangle.width() * 0.9f)));
		v.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(v);
		dialog.show();

		GUtils.setValueToView(dialog.findViewById(R.id.shopping_list_name), getResources().getString(R.string.enter_email_id));
		GUtils.setValueToView(dialog.findViewById(R.id.edit_profile_email), getResources().getString(R.string.edit_profile_email));
		GUtils.setValueToView(dialog.findViewById(R.id.shopping_list_add), getResources().getString(R.string.login));

		dialog.findViewById(R.id.shopping_list_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog stays open until the field yields a non-null value. That value then
				// replaces the Facebook email before the login is retried.
				if (GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)) != null) {
					dialog.dismiss();
					gFaceBookUserData.setEmail(GUtils.getValueFromView(dialog.findViewById(R.id.shopping_list_name)));
					faceBookLogin(gFaceBookUserData);
				}
			}
		});
	}

	private void faceBookLogin(GFaceBookUserData gFaceBookUserData) {
		try {

			requestDidStart();
			GLoginRequest loginRequest = new GLoginRequest();
			loginRequest.setBrand("happyME");
			loginRequest.setSource("Mobile Device");
			loginRequest.setLanguage(GUtils.getLanguageString(this));
			// Only the Facebook id and email identify the user here. Unlike the phone login, no
			// mobile number or device fields are sent.
			loginRequest.setFbid(gFaceBookUserData.getId());
			loginRequest.setEmailid(gFaceBookUserData.getEmail());
			String json = new Gson().toJson(loginRequest);
			StringEntity entity = new StringEntity(json, "UTF-8");
			GNetworkManager.post(this, "profile/CustomerLoginFB", entity,
					new GNetworkManager.NetworkInterface() {
						@Override
						public void onResponse(GApiResponseWrapper wrapper) {
							requestDidFinish();
							if (wrapper.isSuccess()) {
								GUserDataResponse userData = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GUserDataResponse.class);
								if (userData != null) {
									showToast(userData.getStatus());
									// Follows the same success rules as the phone login: the
									// profile is saved only on SUCCESS_CODE, and then
									// handleDeviceId decides about the token update and opens
									// home.
									if (userData.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
										GUtils.setUserName(GSignInActivity.this, userData.getData().getFname());
										GUtils.setCardNumber(GSignInActivity.this, userData.getData().getCardnumber());
										GUtils.setUniqueSessionId(GSignInActivity.this, userData.getData().getUniquesessionid());
										GUtils.setCurrentEmail(GSignInActivity.this, userData.getData().getEmail());
										GUtils.setProfilePic(GSignInActivity.this, userData.getData().getProfilerurl());
										GUtils.setTotalPoints(GSignInActivity.this, userData.getData().getPointstotal());
										GUtils.setPassword(GSignInActivity.this, userData.getData().getPassword());
										GUtils.setPhoneNumber(GSignInActivity.this, userData.getData().getMobileno());
										GUtils.setReferralCode(GSignInActivity.this, userData.getData().getReferralcode());
										GApplication.getInstance().trackEvent("Registration", "Sign in Facebook", "");
										handleDeviceId(userData);
									}
								}
							} else
								showToast(wrapper.getMessage());
						}
					}
			);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}

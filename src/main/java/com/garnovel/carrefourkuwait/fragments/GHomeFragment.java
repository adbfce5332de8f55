/*
 * Home screen fragment that shows either a signed-in section with the user's name and points or a
 * guest section, above a swipeable banner pager. onCreateView inflates the layout. initView sizes
 * the banner area and picks the section by whether a card number is stored, then getBannerList
 * posts a request whose callback builds one page fragment and one dot per banner. Auto-advance
 * uses one Handler runnable: switchPager arms it from banner 0, and each page change re-arms it
 * with that banner's duration. Each resume re-requests the points summary, and the tiles push
 * other screens onto the back stack.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.adapter.GAnimationListAdapter;
import com.garnovel.carrefourkuwait.adapter.GHomeImageAdapter;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GFetchProfileRequest;
import com.garnovel.carrefourkuwait.response.GBannerListResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONObject;

public class GHomeFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * One dot per banner, in the same order as the pager pages; the selected page's dot uses
     * page_selected and every other dot uses page_unselected.
     */
    private ImageView[] indicators;
    private LinearLayout indicatorLayout;
    private ViewPager homeViewPager;
    private RelativeLayout bannerContainer;
    private ListView animationList;
    BaseAdapter baseAdapter;

    /**
     * Current pager index, shared by the page-change listener and the auto-advance runnable; the
     * runnable advances from this value, so it must match what the pager shows.
     */
    int page = 0;

    private GHomeImageAdapter gHomeImageAdapter;
    /**
     * Handler and runnable of the one pending auto-advance; setUpHandler cancels the previous
     * runnable before replacing both, and onDestroyView cancels it.
     */
    private Handler handler;
    private Runnable runnable;
    private Timer timer;
    /**
     * Banner data from the last successful response with at least one banner; switchPager and
     * onPageSelected read durations from it, so it stays null until such a response arrives.
     */
    private GBannerListResponse.GBannerData gBannerList;

    public GHomeFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view must exist before initView, because every lookup there and in the network
        // callbacks goes through fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        setOnClickListener();
        return fragmentView;
    }

    @Override
    public void onDestroyView()
    {
        // The pending auto-advance holds the pager, so it goes with the view.
        if (handler != null && runnable != null)
        {
            handler.removeCallbacks(runnable);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        // The request is sent before the base class's onResume runs.
        fetchMyPoints();
        super.onResume();
    }

    /**
     * Posts a points-summary request built from the stored card number, session id and language,
     * serialized to JSON with Gson. The callback first calls requestDidFinish and then handles
     * three cases. A success with a JSON body either logs out on an expired session or shows and
     * stores the formatted total. A failure whose message is exactly "Some error occurred" writes
     * the stored total back unchanged. Any other outcome leaves the view as it is. Errors while
     * building the request or reading the JSON are printed and dropped.
     */
    public void fetchMyPoints() {
        try {
            GFetchProfileRequest gFetchProfileRequest = new GFetchProfileRequest();
            gFetchProfileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gFetchProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gFetchProfileRequest.setBrand("happyME");
            gFetchProfileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            gFetchProfileRequest.setSource("Mobile Device");
            String requestData = new Gson().toJson(gFetchProfileRequest);
            StringEntity entity = new StringEntity(requestData);
            GNetworkManager.post(activityContext, "profile/FetchMypointsSummary", entity, new GNetworkManager.NetworkInterface()
            {
                @Override
                public void onResponse(GApiResponseWrapper apiResponseWrapper)
                {
                    requestDidFinish();

                    if (apiResponseWrapper != null && apiResponseWrapper.isSuccess()
                            && apiResponseWrapper.getJsonObjectResponse() != null)
                    {
                        try
                        {
                            // Status code 30000 means the session has expired
                            boolean isExpiry = GNetworkConstants.SESSION_EXPIRE_CODE == apiResponseWrapper.getJsonObjectResponse().getInt("StatusCode") ? true : false;
                            if (isExpiry)
                            {
                                // This local shadows the activityContext field for the rest of the
                                // block, which is why the toast names the field through
                                // GHomeFragment.this; the cast needs the host to be a
                                // GHomeActivity.
                                GHomeActivity activityContext = (GHomeActivity) GHomeFragment.this.activityContext;
                                activityContext.logout();
                                GUtils.showToastOnTop(GHomeFragment.this.activityContext, apiResponseWrapper.getJsonObjectResponse().getString("Status"));
                            }
                            else
                            {
                                // getString throws a JSONException when TotalPoints is absent,
                                // which lands in the catch below and leaves the shown points
                                // unchanged. The check that follows also rejects an empty value
                                // and the text "null", which JSONObject yields for a JSON null.
                                String totalPoints = apiResponseWrapper.getJsonObjectResponse().getString("TotalPoints");
                                GUtils.log("", ">>>>TotalPoimts=" + totalPoints);
                                if (totalPoints != null && totalPoints.length() > 0
                                        && !"null".equalsIgnoreCase(totalPoints))
                                {
                                    // The same formatted value is shown and saved, so a later
                                    // setPoint shows what this response returned.
                                    GUtils.setValueToView(fragmentView.findViewById(R.id.total_points), GUtils.getPrecisionPointValue(totalPoints, activityContext));
                                    GUtils.setTotalPoints(activityContext, GUtils.getPrecisionPointValue(totalPoints, activityContext));
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (apiResponseWrapper != null && "Some error occurred"
                            .equals(apiResponseWrapper.getMessage()))
                    {
                        // Reads the stored total and stores it again, so the cached value stays as
                        // it was.
                        GUtils.setTotalPoints(activityContext, GUtils.getTotalPoints(activityContext));
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initView()
    {
        bannerContainer = fragmentView.findViewById(R.id.banner_container);
        // Banner height follows the device width minus side margins, at a fixed aspect ratio
        double height = ((double) GUtils.getDeviceWidth(activityContext) - 16.0f * 2) / 1.367;

        // Worked example: a device width of 360 gives (360 − 32) / 1.367 ≈ 239.9. That is
        // truncated to 239 and passed through dpToPx as the container height, under a 24 dp top
        // margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, GUtils.dpToPx((int) height));
        layoutParams.topMargin = GUtils.dpToPx(24);
        bannerContainer.setLayoutParams(layoutParams);
        final FragmentActivity activity = getActivity();
        baseAdapter = new GAnimationListAdapter(activity);

        animationList = fragmentView.findViewById(R.id.animation_list);

        homeViewPager = fragmentView.findViewById(R.id.home_pager);
        indicatorLayout = fragmentView.findViewById(R.id.viewPagerCountDots);

        // A stored card number marks a signed-in user. That branch loads banners with only the
        // inline pager spinner and fills in the name and cached points. The guest branch hides the
        // whole main layout behind the blocking progress until the banners arrive.
        if (GUtils.getCardNumber(activityContext) != null)
        {
            getBannerList(false);
            GUtils.setValueToView(fragmentView.findViewById(R.id.user_name), GUtils.getUserName(activityContext));
            ((TextView) fragmentView.findViewById(R.id.user_name)).setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            fragmentView.findViewById(R.id.home_login).setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.home_guest).setVisibility(View.GONE);
            setPoint();

        }
        else
        {
            getBannerList(true);
            fragmentView.findViewById(R.id.home_login).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.home_guest).setVisibility(View.VISIBLE);
            GUtils.setValueToView(fragmentView.findViewById(R.id.user_name), getResources().getString(R.string.slider_guest));
        }

    }

    /**
     * isProgressd selects the loading style: true hides main_layout and calls requestDidStart,
     * while false only shows pager_progress. The callback undoes both, whichever was used, before
     * it looks at the result. The body carries language, the card number as userId, brand, source
     * and country of residency, encoded as UTF-8.
     */
    public void getBannerList(boolean isProgressd)
    {
        try
        {
            if (isProgressd)
            {
                fragmentView.findViewById(R.id.main_layout).setVisibility(View.GONE);
                requestDidStart();
            }
            else
            {
                fragmentView.findViewById(R.id.pager_progress).setVisibility(View.VISIBLE);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            jsonObject.put("userId", GUtils.getCardNumber(activityContext));
            jsonObject.put("brand", "happyME");
            jsonObject.put("source", "Mobile Device");
            jsonObject.put("country", PreferenceUtils.getCountryOfResidency(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            GNetworkManager.postData(activityContext, "getBanners", entity, new GNetworkManager.NetworkInterface()
            {

                @Override
                public void onResponse(GApiResponseWrapper apiResponseWrapper)
                {
                    requestDidFinish();
                    fragmentView.findViewById(R.id.pager_progress).setVisibility(View.GONE);
                    fragmentView.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                    try
                    {
                        if (apiResponseWrapper.isSuccess())
                        {
                            // A shared static flag that records the outcome of this request. It is
                            // set true on success, and false when the call fails or the body
                            // parses to null.
                            GConstants.IS_SUCCESS = true;
                            GBannerListResponse gBannerListResponse = new Gson().fromJson(apiResponseWrapper.getJsonObjectResponse().toString(), GBannerListResponse.class);
                            if (gBannerListResponse != null)
                            {
                                if (gBannerListResponse.getData() != null)
                                {
                                    // Banners are stored and the pager is built only when the list
                                    // is non-empty, which keeps indicators[0] valid in
                                    // initPagerList. setGuestMessage runs whenever the data object
                                    // is present, even with no banners.
                                    if ((gBannerListResponse.getData().getBanners() != null) && (gBannerListResponse.getData().getBanners().size() > 0))
                                    {

                                        gBannerList = gBannerListResponse.getData();

                                        initPagerList(gBannerListResponse.getData());
                                    }
                                    setGuestMessage(gBannerListResponse.getData());
                                }
                            }
                            else
                            {
                                GConstants.IS_SUCCESS = false;
                            }
                        }
                        else
                        {
                            GConstants.IS_SUCCESS = false;
                            showToast(apiResponseWrapper.getMessage());
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds a dot ImageView per banner to indicatorLayout, each with a 10-pixel right margin, and
     * hides the row when there is only one banner. Each banner is wrapped in a GHomePagerFragment
     * that keeps a reference back to this fragment. The adapter uses the activity's fragment
     * manager. Precondition: at least one banner, since the first dot is marked selected directly.
     */
    private void initPagerList(GBannerListResponse.GBannerData bannerData)
    {

        indicators = new ImageView[bannerData.getBanners().size()];
        for (int i = 0; i < bannerData.getBanners().size(); i++)
        {

            ImageView imageView = new ImageView(activityContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 10, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundResource(R.drawable.page_unselected);
            indicators[i] = imageView;
            indicatorLayout.addView(indicators[i]);
        }

        if (bannerData.getBanners().size() == 1)
        {
            indicatorLayout.setVisibility(View.GONE);
        }
        else
        {
            indicatorLayout.setVisibility(View.VISIBLE);
        }
        List<GHomePagerFragment> fragments = new Vector<>();

        for (int i = 0; i < bannerData.getBanners().size(); i++)
        {
            GHomePagerFragment homePagerFragment = new GHomePagerFragment();
            homePagerFragment.setBanner(bannerData.getBanners().get(i));
            homePagerFragment.setHomeFragment(GHomeFragment.this);
            fragments.add(homePagerFragment);
        }

        indicators[0].setBackgroundResource(R.drawable.page_selected);
        gHomeImageAdapter = new GHomeImageAdapter(activityContext.getSupportFragmentManager(), fragments);
        homeViewPager.setAdapter(gHomeImageAdapter);

        // Keeps page and the dots in step with the pager, for swipes as well as for setCurrentItem
        // calls from the runnable. Example with three banners: selecting position 2 marks dot 2
        // selected and dots 0 and 1 unselected.
        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Banner durations must be whole numbers of seconds. As in switchPager, a banner
                // with an empty duration arms no new advance.
                indicators[position].setBackgroundResource(R.drawable.page_selected);
                page = position;
                for (int i = 0; i < indicators.length; i++)
                {
                    if (i != position)
                    {
                        indicators[i].setBackgroundResource(R.drawable.page_unselected);
                    }
                }
                if (!TextUtils.isEmpty(gBannerList.getBanners().get(page).getDuration()))
                {
                    setUpHandler(Integer.parseInt(gBannerList.getBanners().get(page).getDuration()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

    }

    /**
     * Only guests get the response's title and message. The message is HTML and is reduced to
     * plain text by Html.fromHtml before display.
     */
    private void setGuestMessage(GBannerListResponse.GBannerData data)
    {
        if (GUtils.getCardNumber(activityContext) == null)
        {
            GUtils.setValueToView(fragmentView.findViewById(R.id.hello_text), data.getTitle());
            GUtils.setValueToView(fragmentView.findViewById(R.id.guest_message), Html.fromHtml(data.getMessage()).toString());
        }

    }


    /**
     * interval is in seconds: a duration of "5" parses to 5, and the runnable is posted 5000 ms
     * later. Any earlier runnable is removed first, so only one advance from this method is
     * pending at a time. new Handler() binds to the calling thread's Looper, so callers must be on
     * a thread that has one, such as the main thread.
     */
    private void setUpHandler(int interval)
    {
        if (handler != null && runnable != null)
        {
            handler.removeCallbacks(runnable);
        }
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // At the last page the runnable jumps back to 0 without animation; otherwise it
                // scrolls forward one page. With three banners, page 2 goes to 0 and page 1 goes
                // to 2. The page change then fires onPageSelected, which schedules the next step,
                // so the cycle goes on only while each banner has a duration.
                if (page == indicators.length-1)
                {
                    page = 0;
                    homeViewPager.setCurrentItem(page, false);
                }
                else
                {
                    page = page + 1;
                    homeViewPager.setCurrentItem(page, true);
                }

            }
        };

        handler = new Handler();
        handler.postDelayed(runnable, (interval * 1000));
    }

    /**
     * Starts the auto-advance cycle from banner 0's duration. gBannerList must already hold a
     * non-empty banner list, and a blank duration leaves the cycle unarmed.
     */
    public void switchPager()
    {

        if (!TextUtils.isEmpty(gBannerList.getBanners().get(0).getDuration()))
        {
            setUpHandler(Integer.parseInt(gBannerList.getBanners().get(0).getDuration()));
        }

    }


    /**
     * Every tile registers this fragment as its listener, so onClick dispatches on the view id.
     */
    private void setOnClickListener()
    {
        fragmentView.findViewById(R.id.home_happy_card).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_my_profile).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_my_transaction).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_happy_deals).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_guest_happy_deals).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_guest_find_store).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_guest_join_us_today).setOnClickListener(this);
        fragmentView.findViewById(R.id.total_points).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_voucher).setOnClickListener(this);
        fragmentView.findViewById(R.id.home_my_shopping_list).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Both deals tiles open the same screen. The points text opens the profile just like
            // the profile tile, with false passed in both cases.
            case R.id.home_my_profile:
                showMyProfile(false);
                break;
            case R.id.home_happy_card:
                showHappyCard();
                break;
            case R.id.home_happy_deals:
            case R.id.home_guest_happy_deals:
                showHappyDeals();
                break;
            case R.id.home_my_transaction:
                showMyTransaction();
                break;
            case R.id.home_guest_find_store:
                showFindStore();
                break;
            case R.id.home_guest_join_us_today:
                showJoinFragment();
                break;
            case R.id.total_points:
                showMyProfile(false);
                break;
            case R.id.home_voucher:

                showMyVoucher();

                break;
            case R.id.home_my_shopping_list:

                showMyShoppingList();
                break;
        }
    }

    /**
     * Each show method adds a new fragment to fragment_container rather than replacing its
     * contents, so what is already there stays beneath it. The four slide animations cover enter
     * and exit and their back-stack pop counterparts. The back-stack entry name equals the tag, so
     * Back removes the added screen.
     */
    private void showMyVoucher()
    {
        FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,R.anim.slide_in_up,R.anim.slide_out_up);
        GVoucherTermsAndConditionFragment fragment = new GVoucherTermsAndConditionFragment();
        fragmentTransaction.add(R.id.fragment_container,fragment, "voucherTermsAndConditionFragment");
        fragmentTransaction.addToBackStack("voucherTermsAndConditionFragment");
        fragmentTransaction.commit();
    }

    /**
     * Refreshes the name label for signed-in users only; guests keep the guest greeting set in
     * initView.
     */
    public void setUserName()
    {
        if (GUtils.getCardNumber(activityContext) != null)
        {
            GUtils.setValueToView(fragmentView.findViewById(R.id.user_name), GUtils.getUserName(activityContext));
        }
    }

    /**
     * Shows the cached total, or "0" when none is stored.
     */
    public void setPoint()
    {
        if (GUtils.getTotalPoints(activityContext) != null)
        {
            GUtils.setValueToView(fragmentView.findViewById(R.id.total_points), GUtils.getTotalPoints(activityContext));
        }
        else
        {
            GUtils.setValueToView(fragmentView.findViewById(R.id.total_points), "0");
        }

    }

    /**
     * Same add-and-back-stack pattern as showMyVoucher, tagged joinUsFragment.
     */
    private void showJoinFragment() {

        FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
        GJoinUsFragment fragment = new GJoinUsFragment();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,R.anim.slide_in_up,R.anim.slide_out_up)
                .add(R.id.fragment_container, fragment, "joinUsFragment")
                .addToBackStack("joinUsFragment").commit();
    }

    private void showFindStore() {

        FragmentTransaction ft = activityContext.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,R.anim.slide_in_up,R.anim.slide_out_up);
        ft.add(R.id.fragment_container, new GFindStoreFragment(), "GFindStoreFragment").addToBackStack("GFindStoreFragment").commit();
    }

    private void showMyShoppingList() {

        FragmentTransaction ft = activityContext.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,R.anim.slide_in_up,R.anim.slide_out_up);
        ft.add(R.id.fragment_container, new GShoppingListFragment(), "GShoppingListFragment").addToBackStack("GShoppingListFragment").commit();
    }

    /**
     * The flag is passed straight to GMyProfileFragment.setFromTotalPoints before the fragment is
     * added.
     */
    private void showMyProfile(boolean isFromTotalPoints) {

        FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
        GMyProfileFragment fragment = new GMyProfileFragment();
        fragment.setFromTotalPoints(isFromTotalPoints);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,R.anim.slide_in_up,R.anim.slide_out_up)
                .add(R.id.fragment_container, fragment, "myProfileFragment")
                .addToBackStack("myProfileFragment").commit();
    }

    private void showMyTransaction() {

        FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
        FragmentTransaction trasaction = fragmentManager.beginTransaction();
        trasaction.setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,R.anim.slide_in_up,R.anim.slide_out_up);
        GMyTransactionFragment fragment = new GMyTransactionFragment();
        trasaction.add(R.id.fragment_container, fragment, "transactionFragment")
                .addToBackStack("transactionFragment").commit();
    }

    private void showHappyCard()
    {
        FragmentTransaction transaction = activityContext.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,R.anim.slide_in_up,R.anim.slide_out_up);
        transaction.add(R.id.fragment_container, new GMyGCardFragment(), "myGCardFragment")
                .addToBackStack("myGCardFragment")
                .commit();
    }

    private void showHappyDeals()
    {
        FragmentTransaction ft = activityContext.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up,R.anim.slide_out_up,R.anim.slide_in_up,R.anim.slide_out_up);
        ft.add(R.id.fragment_container, new GDealsForYouFragment(), "dealsFragment").addToBackStack("dealsFragment").commit();
    }

    /**
     * Overrides the base fragment's query with true for this screen.
     */
    @Override
    public boolean shouldShowCancelButton()
    {
        return true;
    }

    public void changeThemeColor()
    {

    }
}

/*
 * Holds the fixed values the network layer builds requests from: three base URLs, chosen when the
 * class loads from the loyalty.server system property, and relative endpoint paths that
 * GNetworkManager appends to them by plain concatenation. It also carries request field values,
 * result codes, message texts and profile field values. Every member is a static final constant,
 * so nothing changes after class initialization.
 */
package com.garnovel.carrefourkuwait.managers;

public class GNetworkConstants {


    /**
     * The system property loyalty.server (for example http://127.0.0.1:8080) points the app at
     * another server, such as the stub server on this machine. Unset, the hosts below are used.
     */
    private static final String SERVER = System.getProperty("loyalty.server");

    /**
     * The property is read once at class load, so setting it later has no effect. Each base ends
     * in a slash and each endpoint path has none at its start; for example, BASE_URL followed by
     * PROFILE_FETCH gives the base's api/ segment and then profile/FetchLoyaltyProfile.
     */
    public static final String BASE_URL = SERVER == null ? "https://webapi.loyalty.example/api/" : SERVER + "/api/";
    /**
     * With the property set, this and BASE_URL_PORTAL are both SERVER plus /public/api/, while
     * BASE_URL is SERVER plus /api/; without the property the three are different hosts.
     */
    public static final String BASE_URL_MOBII = SERVER == null ? "https://m.loyalty.example/public/api/" : SERVER + "/public/api/";
    /**
     * Host of the voucher terms webview.
     */
    public static final String BASE_URL_PORTAL = SERVER == null ? "https://m.loyalty-portal.example/public/api/" : SERVER + "/public/api/";

    public static final String BRAND = "LoyaltyBrand";
    public static final String SOURCE = "Mobile Device";
    public static final String TERMS_GENERAL = "general";
    public static final String TERMS_WARRANTY = "warranty";
    public static final String TERMS_GROUP = "group";
    public static final String TERMS_URL_VOUCHER = "voucher";
    public static final String DEVICE_TYPE = "Android";

    /**
     * Only TERMS_URL ends in a slash, so any text appended to it starts a new path segment.
     */
    public static final String TELL_ME_MORE_URL = "webviews/tellmemore";
    public static final String FAQ_URL = "webviews/faq";
    public static final String CHARTER_URL = "webviews/charter";
    public static final String TERMS_URL = "webviews/terms/";


    /**
     * SUCCESS_CODE and INTEGER_SUCCESS_CODE both hold 10000, so a comparison against either one
     * matches the same code.
     */
    public static final int SUCCESS_CODE = 10000;
    public static final int INTEGER_SUCCESS_CODE = 10000;
    public static final int FAILURE_CODE = 20000;
    public static final int SESSION_EXPIRE_CODE = 30000;
    /**
     * GNetworkManager puts this text into the response wrapper on most failed requests; its
     * offline path uses a string resource instead.
     */
    public static final String API_ERROR_MESSAGE = "Some error occurred";
    public static final String NETWORK_ERROR_MESSAGE = "Please check your network connection";
    /**
     * Same value as GNetworkManager.DEFAULT_TIMEOUT, but the shared client is configured from that
     * field, so changing this one alone alters no request.
     */
    public static final int ERROR_TIME_OUT = 60000;
    /**
     * Sent as the content type by both post overloads and postData in GNetworkManager.
     */
    public static final String REQUEST_BODY_CONTENT_TYPE = "application/json";


    /**
     * Relative endpoint paths. GNetworkManager.post prefixes them with BASE_URL and postData and
     * postImage with BASE_URL_MOBII, but get uses its argument as the whole URL, so a caller of
     * get must join the base itself.
     */
    public static final String PROFILE_VALIDATE_SESSION = "profile/ValidateSession";
    public static final String PROFILE_VALIDATE = "profile/ValidateProfile";
    public static final String PROFILE_FETCH_COUNTRY_RESIDENCY = "profile/FetchCountryofResidence";
    public static final String PROFILE_FETCH_NATIONALITY = "profile/FetchNationality";
    public static final String PROFILE_FETCH_OFFERS = "profile/FetchMyOffers";
    public static final String PROFILE_FETCH_STORE = "profile/FetchStores";
    public static final String PROFILE_CREATE = "profile/CreateProfile";
    public static final String PROFILE_FETCH = "profile/FetchLoyaltyProfile";
    public static final String PROFILE_UPDATE = "profile/UpdateProfile";
    public static final String PROFILE_UPDATE_EMAIL_MOBILE = "profile/UpdateMobile_Email";
    public static final String PROFILE_NORMAL_LOGIN = "profile/CustomerLoginStd";
    public static final String PROFILE_FACEBOOK_LOGIN = "profile/CustomerLoginFB";
    public static final String PROFILE_RESET_PASSWORD = "profile/ResetPassword";
    public static final String PROFILE_FETCH_MY_WARRANTY = "profile/FetchWarrantyDetail";
    public static final String PROFILE_UPDATE_WARRANTY_IMAGE = "profile/UpdateWarrantyImage";

    public static final String PROFILE_FETCH_MY_POINT_DETAILS = "profile/FetchMyPointsDetail";
    public static final String PROFILE_FETCH_MY_POINTS = "profile/FetchMypointsSummary";
    public static final String PROFILE_FETCH_MY_TRANSACTION = "profile/FetchMyTransactions";
    public static final String PROFILE_PICTURE_UPDATE = "user/addimage";
    public static final String WARRANTY_CARD_ADD = "warranty/addimage";

    /**
     * The casing differs between these titles, so compare them exactly as written.
     */
    public static final String PROFILE_MR = "MR.";
    public static final String PROFILE_MS = "MS.";
    public static final String PROFILE_MRS = "Mrs.";


    /**
     * Gender values are strings, so compare them with equals rather than as numbers.
     */
    public static final String PROFILE_MALE = "1";
    public static final String PROFILE_FEMALE = "2";

    public static final String PROFILE_GROUP_ACCOUNTS = "profile/FetchMyGroupMembers";


    /**
     * Paths without a segment prefix sit directly under the base URL.
     */
    public static final String GET_BANNER = "getBanners";
    public static final String GET_LEAFLETS = "getNewLeaflets";
    public static final String GET_TERMS = "getTerms";
    public static final String GET_SMS = "users/getOtp";
    public static final String FORGOT_PASSWORD = "password/sendMail";
    public static final String FORGOT_PASSWORD_VALIDATE = "profile/ForgotPassword";
    public static final String VALIDATE_OTP_SMS = "users/checkOtp";
    public static final String PROFILE_ADD_GROUP_MEMBER = "profile/ValidateMemberAdd";
    public static final String PROFILE_UPDATE_GROUP_MEMBER = "profile/UpdateGroupMemberStatus";
    public static final String GET_NOTIFICATION = "fetchMessages";
    public static final String DELETE_NOTIFICATION = "deleteMessage";
    public static final String GET_FAQ = "getFaqContent";
    public static final String GET_ABOUT_US = "getAbout";
    public static final String GET_JOIN_US = "getJoin";
    public static final String CONTACT_EMAIL = "getFeedbackEmail";
    public static final String VERSION_CHECK = "versionCheck";
    public static final String SHARE_VOUCHER = "profile/Transfermyvouchers";
    public static final String USED_VOUCHER = "profile/MyUsedVoucher";
    public static final String FETCH_VOUCHER = "profile/fetchmyvoucher";
    public static final String FETCH_COUPON = "profile/FetchMyCoupon";

    // shopping list
    public static final String FETCH_SHOPPING_LIST = "shopping/fetchbag";
    public static final String CREATE_SHOPPING_LIST = "shopping/createbag";
    public static final String DELETE_SHOPPING_LIST = "shopping/deletebag";
    public static final String SHARE_SHOPPING_LIST = "shopping/sharebag";
    public static final String UPDATE_SHOPPING_LIST = "shopping/updatebag";

    public static final String CREATE_SHOPPING_LIST_ITEM = "shopping/createitem";
    public static final String CREATE_SHOPPING_LIST_ITEM_MULTIPLE = "shopping/createmultipleitem";

    public static final String FETCH_SHOPPING_LIST_ITEMS = "shopping/fetchitems";
    public static final String UPDATE_SHOPPING_LIST_ITEM = "shopping/updateitem";
    public static final String DELETE_SHOPPING_LIST_ITEM = "shopping/deleteitem";


    public static final String PROFILE_GUEST_USER_CREATE = "profile/CreateGuestProfile";

    /**
     * Every member is static, so an instance carries no state of its own.
     */
    public GNetworkConstants() {
    }
}

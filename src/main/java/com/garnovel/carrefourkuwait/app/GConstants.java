/*
 * Holds application-wide values in one class with no methods: font family names and font file
 * paths, phone dialling codes with digit counts, text codes for banner and message types, option
 * lists, colour codes, integer request codes and boolean flags. Nothing here computes anything.
 * Fields declared static final with a String or primitive literal are compile-time constants, so
 * javac copies their values into the classes that use them, and changing one needs those classes
 * recompiled. The non-final static fields are read at runtime, and any class can reassign them, so
 * they act as shared state for the whole process.
 */
package com.garnovel.carrefourkuwait.app;

/**
 * Has only the implicit public constructor, so it can be instantiated even though every member is
 * static.
 */
public class GConstants {
    /**
     * Fonts come in two weights: only the NOTEWORTHY_BOLD name and path point at Roboto-Medium,
     * and every other font constant resolves to Roboto-Regular whatever its name says.
     */
    public static final String FONT_NOTEWORTHY_BOLD = "Roboto-Medium";
    /**
     * Path constants include the fonts folder and the .ttf extension, while the name constants
     * hold the bare family name, so one form cannot be used where the other is expected.
     */
    public static final String FONT_PATH_THROW_MY_HANDS_UPINTHE_AIR_TTF = "fonts/Roboto-Regular.ttf";
    public static final String FONT_PATH_NOTEWORTHY_LIGHT_TTF = "fonts/Roboto-Regular.ttf";

    public static final String FONT_PATH_GE_DINAR_TWO_LIGHT_OTF = "fonts/Roboto-Regular.ttf";
    public static final String FONT_PATH_GE_ELEGANT_REGULAR_OTF = "fonts/Roboto-Regular.ttf";

    /**
     * Despite the OTF suffix in its name, this path ends in .ttf, as every path here does.
     */
    public static final String FONT_PATH_NOTEWORTHY_BOLD_OTF = "fonts/Roboto-Medium.ttf";

    public static final String FONT_THROW_MY_HANDS_UPINTHE_AIR = "Roboto-Regular";
    public static final String FONT_NOTEWORTHY_LIGHT = "Roboto-Regular";
    public static final String FONT_GE_ELEGANT_REGULAR = "Roboto-Regular";

    public static final String FONT_GE_DINAR_TWO_LIGHT = "Roboto-Regular";

    /**
     * Identifier string in hyphenated GUID layout; it is compared as text, so case and hyphens
     * must match exactly.
     */
    public static final String DEFAULT_COUNTRY_ID = "31a04e2c-7372-e611-80c9-00505680958b";

    /**
     * Because this is a final boolean constant, code guarded by if (GConstants.DEBUG) is compiled
     * out while it is false, and flipping it only takes effect in classes recompiled against the
     * new value.
     */
    public static final boolean DEBUG = false;



    /**
     * Non-final, so the value can be replaced at runtime and every later reader sees the
     * replacement.
     */
    public static String LANDING_PAGE_URL = "https://m.joypoints.example/download/";

    public static String DEFAULT_OTP = "150916";
    public static final String ANDROID = "Android";
    public static final String DEVICE_TOKEN = "deviceToken";
    /**
     * Unlike ANDROID, this holds a comma-grouped digit string rather than a platform label, so
     * String.equals against a digit string without commas returns false.
     */
    public static final String IOS = "918,360,001";

    public static final String KONTAKT_PROJECT_ID = "YOUR_KONTAKT_PROJECT_ID";

    public static String MEMBER_CARD_NUMBER = "memberCardNumber";
    public static String ADMIN_CARD_NUMBER = "adminCardNumber";


    /**
     * These flags start false and are non-final, so they carry state between whichever classes set
     * and read them, and nothing in this class resets them.
     */
    public static boolean IS_ZOOMED = false;

    public static boolean IS_SWIPED = false;

    public static boolean IS_PROFILE_UPDATED = false;
    public static boolean IS_WARRANTY_UPDATED = false;
    public static boolean IS_PROFILE_EMAIL_PHONE_UPDATED = false;
    public static boolean IS_SUCCESS = false;
    public static boolean IS_MEMBER_ADDED = false;
    public static final String LANDSCAPE = "landscape";

    /**
     * Differs from TYPE_COUPON_BANNER only by the capital C, so a case-sensitive equals tells the
     * two apart, while equalsIgnoreCase would match both.
     */
    public static final String TYPE_COUPON = "coupon";
    public static String TYPE_COUPON_BANNER = "Coupon";

    public static String TYPE_DATE = "date";

    /**
     * Each banner type is a distinct capitalised word, so matching must use the exact case; for
     * example, "store" equals none of these values.
     */
    public static String TYPE_TRANSCATION_BANNER = "Transaction";
    public static String TYPE_CARD_BANNER = "Card";
    public static String TYPE_PROFILE_BANNER = "Profile";
    public static String TYPE_ABOUT__BANNER = "About";
    public static String TYPE_OFFERS_BANNER = "Offers";
    public static String TYPE_STORE_BANNER = "Store";
    public static String TYPE_LEAFLET_BANNER = "Leaflets";
    public static String TYPE_VOUCHER_BANNER = "Voucher";
    public static String TYPE_SURVEY_BANNER = "Survey";

    public static String TYPE_EXTERNAL__BANNER = "External";
    public static String TYPE_SHOPPING__BANNER = "Shopping";

    /**
     * Each dialling code pairs by name with a digit count below: 8 for Kuwait and Bahrain, 9 for
     * the UAE, and 12 for any other country. For example, "+965" is 4 characters, so with 8 digits
     * the full Kuwait number is 12 characters long.
     */
    public static String ID_KUWAIT = "+965";
    public static String ID_BAHRAIN = "+973";
    public static String ID_UAE = "+971";
    public static int KUWAIT_PHONE_NUMBER_SIZE = 8;
    public static int BAHRAIN_PHONE_NUMBER_SIZE = 8;
    public static int UAE_PHONE_NUMBER_SIZE = 9;
    public static int OTHERS_PHONE_NUMBER_SIZE = 12;

    /**
     * Starts at 0 and is non-final, so it holds a single shared position that any class can
     * overwrite.
     */
    public static int VIDEO_POSITION = 0;

    public static String STORE_NAME = "storeName";
    public static String STORE_ID = "storeId";
    /**
     * Non-final int, so a reassignment changes the length seen by every later reader.
     */
    public static int PASSWORD_LENGTH = 8;
    public static String MESSAGE_ID = "messageId";
    public static String GROUP_APPROVED = "Approved";
    public static String GROUP_DELETE = "Delete";

    /**
     * Language keys are lowercase words, unlike the capitalised GROUP_ values just above.
     */
    public final static String LANG_ENGLISH = "english";
    public final static String LANG_ARABIC = "arabic";
    public static final String GEANT_ONLINE_URL = "http://www.onlinestore.example/";

    /**
     * Index 0 is null, so labels start at index 1: GENDER[1] is Male, GENDER[2] is Female and
     * MARITAL_STATUS[4] is Widowed. Final fixes only the array reference, so its elements can
     * still be reassigned.
     */
    public final static String[] GENDER = {null, "Male", "Female"};
    public final static String[] MARITAL_STATUS = {null, "Single", "Married", "Divorced", "Widowed"};
    /**
     * Colours are six-digit hex RGB strings with a leading #, and the theme default is white.
     */
    public static final String DEFAULT_HEADER_COLOUR = "#E5E500";
    public static final String DEFAULT_THEME_COLOUR = "#ffffff";
    public static final String REQUEST_STRING = "requestString";


    public static final String IMAGE_URL = "ImageUrl";

    /**
     * Numeric codes are stored as strings, so they match by String.equals rather than by numeric
     * value, and a code sent with extra spaces or in another format would not match.
     */
    public static String TYPE_GENERIC = "918360000";
    public static String TYPE_OFFERS = "918360001";
    public static String TYPE_SURVEY = "918360004";
    public static String TYPE_VOUCHER = "918360003";

    public static String TYPE_NOTIFICATION_MEMBER = "918360002";

    public static String MESSAGE_TYPE = "messageType";
    public static String MESSAGE = "message";




    public static int NOTIFICATION_INTENT_CALLED = 11114;


    /**
     * Request codes are non-final int fields, so they are read at runtime rather than inlined, and
     * any comparison against them sees whatever value was assigned before it ran.
     */
    public static int REQUEST_TAKE_PHOTO = 11111;


    public static int GALLERY_INTENT_CALLED = 11113;

    public static int CROP_PIC = 11114;


    /**
     * This text contains HTML tags and entities such as &lsquo; and &rsquo;, so it has to be
     * rendered as HTML. Shown as plain text, the tags and entity names appear literally.
     */
    public static String TERMS_CONDITION_STRING = "<p>JoyPoints Programme (the 'Programme') is a loyalty programme operated by Northwind Retail Group, its subsidiaries, group companies and the Companies under its management control (hereinafter referred to as 'Northwind Retail Group'). As a member, you will earn Points when making qualifying purchases at participating Group Stores, Franchises or partner outlets, (hereinafter referred to as &lsquo;Participating Outlets&rsquo;) when showing your JoyPoints Card at the time of purchase. Northwind Retail Group may also partner with one or more providers of goods or services and allow them to participate in the Programme from time to time, which may include but not limited to financial and banking institutions, hotels, leisure and lifestyle services for providing goods and/or services to the members of the Programme . These terms and conditions relate to the membership, earning and redeeming of points under the Programme from its launch.<br />\n" +
            "1. Northwind Retail Group reserves the right to withdraw or cancel any or all of the JoyPoints Membership Cards issued; refuse to award Points; withdraw Points; refuse the right to redeem Points collected for any breach of these conditions or failure to pay for the purchases without prior notice.</p>\n\n" +
            "<p>2. By using your JoyPoints Membership Card in any of the Programme's Participating Outlets for the purpose of earning Points, you automatically provide acceptance of the Programme along with its rules, terms and conditions, which are subject to amendment from time to time.</p>\n\n" +
            "<p>3. Your membership of the Programme can be revoked or refused if you are involved in any act of fraud, shoplifting, cheating with or without cause and without notice. The membership can also be revoked if you are found to be involved in any sort of misuse of the JoyPoints Membership Card of the Programme. In this given scenario all your existing points shall also stand cancelled and cannot be redeemed.</p>\n\n" +
            "<p>4. Benefits and offers made to you through the Programme may change or be withdrawn without prior intimation. Northwind Retail Group will not be responsible for any liability arising from such situations.</p>\n\n" +
            "<p>5. Northwind Retail Group has the right to modify the manner in which Points are earned and redeemed, including the number of Points earned and the value of these points, and will endeavour to notify you of any changes in advance.</p>\n\n" +
            "<p>6. Northwind Retail Group will not be liable for any unlawful or misuse of your JoyPoints Membership Card or account, and it is your responsibility to ensure that your Membership Card/number is kept in a safe and secure hands at all times.</p>\n\n" +
            "<p>7. While Northwind Retail Group will endeavour to ensure that the-services, benefits, facilities and arrangements as expressed or advertised by them and the Programme Partners will be available to the members, Northwind Retail Group will not be liable for any loss or damage, whether direct or indirect, arising from the provision or non-provision, whether whole or part, of any such services, benefits, facilities or arrangements.</p>\n\n" +
            "<p>8. These terms and conditions shall be governed by the laws of the country issuing the JoyPoints membership card and any dispute may be referred to the courts of the respective country.</p>\n\n" +
            "<p>9. Redeeming<br />\n" +
            "On the condition that the loyalty account is registered, the points will be redeemed every 3 months to the user in form of vouchers. The user can use these at the stores. </p>\n\n" +
            "<p>10. Group Member adding : <br />\n" +
            "The user of the mobile application can be a part of a family/group account. By becoming a part of group the user agrees to all the terms and conditions. </p>\n\n" +
            "<p>The admin of the group will get the total points earned by all the group members and the voucher will be redeemed to the Admin.</p>\n\n" +
            "<p>11. Removing of group member from the group will only take place via PerkZone helpline. </p>\n\n" +
            "<p>12. If you wish to avail the benefits of PerkZone, you must complete the registration process by providing us with the current, complete and accurate information as prompted by the applicable registration form. </p>\n\n" +
            "<p>\n" +
            "13. This app and the document are in Arabic and English languages. If there is any discrepancy between the Arabic and English texts, the English text prevails.</p>\n\n" +
            "<p>14. You agree that PerkZone will not be liable for any loss that you may incur as a result of someone else using your user name or password, either with or without your knowledge. However, you could be held liable for losses incurred by PerkZone due to someone else using your username or password.</p>\n\n" +
            "<p>15. PerkZone will be constantly innovating in order to provide the best possible experience for any customer that installs the app or uses the site. Accordingly, you acknowledge and agree from time to time, and without prior notice to you, PerkZone may as its sole discretion release updates to the PerkZone app that you may need to install. In addition, some updates may precent you from accessing the app or certain features within the app(permanently or temporarily) and, if it occurs, your benefits and offers may not be available to you.</p>\n\n" +
            "<p>16. You are not granted any rights or license in or to the PerkZone name, trademarks, service marks, graphics, images or logo, which are and will remain the sole and exclusive property of PerkZone.</p>\n\n" +
            "<p>17. While we look forward to providing you with excellent service for a long period of time, you may cancel your PerkZone account at any time, for any reason, with no further obligation to PerkZone. Upon termination of your account, you will no longer have access to your earned points, benefits and offers.</p>\n\n" +
            "<p>18. Except as specifically stated, no third party will have any rights under, or be able to, enforce, the Terms.</p>\n\n<p></p>\n\n<p>\n" +
            "</p>";


}

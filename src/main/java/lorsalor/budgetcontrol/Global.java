/*
 * Shared constants and a little mutable state for the widget app: version numbers, range limits,
 * combo-box type codes, the keys used for intent extras and stored preferences, and colour values.
 * Every member is static, so callers read them without making an instance. The only non-final
 * fields are DAYS_IN_YEAR and the four color_ fields, so they are the only values the app can
 * change at run time.
 */
package lorsalor.budgetcontrol;

public class Global {

    public final static int BUILD_NUMBER = 4;
    public final static String CURRENT_VERSION = "1.0";
    public final static int MIN_TIME_POLICY = 1;
    public final static int MAX_TIME_POLICY = 11;
    /**
     * Not final, so code can reassign it. 365.25 averages one leap day over four years: 365 + 1/4.
     */
    public static double DAYS_IN_YEAR = 365.25;
    public final static float DEFAULT_fontSize = 13;
    public final static int CBTYPE_CURRENCIES = 1005;
    public final static int CBTYPE_CATEGORIES_VIEWS_WITHOUT_0 = 1070;
    public final static int CBTYPE_CALCULATE_AVERAGE = 1071;

    //selection tag
    public final static String STRING_selectedID = "selectedID";
    public final static String STRING_appWidgetID = "appWidgetID";
    public final static String STRING_categories = "categories";
    public final static String STRING_category = "category";

    // DateFromToLimit parameters
    public final static String DateFromTo_startTime = "startTime";
    public final static String DateFromTo_endTime = "endTime";
    public final static String DateFromTo_timePolicy = "timePolicy";
    public final static String DateFromTo_source = "source";
    /**
     * The product 86,400,000 is worked out in int arithmetic before widening to long, and it fits
     * inside the int range, so nothing overflows.
     */
    public final static long MILISEC_IN_DAY = 24 * 60 * 60 * 1000;
    public final static short DateFromTo_source_external_widget_budget_control = 5;
    public final static String STRING_appSubType = "appSubType";

    // Preferences
    public final static String pref_fontSize = "fontSize";
    public final static String pref_fontColor = "fontColor";
    public final static String pref_backgroundColor = "backgroundColor";
    public final static String pref_lastRequest = "lastRequest";
    public final static String pref_lastUpdate = "lastUpdate";
    public final static String pref_lastProgress = "lastProgress";
    public final static String pref_changeNum = "changeNum";
    public final static String pref_date_format = "dateFormat";
    public final static String pref_date_separator = "dateSeparator";
    public final static String pref_viewCurrency = "viewCurrency";
    public final static String pref_currency = "currency";
    public final static String pref_whatToShow = "whatToShow";
    public final static String pref_minusColor = "minusColor";
    public final static String pref_minusExceptionColor = "minusExceptionColor";
    public final static String pref_plusColor = "plusColor";
    public final static String pref_plusExceptionColor = "plusExceptionColor";
    public final static String pref_showGap = "showGap";
    public final static String pref_showLastUpdate = "showLastUpdate";
    public final static String pref_timePolicy = "timePolicy";
    public final static String pref_startDate = "startDate";
    public final static String pref_endDate = "endDate";
    public final static String pref_last_startDate = "last_startDate";
    public final static String pref_last_endDate = "last_endDate";
    public final static String pref_compareCategories = "compareCategories";
    public final static String pref_last_categoryName = "last_categoryName";

    public final static String pref_rightAlignment = "rightAlignment";
    public final static String pref_invertNumbers = "invertNumbers";
    public final static String pref_showBudget = "showBudget";
    public final static String pref_lastResponse = "lastResponse";
    public final static String pref_lastResponseType = "lastResponseType";
    public final static String pref_widgetTitle = "widgetTitle";
    public final static String pref_forceUpdate = "forceUpdate";
    public final static String pref_calculateAVG = "calculateAVG";
    public final static String pref_splitLines = "splitLines";
    public final static String pref_showActions = "showActions";
    public final static String pref_backgroundType = "backgroundType";

    public final static String STRING_buildNumber = "buildNumber";
    public final static String STRING_currencyExchangeRatesMissing = "currencyExchangeRatesMissing";

    /**
     * Packed ARGB ints. The top byte 0x80 (128 of 255) is alpha, about half opacity. Because the
     * top bit is set, Java stores these literals as negative ints.
     */
    public final static int color_green1 = 0x80006400;
    public final static int color_green2 = 0x807FFF00;
    public final static int color_blue = 0x800000FF;
    public final static int color_red1 = 0x80FF8000;
    public final static int color_red2 = 0x80FF0000;
    /**
     * Holds only the 0x80 alpha byte with zero RGB, so OR-ing it with a plain RGB value gives that
     * colour the same half transparency.
     */
    public final static int alpha_level = 0x80000000;

    /**
     * Mutable shared colours. They default to 0, which is fully transparent black, until some code
     * assigns them.
     */
    public static int color_minus;
    public static int color_plus;
    public static int color_minus_exception;
    public static int color_plus_exception;

    /**
     * The install activity checks the companion package's version number against this value. A
     * result of -1 (not installed) or anything below 8 sends the user to the store page. Otherwise
     * the widgets are refreshed.
     */
    public final static int MIN_HW_MANIFEST_VERSION = 8;
    public final static int numOfElements = 10;

    /**
     * 5 × 60,000 ms = 300,000 ms, which is five minutes.
     */
    public final static long MIN_GAP_BETWEEN_AUTO_SYNCS = 5 * 60000;

}

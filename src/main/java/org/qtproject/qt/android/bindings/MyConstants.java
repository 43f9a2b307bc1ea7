/*
 * Holds app-wide constants: the app name, package name and log tag, ad type codes, ad unit and app
 * IDs for several ad networks, a banner refresh interval and two mutable switches. The class
 * cannot be instantiated.
 */
package org.qtproject.qt.android.bindings;

public final class MyConstants
{

    private MyConstants()
    {
        // Throwing here also blocks creation through reflection, not only from outside the class.
        throw new AssertionError();
    }

    /**
     * Not final, so code can change it at runtime and every reader sees the shared static value.
     */
    public static boolean DO_CHECK_FOR_CONSENT = true;

    public static final String APP_NAME = "WordBlocks";
    public static final String PACKAGE_NAME = "com.example.wordblocks";
    /**
     * Evaluates to "WordBlocks: Android"; every class shown logs under this tag.
     */
    public static final String LOG_TAG = APP_NAME+": "+"Android";
    /**
     * Also not final, so it can be switched at runtime.
     */
    public static boolean DO_REQUIRE_KEEP_SCREEN_ON = false;

    //
    // AdMob
    //
    public static final int ADS_ALL = 0;
    /**
     * ADS_ALL through ADS_REWARDED are distinct int codes 0 to 3 naming ad kinds.
     */
    public static final int ADS_BANNER = 1;
    public static final int ADS_INTERSTITIAL = 2;
    public static final int ADS_REWARDED = 3;

    public static final String ADMOB_ID =                       "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_AD_BANNER_ID =             "";
    public static final String ADMOB_AD_INTERSTITIAL_ID =       "";
    public static final String ADMOB_AD_REWARDED_ID =           "";
    /**
     * The _TEST constants hold a second set of unit IDs alongside the three above.
     */
    public static final String ADMOB_AD_BANNER_ID_TEST =        "ca-app-pub-3940256099942544/6300978111";
    public static final String ADMOB_AD_INTERSTITIAL_ID_TEST =  "ca-app-pub-3940256099942544/1033173712";
    public static final String ADMOB_AD_REWARDED_ID_TEST =      "ca-app-pub-3940256099942544/5224354917";
    /**
     * 2 * 60 * 1000 = 120000, which is two minutes when counted in milliseconds.
     */
    public static final int BANNER_REFRESH_RATE = 2 * 60 * 1000;

    //
    // Fyber
    //
    public static final String FYBER_AD_BANNER_ID =             "YOUR_FYBER_BANNER_SPOT_ID";
    public static final String FYBER_AD_INTERSTITIAL_ID =       "YOUR_FYBER_INTERSTITIAL_SPOT_ID";
    public static final String FYBER_AD_REWARDED_ID =           "YOUR_FYBER_REWARDED_SPOT_ID";
    public static final String FYBER_APP_ID =                   "YOUR_FYBER_APP_ID";

    //
    // AppLovin Max
    //
    public static final String APPLOVINMAX_AD_BANNER_ID =       "";
    public static final String APPLOVINMAX_AD_INTERSTITIAL_ID = "";
    public static final String APPLOVINMAX_AD_REWARDED_ID =     "";

    //
    // Amazon
    //
    public static final String AMAZON_ADS_APP_KEY =                 "";

    public static final String AMAZON_ADCOLONY_ID =                 "";
    public static final String AMAZON_ADCOLONY_BANNER_ID =          "";
    public static final String AMAZON_ADCOLONY_INTERSTITIAL_ID =    "";
    public static final String AMAZON_ADCOLONY_REWARDED_ID =        "";

}

package com.melronex.yeuhoabinh2

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

lateinit var adView : AdView
var isLoadedBanner = false
lateinit var mInterstitialAd: InterstitialAd
var isResultScreen = false
lateinit var urlCurrent: String

/**
 * Lets callers check the banner before touching adView, since reading a lateinit var before
 * assignment throws.
 */
fun isAdViewInitialized(): Boolean = ::adView.isInitialized

/**
 * One shared request built once at load time and reused for every interstitial load; the listed
 * test devices receive test ads.
 */
val adRequest = AdRequest.Builder()
    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
    .addTestDevice("B03F3E0768BA3102D284A5A983DEF887")
    .addTestDevice("9D250D574342B53ED92CA29C60CE267B")
    .addTestDevice("AE7FE3FE40C3346D445DA6730A6E8E98")
    .addTestDevice("F0BCF8F5E9107B445E80869553EFF6D7")
    .addTestDevice("7AF9BCFBFF66CAEA8D8672C2BBB98AF0")
    .build()

var isShowInterstitialAd = true

val TIME_TURN_OFF_FIREBASE = "time_turn_off_firebase"
const val SPF_MY_FIRST_TIME = "my_first_time"
const val SPF_MY_PREFS_FILE = "MyPrefsFile"
const val SPF_MOL_AD_REGEX = "mol-ads-regex"
const val SPF_MOL_AD_CONTENT_LENGTH = "mol-ads-content-length"
const val SPF_MOL_AD_CONTENT = "mol-ads-content"
/**
 * Milliseconds.
 */
const val LOADING_DELAY_SPLASH = 2000L
/**
 * Milliseconds to wait before revealing the WebView in loadAndDoIt.
 */
const val LOADING_DELAY_IN_WEB_VIEW = 100L

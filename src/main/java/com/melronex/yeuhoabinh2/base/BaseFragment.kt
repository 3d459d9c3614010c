/*
 * Hosts a page in the WebView of the fragment_main layout and bridges it to Android. The view is
 * inflated in onCreateView and kept in root, so initWebview and every bridge method must run after
 * that point. initWebview sets up a client that hides the page and shows the loading panel while a
 * load is in progress. WebAppInterfaceBase lets page script open links, reload, show alerts and
 * receive results, and it can place an interstitial ad before subclass work in doIt. The global
 * isResultScreen flag is set when content or results are loaded and cleared when a back press
 * leaves the screen.
 */
package com.melronex.yeuhoabinh2.base

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.melronex.yeuhoabinh2.LOADING_DELAY_IN_WEB_VIEW
import com.melronex.yeuhoabinh2.adRequest
import com.melronex.yeuhoabinh2.isResultScreen
import com.melronex.yeuhoabinh2.isShowInterstitialAd
import com.melronex.yeuhoabinh2.mInterstitialAd
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R

import java.net.URLEncoder

open class BaseFragment : Fragment(), IOnBackPressed {
    /**
     * Read from the arguments under ARGS_INSTANCE in onCreate, and left at 0 when there are no
     * arguments.
     */
    internal var mInt: Int = 0
    /**
     * Kept so that onDestroy removes this fragment's listener from the shared interstitial and
     * leaves any other listener in place.
     */
    private var interstitialListener: AdListener? = null
    protected var root: View? = null
    /**
     * Assigned in onAttach only when the host implements FragmentNavigation; reading it before
     * then throws.
     */
    lateinit var mFragmentNavigation: FragmentNavigation

    /**
     * A back press first steps back through the WebView history and leaves the screen only once no
     * history is left.
     */
    override fun callBackPress() {
        activity!!.runOnUiThread {
            if (root!!.findViewById<WebView>(R.id.webView).canGoBack()) {
                root!!.findViewById<WebView>(R.id.webView).goBack()
            } else {
                isResultScreen = false
                activity!!.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mInt = (arguments as Bundle).getInt(ARGS_INSTANCE)
        }
    }

    /**
     * JavaScript must be enabled for the script that loadDataWebView injects and for the calls
     * made by sendToWebview.
     */
    protected fun initWebview() {
        root!!.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        root!!.findViewById<WebView>(R.id.webView).settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        root!!.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                view.visibility = View.INVISIBLE
                // The safe call lets a layout without loadingPanel skip this step.
                root!!.findViewById<RelativeLayout>(R.id.loadingPanel)?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                view.visibility = View.VISIBLE
                root!!.findViewById<RelativeLayout>(R.id.loadingPanel)?.visibility = View.INVISIBLE
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // An ad closed after this fragment is gone must not go on into its views.
        if (interstitialListener != null && mInterstitialAd.adListener === interstitialListener) mInterstitialAd.adListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_main, container, false)

        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentNavigation) {
            mFragmentNavigation = context
        }
    }

    internal fun openUrlInChrome(url: String) {
        // A Play Store link is recognised only if it has an "=", and the package id is its "id"
        // query parameter.
        val isPlayStore = (url.contains("play.google.com") && url.contains("="))
        val id = if (isPlayStore) {
            Uri.parse(url).getQueryParameter("id") ?: ""
        } else {
            ""
        }
        // Starts as true, so an empty id goes straight to the Chrome and browser fallbacks.
        var isError = true
        if (id.isNotEmpty()) {
            try {
                //Check play store
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id"))
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(marketIntent)
                isError = false
            } catch (e: ActivityNotFoundException) {
                isError = true
            }
        }

        if (isError) {
            try {
                //Check chrome
                val uri = Uri.parse("googlechrome://navigate?url=$url")
                val i = Intent(Intent.ACTION_VIEW, uri)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                //Use browser
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }

        }
        // Every call logs a "share" event carrying the link, whichever app opened it.
        val bundle = Bundle()
        bundle.putString("link_click", url)
        FirebaseAnalytics.getInstance(requireContext()).logEvent("share", bundle)
    }

    /**
     * The annotated methods are called from page script on a thread other than the UI thread, so
     * all view work here is posted with runOnUiThread.
     */
    open inner class WebAppInterfaceBase : WebviewInterface {
        @JavascriptInterface
        fun openMolUrl(url: String) {
            openUrlInChrome(url)
        }

        @JavascriptInterface
        fun reload() {

            activity!!.runOnUiThread {
                root!!.findViewById<WebView>(R.id.webView).reload()
                // Returns to the top of the page after reloading.
                root!!.findViewById<WebView>(R.id.webView).scrollTo(0, 0)
            }
        }

        @JavascriptInterface
        fun alert(mess: String) {
            activity!!.runOnUiThread {
                AlertDialog.Builder(activity)
                    .setMessage(mess)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }

        /**
         * Schedules the page to be shown after LOADING_DELAY_IN_WEB_VIEW ms and calls doIt at
         * once, so subclass work starts while the loading panel is still showing.
         */
        fun loadAndDoIt() {
            Handler().postDelayed({
                root!!.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                root!!.findViewById<RelativeLayout>(R.id.loadingPanel).visibility =
                    View.INVISIBLE
            }, LOADING_DELAY_IN_WEB_VIEW)
            doIt()
        }

        /**
         * Default only logs; subclasses override it to do their own work.
         */
        override fun doIt() {
            Log.d(TAG, "call doIt() from base fragment")
        }

        protected fun sendToWebview(funName: String?, res: String?) {
            // URL-encoding keeps quotes and spaces from breaking the single-quoted JS argument;
            // for example, a b'c becomes a+b%27c, and the page must decode it.
            val res = URLEncoder.encode(res, "UTF-8")
            // evaluateJavascript exists from API 19; older versions run the call as a javascript:
            // URL.
            if (Build.VERSION.SDK_INT >= 19) {
                root!!.findViewById<WebView>(R.id.webView).evaluateJavascript("$funName('$res');", null)
            } else {
                root!!.findViewById<WebView>(R.id.webView).loadUrl("javascript:$funName('$res');")
            }
            isResultScreen = true
        }

        protected fun loadDataWebView(tag: String?, res: String?) {
            var x = " <script language=\"javascript\" type=\"text/javascript\">\n" +
                    "function reload() {\n" +
                    "    window.location.reload(false);\n" +
                    "    Android.reload();\n" +
                    "}\n" +
                    "function alert(mess) {\n" +
                    "    Android.alert(mess);\n" +
                    "}\n" +
                    "function openMolUrl(url) {\n" +
                    "    Android.openMolUrl(url);\n" +
                    "}\n" +
                    "</script>"
            root!!.findViewById<WebView>(R.id.webView)
                .loadDataWithBaseURL(
                    "file:///android_asset/" + tag + "/",
                    res?.replace("</body>", "$x</body>"),
                    "text/html",
                    "utf-8",
                    null
                )
            isResultScreen = true
        }
        /**
         * Hides the page, shows the loading panel and installs a listener that loads the next ad
         * and calls loadAndDoIt when the ad closes. If no ad is shown, it loads one and continues
         * at once.
         */
        fun showInterstitialAds() {
            activity!!.runOnUiThread {
                root!!.findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE
                root!!.findViewById<RelativeLayout>(R.id.loadingPanel).visibility = View.VISIBLE
                interstitialListener = object : AdListener() {
                    override fun onAdClosed() {
                        try {
                            mInterstitialAd.loadAd(adRequest)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        loadAndDoIt()
                    }
                }
                mInterstitialAd.adListener = interstitialListener
                // An ad is shown only when one is loaded, no ad was shown in the last 20000 ms and
                // the enable_ad resource is true; the non-short-circuit `and` evaluates all three.
                if (mInterstitialAd.isLoaded and isShowInterstitialAd and resources.getBoolean(R.bool.enable_ad)) {
                    mInterstitialAd.show()
                    // Blocks further interstitials for 20 seconds; the delayed task lifts the
                    // block even if this fragment is gone.
                    isShowInterstitialAd=false
                    Handler().postDelayed({
                        isShowInterstitialAd=true
                    },20000)

                } else {
                    try {
                        mInterstitialAd.loadAd(adRequest)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    loadAndDoIt()
                }
            }
        }

    }

    /**
     * Implemented by the host activity so fragments can push new fragments.
     */
    interface FragmentNavigation {
        fun pushFragment(fragment: Fragment)
    }

    companion object {
        const val ARGS_INSTANCE = "com.yeuhoabinh.tronbotuvihangngaytuvigiosinh"
    }

    /**
     * Zero-pads to two digits after parsing, so "7" gives "07", "007" gives "07" and "12" gives
     * "12". A non-numeric string throws NumberFormatException.
     */
    fun dayToString(dayStr: String): String {
        val day = dayStr.toInt()
        return if (day < 10) {
            "0$day"
        } else {
            "$day"
        }
    }

}

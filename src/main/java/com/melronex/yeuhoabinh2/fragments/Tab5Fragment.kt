/*
 * Shows the page in the app's assets under tab5/index.html and lets that page's script send a
 * choice back through an object registered as Android. submitForm stores the choice and calls
 * showInterstitialAds. doIt later reads the stored value, adds a random number from 1 to 59, and
 * builds a page key. Config.loadFullHtml turns that key into HTML, which loadDataWebView shows.
 * The gioitinh field is the only state the two calls share, so doIt depends on submitForm having
 * run first.
 */
package com.melronex.yeuhoabinh2.fragments

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.melronex.yeuhoabinh2.urlCurrent
import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.base.WebviewInterface
import com.melronex.yeuhoabinh2.util.Config
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import java.util.Random

class Tab5Fragment : BaseFragment() {

    companion object {
        fun newInstance(instance: Int) =
            Tab5Fragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_INSTANCE, instance)
                }
            }
    }

    val TAG = "tab5"
    val pre = TAG+"/mol/"
    /**
     * Each branch splits a list of the strings 1 to 59, so the result is one of 59 values, each
     * equally likely. For example, if nextInt returns index 0, the result is "1".
     */
    fun getNextDataRandom(isMale: Boolean): String {
        val ss: List<String> =   if(isMale) {
            "1,10,11,12,13,14,15,16,17,18,19,2,20,21,22,23,24,25,26,27,28,29,3,30,31,32,33,34,35,36,37,38,39,4,40,41,42,43,44,45,46,47,48,49,5,50,51,52,53,54,55,56,57,58,59,6,7,8,9".split(",")
        } else "1,10,11,12,13,14,15,16,17,18,19,2,20,21,22,23,24,25,26,27,28,29,3,30,31,32,33,34,35,36,37,38,39,4,40,41,42,43,44,45,46,47,48,49,5,50,51,52,53,54,55,56,57,58,59,6,7,8,9".split(",")


        return ss[Random().nextInt(ss.size)]

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        // urlCurrent is a top-level value in the app package, so this assignment replaces whatever
        // another tab stored there.
        urlCurrent = "file:///android_asset/$TAG/index.html"
        requireView().findViewById<WebView>(R.id.webView).loadUrl(urlCurrent);
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(
            WebAppInterface(),
            "Android"
        );

    }
    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {

        var gioitinh = ""

        @JavascriptInterface
        fun submitForm(gioitinh:String) {
            this.gioitinh = gioitinh
            showInterstitialAds()
        }

        override fun doIt() {
            // Only the exact string nam takes the true branch. Any other text, including the empty
            // default, takes the false branch.
            val randomData = if(gioitinh == "nam") getNextDataRandom(true) else getNextDataRandom(false)
            val dataMap = hashMapOf<String, String>()
            // For example, gioitinh nam with a random value of 7 gives the key tab5/mol/hlnam7.
            val htmlF = Config().loadFullHtml(activity,pre + "hl" + gioitinh + randomData, true,dataMap,null,TAG)
            loadDataWebView(TAG, htmlF)
        }
    }
}

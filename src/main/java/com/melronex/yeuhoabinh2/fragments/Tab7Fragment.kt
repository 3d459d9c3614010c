/*
 * Loads tab7/index.html into the WebView and exposes WebAppInterface to its script as Android.
 * submitForm keeps the two values the page sends and calls showInterstitialAds. doIt then joins
 * those values into a page key under tab7/mol/ and hands the HTML from Config.loadFullHtml to
 * loadDataWebView.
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

class Tab7Fragment : BaseFragment() {

    companion object {
        fun newInstance(instance: Int) =
            Tab7Fragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_INSTANCE, instance)
                }
            }
    }

    val TAG = "tab7"
    val pre = TAG+"/mol/"
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        urlCurrent = "file:///android_asset/$TAG/index.html"
        requireView().findViewById<WebView>(R.id.webView).loadUrl(urlCurrent);
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(
            WebAppInterface(),
            "Android"
        );

    }

    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {

        /**
         * Both fields start empty. If doIt runs before submitForm, the key is the bare prefix
         * tab7/mol/hl.
         */
        var namsinh = ""
        var gioitinh = ""

        @JavascriptInterface
        fun submitForm(namsinh:String,gioitinh:String) {
            this.namsinh = namsinh
            this.gioitinh = gioitinh
            showInterstitialAds()
        }

        override fun doIt() {
            val dataMap = hashMapOf<String, String>()

            // The values are joined with no separator, so namsinh 12 with gioitinh nam gives
            // tab7/mol/hl12nam. The same key results from namsinh 1 with gioitinh 2nam.
            val page = pre+"hl"+ namsinh + gioitinh
            val htmlF = Config().loadFullHtml(activity,page, true,dataMap,null,TAG)
            loadDataWebView(TAG, htmlF)
        }
    }
}

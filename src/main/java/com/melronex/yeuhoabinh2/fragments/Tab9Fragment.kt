/*
 * Loads tab9/index.html into the WebView and exposes WebAppInterface to its script as Android.
 * When the page calls submitForm, the interface stores the string it receives and calls
 * showInterstitialAds. doIt asks Config.loadFullHtml for a single fixed page key with an empty map
 * and shows the result through loadDataWebView.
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

class Tab9Fragment : BaseFragment() {

    companion object {
        fun newInstance(instance: Int) =
            Tab9Fragment().apply {
                arguments = Bundle().apply {
                    // BaseFragment.onCreate reads the instance number back from this key.
                    putInt(ARGS_INSTANCE, instance)
                }
            }
    }

    val TAG = "tab9"
    val pre = TAG+"/mol/"
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        // Setting urlCurrent here also overwrites the value shared with the other tab fragments.
        urlCurrent = "file:///android_asset/$TAG/index.html"
        requireView().findViewById<WebView>(R.id.webView).loadUrl(urlCurrent);
        // Only methods marked @JavascriptInterface, such as submitForm, can be called by the
        // page's script through this object.
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(
            WebAppInterface(),
            "Android"
        );

    }

    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {

        var data = ""

        @JavascriptInterface
        fun submitForm(data: String) {
            this.data = data
            showInterstitialAds()
        }

        override fun doIt() {
            val dataMap = hashMapOf<String, String>()

            // The key is always tab9/mol/hl, so every run of doIt requests the same page.
            val page = pre+"hl"
            val htmlF = Config().loadFullHtml(activity,page, true,dataMap,null,TAG)
            loadDataWebView(TAG, htmlF)
        }
    }
}

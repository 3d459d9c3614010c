/*
 * Loads tab8/index.html into the WebView and exposes WebAppInterface to its script as Android.
 * submitForm stores the two values the page sends and calls showInterstitialAds. doIt builds a
 * page key from the stored values and passes it to Config.loadFullHtml together with a map of
 * extra text pairs. The resulting HTML is then shown through loadDataWebView.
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

class Tab8Fragment : BaseFragment() {

    companion object {
        fun newInstance(instance: Int) =
            Tab8Fragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_INSTANCE, instance)
                }
            }
    }

    val TAG = "tab8"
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

        var namsinh = ""
        var namlamnha = ""

        @JavascriptInterface
        fun submitForm(namsinh:String,namlamnha:String) {
            this.namsinh = namsinh
            this.namlamnha = namlamnha
            showInterstitialAds()
        }

        override fun doIt() {
            val dataMap = hashMapOf(
                "src=\"images/" to "src=\"file:///android_asset/$TAG/images/",
                "#head" to " <center><h2>\n" +
                        "K\u1ebeT QU\u1ea2\n                </h2></center>"
            )
            // namlamnha comes before namsinh here, which is the reverse of their order in
            // submitForm. So namsinh 5 with namlamnha 7 gives tab8/mol/hl75.
            val page = pre+"hl"+ namlamnha + namsinh
            val htmlF = Config().loadFullHtml(activity,page, true,dataMap,null,TAG)
            loadDataWebView(TAG, htmlF)
        }
    }
}

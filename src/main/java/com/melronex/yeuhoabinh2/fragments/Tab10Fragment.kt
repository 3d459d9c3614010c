/*
 * Shows the bundled tab10 HTML page in a WebView and exposes a bridge object to its JavaScript
 * under the name Android. When the page calls submitForm, the submitted text is stored and
 * showInterstitialAds is called. doIt, the WebviewInterface override, then builds the result page
 * from the tab10/mol/hl asset with Config.loadFullHtml, using no replacements and no body, and
 * passes it to loadDataWebView.
 */
package com.melronex.yeuhoabinh2.fragments

import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.base.WebviewInterface
import com.melronex.yeuhoabinh2.urlCurrent
import com.melronex.yeuhoabinh2.util.Config
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R

class Tab10Fragment : BaseFragment() {
    val TAG = "tab10"
    val pre = "$TAG/mol/"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        // urlCurrent is a top-level property shared across the package; it is set here before
        // loading, so it names this tab's start page.
        urlCurrent = "file:///android_asset/$TAG/index.html"
        requireView().findViewById<WebView>(R.id.webView).loadUrl(urlCurrent)
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(WebAppInterface(), "Android")
    }
    companion object {
        fun newInstance(instance: Int): Tab10Fragment {
            val args = Bundle()
            args.putInt(ARGS_INSTANCE, instance)
            val fragment = Tab10Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {
        var data = ""
        @JavascriptInterface
        fun submitForm(data: String ) {
            this.data = data
            showInterstitialAds()
        }
        override fun doIt() {
            val replaceMap = HashMap<String, String>()
            val html = Config().loadFullHtml(activity, "${pre}hl", true, replaceMap, null, TAG)
            loadDataWebView(TAG, html)
        }
    }
}

/*
 * Shows a tab2 form in a WebView that takes an hour, day, month and year, then loads a result page
 * chosen by the season of that day and month together with the hour. submitForm only stores the
 * four strings and calls showInterstitialAds. doIt parses them, picks the season name and builds
 * the asset path for Config.loadFullHtml, whose output goes to loadDataWebView.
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

class Tab2Fragment : BaseFragment() {
    val TAG = "tab2"
    val pre = "$TAG/mol/"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        urlCurrent = "file:///android_asset/$TAG/index.html"
        requireView().findViewById<WebView>(R.id.webView).loadUrl(urlCurrent)
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(WebAppInterface(), "Android")
    }
    companion object {
        fun newInstance(instance: Int): Tab2Fragment {
            val args = Bundle()
            args.putInt(ARGS_INSTANCE, instance)
            val fragment = Tab2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {
        var gio = ""
        var ngay = ""
        var thang = ""
        var nam = ""

        @JavascriptInterface
        fun submitForm(gio: String, ngay: String, thang: String, nam: String) {
            this.gio = gio
            this.ngay = ngay
            this.thang = thang
            this.nam = nam
            showInterstitialAds()
        }
        override fun doIt() {
            // parseInt throws NumberFormatException if the page sends a day or month that is not a
            // plain integer.
            val d:Int = Integer.parseInt(ngay)
            val m:Int = Integer.parseInt(thang)
            var mua:String? = null
            //xuan
            if ((d >= 5 && m == 4) || (m == 5) || (m == 6) || (d <= 6 && m == 7) ) {
                mua = "xuan"
            }
            //ha
            else if ((d >= 7 && m == 7) || m == 8 || m == 9 || (d <= 7 && m == 10) ) {
                mua = "ha"
            }
            //thu
            else if ((d <= 5 && m == 1) || (d >= 8 && m == 10) || m == 11 || m == 12 ) {
                mua = "thu"
            }
            //dong
            else if ((d <= 4 && m == 4) || (d >= 6 && m == 1) || m == 2 || m == 3 ) {
                mua = "dong"
            }
            val replaceMap = HashMap<String, String>()
            // #head in the template becomes a centered result heading, and relative images/ paths
            // become absolute asset URLs under tab2/images/.
            replaceMap["#head"] = "<center><h2>Kết quả</h2></center>"
            replaceMap["<img src=\"images/"] = "<img src=\"file:///android_asset/$TAG/images/"
            // The asset path joins the season and the hour, as in tab2/mol/mol_dong_ followed by
            // gio.
            val html = Config().loadFullHtml(activity, "${pre}mol_${mua}_$gio", true, replaceMap, null, TAG)
            loadDataWebView(TAG, html)
        }
    }
}

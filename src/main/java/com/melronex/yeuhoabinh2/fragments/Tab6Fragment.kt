/*
 * Loads tab6/index.html into the fragment's WebView and exposes WebAppInterface to its script
 * under the name Android. The page calls submitForm with a day, a month and a gioitinh value, and
 * those three strings are kept on the interface object. doIt parses the day and month and passes
 * them to getZodiacVi. It then appends the returned key and gioitinh to build the page key that
 * Config.loadFullHtml resolves, and shows the result with loadDataWebView. doIt depends on
 * submitForm having stored numeric day and month strings first.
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

class Tab6Fragment : BaseFragment() {

    companion object {
        fun newInstance(instance: Int) =
            Tab6Fragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_INSTANCE, instance)
                }
            }
    }

    val TAG = "tab6"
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

    /**
     * Tests twelve ranges in turn and returns the key of the first one that holds both month and
     * day. For example, day 15 of month 3 falls in 1 to 19 of month 3 and gives songngu, and day
     * 22 of month 12 gives maket. A month outside 1 to 12, a day of 0, or a day beyond a range's
     * upper bound, such as day 30 of month 2, matches nothing and returns null.
     */
    fun getZodiacVi(day: Int, month: Int): String? {
        return if ((month == 12 && day >= 22 && day <= 31) || (month == 1 && day >= 1 && day <= 19)) // ma ket
            "maket" else if ((month == 1 && day >= 20 && day <= 31) || (month == 2 && day >= 1 && day <= 17)) // Bao binh
            "baobinh" else if ((month == 2 && day >= 18 && day <= 29) || (month == 3 && day >= 1 && day <= 19)) // song ngu
            "songngu" else if ((month == 3 && day >= 20 && day <= 31) || (month == 4 && day >= 1 && day <= 19)) // bach duong
            "bachduong" else if ((month == 4 && day >= 20 && day <= 30) || (month == 5 && day >= 1 && day <= 20)) // kim nguu
            "kimnguu" else if ((month == 5 && day >= 21 && day <= 31) || (month == 6 && day >= 1 && day <= 20)) // song tu
            "songtu" else if ((month == 6 && day >= 21 && day <= 30) || (month == 7 && day >= 1 && day <= 22)) // cu giai
            "cugiai" else if ((month == 7 && day >= 23 && day <= 31) || (month == 8 && day >= 1 && day <= 22)) // su tu
            "sutu" else if ((month == 8 && day >= 23 && day <= 31) || (month == 9 && day >= 1 && day <= 22)) // xu nu
            "xunu" else if ((month == 9 && day >= 23 && day <= 30) || (month == 10 && day >= 1 && day <= 22)) // thien binh
            "thienbinh" else if ((month == 10 && day >= 23 && day <= 31) || (month == 11 && day >= 1 && day <= 21)) //bo cap
            "bocap" else if ((month == 11 && day >= 22 && day <= 30) || (month == 12 && day >= 1 && day <= 21)) // nhan ma
            "nhanma" else null
    }


    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {

        /**
         * These hold the raw text sent by the page. doIt calls toInt on day and month, so empty or
         * non-numeric text makes it throw NumberFormatException.
         */
        var day = ""
        var month = ""
        var gioitinh = ""

        @JavascriptInterface
        fun submitForm(day:String,month:String,gioitinh:String) {
            this.day = day
            this.month = month
            this.gioitinh = gioitinh
            showInterstitialAds()
        }

        override fun doIt() {
            val dataMap = hashMapOf<String, String>()

            // Kotlin string concatenation writes a null zodiac key as the text null. For example,
            // day 15, month 3 and gioitinh nam give tab6/mol/hlsongngunam.
            val page = pre+"hl"+ getZodiacVi(day.toInt(),month.toInt()) + gioitinh
            val htmlF = Config().loadFullHtml(activity,page, true,dataMap,null,TAG)
            loadDataWebView(TAG, htmlF)
        }
    }
}

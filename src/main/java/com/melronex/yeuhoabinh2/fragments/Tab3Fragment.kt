/*
 * Shows a local HTML form in a WebView, takes the birth date and time the page submits through a
 * JavaScript bridge, and renders a result page built from those values. onViewCreated loads the
 * asset page and registers WebAppInterface under the name "Android". submitForm stores the five
 * fields and shows an interstitial ad, and doIt parses the stored fields and hands finished HTML
 * to loadDataWebView. The inner interface keeps its fields between those two calls.
 */
package com.melronex.yeuhoabinh2.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.base.WebviewInterface
import com.melronex.yeuhoabinh2.util.CanChi
import com.melronex.yeuhoabinh2.util.Config
import com.melronex.yeuhoabinh2.util.Utils
import com.melronex.yeuhoabinh2.util.Vietnamese
import com.melronex.yeuhoabinh2.urlCurrent
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R

class Tab3Fragment : BaseFragment() {
    val TAG: String = "tab3"
    val pre: String = TAG + "/mol/"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // khoi tao cac thong so co ban
        initWebview()
        // set url tu file html trong assets
        urlCurrent = "file:///android_asset/$TAG/index.html"
        with(requireView().findViewById<WebView>(R.id.webView)) {
            loadUrl(urlCurrent)
            // Page scripts reach this object as Android, and only methods marked
            // @JavascriptInterface can be called from them.
            addJavascriptInterface(WebAppInterface(), "Android")
        }
    }

    inner class WebAppInterface() :
        WebAppInterfaceBase(),
        WebviewInterface {
        /**
         * The fields start empty and are filled only by submitForm, so doIt before any submit
         * fails when toInt meets "".
         */
        var day: String = ""
        var month: String = ""
        var year: String = ""
        var gio: String = ""
        var phut: String = ""

        // duoc goi tu js khi gui form ngay gio sinh
        @JavascriptInterface
        fun submitForm(day: String, month: String, year: String, gio: String, phut: String) {
            // Every hyphen is removed, so "-05" becomes "05" and later parses as 5.
            this.day = day.replace("-", "")
            this.month = month.replace("-", "")
            this.year = year.replace("-", "")
            this.gio = gio.replace("-", "")
            this.phut = phut.replace("-", "")
            // hien quang cao xen ke
            showInterstitialAds()
        }

        // tinh tu tru va hien ket qua len webview
        override fun doIt() {
            // Any field that is still not a plain integer makes toInt throw NumberFormatException.
            var chi = CanChi(year.toInt(), month.toInt(), day.toInt(), gio.toInt(), phut.toInt())
            var lydo = chi.canNam + " " + chi.canGio
            var bt = "<p><span class=\"title1\">Thông tin lá số</span><br>" +
                    "- Ngày Sinh Tây Lịch: $day/$month/$year " +
                    "<br>- Ngày Sinh Âm Lịch: ${chi.l.lunar.day}/${chi.l.lunar.month}/${chi.l.lunar.year}" +
                    "<br>- Tứ Trụ: năm ${chi.canChiNam}, tháng ${chi.canChiThang}, ngày ${chi.canChiNgay}, giờ ${chi.canChiGio}" +
                    "<br>- Lưỡng Đầu Kiềm: $lydo\n" +
                    "</p>"
            var bl =
                " Dựa theo Tứ Trụ, quý bạn sinh vào năm ${chi.canChiNam}, tháng ${chi.canChiThang}, ngày ${chi.canChiNgay}, giờ ${chi.canChiGio}" +
                        "<br>- Lưỡng Đầu Kiềm: $lydo" +
                        ""

            // Each key is passed to loadFullHtml with its value, and the image path is paired with
            // the same path without the leading "../".
            var map = hashMapOf<String, String>(
                "###1" to bt,
                "###2" to bl,
                "../images/menubg.jpg" to "images/menubg.jpg"
            )

            var html = Config().loadFullHtml(
                activity,
                "${pre}hl" + Vietnamese.Encode("$lydo${chi.canChiGio}".replace(" ", "")),
                true, map, null, TAG
            )
            loadDataWebView(TAG, html)
        }
    }

    companion object {
        fun newInstance(instance: Int): Tab3Fragment {
            val args: Bundle = Bundle()
            // Storing instance in the arguments Bundle keeps it when the system recreates the
            // fragment.
            args.putInt(ARGS_INSTANCE, instance)
            val fragment: Tab3Fragment = Tab3Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reads a gzip file and returns the text between the first opening tag and the first closing
     * tag of the given name.
     */
    fun loadFullBody(fileName: String, tagName: String): String {
        var body = Utils().ReadFromfileGzip(fileName, context)
        Log.d(TAG, "filenames = $fileName")
        Log.d(TAG, "body = $body")
        Log.d(TAG, "body length: ${body.length}")
        // id points just past the opening tag. For "<a>xyz</a>" with tagName "a", id = 0 + 3 = 3
        // and the result is "xyz".
        val id: Int = body.indexOf("<$tagName>") + "<$tagName>".length
        // If the closing tag is absent, indexOf returns -1 and substring throws.
        body = body.substring(id, body.indexOf("</$tagName>"))
        return body
    }

}

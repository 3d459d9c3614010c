/*
 * Shows a date form for tab1 in a WebView and builds the reading for the chosen date from a gzip
 * asset. submitForm stores the day, month, year and birth year, then calls showInterstitialAds.
 * doIt passes the day and month through dayToString and cuts the section tagged with the joined
 * date out of that birth year's file. It then wraps that section with Config.loadFullHtml before
 * loadDataWebView shows it.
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
import com.melronex.yeuhoabinh2.util.Utils
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R

class Tab1Fragment : BaseFragment() {
    val TAG = "tab1"
    val pre = "$TAG/mol/"

    /**
     * Reads the gzip file and returns the text between <tagName> and </tagName>; for tag abc found
     * at index 10, fromIndex is 10 + 3 + 2 = 15, which skips both angle brackets.
     */
    fun loadFullBody(fileName: String, tagName: String): String {
        val fileText = Utils().ReadFromfileGzip(fileName,context)
        val fromStr = "<$tagName>"
        val toStr = "</$tagName>"

        // Skip past the opening tag "<name>"
        val fromIndex = fileText.indexOf(fromStr) + tagName.length + 2
        // If the closing tag is absent, toIndex is -1 and substring throws
        // StringIndexOutOfBoundsException.
        val toIndex = fileText.indexOf(toStr)
        // Cắt chuỗi từ vị trí bắt đầu và kết thúc
        return fileText.substring(fromIndex, toIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
        urlCurrent = "file:///android_asset/$TAG/index.html"
        requireView().findViewById<WebView>(R.id.webView).loadUrl(urlCurrent)
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(WebAppInterface(), "Android")
    }
    companion object {
        fun newInstance(instance: Int): Tab1Fragment {
            val args = Bundle()
            args.putInt(ARGS_INSTANCE, instance)
            val fragment = Tab1Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    inner class WebAppInterface : WebAppInterfaceBase(), WebviewInterface {
        var ngay = ""
        var thang = ""
        var nam = ""
        var namsinh = ""
        @JavascriptInterface
        fun submitForm(ngay: String , thang: String, nam: String, namsinh: String) {
            this.ngay = ngay
            this.thang = thang
            this.nam = nam
            this.namsinh = namsinh
            showInterstitialAds()
        }
        override fun doIt() {
            ngay = dayToString(ngay)
            thang= dayToString(thang)
            val replaceMap = HashMap<String, String>()
            replaceMap["<img src=\"images/"] = "<img src=\"file:///android_asset/$TAG/images/"
            // The file name is the prefix plus hl and the birth year, as in tab1/mol/hl1990; the
            // tag is the day, month and year joined with no separator.
            var bodyS = loadFullBody( "${pre}hl$namsinh", "${ngay}${thang}${nam}")
            val html = Config().loadFullHtml(activity, pre, true, replaceMap, bodyS, TAG)
            loadDataWebView(TAG, html)
        }
    }
}

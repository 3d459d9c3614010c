// Stand-in for the Google Mobile Ads SDK: the ad service can't be reached, so every load succeeds
// at once with a plain banner, and an interstitial closes as soon as it is shown.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {}
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        val SMART_BANNER = AdSize(-1, -2)
    }
}

class AdRequest private constructor(val testDevices: List<String>) {
    class Builder {
        private val devices = ArrayList<String>()

        fun addTestDevice(deviceId: String): Builder {
            devices.add(deviceId)
            return this
        }

        fun build() = AdRequest(devices)
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
}

/** The banner: a solid bar with a word on it. */
class AdView(context: Context) : TextView(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    init {
        text = "Quảng cáo"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32))
        minHeight = (50 * resources.displayMetrics.density).toInt()
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdLoaded() }
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            adListener?.onAdLoaded()
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdClosed()
    }
}

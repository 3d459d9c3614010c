package com.melronex.yeuhoabinh2

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: the manifest's launcher runs its splash until it hands over to MainActivity, which
 * then shows the first tab. Prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherStartsMainActivityShowingTab1() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        assertEquals(SplashActivity::class.java, splash.javaClass)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertTrue(shadowOf(splash).nextStartedActivity == null)
        // The delay, then the spring and the slide animations run to their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // The splash slid off, the ads were set up, the remote-config default is in and the ad config synced.
        assertTrue(splash.findViewById<View>(R.id.relative_layout).translationY > 0)
        assertTrue(isAdViewInitialized() && isLoadedBanner)
        assertEquals(15L, FirebaseRemoteConfig.getInstance().getLong(TIME_TURN_OFF_FIREBASE))
        assertEquals(4, app.getSharedPreferences(SPF_MY_PREFS_FILE, 0).getInt(SPF_MOL_AD_CONTENT_LENGTH, 0))

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        val title = main.supportActionBar!!.title.toString()
        val page = shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        println("MainActivity title: $title")
        println("MainActivity page: $page")
        assertEquals(main.getString(R.string.tab1), title)
        assertEquals("file:///android_asset/tab1/index.html", page)
    }
}

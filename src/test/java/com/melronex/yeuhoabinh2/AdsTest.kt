/*
 * Robolectric tests of how ad data gets from a database tree into the app and onto its screens.
 * launchWith copies stubs/firebase-database.json, edits its mol-ads node, writes it to a temporary
 * file and points the firebase.database.file property at it before launching SplashActivity. The
 * tests then read what the launch stored in the MyPrefsFile preferences: a split regex, a slot
 * count and one string list per slot. insert skips the launch and writes those keys by hand, so
 * Config.insertAds can be checked on a fixed five-paragraph body, and the banner and interstitial
 * tests set adView, isLoadedBanner, mInterstitialAd and isShowInterstitialAd directly.
 */
package com.melronex.yeuhoabinh2

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.LinearLayout
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.melronex.yeuhoabinh2.fragments.Tab7Fragment
import com.melronex.yeuhoabinh2.util.Config
import com.melronex.yeuhoabinh2.util.Utils
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The ad-config sync at launch, ads placed in result pages, the banner and the interstitial. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The preferences the launch writes the ad config into; the tests read and clear them.
     */
    private val prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)

    @After
    fun sampleTree() {
        // System properties hold for the whole JVM, so the path set by launchWith must not reach
        // the next test.
        System.clearProperty("firebase.database.file")
    }

    private fun launch() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Ten seconds of main-looper time let the splash delay and the work after it run before
        // the preferences are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
    }

    /** Launches against the sample tree with [change] made to its mol-ads node. */
    private fun launchWith(change: (JSONObject) -> Unit) {
        // Each call starts from a fresh copy of the sample tree, so edits from an earlier
        // launchWith in the same test don't pile up.
        val tree = JSONObject(File("stubs/firebase-database.json").readText())
        change(tree.getJSONObject("mol-ads"))
        val file = folder.newFile()
        file.writeText(tree.toString())
        System.setProperty("firebase.database.file", file.path)
        // Clearing first means a launch that stores no slot count leaves the key absent, which the
        // -1 defaults below detect.
        prefs.edit().clear().commit()
        launch()
    }

    /**
     * Reads the list under mol-ads-content plus the index, the same key form insert writes with
     * saveArrayC.
     */
    private fun slot(i: Int) = Utils.loadArray("mol-ads-content$i", context).toList()

    @Test
    fun launchStoresTheAdConfigOfTheSampleTree() {
        launch()
        // (?=<p>) is a lookahead, so the body is split just before each <p> without removing it.
        assertEquals("(?=<p>)", prefs.getString("mol-ads-regex", null))
        // The packet's screen and extra, the category's, then the global path's.
        assertEquals(4, prefs.getInt("mol-ads-content-length", 0))
        val head = slot(0).single()
        assertTrue(head.startsWith("head#"))
        assertTrue(head.contains("onclick=\"openMolUrl('https://play.google.com/store/apps/details?id=com.sample.horoscope')\""))
        assertFalse(head.contains("href"))
        // Slot 1 holds two ads, one gated by a package and one by all.all.all; only the part
        // before the markup is compared.
        assertEquals(listOf("com.sample.notinstalled#head#", "all.all.all#end#"), slot(1).map { it.substringBefore("<").trim() })
        assertTrue(slot(2).single().startsWith("end#"))
        // Two of the three screens, as random-ads-size caps them.
        val global = slot(3).map { it.substringBefore("#") }
        assertEquals(2, global.size)
        // Which two screens are kept varies, so only membership is checked.
        assertTrue(listOf("center", "1", "length-1").containsAll(global))

        // After the remote-config delay of 15 s the database is offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        // The launch already idled 10 s, so these 8 s bring the total to 18, past the 15 s delay;
        // a listener added now is called only after goOnline.
        var called = false
        FirebaseDatabase.getInstance().getReference("mol-ads").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { called = true }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        assertFalse(called)
        FirebaseDatabase.getInstance().goOnline()
        idle()
        assertTrue(called)
    }

    @Test
    fun globalPathAndListsDecideWhetherAdsRun() {
        // No enabled category names this app: the default global path.
        val offCategory = { tree: JSONObject -> tree.getJSONObject("mol-ads-global-categories").getJSONObject("tuvi").put("enable", false) }
        launchWith { offCategory(it) }
        // Global-path content takes five slots: slot 3 is its center ad and slot 4 its end ad.
        assertEquals(5, prefs.getInt("mol-ads-content-length", 0))
        assertEquals("center#", slot(3).single().substringBefore("<").trim())
        assertEquals("end#", slot(4).single().substringBefore("<").trim())

        val tuvi = { tree: JSONObject -> tree.getJSONObject("mol-ads-global-categories").getJSONObject("tuvi") }
        // A category black-list naming this app keeps the regex but stores no slot count, so no
        // ads run.
        launchWith { tuvi(it).put("black-list", "com.yeuhoabinh.tronbotuvihangngaytuvigiosinh") }
        assertEquals("(?=<p>)", prefs.getString("mol-ads-regex", null))
        assertEquals(-1, prefs.getInt("mol-ads-content-length", -1))

        // With the global path disabled, a white-list naming this app still turns it on.
        launchWith { offCategory(it); it.getJSONObject("mol-ads-global").put("enable", false).put("white-list", "com.yeuhoabinh.tronbotuvihangngaytuvigiosinh") }
        assertEquals(5, prefs.getInt("mol-ads-content-length", 0))

        // Global path disabled and no list naming the app: no slot count is stored.
        launchWith { offCategory(it); it.getJSONObject("mol-ads-global").put("enable", false) }
        assertEquals(-1, prefs.getInt("mol-ads-content-length", -1))

        // Without a size, at most 5 screens are kept.
        launchWith { tuvi(it).remove("random-ads-size") }
        // The sample's three screens all fit under the cap of 5.
        assertEquals(3, slot(3).size)
    }

    @Test
    fun resultPageShowsTheSyncedAdsInPlace() {
        launch()
        val web = startMain().openTab(R.id.nav_tab7)
        (web.bridge() as Tab7Fragment.WebAppInterface).submitForm("1990", "nam")
        idle()
        val page = web.page()
        // Whitespace is collapsed so the check doesn't depend on how the markup is laid out; the
        // body must open with the head ad and close with the end ad.
        val body = page.substringAfter("<div class=\"content\">").substringBefore("</div> <script").replace(Regex("\\s+"), " ").trim()
        assertTrue(body, body.startsWith("<div class=\"mol-ad\"> Xem thêm: <a class=\"a\" onclick=\"openMolUrl("))
        assertTrue(body, body.endsWith("<div class=\"mol-ad\"> Cảm ơn bạn đã xem. </div>"))
        assertTrue(page.contains("nam sinh năm 1990"))
    }

    private fun insert(vararg lines: String): String {
        // Writes the regex, the count and each line as a one-element slot, then runs insertAds on
        // five paragraphs, which the regex cuts into five pieces.
        prefs.edit().putString("mol-ads-regex", "(?=<p>)").putInt("mol-ads-content-length", lines.size).commit()
        lines.forEachIndexed { i, line -> Utils.saveArrayC(arrayOf(line), "mol-ads-content$i", context) }
        return Config().insertAds("<p>0</p><p>1</p><p>2</p><p>3</p><p>4</p>", context)
    }

    @Test
    fun adsArePlacedByTheirPosition() {
        // For the five pieces: center goes after 5 / 2 = 2 pieces, 1 after one piece, length/2+1
        // after 3 and length-1 after 4, while positions past the end, 9 or length+1 = 6, put the
        // ad at the end.
        assertEquals("X<p>0</p><p>1</p><p>2</p><p>3</p><p>4</p>", insert("head#X"))
        assertEquals("<p>0</p><p>1</p><p>2</p><p>3</p><p>4</p>X", insert("end#X"))
        assertEquals("<p>0</p><p>1</p>X<p>2</p><p>3</p><p>4</p>", insert("center#X"))
        assertEquals("<p>0</p>X<p>1</p><p>2</p><p>3</p><p>4</p>", insert("1#X"))
        assertEquals("<p>0</p><p>1</p><p>2</p><p>3</p><p>4</p>X", insert("9#X"))
        assertEquals("<p>0</p><p>1</p><p>2</p>X<p>3</p><p>4</p>", insert("length/2+1#X"))
        assertEquals("<p>0</p><p>1</p><p>2</p><p>3</p><p>4</p>X", insert("length+1#X"))
        assertEquals("<p>0</p><p>1</p><p>2</p><p>3</p>X<p>4</p>", insert("length-1#X"))
    }

    @Test
    fun packageGatedAdsNeedThePackageAndOnlyTheFirstIsPlaced() {
        // An ad gated by a package that is not installed is dropped.
        assertEquals("<p>0</p><p>1</p><p>2</p><p>3</p><p>4</p>", insert("com.sample.notinstalled#head#N"))
        // Of two ads gated by all.all.all only the first is placed, so B at the end is missing.
        assertEquals("A<p>0</p><p>1</p><p>2</p><p>3</p><p>4</p>", insert("all.all.all#head#A", "all.all.all#end#B"))
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.sample.installed" })
        assertEquals("<p>0</p><p>1</p>I<p>2</p><p>3</p><p>4</p>B", insert("com.sample.installed#center#I", "end#B", "all.all.all#head#A"))
    }

    @Test
    fun bannerIsAttachedToAdLayoutOnResume() {
        // Not initialized: the ad setup runs, and the banner loads.
        Class.forName("com.melronex.yeuhoabinh2.SplashActivityKt").getDeclaredField("adView").apply { isAccessible = true }.set(null, null)
        isLoadedBanner = false
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertTrue(isAdViewInitialized() && isLoadedBanner)
        val adLayout = controller.get().findViewById<LinearLayout>(R.id.adLayout)

        // Loaded: attached at once, taken from the parent it had.
        LinearLayout(context).addView(adView)
        // A view can have only one parent, so resuming must take the banner from its old parent
        // before adding it to adLayout.
        controller.pause().resume()
        assertSame(adLayout, adView.parent)

        // Initialized but not loaded: attached once it has loaded.
        adLayout.removeAllViews()
        isLoadedBanner = false
        controller.pause().resume()
        // Not attached yet: the resume waits for the load before adding it.
        assertNull(adView.parent)
        idle()
        assertSame(adLayout, adView.parent)
        assertTrue(isLoadedBanner)
    }

    @Test
    fun interstitialShowsBeforeAResultAtMostOncePer20Seconds() {
        val web = startMain().openTab(R.id.nav_tab7)
        val form = web.bridge() as Tab7Fragment.WebAppInterface
        // Not loaded: the result comes at once, and an ad loads for next time.
        mInterstitialAd = InterstitialAd(context)
        isShowInterstitialAd = true
        form.submitForm("1990", "nu")
        assertTrue(web.page().contains("nữ sinh năm 1990"))
        idle()
        assertTrue(mInterstitialAd.isLoaded)

        // Loaded: shown, and closing it goes on to the result.
        form.submitForm("1980", "nam")
        // Showing the ad clears the flag, so it is not shown again until the 20 s pass.
        assertFalse(isShowInterstitialAd)
        assertTrue(web.page().contains("nam sinh năm 1980"))
        idle()
        assertTrue(mInterstitialAd.isLoaded)

        // Within 20 s none is shown; after that one may be again.
        form.submitForm("1985", "nu")
        assertTrue(web.page().contains("nữ sinh năm 1985"))
        // Still loaded, as this submit did not show it.
        assertTrue(mInterstitialAd.isLoaded)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertTrue(isShowInterstitialAd)
    }
}

package com.melronex.yeuhoabinh2

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.fragments.Tab10Fragment
import com.melronex.yeuhoabinh2.fragments.Tab1Fragment
import com.melronex.yeuhoabinh2.fragments.Tab2Fragment
import com.melronex.yeuhoabinh2.fragments.Tab3Fragment
import com.melronex.yeuhoabinh2.fragments.Tab4Fragment
import com.melronex.yeuhoabinh2.fragments.Tab5Fragment
import com.melronex.yeuhoabinh2.fragments.Tab6Fragment
import com.melronex.yeuhoabinh2.fragments.Tab7Fragment
import com.melronex.yeuhoabinh2.fragments.Tab8Fragment
import com.melronex.yeuhoabinh2.fragments.Tab9Fragment
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The main screen: drawer, drawer actions, back, the rate prompt and the result-page bridge. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Each entry is a drawer item id, the title it must set and the fragment class it must show.
     */
    private val tabs = listOf(
        Triple(R.id.nav_tab1, R.string.tab1, Tab1Fragment::class.java), Triple(R.id.nav_tab2, R.string.tab2, Tab2Fragment::class.java),
        Triple(R.id.nav_tab3, R.string.tab3, Tab3Fragment::class.java), Triple(R.id.nav_tab4, R.string.tab4, Tab4Fragment::class.java),
        Triple(R.id.nav_tab5, R.string.tab5, Tab5Fragment::class.java), Triple(R.id.nav_tab6, R.string.tab6, Tab6Fragment::class.java),
        Triple(R.id.nav_tab7, R.string.tab7, Tab7Fragment::class.java), Triple(R.id.nav_tab8, R.string.tab8, Tab8Fragment::class.java),
        Triple(R.id.nav_tab9, R.string.tab9, Tab9Fragment::class.java), Triple(R.id.nav_tab10, R.string.tab10, Tab10Fragment::class.java))

    private fun MainActivity.drawer() = findViewById<DrawerLayout>(R.id.drawer_layout)

    /** Whether the drawer is open once its animation has run (nothing draws here to drive it). */
    private fun MainActivity.drawerOpen(): Boolean {
        // One second covers the drawer animation; computeScroll then applies its last position.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer().computeScroll()
        idle()
        return drawer().isDrawerOpen(GravityCompat.START)
    }

    /**
     * The fragment in the container; the !! throws if the container is empty.
     */
    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)!!

    /** Lets only the given intents find an app, so the fallbacks are taken for the others. */
    private fun handled(vararg schemes: String) {
        val app = RuntimeEnvironment.getApplication()
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // app's fallback for that case is taken.
        shadowOf(app).checkActivities(true)
        schemes.forEach { scheme ->
            val component = ComponentName("com.sample.$scheme", "Viewer")
            shadowOf(app.packageManager).addActivityIfNotPresent(component)
            shadowOf(app.packageManager).addIntentFilterForActivity(component,
                IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
        }
    }

    @Test
    fun eachDrawerItemSwitchesTabSetsTitleAndClosesDrawer() {
        val main = startMain()
        assertTrue(main.shown() is Tab1Fragment)
        // Reversed so the first pick leaves Tab1, which starts as shown, and the last pick comes
        // back to it.
        for ((item, title, fragment) in tabs.reversed()) {
            // Opened without animation, so only the closing needs settling.
            main.drawer().openDrawer(GravityCompat.START, false)
            main.pick(item)
            assertEquals(main.getString(title), main.supportActionBar!!.title)
            assertEquals(fragment, main.shown().javaClass)
            assertTrue(main.shown().isVisible)
            assertFalse(main.drawerOpen())
        }
        // A tab keeps its page when the user comes back to it.
        val tab1Page = main.webView()
        main.pick(R.id.nav_tab5)
        main.pick(R.id.nav_tab1)
        assertSame(tab1Page, main.webView())
    }

    @Test
    fun recreatedScreenKeepsItsTabStacksAndTitle() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().pick(R.id.nav_tab3)
        // The pushed fragment sits on the tab's stack above Tab3Fragment.
        controller.get().pushFragment(BaseFragment())
        idle()
        // The same fragment count after the recreate shows the stacks came back with nothing added
        // beside them.
        val fragments = controller.get().supportFragmentManager.fragments.size
        val main = controller.recreate().get()
        idle()
        assertEquals(fragments, main.supportFragmentManager.fragments.size)
        assertEquals(BaseFragment::class.java, main.shown().javaClass)
        assertEquals(main.getString(R.string.tab3), main.supportActionBar!!.title)
        // Back after the recreate still pops the pushed fragment, so the stack survived.
        main.onBackPressed()
        idle()
        assertTrue(main.shown() is Tab3Fragment)
    }

    @Test
    fun drawerActionsStartTheirIntents() {
        val main = startMain()
        main.pick(R.id.nav_contact)
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The recipient is the nav header subtitle, and the subject joins the email subject, app
        // name, version label and 1.8 with spaces.
        assertEquals(main.getString(R.string.nav_header_subtitle), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals(main.getString(R.string.email_subject) + " " + main.getString(R.string.app_name) + " " +
            main.getString(R.string.about_version) + " 1.8", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        main.pick(R.id.nav_share)
        val share = shadowOf(main).nextStartedActivity
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(main.getString(R.string.app_name)))

        // Chrome's scheme and https both resolve, so the policy link goes to Chrome first.
        handled("googlechrome", "https")
        main.pick(R.id.nav_policy)
        val url = main.getString(R.string.policy_url).trim()
        assertEquals("googlechrome://navigate?url=$url", shadowOf(main).nextStartedActivity.dataString)
        // Without the Chrome viewer the plain policy URL is started, which the https viewer takes.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).removeActivity(ComponentName("com.sample.googlechrome", "Viewer"))
        main.pick(R.id.nav_policy)
        assertEquals(url, shadowOf(main).nextStartedActivity.dataString)

        main.pick(R.id.nav_rate)
        // Picked from the drawer, the rate item shows its dialog on the first launch.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    // Instrumented, so that the rate prompt reads the clock the test moves.
    @Config(instrumentedPackages = ["org.codechimp.apprater"])
    @Test
    fun ratePromptComesOnceLaunchesAndDaysAreReached() {
        startMain()
        // Two launches on the same day show no prompt, and a third launch one day later does, so
        // both launches and days gate it.
        startMain()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        startMain()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun backClosesDrawerPopsLeavesResultThenExitsOnSecondPress() {
        val main = startMain()
        main.drawer().openDrawer(GravityCompat.START, false)
        // Back with the drawer open only closes it; the tab stays.
        main.onBackPressed()
        assertFalse(main.drawerOpen())

        main.pushFragment(BaseFragment())
        idle()
        assertEquals(BaseFragment::class.java, main.shown().javaClass)
        // With a pushed fragment, back pops it and Tab1Fragment shows again.
        main.onBackPressed()
        idle()
        assertTrue(main.shown() is Tab1Fragment)

        // On a result screen the WebView goes back first, then the result screen is left.
        val web = main.openTab(R.id.nav_tab9)
        (web.bridge() as Tab9Fragment.WebAppInterface).submitForm("1990")
        idle()
        // Submitting the tab 9 form puts the screen into result state.
        assertTrue(isResultScreen)
        shadowOf(web).setCanGoBack(true)
        // While the WebView can go back, back goes back in it and the result state stays.
        main.onBackPressed()
        idle()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(isResultScreen)
        shadowOf(web).setCanGoBack(false)
        // With no page history left, the same press leaves the result screen and, being a first
        // exit press, shows the toast instead of finishing.
        main.onBackPressed()
        idle()
        assertFalse(isResultScreen)
        assertEquals(main.getString(R.string.double_click_to_exit_multi_language), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        // A second press after 2000 ms is a new first press.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2001))
        // Reset so the count below sees only the toast of this press.
        ShadowToast.reset()
        main.onBackPressed()
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)
        // Pressed again within the window, the activity finishes and starts a home intent.
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertTrue(shadowOf(main).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun resultPageBridgeOpensLinksReloadsAndAlerts() {
        val main = startMain()
        val web = main.openTab(R.id.nav_tab7)
        val bridge = web.bridge() as BaseFragment.WebAppInterfaceBase
        bridge.openMolUrl("https://play.google.com/store/apps/details?id=com.sample.app")
        // A Play Store web link is rewritten to the market scheme with the same id.
        assertEquals("market://details?id=com.sample.app", shadowOf(main).nextStartedActivity.dataString)

        handled("googlechrome", "https")
        bridge.openMolUrl("https://sample-site.example/page")
        // Any other link goes to Chrome's navigate URL when that scheme resolves.
        assertEquals("googlechrome://navigate?url=https://sample-site.example/page", shadowOf(main).nextStartedActivity.dataString)
        // With no app for the store link or the Chrome scheme, the browser gets the plain link.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).removeActivity(ComponentName("com.sample.googlechrome", "Viewer"))
        bridge.openMolUrl("https://play.google.com/store/apps/details?id=com.sample.app")
        assertEquals("https://play.google.com/store/apps/details?id=com.sample.app", shadowOf(main).nextStartedActivity.dataString)

        // Scrolled first, so the reset to 0 shows.
        web.scrollTo(0, 300)
        bridge.reload()
        // reload both reloads the WebView once and scrolls it back to the top.
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertEquals(0, web.scrollY)

        bridge.alert("Xin chào")
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Xin chào", shadowOf(dialog).message)
        // The alert shows the given text with a visible positive button.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).visibility)
    }
}

/*
 * Hosts ten tab screens behind a navigation drawer, using a FragNavController that keeps a
 * separate fragment stack for each tab in the R.id.container view. onCreate must give the
 * controller its root fragments and animations before initialize(), which also restores saved
 * stacks; the action bar title is saved and restored separately under the "title" key. Drawer taps
 * either switch tabs and retitle the bar or start outside intents, while fragments open deeper
 * screens through pushFragment. Back presses unwind the drawer, the tab stack, a result screen and
 * then a two-tap exit, and onResume puts the shared banner adView into adLayout.
 */
package com.melronex.yeuhoabinh2

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.material.navigation.NavigationView
import com.melronex.yeuhoabinh2.base.BaseFragment
import com.melronex.yeuhoabinh2.base.IOnBackPressed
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
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import org.codechimp.apprater.AppRater

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, BaseFragment.FragmentNavigation {
    /**
     * Built from supportFragmentManager when the activity is constructed, but it cannot navigate
     * until initialize() runs in onCreate.
     */
    private var fragNavController: FragNavController = FragNavController(supportFragmentManager, R.id.container)
    /**
     * Set by the first back press on a root screen and cleared 2000 ms later, so only a second
     * press inside that window exits.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    val TAG = "MainActivity"

    /**
     * Fragments call this to put a new screen on top of the current tab's stack, and onBackPressed
     * pops it while the tab is not at its root.
     */
    override fun pushFragment(fragment: Fragment) {
        fragNavController.pushFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // The list order matters: index 0 becomes TAB1 and so on up to TAB10, matching the nav_tab
        // ids handled in onNavigationItemSelected.
        val fragments: List<BaseFragment> = listOf(
                Tab1Fragment.newInstance(0),
                Tab2Fragment.newInstance(0),
                Tab3Fragment.newInstance(0),
                Tab4Fragment.newInstance(0),
                Tab5Fragment.newInstance(0),
                Tab6Fragment.newInstance(0),
                Tab7Fragment.newInstance(0),
                Tab8Fragment.newInstance(0),
                Tab9Fragment.newInstance(0),
                Tab10Fragment.newInstance(0))

        fragNavController.apply {
            rootFragments = fragments
            // Enter, exit, pop-enter and pop-exit animations used for every push and pop that does
            // not pass its own options.
            defaultTransactionOptions = FragNavTransactionOptions.newBuilder().customAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left,
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right
            ).build()
        }
        // A fresh launch starts on TAB1, while a saved bundle brings back the tabs and stacks
        // written in onSaveInstanceState.
        fragNavController.initialize(FragNavController.TAB1, savedInstanceState)
        // A saved title wins over the tab1 default, so rotating the screen while on tab 5 keeps
        // the tab 5 title.
        supportActionBar?.title = savedInstanceState?.getCharSequence("title") ?: getString(R.string.tab1)
        AppRater.setNumLaunchesForRemindLater(3)
        AppRater.app_launched(this, 1, 2)
    }


    /**
     * Back is handled in priority order: close an open drawer, else pop the current tab's stack,
     * else hand the press to a container fragment implementing IOnBackPressed while isResultScreen
     * is set, else run the two-tap exit.
     */
    override fun onBackPressed() {

        Log.d(TAG, "urlCurrent: $urlCurrent")
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else if (!fragNavController.isRootFragment) {
            fragNavController.popFragment()
        } else if (isResultScreen) {
            (supportFragmentManager.findFragmentById(R.id.container) as? IOnBackPressed)?.callBackPress()
        } else {
            if (doubleBackToExitPressedOnce) {
                // The default back handling runs first, then a HOME intent brings the launcher to
                // the front.
                super.onBackPressed()
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@MainActivity.startActivity(intent)
                return
            }
            // First press on a root screen only arms the flag and shows a toast.
            doubleBackToExitPressedOnce = true
            Toast.makeText(


                    applicationContext,
                    getString(R.string.double_click_to_exit_multi_language),
                    Toast.LENGTH_SHORT
                    ).show()
            // Clears the flag after 2000 ms, so a second press at 1500 ms exits, while one at 2500
            // ms only shows the toast again.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)

        }
    }

    override fun onResume() {
        super.onResume()
        // With enable_ad off, no ad work happens at all.
        if (resources.getBoolean(R.bool.enable_ad)) {
            // A banner that has already loaded is only moved into this layout, with no new
            // request.
            if (isLoadedBanner) {
                fillAd()

            } else {
                if (isAdViewInitialized()) {
                    // When the load finishes, the banner is placed into adLayout and marked
                    // loaded, so later resumes reuse it.
                    adView.adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            super.onAdLoaded()
                            fillAd()
                            isLoadedBanner = true
                        }
                    }
                    adView.loadAd(adRequest)

                } else {
                    // When adView is not ready yet, ad setup is started and no banner is shown on
                    // this resume.
                    SplashActivity().initAds(applicationContext)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both the tab stacks and the current title go into the bundle so onCreate can restore
        // them.
        fragNavController.onSaveInstanceState(outState)
        outState.putCharSequence("title", supportActionBar?.title)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag makes the next onResume request a fresh ad instead of reusing the
        // banner.
        isLoadedBanner = false
    }

    /**
     * Marks the banner loaded, detaches it, then adds it to adLayout, and a failure while adding
     * is only logged.
     */
    private fun fillAd() {
        isLoadedBanner = true
        removeAllAdview()
        try {
            findViewById<LinearLayout>(R.id.adLayout).addView(adView)
        } catch (e: Exception) {
            Log.i(TAG, "Not OK. Cannot load ad in MainActivity")
            e.printStackTrace()
        }

    }

    private fun removeAllAdview() {
        // A view can have only one parent, so adView is taken out of any earlier layout before
        // being added again.
        if (adView.getParent() != null) {
            (adView.getParent() as ViewGroup).removeView(adView)

        }
        try {
            // Any exception while clearing adLayout is swallowed.
            findViewById<LinearLayout>(R.id.adLayout).removeAllViews()
            findViewById<LinearLayout>(R.id.adLayout).removeAllViewsInLayout()
        } catch (e: Exception) {
        }
    }

    //*************** START MENU *******************
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Every branch falls through to closing the drawer, and returning true shows the tapped item
     * as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_contact -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.data = Uri.parse("mailto:")
                // The recipient address comes from the nav_header_subtitle string.
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(getString(R.string.nav_header_subtitle)))
                // The subject joins email_subject, app_name, about_version and a fixed version
                // number with spaces.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject) + " " + getString(R.string.app_name) + " " + getString(R.string.about_version) + " " + "1.8")
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text) + " " + getString(R.string.app_name) + "(com.yeuhoabinh.tronbotuvihangngaytuvigiosinh):\n")
                intent.type = "application/octet-stream"
                startActivity(intent)
            }
            R.id.nav_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // Shares a plain-text message naming the app together with its store page link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Tải ngay ứng dụng " + getString(R.string.app_name) + " tại: https://play.google.com/store/apps/details?id=com.yeuhoabinh.tronbotuvihangngaytuvigiosinh")
                shareIntent.type = "text/plain"
                startActivity(shareIntent)
            }
            R.id.nav_policy -> {
                val url = getString(R.string.policy_url).trim()

                // Prefer Chrome, fall back to any browser
                try {
                    // If no app handles the googlechrome scheme, startActivity throws
                    // ActivityNotFoundException and the catch opens the plain url instead.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("googlechrome://navigate?url=" + url))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // An exception thrown by this fallback is not caught here.
                    startActivity(intent)
                }

            }
            // Opens the rating dialog at once, whatever launch counts were set in onCreate.
            R.id.nav_rate -> AppRater.showRateDialog(this)

            // Each tab item switches to its own stack, which keeps the screens already pushed
            // there, and sets the title that onSaveInstanceState later stores.
            R.id.nav_tab1 -> {
                fragNavController.switchTab(FragNavController.TAB1)
                supportActionBar?.title = getString(R.string.tab1)
            }
            R.id.nav_tab2 -> {
                fragNavController.switchTab(FragNavController.TAB2)
                supportActionBar?.title = getString(R.string.tab2)
            }
            R.id.nav_tab3 -> {
                fragNavController.switchTab(FragNavController.TAB3)
                supportActionBar?.title = getString(R.string.tab3)
            }
            R.id.nav_tab4 -> {
                fragNavController.switchTab(FragNavController.TAB4)
                supportActionBar?.title = getString(R.string.tab4)
            }
            R.id.nav_tab5 -> {
                fragNavController.switchTab(FragNavController.TAB5)
                supportActionBar?.title = getString(R.string.tab5)
            }
            R.id.nav_tab6 -> {
                fragNavController.switchTab(FragNavController.TAB6)
                supportActionBar?.title = getString(R.string.tab6)
            }
            R.id.nav_tab7 -> {
                fragNavController.switchTab(FragNavController.TAB7)
                supportActionBar?.title = getString(R.string.tab7)
            }
            R.id.nav_tab8 -> {
                fragNavController.switchTab(FragNavController.TAB8)
                supportActionBar?.title = getString(R.string.tab8)
            }
            R.id.nav_tab9 -> {
                fragNavController.switchTab(FragNavController.TAB9)
                supportActionBar?.title = getString(R.string.tab9)
            }
            R.id.nav_tab10 -> {
                fragNavController.switchTab(FragNavController.TAB10)
                supportActionBar?.title = getString(R.string.tab10)
            }

        }

        // Closing the drawer here applies to every item, including those that start another app.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }
    //*************** END MENU *******************
}

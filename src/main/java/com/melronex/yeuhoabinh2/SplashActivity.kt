/*
 * Shows a splash screen that, after a fixed delay, starts banner and interstitial ad loading, sets
 * remote-config defaults and starts reading an ad-content tree from Firebase Realtime Database,
 * then plays a spring rotation and a slide-off animation before opening MainActivity. The database
 * work is a chain of listeners that each remove themselves after their first callback. A category
 * lookup picks the global node. That node's enable flag and black/white lists decide whether
 * packet and category nodes are read. The screen names collected from them are expanded into
 * string lists saved per index through Utils. Top-level properties at the bottom hold the ad
 * objects, a shared AdRequest and the preference keys.
 */
package com.melronex.yeuhoabinh2

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melronex.yeuhoabinh2.util.Utils
import com.yeuhoabinh.tronbotuvihangngaytuvigiosinh.R
import java.util.Stack

class SplashActivity: AppCompatActivity() {
    /**
     * Assigned only inside the delayed runnable, so reading it before LOADING_DELAY_SPLASH has
     * passed throws UninitializedPropertyAccessException.
     */
    lateinit var springForce: SpringForce
    val TAG = "SplashActivity"
    /**
     * One handler for the splash runnable, so onDestroy can cancel it with a single call; it is
     * created on the main thread and posts to its looper.
     */
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` throws if the activity's theme provides no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_splash)
        val relative_layout = findViewById<View>(R.id.relative_layout)

        MobileAds.initialize(this, this.getString(R.string.admob_app_id))

        // Ads, remote config, database reads and the animation all wait here for
        // LOADING_DELAY_SPLASH (2000 ms).
        handler.postDelayed(object : Runnable {
            override fun run() {
                // init ads
                initAds(this@SplashActivity.applicationContext)
                // init remote config
                initRemoteConfig()
                // init user ads from firebase
                updateMolAds()

                // Rest position of the spring is 0 degrees of rotation.
                springForce = SpringForce(0f) // final position

                // Setting starting point of view
                relative_layout.setPivotX(0f)
                relative_layout.setPivotY(0f)

                val animation = SpringAnimation(relative_layout, DynamicAnimation.ROTATION)

                // A damping ratio of 0.2 is underdamped, so the layout overshoots 0 and swings
                // back several times; a stiffness of 50 keeps each swing slow.
                springForce.setDampingRatio(0.2f)
                springForce.stiffness = 50f
                animation.spring = springForce
                // Starts tilted 80 degrees and springs back toward 0.
                animation.setStartValue(80f)

                // The canceled flag is not checked, so the slide-off runs whether the spring
                // settled or was cancelled.
                animation.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
                    override fun onAnimationEnd(animation: DynamicAnimation<out DynamicAnimation<*>>?, canceled: Boolean, value: Float, velocity: Float) {
                        // Screen size is read when the spring ends; on a 1080x1920 screen the
                        // layout moves 540 px right and 1920 px down, which takes it off the
                        // bottom.
                        val displayMetrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(displayMetrics)
                        val height = displayMetrics.heightPixels.toFloat()
                        val width = displayMetrics.widthPixels

                        relative_layout.animate()
                            .setStartDelay(1)
                            .translationXBy(width / 2.toFloat())
                            .translationYBy(height)
                            .setListener(object : Animator.AnimatorListener {
                                // finish comes before startActivity so the splash leaves the back
                                // stack, and overridePendingTransition(0, 0) removes the default
                                // switch animation after the slide.
                                override fun onAnimationEnd(animation: Animator?) {
                                    val mainIntent = Intent(this@SplashActivity.applicationContext, MainActivity::class.java)
                                    finish()
                                    startActivity(mainIntent)
                                    overridePendingTransition(0, 0)
                                }

                                // Left empty, so a cancelled slide never opens MainActivity.
                                override fun onAnimationCancel(animation: Animator?) {

                                }

                                override fun onAnimationStart(animation: Animator?) {

                                }

                                override fun onAnimationRepeat(animation: Animator?) {

                                }
                            })
                            .setInterpolator(DecelerateInterpolator(1f))
                            .start()
                    }
                })

                animation.start()
            }
        }, LOADING_DELAY_SPLASH)
    }

    /**
     * Builds the banner into the top-level adView with the given context and loads it, and
     * onAdLoaded sets isLoadedBanner. The interstitial object is created on every launch, but it
     * is loaded only from the second launch on. The first launch only flips SPF_MY_FIRST_TIME to
     * false.
     */
    fun initAds(context: Context){
        adView = AdView(context)
        adView.adUnitId = context.getString(R.string.BANNER_AD_UNIT_ID)
        adView.adSize = AdSize.SMART_BANNER
        adView.adListener = object: AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                isLoadedBanner = true
            }
        }
        adView.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd.adUnitId = context.getString(R.string.INTERSTITIAL_AD_UNIT_ID)

        // check for first time use apps
        val pref = context.getSharedPreferences(SPF_MY_PREFS_FILE, Context.MODE_PRIVATE)
        // A missing key defaults to true, so a fresh install counts as the first launch.
        if (pref.getBoolean(SPF_MY_FIRST_TIME, true)) {
            pref.edit().putBoolean(SPF_MY_FIRST_TIME, false).apply()
        } else {
            mInterstitialAd.loadAd(adRequest)
        }
    }

    /**
     * Sets the default that getLong(TIME_TURN_OFF_FIREBASE) returns when no fetched value has been
     * activated, which gives a 15 s offline delay.
     */
    fun initRemoteConfig() {
        val defaultValues = HashMap<String, Any>()
        defaultValues[TIME_TURN_OFF_FIREBASE] = 15
        FirebaseRemoteConfig.getInstance().setDefaults(defaultValues)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash before the delay is up must not start the main screen.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Puts the database online and schedules it to go offline after a remote-config delay. It then
     * resolves which global node applies, collects screen names from it and from the packet and
     * category lists, and hands them to runAdsWithScreen.
     */
    fun updateMolAds() {
        Log.d(TAG, "turn on firebase")
        FirebaseDatabase.getInstance().goOnline()

        // firebase remote config
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The cache expiry is 0 seconds in developer mode, so every call reaches the server;
        // otherwise it is 43200 seconds (12 hours).
        mFirebaseRemoteConfig.fetch(if (FirebaseRemoteConfig.getInstance().info.configSettings.isDeveloperModeEnabled) 0 else 43200)
            .addOnCompleteListener(object : OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    // Fetched values are activated only on success; otherwise the previously
                    // active values or the default of 15 apply.
                    if (task.isSuccessful) {
                        FirebaseRemoteConfig.getInstance().activate()
                    }
                    // turn off firebase database after X seconds
                    val delayTime = FirebaseRemoteConfig.getInstance().getLong(TIME_TURN_OFF_FIREBASE) * 1000
                    Log.d(TAG, "delayTime: $delayTime")
                    // This Handler is separate from the activity's field, so onDestroy does not
                    // cancel it and goOffline still runs after the splash is gone.
                    Handler().postDelayed({
                        FirebaseDatabase.getInstance().goOffline()
                    }, delayTime)
                }
            })

        // Captured by all the nested listeners below, which write the regex, content length and
        // contents into this file.
        val pref = getSharedPreferences(SPF_MY_PREFS_FILE, Context.MODE_PRIVATE)
        // Each listener in this chain removes itself in its first onDataChange, so it behaves as a
        // single read.
        FirebaseDatabase.getInstance()
            .getReference("mol-ads/mol-ads-global-categories").orderByPriority().addValueEventListener(object:
                ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Used when no enabled category child names the package.
                    var globalPath = "mol-ads/mol-ads-global"
                    for (snapshot in dataSnapshot.children) {
                        // The cast is unchecked, and the `!!` throws if a child has no value.
                        var value = (snapshot.value as Map<String, Any>?)!!
                        // A missing key becomes the text "null", which toBoolean turns into false,
                        // so an absent flag counts as disabled.
                        val isEnable = value["enable"].toString().toBoolean()
                        val packet = value["packet"].toString().toLowerCase()
                        // The first enabled child whose packet contains the string wins; `and`
                        // evaluates both sides before combining.
                        if (packet.contains("com.yeuhoabinh.tronbotuvihangngaytuvigiosinh") and isEnable) {
                            globalPath = "mol-ads/mol-ads-global-categories/" + snapshot.key!!
                            break
                        }
                    }
                    FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-global-categories").removeEventListener(this)
                    Log.d(TAG, "onDataChange: globalPath: $globalPath")

                    FirebaseDatabase.getInstance().getReference(globalPath).orderByPriority().addValueEventListener(object:
                        ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            Log.d(TAG, "some one call me.................")
                            FirebaseDatabase.getInstance().getReference(globalPath).removeEventListener(this)
                            val screenStack = Stack<Any>()

                            // Throws if the chosen global node has no value.
                            var value = (dataSnapshot.value as Map<String, Any>?)!!

                            val globalIsEnable = value["enable"].toString().toBoolean()
                            Log.d(TAG, "global isEnable = " + globalIsEnable)

                            var blackList = value["black-list"].toString()
                            Log.d(TAG, "onDataChange: blackList: $blackList")

                            var whiteList = value["white-list"].toString()

                            // A missing key gives "null", whose toInt throws
                            // NumberFormatException, so the size falls back to 5.
                            val randomAdSize = try { value["random-ads-size"].toString().toInt() } catch (e: NumberFormatException) { 5 }

                            // Stored as the text "null" when the node has no regex key.
                            pref.edit().putString(SPF_MOL_AD_REGEX, value["regex"].toString()).apply()

                            // Passes when the global node is enabled and the black list does not
                            // name the package, or when it is disabled and the white list does.
                            // With enable true and no black-list key, the list is "null" and the
                            // check passes.
                            if ( (globalIsEnable and !blackList.toLowerCase().contains("com.yeuhoabinh.tronbotuvihangngaytuvigiosinh")) or (
                                        !globalIsEnable and whiteList.toLowerCase().contains("com.yeuhoabinh.tronbotuvihangngaytuvigiosinh")) ) {
                                Log.d(TAG, "1")
                                // Only the first enabled packet child that names the package
                                // contributes: its screen, then its '#'-separated screen-extra
                                // entries.
                                FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-packet").orderByPriority().addValueEventListener(object:
                                    ValueEventListener{
                                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                                        for (snapshot in dataSnapshot.children) {
                                            var value = (snapshot.value as Map<String, Any>?)!!

                                            val isEnable = value["enable"].toString().toBoolean()
                                            Log.d(TAG, "isEnable = " + isEnable.toString())

                                            if (!isEnable) continue

                                            val packet = value["packet"].toString()
                                            Log.d(TAG, "packet = $packet")

                                            if (!packet.toLowerCase().contains("com.yeuhoabinh.tronbotuvihangngaytuvigiosinh")) continue

                                            // A missing screen key pushes the text "null".
                                            screenStack.add(value["screen"].toString())

                                            val screenExtra = value["screen-extra"].toString()
                                            Log.d(TAG, "screenExtra: " + screenExtra)

                                            // dropLastWhile strips only trailing empty pieces,
                                            // e.g. "a#b#" gives ["a", "b"].
                                            if (screenExtra != "null") screenStack.addAll(screenExtra.split("#").dropLastWhile { it.isEmpty() })

                                            break
                                        }

                                        FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-packet").removeEventListener(this)

                                        // Same selection as the packet list, applied to the
                                        // categories node, appending after the packet entries.
                                        FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-categories").orderByPriority()
                                            .addValueEventListener(object: ValueEventListener {
                                                override fun onDataChange(dataSnapshot: DataSnapshot) {

                                                    for (snapshot in dataSnapshot.children) {
                                                        var value = (snapshot.value as Map<String, Any>?)!!

                                                        val isEnable = value["enable"].toString().toBoolean()
                                                        if (!isEnable) continue

                                                        val packet = value["packet"].toString()
                                                        if (!packet.toLowerCase().contains("com.yeuhoabinh.tronbotuvihangngaytuvigiosinh")) continue

                                                        screenStack.add(value["screen"].toString())

                                                        val screenExtra = value["screen-extra"].toString()
                                                        Log.d(TAG, "screenExtra: " + screenExtra)

                                                        if (screenExtra != "null") screenStack.addAll(screenExtra.split("#").dropLastWhile { it.isEmpty() })

                                                        break
                                                    }

                                                    // Here `value` is the global node map read earlier,
                                                    // because each loop's own `value` ends with the
                                                    // loop. The global screen and screen-extra are
                                                    // therefore always pushed last.
                                                    screenStack.add(value["screen"].toString())

                                                    val screenExtra = value["screen-extra"].toString()
                                                    Log.d(TAG, "screenExtra: " + screenExtra)

                                                    if (screenExtra != "null") screenStack.addAll(screenExtra.split("#").dropLastWhile { it.isEmpty() })

                                                    if (screenStack.size > 0) {
                                                        Log.d(TAG, "Screen count: " + screenStack.size)

                                                        runAdsWithScreen(screenStack, randomAdSize)
                                                    }

                                                    FirebaseDatabase.getInstance().getReference("mol-ads/mol-ads-categories").removeEventListener(this)
                                                }

                                                override fun onCancelled(error: DatabaseError) {}
                                            })
                                    }

                                    override fun onCancelled(error: DatabaseError) {}
                                })
                            }
                        }

                        // Each stack entry is a comma-separated list of screen names. The list is
                        // shuffled and at most randomAdSize names are kept, e.g. "a,b,c,d,e,f,g"
                        // with size 5 keeps five random names. Entries are visited in insertion
                        // order, so index 0 is the first pushed entry.
                        fun runAdsWithScreen(screenStack: Stack<*>, randomAdSize: Int) {
                            Log.d(TAG, "randomAdSize = $randomAdSize")
                            var i = 0
                            for (sc in screenStack) {
                                val pStack = Stack<String>()
                                val list = sc.toString().split(",")
                                for (item in list.shuffled()) {
                                    if (pStack.size < randomAdSize) pStack.add(item)
                                }
                                // Each entry gets its own empty content list, filled and saved
                                // under its own index.
                                runAdsWithScreenSub(pStack, i, ArrayList<String>())
                                i++
                            }
                            // save content length
                            pref.edit().putInt(SPF_MOL_AD_CONTENT_LENGTH, i).apply()
                        }

                        // Expects a non-empty stack, since pop throws EmptyStackException
                        // otherwise. It pops one screen name, reads that screen's child strings
                        // and appends the non-blank ones. It recurses until the stack is empty,
                        // then saves the list under SPF_MOL_AD_CONTENT plus the index, e.g.
                        // "mol-ads-content0".
                        private fun runAdsWithScreenSub(screenStack: Stack<String>, index: Int, content: MutableList<String>) {
                            var sc = screenStack.pop()
                            val path = "mol-ads/mol-ads-screens/" + sc
                            Log.d(TAG, "path = $path")
                            FirebaseDatabase.getInstance()
                                .getReference(path).orderByPriority().addValueEventListener(object :
                                    ValueEventListener {
                                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                                        for (snapshot in dataSnapshot.children) {
                                            // Throws if a child has a null value.
                                            val value = snapshot.getValue(String::class.java)!!
                                            Log.d(TAG, "value = $value")

                                            if (value.trim().isNotEmpty()) {
                                                content.add(value)
                                            }
                                        }

                                        FirebaseDatabase.getInstance().getReference(path).removeEventListener(this)

                                        // The next screen is requested only after this one has
                                        // answered, so content follows pop order, which is the
                                        // reverse of the shuffled push order.
                                        if (screenStack.isNotEmpty()) { // continue to pop screen
                                            runAdsWithScreenSub(screenStack, index, content)
                                        } else { // save content
                                            Log.d(TAG, "content = ${index} =" + content.toString())
                                            Utils.saveArrayConvert(content.toTypedArray(), SPF_MOL_AD_CONTENT + index, this@SplashActivity.applicationContext)
                                        }
                                    }

                                    override fun onCancelled(error: DatabaseError) {

                                    }
                                })
                        }

                        override fun onCancelled(error: DatabaseError) {}
                    })
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }
}

/**
 * Assigned in initAds; reading it earlier throws, which isAdViewInitialized lets callers check
 * first.
 */
lateinit var adView : AdView
var isLoadedBanner = false
lateinit var mInterstitialAd: InterstitialAd
var isResultScreen = false
lateinit var urlCurrent: String

/**
 * Reports whether initAds has assigned adView.
 */
fun isAdViewInitialized(): Boolean = ::adView.isInitialized

/**
 * A single request shared by the banner and interstitial loads; the listed devices are registered
 * to receive test ads.
 */
val adRequest = AdRequest.Builder()
    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
    .addTestDevice("B0D4BFEF5935D3BD476678CE0FEA5D9A")
    .addTestDevice("9D54B19BA0C88F44D242D94958E3C0A6")
    .addTestDevice("AEC08EFC326E842434625A21AA51CE50")
    .addTestDevice("F0ABFE87D72E5CD3A323BE2215B06B42")
    .addTestDevice("7A6894D0E815BFCE62A6CDBE5661EC3B")
    .build()

var isShowInterstitialAd = true

/**
 * Remote-config key whose default of 15 is set in initRemoteConfig.
 */
val TIME_TURN_OFF_FIREBASE = "time_turn_off_firebase"
const val SPF_MY_FIRST_TIME = "my_first_time"
/**
 * One preferences file holds the first-launch flag and all the mol-ads values.
 */
const val SPF_MY_PREFS_FILE = "MyPrefsFile"
const val SPF_MOL_AD_REGEX = "mol-ads-regex"
const val SPF_MOL_AD_CONTENT_LENGTH = "mol-ads-content-length"
/**
 * Prefix to which runAdsWithScreenSub appends the entry index.
 */
const val SPF_MOL_AD_CONTENT = "mol-ads-content"
/**
 * Milliseconds the splash waits before any ad, config or animation work starts.
 */
const val LOADING_DELAY_SPLASH = 2000L
const val LOADING_DELAY_IN_WEB_VIEW = 100L

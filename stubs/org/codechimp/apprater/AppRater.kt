// Stand-in for the AppRater library (not served): counts launches and asks for a rating.
package org.codechimp.apprater

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object AppRater {
    private const val PREFS = "apprater"
    private const val DONT_SHOW = "dontshowagain"
    private const val LAUNCHES = "launch_count"
    private const val FIRST_LAUNCH = "date_firstlaunch"
    private const val REMIND_LATER = "remind_later"
    private var launchesForRemindLater = 0

    fun setNumLaunchesForRemindLater(launches: Int) {
        launchesForRemindLater = launches
    }

    /** Counts this launch; shows the dialog once both the days and the launches are reached. */
    fun app_launched(context: Context, daysUntilPrompt: Int, launchesUntilPrompt: Int) {
        val prefs = context.getSharedPreferences(PREFS, 0)
        if (prefs.getBoolean(DONT_SHOW, false)) return
        val launches = prefs.getLong(LAUNCHES, 0) + 1
        val firstLaunch = prefs.getLong(FIRST_LAUNCH, 0).takeIf { it > 0 } ?: System.currentTimeMillis()
        prefs.edit().putLong(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).apply()
        val needed = if (prefs.getBoolean(REMIND_LATER, false)) launchesForRemindLater else launchesUntilPrompt
        if (launches >= needed && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * 24L * 60 * 60 * 1000) {
            showRateDialog(context)
        }
    }

    fun showRateDialog(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, 0)
        // The dialog texts are fixed Vietnamese strings in this stub, whereas the library takes
        // them from its own string resources.
        AlertDialog.Builder(context)
            .setTitle("Đánh giá ứng dụng")
            .setMessage("Nếu bạn thích ứng dụng, xin dành một phút để đánh giá. Cảm ơn bạn!")
            .setPositiveButton("Đánh giá") { _, _ ->
                prefs.edit().putBoolean(DONT_SHOW, true).apply()
                openStore(context)
            }
            .setNeutralButton("Để sau") { _, _ ->
                prefs.edit().putLong(LAUNCHES, 0).putBoolean(REMIND_LATER, true).apply()
            }
            .setNegativeButton("Không, cảm ơn") { _, _ ->
                prefs.edit().putBoolean(DONT_SHOW, true).apply()
            }
            .show()
    }

    private fun openStore(context: Context) {
        val id = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

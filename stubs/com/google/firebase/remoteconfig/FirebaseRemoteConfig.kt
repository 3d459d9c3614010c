// Stand-in for Firebase Remote Config (the served version lacks this API): there is no remote
// service, so a fetch completes at once and every value is its default.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, Any>()
    val info = FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings(false))

    fun setDefaults(defaults: Map<String, Any>) {
        this.defaults.putAll(defaults)
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> = Tasks.forResult(null)

    fun activate(): Boolean = false

    fun getLong(key: String): Long = (defaults[key] as? Number)?.toLong() ?: 0L

    companion object {
        private val config by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance() = config
    }
}

class FirebaseRemoteConfigInfo(val configSettings: FirebaseRemoteConfigSettings)

class FirebaseRemoteConfigSettings(val isDeveloperModeEnabled: Boolean)

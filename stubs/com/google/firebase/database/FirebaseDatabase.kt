// Replacement for the Firebase Realtime Database (not served): a local tree read from a JSON file.
// The file is named by the system property "firebase.database.file", by default the sample tree
// stubs/firebase-database.json. A node may carry ".priority" (and ".value" for a leaf with one).
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File

class FirebaseDatabase private constructor() {
    private val listeners = LinkedHashMap<ValueEventListener, String>()
    private val pending = LinkedHashSet<ValueEventListener>()
    private var online = true

    /** Listeners added while offline get their data now. */
    fun goOnline() {
        online = true
        pending.toList().forEach { deliver(it) }
    }

    fun goOffline() {
        online = false
    }

    fun getReference(path: String) = DatabaseReference(this, path.trim('/'))

    internal fun addListener(path: String, listener: ValueEventListener) {
        listeners[listener] = path
        pending.add(listener)
        deliver(listener)
    }

    internal fun removeListener(listener: ValueEventListener) {
        listeners.remove(listener)
        pending.remove(listener)
    }

    // A listener gets the data of its path once, on the main thread, while online and registered.
    private fun deliver(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            val path = listeners[listener]
            if (online && path != null && pending.remove(listener)) {
                listener.onDataChange(DataSnapshot(path.substringAfterLast('/'), nodeAt(path)))
            }
        }
    }

    // The file is read at each delivery, so a listener gets the tree as it is then.
    private fun nodeAt(path: String): Any? {
        val file = File(System.getProperty("firebase.database.file", "stubs/firebase-database.json"))
        var node: Any? = if (file.exists()) JSONObject(file.readText()) else null
        for (key in path.split('/').filter { it.isNotEmpty() }) {
            node = (node as? JSONObject)?.opt(key)
        }
        return node
    }

    companion object {
        private val database by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance() = database
    }
}

open class Query internal constructor(internal val database: FirebaseDatabase, internal val path: String) {
    /** Children always come in priority order, then key order. */
    fun orderByPriority(): Query = this

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addListener(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.removeListener(listener)
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: String) : Query(database, path)

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError(val message: String)

class DataSnapshot internal constructor(val key: String?, private val node: Any?) {
    /** Maps for objects, plain values (String, Long, Double, Boolean) for leaves, null if absent. */
    val value: Any?
        get() = toValue(node)

    val children: Iterable<DataSnapshot>
        get() {
            val obj = node as? JSONObject ?: return emptyList()
            return obj.keys().asSequence().filter { !it.startsWith(".") }
                .sortedWith(compareBy<String, Any?>(nullsFirst(PRIORITY)) { priorityOf(obj.opt(it)) }.thenComparing(KEY))
                .map { DataSnapshot(it, obj.opt(it)) }.toList()
        }

    fun <T> getValue(valueType: Class<T>): T? = valueType.cast(value)

    private companion object {
        fun priorityOf(node: Any?): Any? = (node as? JSONObject)?.opt(".priority")

        // Numbers before strings, each in natural order.
        val PRIORITY = Comparator<Any> { a, b ->
            when {
                a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
                a is Number -> -1
                b is Number -> 1
                else -> a.toString().compareTo(b.toString())
            }
        }

        // Keys that are whole numbers come first, in numeric order; the others in text order.
        val KEY = Comparator<String> { a, b ->
            val x = a.toLongOrNull()
            val y = b.toLongOrNull()
            when {
                x != null && y != null -> x.compareTo(y)
                x != null -> -1
                y != null -> 1
                else -> a.compareTo(b)
            }
        }

        fun toValue(node: Any?): Any? = when (node) {
            null, JSONObject.NULL -> null
            is JSONObject -> if (node.has(".value")) toValue(node.opt(".value"))
                else node.keys().asSequence().filter { !it.startsWith(".") }.associateWith { toValue(node.opt(it)) }
            is Int -> node.toLong()
            else -> node
        }
    }
}

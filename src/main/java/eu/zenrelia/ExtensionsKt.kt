/*
 * Small helpers for string resource lookup through the app context, timestamp parsing and
 * network-error checks.
 */
@file:JvmName("ExtensionsKt")

package eu.zenrelia

import android.content.Context
import java.text.SimpleDateFormat

fun Int.string(): String {
    return appContext.getString(this)
}

val appContext: Context
    get() = ZenreLia.App.getContext()

/**
 * Returns epoch milliseconds in the default time zone, or 0 on a parse failure or an invalid
 * pattern.
 */
fun String.toTimestamp(fmt: String = "yyyy-MM-dd HH:mm:ss"): Long{
    return try {
        SimpleDateFormat(fmt).parse(this)?.time ?: 0
    } catch (ex: Exception) {
        0
    }
}

fun Throwable.isNetworkUnavailable(): Boolean {
    return ErrorUtils.isNetworkUnavailable(this)
}

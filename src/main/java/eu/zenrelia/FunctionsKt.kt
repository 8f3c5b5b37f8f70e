@file:JvmName("FunctionsKt")

package eu.zenrelia

import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.Response

/**
 * Plain-call forms of extensions in ExtensionsKt and RetrofitCoroutineWrapper.kt. Their JVM
 * signatures equal those of the extensions, so they live in this facade.
 */
fun string(resId: Int): String = resId.string()

fun isNetworkUnavailable(error: Throwable): Boolean = error.isNetworkUnavailable()

suspend fun <T> execAsync(call: Call<T>): Deferred<Response<T>> = call.execAsync()

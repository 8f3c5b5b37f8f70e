package eu.zenrelia

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response

/**
 * Switches to Dispatchers.IO before calling RetrofitCoroutineWrapper; callers must still await the
 * returned Deferred.
 */
suspend fun <T> Call<T>.execAsync(): Deferred<Response<T>> = withContext(Dispatchers.IO) {
    RetrofitCoroutineWrapper.execAsync(this@execAsync)
}

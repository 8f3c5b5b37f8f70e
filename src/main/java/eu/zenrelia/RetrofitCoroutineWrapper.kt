package eu.zenrelia

import kotlinx.coroutines.CompletableDeferred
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

object RetrofitCoroutineWrapper {
    /**
     * Executes the call on the calling thread and returns its outcome as a completed Deferred; a
     * failure such as an IOException is rethrown by await().
     */
    fun <T> execAsync(call: Call<T>): Deferred<Response<T>> {
        val result = CompletableDeferred<Response<T>>()
        try {
            result.complete(call.execute())
        } catch (e: Throwable) {
            result.completeExceptionally(e)
        }
        return result
    }
}

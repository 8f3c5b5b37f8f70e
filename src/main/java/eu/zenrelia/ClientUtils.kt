/*
 * Deletes a track on the server in a fire-and-forget coroutine, and shows a short error toast if
 * the deletion fails.
 */
package eu.zenrelia

import cz.eternal.util.Toasts
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClientUtils {
    companion object {
        /**
         * Removes given track from server
         */
        @JvmStatic
        fun removeTrackFromServer(trackGuid: String) {
            // Any exception thrown inside the coroutine ends up here and shows the same toast,
            // including the two thrown below.
            val handler = CoroutineExceptionHandler { _, _ ->
                Toasts.showShortToast(R.string.track_delete_server_error)
            }

            GlobalScope.launch(handler) {
                val result = CykloserverClient.instance.deleteTrip(trackGuid).execAsync().await()
                if (!result.isSuccessful || result.body().status != "ok") {
                    // A 401 reply gets its own exception type, separate from all other failures.
                    if (result.code() == 401) {
                        throw RemoteDeleteNotLoggedException()
                    } else {
                        throw RemoteDeleteException(result.errorBody().string())
                    }
                }
            }
        }
    }
}

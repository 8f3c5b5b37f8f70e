/*
 * Keeps the user's email and token in private shared preferences and runs login and registration
 * calls in GlobalScope coroutines. Login outcomes reach Listeners as LoginState events, and
 * failures are thrown so that the shared exception handler maps them; registration outcomes go to
 * a callback supplied by the caller. After registering, the email is polled until the server
 * confirms it, and then a login starts with the same credentials.
 */
package eu.zenrelia

import android.content.Context
import android.content.SharedPreferences
import eu.zenrelia.listener.Listeners
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AccountManager {

    companion object {

        /**
         * The preferences are opened lazily on first property access.
         */
        private val prefs: SharedPreferences by lazy {
            appContext.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE)
        }

        /**
         * Turns any failure escaping a login coroutine into one event: a LoginException keeps its
         * type and message, a network failure becomes LOGIN_FAILED_NO_INTERNET, and anything else
         * becomes LOGIN_FAILED_UNKNOWN with its message.
         */
        private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            if (throwable is LoginException) {
                Listeners.fireLoginChanged(throwable.type, throwable.customMsg)
            } else if (throwable.isNetworkUnavailable()) {
                Listeners.fireLoginChanged(LoginState.LOGIN_FAILED_NO_INTERNET, null)
            } else {
                Listeners.fireLoginChanged(LoginState.LOGIN_FAILED_UNKNOWN, throwable.localizedMessage)
            }
        }

        @JvmStatic
        var userEmail: String
            get() = prefs.getString(USER_EMAIL, "") ?: ""
            set(v) {
                // commit writes synchronously, and its result is ignored; reads give an empty
                // string when nothing is stored.
                prefs.edit().putString(USER_EMAIL, v).commit()
            }

        var userToken: String
            get() = prefs.getString(USER_TOKEN, "") ?: ""
            set(v) {
                prefs.edit().putString(USER_TOKEN, v).commit()
            }

        @JvmStatic
        val isLogin get() = userToken.isNotBlank()


        fun stateChanged(type: LoginState) {
            Listeners.fireLoginChanged(type, null)
        }


        @JvmStatic
        fun loginWithEmail(email: String, password: String) {
            // The caller gets control back at once; failures thrown below surface only through
            // exceptionHandler.
            GlobalScope.launch (exceptionHandler) {
                stateChanged(LoginState.IN_PROGRESS)

                val response = CykloserverClient.instance.login(LoginRequest(email, password))
                        .execAsync().await()

                if (response.isSuccessful) {
                    val token = response.body()?.token
                    if (token != null) {
                        // Stored before LOGIN_SUCCESS fires, so listeners already see isLogin as
                        // true.
                        userEmail = email
                        userToken = token
                        stateChanged(LoginState.LOGIN_SUCCESS)
                    } else {
                        throw LoginException(LoginState.LOGIN_FAILED_TOKEN_MISSING, response.errorBody()?.string())
                    }
                } else {
                    // A 401 gives LOGIN_FAILED_INVALID_CREDENTIALS with no message; any other
                    // status, e.g. 500, gives LOGIN_FAILED_UNKNOWN with the error body text.
                    val result = when (response.raw().code()) {
                        401 -> LoginState.LOGIN_FAILED_INVALID_CREDENTIALS to null
                        else -> LoginState.LOGIN_FAILED_UNKNOWN to response.errorBody().string()
                    }

                    throw LoginException(result.first, result.second)
                }
            }
        }


        @JvmStatic
        fun logout() {
            userEmail = ""
            userToken = ""
            stateChanged(LoginState.AFTER_LOGOUT)
        }


        @JvmStatic
        fun registerUser(firstname: String, surname: String, email: String, password: String,
                          registerExceptionHandler: CoroutineExceptionHandler? = null,
                          stateChanged: (RegisterState) -> Unit) {

            // Called on the caller's thread before launching, so IN_PROGRESS always precedes any
            // result.
            stateChanged(RegisterState.IN_PROGRESS)

            // Without a handler of the caller's, a failure reaches stateChanged as its register state.
            GlobalScope.launch(registerExceptionHandler ?: CoroutineExceptionHandler { _, throwable ->
                stateChanged(if (throwable is RegisterException) throwable.type
                        else if (throwable.isNetworkUnavailable()) RegisterState.REGISTER_NO_INTERNET else RegisterState.REGISTER_FAILED_UNKNOWN)
            }) {
                val response = CykloserverClient.instance.registerUser(RegisterRequest(firstname, surname, email, password))
                        .execAsync().await()

                if (response.isSuccessful) {
                    if (response.body().uuid == null) {
                        throw RegisterException(RegisterState.REGISTER_FAILED_NO_UUID)

                    } else {
                        checkRegisterSuccessAfter(CHECK_EMAIL_INTERVAL_SEC, email, password, stateChanged)
                    }
                } else {
                    throw RegisterException(RegisterState.REGISTER_FAILED_UNKNOWN, response.errorBody().string())
                }
            }
        }


        /**
         * Check [CHECK_EMAIL_TIMES] times in interval [seconds]
         * if email is already registered.
         */
        private suspend fun checkRegisterSuccessAfter(seconds: Int, email: String, password: String, stateChanged: (RegisterState) -> Unit) {
            var attempt = 1

            // With an interval of 1 and 16 attempts, up to 16 checks run with 15 one-second delays
            // between them, so NOT_READY comes after about 15 seconds plus request time.
            while (attempt <= CHECK_EMAIL_TIMES) {
                val response = CykloserverClient.instance.checkEmail(email).execAsync().await()
                // A successful response with a non-zero email field counts as registered.
                if (response.isSuccessful && response.body().email != 0) {
                    stateChanged(RegisterState.REGISTER_SUCCESS)
                    // Launches its own coroutine, so login results go to Listeners and not to this
                    // callback.
                    loginWithEmail(email, password)
                    return

                } else if (attempt == CHECK_EMAIL_TIMES) {
                    throw RegisterException(RegisterState.REGISTER_FAILED_NOT_READY)

                } else {
                    delay(seconds * 1000L)
                    attempt ++
                }
            }
        }

    }
}

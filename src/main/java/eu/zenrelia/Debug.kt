/*
 * Holds static helpers for manual checks: one shows a short toast, and the other sends network
 * calls through the client singleton. testApi starts a login request and an email-check request at
 * the same time. Only when login answers 200 is its token sent as a Bearer header to a trips
 * request. Transport failures in every callback go to Err.handleGeneralError.
 */
package eu.zenrelia

import cz.eternal.util.Toasts
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Debug {

    companion object {

        @JvmStatic
        fun showingDetail() {
            Toasts.showShortToast("SHOWING DETAIL")
        }

        @JvmStatic
        fun testApi() {

            val loginRequest = LoginRequest("test.user@mail.example", "test")

            // enqueue returns at once, so the checkEmail call below goes out without waiting, and
            // the two callbacks may arrive in either order.
            CykloserverClient.getInstance().login(loginRequest).enqueue(object: Callback<LoginResponse> {
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    Err.handleGeneralError()
                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>?) {
                    // A null response makes statusCode null, which matches no branch, so nothing
                    // happens.
                    val statusCode = response?.code()
                    when (statusCode ) {
                        200 -> {
                            val token = response?.body();
                            // The trips call is built inside the 200 branch, so it only runs after
                            // a successful login.
                            CykloserverClient.getInstance().trips("Bearer " + token?.token).enqueue(object: Callback<Any> {
                                override fun onFailure(call: Call<Any>, t: Throwable) {
                                    Err.handleGeneralError()
                                }

                                override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                                    val statusCode = response?.code()
                                    when (statusCode ) {
                                        200 -> {
                                        }
                                        401 -> {
                                        }
                                    }
                                }
                            })
                        }
                        401 -> {
                        }
                    }
                }
            })

            CykloserverClient.getInstance().checkEmail("dev.user@mail.example").enqueue(object : Callback<EmailResponse> {
                override fun onFailure(call: Call<EmailResponse>, t: Throwable) {
                    Err.handleGeneralError()
                }

                override fun onResponse(call: Call<EmailResponse>, response: Response<EmailResponse>?) {
                    val email = response?.body()
                    // The branches compare the body's email field against 200 and 401; a null body
                    // makes the subject null, so no branch matches.
                    when ( email?.email ) {
                        200 -> {
                        }
                        401 -> {
                        }
                    }
                }
            })
            }

    }
}

/*
 * Retrofit interface for the trip and user server API; Retrofit turns each annotated method into
 * an HTTP call, returned as a Call that the caller must still execute. Authenticated methods take
 * the Authorization header as a parameter whose default is built from AccountManager.userToken at
 * call time. Calls go through the shared instance, which is built lazily with Gson conversion and
 * the app's OkHttp client.
 */
package eu.zenrelia

import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CykloserverClient {

    @POST("trips/")
    fun createTrip(@Body data: CreateTripRequest,
                   @Header(AUTH) bearerToken: String = getUserToken()): Call<TripResponse>

    @PUT("trips/{id_trip}")
    fun updateTrip(@Path("id_trip") id_trip: String,
                   @Body data: CreateTripRequest,
                   @Header(AUTH) bearerToken: String = getUserToken()): Call<TripResponse>

    @Headers(HEADER_TYPE_JSON)
    @POST("users/")
    fun login(@Body data: LoginRequest): Call<LoginResponse>

    /**
     * User Profil
     */
    @GET("users/")
    fun userInfo(@Header(AUTH) bearerToken: String = getUserToken()): Call<UserResponse>

    @DELETE("users")
    fun deleteUser(): Call<LoginResponse>

    @GET("trips/")
    fun trips(@Header(AUTH) bearerToken: String = getUserToken()): Call<List<TripsResponse>>

    @GET("trips/{id_trip}/")
    fun trip(@Path("id_trip") id_trip: Long, @Query("akey") akey: String, @Header(AUTH) bearerToken: String = getUserToken()): Call<TripResponse>

    @DELETE("trips/{id_trip}/")
    fun deleteTrip(@Path("id_trip") id_trip: String, @Header(AUTH) bearerToken: String = getUserToken()): Call<DeleteTripResponse>
    
    @Headers(HEADER_TYPE_JSON)
    @POST("users/reg/")
    fun registerUser(@Body data: RegisterRequest): Call<RegisterResponse>

    @GET("users/{email}")
    fun checkEmail(@Path("email") email: String): Call<EmailResponse>

    /**
     * Evaluated on each call that uses the default, so a changed token takes effect without
     * rebuilding the client.
     */
    private fun getUserToken(): String {
        return "Bearer: " + AccountManager.userToken
    }

    companion object {
        /**
         * OkHttp client shared with the rest of the app, obtained when the companion is
         * initialised.
         */
        private val httpClient = ZenreLia.App.getOkHttpClient()

        /**
         * Built on first access, so the base URL string resource is read only then; later accesses
         * reuse the same client.
         */
        val instance: CykloserverClient by lazy {
            Retrofit.Builder()
                    .baseUrl(R.string.cykloserver_base_url.string())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build()
                    .create(CykloserverClient::class.java)
        }
    }
}

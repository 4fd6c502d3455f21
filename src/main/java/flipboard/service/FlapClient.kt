package flipboard.service

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client for the API. Every FlipboardApi path holds {uid}, which no parameter fills:
 * the interceptor puts the signed-in user's id there.
 */
object FlapClient {
    /**
     * Clients made from this with newBuilder share its connection pool and dispatcher threads.
     */
    val httpClient: OkHttpClient = OkHttpClient()

    fun create(baseUrl: String, uid: () -> String): FlipboardApi = create(baseUrl, uid, FlipboardApi::class.java)

    /** A client of [api], an interface of further API calls, on the same set-up. */
    fun <T> create(baseUrl: String, uid: () -> String, api: Class<T>): T {
        // Each created client gets its own interceptor, bound to the uid supplier it was given.
        val client = httpClient.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            // OkHttp keeps the braces percent-encoded in the path, so the encoded form is
            // replaced. uid() is called per request, so it follows sign-in and sign-out.
            val path = request.url.encodedPath.replace("%7Buid%7D", uid())
            chain.proceed(request.newBuilder().url(request.url.newBuilder().encodedPath(path).build()).build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(api)
    }
}

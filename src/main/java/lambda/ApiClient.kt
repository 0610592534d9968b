package lambda

import com.daltaza.R
import com.daltaza.application.Application
import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The one Retrofit client, built on first use from the `api_base_url` setting. */
object ApiClient {

    /**
     * Lazy, so the base URL is read on first use, after Application.onCreate has set the instance.
     */
    val api: BackendApi by lazy {
        val http = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // Read on every request, so a sign-in or sign-out applies to the next call.
            val token = SessionStore.getToken()
            // A call that names its own Authorization header (e.g. the register token) keeps it
            if (token.isNullOrEmpty() || request.header("Authorization") != null) chain.proceed(request)
            else chain.proceed(request.newBuilder().header("Authorization", token).build())
        }.build()
        Retrofit.Builder()
            .baseUrl(Application.instanceV2.getString(R.string.api_base_url))
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BackendApi::class.java)
    }
}

/**
 * Runs one backend call for a repository: an error reply becomes `AppError.Coded(code, message)` with the
 * server's code, and a connection failure `AppError.Coded(2001)` (no connection).
 */
suspend fun <T> callBackend(call: suspend BackendApi.() -> T): T =
    try {
        ApiClient.api.call()
    } catch (e: HttpException) {
        // A missing or unparsable body gives null, and the HTTP status and message are used
        // instead.
        val reply = runCatching { JsonParser.parseString(e.response()?.errorBody()?.string()).asJsonObject }.getOrNull()
        throw AppError.Coded(reply?.get("code")?.asInt ?: e.code(), reply?.get("message")?.asString ?: e.message(), null)
    } catch (e: IOException) {
        // Any IOException, a timeout included, maps to the no-connection code.
        throw AppError.Coded(AppError.NO_CONNECTION, "No connection", null)
    }

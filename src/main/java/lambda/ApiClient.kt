package lambda

import com.daltaza.R
import com.daltaza.application.Application
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The one Retrofit client, built on first use from the `api_base_url` setting. */
object ApiClient {

    val api: BackendApi by lazy {
        val http = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val token = sessionToken()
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

    private fun sessionToken(): String? = null
}

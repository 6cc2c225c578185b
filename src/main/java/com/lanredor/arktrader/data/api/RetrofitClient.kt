package com.lanredor.arktrader.data.api

import android.os.Handler
import android.os.Looper
import com.lanredor.arktrader.data.AppManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit on the selected server's base URL, rebuilt when that URL changes. Requests carry the
 * session token and go through MultipartInterceptor (encryption for secure servers). Answers are
 * handed to the main thread.
 */
object RetrofitClient {
    private var builtFor: String? = null
    private val main = Handler(Looper.getMainLooper())
    private lateinit var api: ApiInterface

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = AppManager.getInstance().token
                val request = chain.request().newBuilder()
                if (token.isNotEmpty()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .addInterceptor(MultipartInterceptor())
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    val apiInterface: ApiInterface
        @Synchronized get() {
            val base = AppManager.getInstance().baseUrl.let { if (it.endsWith("/")) it else "$it/" }
            if (base != builtFor) {
                api = Retrofit.Builder()
                    .baseUrl(base)
                    .client(client)
                    .callbackExecutor { main.post(it) }
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterface::class.java)
                builtFor = base
            }
            return api
        }
}

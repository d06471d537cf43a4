package com.galbevel.buxue.net

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The shared Retrofit client of the app's server. The server's address is the setting
 * BASE_URL_KEY (a system property), by default this machine; a changed setting makes a new
 * client on the next getInstance().
 */
class ApiClient private constructor(val baseUrl: String) {

    private val service: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    fun getService(): ApiService = service

    companion object {
        const val BASE_URL_KEY = "buxue.baseUrl"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

        private var instance: ApiClient? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): ApiClient {
            val url = System.getProperty(BASE_URL_KEY, DEFAULT_BASE_URL)!!
            if (instance?.baseUrl != url) {
                instance = ApiClient(url)
            }
            return instance!!
        }
    }
}

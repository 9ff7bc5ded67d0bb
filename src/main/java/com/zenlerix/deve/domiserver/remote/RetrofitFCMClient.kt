package com.zenlerix.deve.domiserver.remote

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFCMClient {
    private var instance: Retrofit? = null

    // The setting fcm.url points the sender at another FCM endpoint (README: the local stand-in)
    fun getInstance(): Retrofit {
        // Built on the first call and reused after that, so fcm.url is read only once.
        if (instance == null)
            instance = Retrofit.Builder()
                .baseUrl(System.getProperty("fcm.url", "https://fcm.googleapis.com/")!!)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return instance!!
    }
}

/*
 * A Retrofit contract for one JSON POST to fcm/send, relative to the client's base URL. The parsed
 * reply arrives as an RxJava Observable that the caller must subscribe to.
 */
package com.zenlerix.deve.domiserver.remote

import com.zenlerix.deve.domiserver.model.FCMResponse
import com.zenlerix.deve.domiserver.model.FCMSendData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface IFCMService {
    @Headers("Content-Type:application/json")
    @POST("fcm/send")
    fun sendNotification(@Body body: FCMSendData): Observable<FCMResponse>
}

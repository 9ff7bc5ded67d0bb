/*
 * A latitude and longitude pair, both zero by default.
 */
package com.zenlerix.deve.domiserver.model

class RestaurantLocationModel(var lat: Double = 0.0, var lng: Double = 0.0)

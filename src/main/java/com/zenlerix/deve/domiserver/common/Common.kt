/*
 * Holds shared constants and app-wide state: database node names, intent and file keys, messaging
 * topics, and the user, restaurant and selections that screens pass to one another through these
 * fields instead of intents. The fields live as long as the process, so after a restart they are
 * null until a screen sets them again, and callers that read them with !! throw. The helpers turn
 * status codes and stored size and addon JSON into display text.
 */
package com.zenlerix.deve.domiserver.common

import android.content.Context
import android.widget.Toast
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenlerix.deve.domiserver.model.AddonModel
import com.zenlerix.deve.domiserver.model.CategoryModel
import com.zenlerix.deve.domiserver.model.DiscountModel
import com.zenlerix.deve.domiserver.model.FoodModel
import com.zenlerix.deve.domiserver.model.OrderModel
import com.zenlerix.deve.domiserver.model.RestaurantModel
import com.zenlerix.deve.domiserver.model.ServerUserModel
import com.zenlerix.deve.domiserver.model.SizeModel
import com.zenlerix.deve.domiserver.model.TokenModel
import java.io.File

object Common {
    const val SERVER_REF = "Server"
    const val RESTAURANT_REF = "Restaurant"
    const val ORDER_REF = "Order"
    const val DISCOUNT = "Discount"
    const val LOCATION_REF = "Location"
    const val CATEGORY_REF = "Category"
    const val CHAT_REF = "Chat"
    const val SHIPPER_REF = "Shippers"
    const val SHIPPING_ORDER_REF = "ShippingOrder"
    const val TOKEN_REF = "Tokens"

    const val IS_SEND_IMAGE = "IS_SEND_IMAGE"
    const val IMAGE_URL = "IMAGE_URL"
    const val IS_OPEN_ACTIVITY_NEW_ORDER = "IsOpenActivityNewOrder"
    const val FILE_PRINT = "last_order_print.pdf"

    const val newsTopic = "/topics/news"
    const val newOrderTopic = "/topics/new_order"

    /**
     * Set after a successful server login; read by updateToken and by the restaurant-scoped
     * queries.
     */
    var currentServerUser: ServerUserModel? = null
    var currentRestaurant: RestaurantModel? = null
    var categorySelected: CategoryModel? = null
    var foodSelected: FoodModel? = null
    var discountSelected: DiscountModel? = null
    var currentOrderSelected: OrderModel? = null

    enum class ACTION { CREATE, UPDATE, DELETE }

    /**
     * Unlisted codes, such as 3 or -2, fall through to Desconocido.
     */
    fun convertStatusToString(orderStatus: Int): String = when (orderStatus) {
        0 -> "Pendiente"
        1 -> "En Camino"
        2 -> "Entregado"
        -1 -> "Cancelado"
        else -> "Desconocido"
    }

    fun updateToken(context: Context, token: String, isServer: Boolean, isShipper: Boolean) {
        // Keyed by the server user's uid, so each new token written for one account replaces the
        // previous one.
        FirebaseDatabase.getInstance()
            .getReference(TOKEN_REF)
            .child(currentServerUser!!.uid!!)
            .setValue(TokenModel(currentServerUser!!.uid, token, isServer, isShipper))
            .addOnFailureListener { e -> Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show() }
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and the !! then throws.
     * The path ends with a separator so a file name can be appended, as MyOrderAdapter does with
     * FILE_PRINT.
     */
    fun getAppPath(context: Context): String {
        val dir = context.getExternalFilesDir(null)!!
        if (!dir.exists()) dir.mkdirs()
        return dir.path + File.separator
    }

    fun formatSizeJsonToString(foodSize: String): String? {
        // The literal Default is returned untouched; any other value must be JSON for a SizeModel.
        if (foodSize == "Default") return foodSize
        // An empty string makes Gson return null, so .name throws NullPointerException; malformed
        // JSON throws JsonSyntaxException.
        return Gson().fromJson(foodSize, SizeModel::class.java).name
    }

    fun formatAddonJsonToString(foodAddon: String): String? {
        if (foodAddon == "Default") return foodAddon
        // The TypeToken keeps the List element type at runtime, so Gson builds AddonModel objects
        // rather than maps.
        val addons: List<AddonModel> = Gson().fromJson(foodAddon, object : TypeToken<List<AddonModel>>() {}.type)
        // Two addons named A and B give "A, B"; a null name prints as null; an empty array gives
        // an empty string.
        return addons.joinToString(", ") { it.name.toString() }
    }
}

/*
 * Walks from the home screen through the categories to a category's food list and edits its first
 * food. names reads a text view from each bound row. foodList checks the two stored categories,
 * taps the named one, checks the title and returns the food list. editFirstFood opens the first
 * food's dialog and fills in its name and price. The tests check that the list reopens after going
 * back, that an update is written under the category's foods, and that a picked image is stored
 * with its URL written.
 */
package com.zenlerix.deve.domiserver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.ui.foodlist.FoodListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FoodTest : AppTest() {

    /**
     * Every row must be bound: findViewHolderForAdapterPosition gives null for a row that is not
     * laid out, and the !! would then throw.
     */
    private fun names(recycler: RecyclerView, id: Int) = (0 until recycler.adapter!!.itemCount).map {
        recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    private fun tapRow(recycler: RecyclerView, pos: Int) {
        recycler.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
    }

    // Home → categories → the food list of the named category
    private fun foodList(home: HomeActivity, category: String): RecyclerView {
        home.findViewById<View>(R.id.btn_category).performClick()
        idle()
        val categories = home.findViewById<RecyclerView>(R.id.recycler_menu)
        assertEquals(listOf("Bebidas", "Hamburguesas"), names(categories, R.id.txt_category_name))
        // The row is found by its displayed name, so the index follows whatever order the list
        // shows.
        tapRow(categories, names(categories, R.id.txt_category_name).indexOf(category))
        assertTrue(shown(home) is FoodListFragment)
        assertEquals(category, home.findViewById<TextView>(R.id.txt_title_bar_food).text.toString())
        return home.findViewById(R.id.recycler_food_list)
    }

    private fun editFirstFood(foods: RecyclerView, name: String, price: String): View {
        tapRow(foods, 0)
        val view = dialog().findViewById<View>(R.id.edt_food_name).rootView
        view.findViewById<EditText>(R.id.edt_food_name).setText(name)
        view.findViewById<EditText>(R.id.edt_food_price).setText(price)
        return view
    }

    @Test
    fun categoryTapOpensItsFoodListAgainAfterLeaving() {
        val home = home()
        assertEquals(listOf("Clasica", "Doble"), names(foodList(home, "Hamburguesas"), R.id.txt_food_name))
        home.findViewById<View>(R.id.btn_back).performClick()
        home.findViewById<View>(R.id.btn_back).performClick()
        // Idling after both back presses lets the fragment changes finish before the next
        // navigation.
        idle()
        assertEquals(listOf("Limonada"), names(foodList(home, "Bebidas"), R.id.txt_food_name))
    }

    @Test
    fun updatingAFoodWritesIt() {
        val home = home()
        val foods = foodList(home, "Hamburguesas")
        // With an empty price the update still succeeds and writes price 0.
        editFirstFood(foods, "Clasica Especial", "")
        press()
        assertTrue(ShadowToast.showedToast("Update Success"))
        assertEquals("Clasica Especial", read("Restaurant/rest1/Category/cat1/foods/0/name")!!.asString)
        assertEquals(0, read("Restaurant/rest1/Category/cat1/foods/0/price")!!.asInt)
        // Foods are stored as a list under numeric keys, and the second one stays untouched.
        assertEquals("Doble", read("Restaurant/rest1/Category/cat1/foods/1/name")!!.asString)
        assertEquals(listOf("Clasica Especial", "Doble"), names(foods, R.id.txt_food_name))
    }

    @Test
    fun updatingAFoodWithAnImageStoresItsUrl() {
        val home = home()
        val foods = foodList(home, "Hamburguesas")
        // pick sets the first food to Clasica at 13, taps the image, answers the chooser with the
        // file's URI and saves; the wait lasts until the dialog closes, because the save finishes
        // later.
        fun pick(file: File) {
            editFirstFood(foods, "Clasica", "13").findViewById<View>(R.id.img_food_image).performClick()
            val chooser = shadowOf(home).nextStartedActivityForResult.intent
            shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            press()
            waitFor { !(shown(home) as FoodListFragment).dialog.isShowing }
        }
        // A deleted file makes the upload fail: the toast carries the error, and neither the name
        // nor the price is written, so the price stays at 12.
        pick(picture().apply { delete() })
        assertTrue(toast()!!.contains("No such file"))
        assertEquals("Clasica", read("Restaurant/rest1/Category/cat1/foods/0/name")!!.asString)
        assertEquals(12, read("Restaurant/rest1/Category/cat1/foods/0/price")!!.asInt)

        // With a real file the stored URL is a local path under /images/ holding the same bytes,
        // and the price becomes 13.
        val picture = picture()
        pick(picture)
        val image = Uri.parse(read("Restaurant/rest1/Category/cat1/foods/0/image")!!.asString)
        assertTrue(image.path!!.contains("/images/"))
        assertTrue(File(image.path!!).readBytes().contentEquals(picture.readBytes()))
        assertEquals(13, read("Restaurant/rest1/Category/cat1/foods/0/price")!!.asInt)
    }
}

/*
 * Exercises the discount list reached from the home screen: listing, creating through the toolbar
 * menu, and updating or deleting through buttons revealed by swiping a row. discounts opens the
 * list and returns the home activity with its RecyclerView, and codes reads the keys straight from
 * MyDiscountAdapter. swipeAndTap fakes a left swipe with timed touch events. It draws the recycler
 * on an offscreen canvas after each move and again once the swipe settles, then taps the centre of
 * the chosen button.
 */
package com.zenlerix.deve.domiserver

import android.app.DatePickerDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.adapter.MyDiscountAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration

class DiscountTest : AppTest() {

    private fun discounts(): Pair<HomeActivity, RecyclerView> {
        val home = home()
        home.findViewById<View>(R.id.btn_discounts).performClick()
        idle()
        return home to home.findViewById(R.id.recycler_discount)
    }

    private fun codes(recycler: RecyclerView) = (recycler.adapter as MyDiscountAdapter).discountModelList.map { it.key }

    private fun touch(recycler: RecyclerView, action: Int, x: Float, y: Float, time: Long) {
        recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    // Swipes the row to the left, drawing as the screen would, then taps the revealed button (0: the rightmost)
    private fun swipeAndTap(recycler: RecyclerView, button: Int) {
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        // The gesture runs along the vertical centre of the first row.
        val y = (row.top + row.bottom) / 2f
        val right = row.right.toFloat()
        val canvas = Canvas(Bitmap.createBitmap(recycler.width, recycler.height, Bitmap.Config.ARGB_8888))
        var time = SystemClock.uptimeMillis()
        // The swipe starts 5 px inside the right edge and moves left in four 50 ms steps, ending
        // 15 px from the left edge, which drags nearly the full width.
        touch(recycler, MotionEvent.ACTION_DOWN, right - 5, y, time)
        for (x in listOf(right - 40, right - 120, right - 200, 15f)) {
            time += 50
            touch(recycler, MotionEvent.ACTION_MOVE, x, y, time)
            recycler.draw(canvas)
        }
        touch(recycler, MotionEvent.ACTION_UP, 15f, y, time + 50)
        // Advances the main looper by a second so anything scheduled after the release runs before
        // the final draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        recycler.draw(canvas)
        // Width of one revealed button in px. For a row 1080 px wide ending at 1080: 1060 * 2 *
        // 200 / 1080 / 2 ≈ 196.3.
        val buttonWidth = (right - 20) * 2 * 200 / row.width / 2
        // Button 0 is centred half a width in from the right edge and button 1 one and a half
        // widths in; with 196.3 px that is x ≈ 981.9 or 785.6.
        val x = right - buttonWidth * (button + 0.5f)
        // A fresh down time starts the tap as a gesture separate from the swipe.
        time = SystemClock.uptimeMillis()
        touch(recycler, MotionEvent.ACTION_DOWN, x, y, time)
        touch(recycler, MotionEvent.ACTION_UP, x, y, time + 20)
        idle()
    }

    @Test
    fun listAndCreate() {
        val (home, recycler) = discounts()
        assertEquals(listOf("domi10"), codes(recycler))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txt_title_bar_discounts).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btn_back).visibility)
        assertEquals("Crear", home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_create).title.toString())
        shadowOf(home).clickMenuItem(R.id.action_create)
        // The first attempt fills only the code, so it must be refused.
        dialog().findViewById<EditText>(R.id.edt_code).setText("VACIO")
        press()
        assertEquals("Por favor, llena toda la informacion", toast())
        // Codes are stored lower-cased (NAVIDAD is read under navidad), so no node at vacio shows
        // that nothing was written.
        assertEquals(null, read("Restaurant/rest1/Discount/vacio"))
        shadowOf(home).clickMenuItem(R.id.action_create)
        val create = dialog()
        create.findViewById<EditText>(R.id.edt_code).setText("NAVIDAD")
        create.findViewById<EditText>(R.id.edt_percent).setText("20")
        create.findViewById<View>(R.id.pickDate).performClick()
        (dialog() as DatePickerDialog).apply { updateDate(2027, 0, 15) }
        press()
        assertEquals("15/01/2027", create.findViewById<EditText>(R.id.edt_valid).text.toString())
        (create as androidx.appcompat.app.AlertDialog).getButton(-1).performClick()
        idle()
        assertEquals("Create Success", toast())
        assertEquals(20, read("Restaurant/rest1/Discount/navidad/percent")!!.asInt)
        // untilDate is stored as epoch milliseconds and formatted in the default time zone to
        // compare it with the chosen day.
        assertEquals("15/01/2027", SimpleDateFormat("dd/MM/yyyy").format(read("Restaurant/rest1/Discount/navidad/untilDate")!!.asLong))
        assertEquals(listOf("domi10", "navidad"), codes(recycler))
    }

    @Test
    fun swipeButtonsUpdateAndDelete() {
        val (_, recycler) = discounts()
        // Button 1, second from the right, opens the update dialog prefilled with the row's code.
        swipeAndTap(recycler, 1)
        val update = dialog()
        assertEquals("domi10", update.findViewById<EditText>(R.id.edt_code).text.toString())
        update.findViewById<EditText>(R.id.edt_percent).setText("35")
        press()
        assertEquals("Update Success", toast())
        assertEquals(35, read("Restaurant/rest1/Discount/domi10/percent")!!.asInt)
        // Only the percent changed, so untilDate keeps its stored value.
        assertEquals(1767139200000, read("Restaurant/rest1/Discount/domi10/untilDate")!!.asLong)
        swipeAndTap(recycler, 1)
        // An empty percent is refused and the stored 35 stays.
        dialog().findViewById<EditText>(R.id.edt_percent).setText("")
        press()
        assertEquals("Por favor, llena toda la informacion", toast())
        assertEquals(35, read("Restaurant/rest1/Discount/domi10/percent")!!.asInt)

        // Button 0, the rightmost, asks for deletion, and the next press confirms it.
        swipeAndTap(recycler, 0)
        press()
        // showedToast looks through every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast("Delete Success"))
        assertEquals(null, read("Restaurant/rest1/Discount/domi10"))
    }

    @Test
    fun noDiscountsShowsAnEmptyList() {
        // Removing the stored discounts before the list opens makes the screen report that there
        // are none.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("Restaurant/rest1/Discount").removeValue()
        val (_, recycler) = discounts()
        assertEquals("No hay cupones", toast())
        assertEquals(0, recycler.adapter!!.itemCount)
    }
}

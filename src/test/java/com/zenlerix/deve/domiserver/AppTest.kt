/*
 * A base for Robolectric tests of the app. Before each test it reloads the sample database, points
 * FCM at one shared local server, signs out, and clears the current user and sticky events. After
 * each test it tears down the activities it launched, newest first. The helpers walk the screens
 * as a user would: sign in, open home and orders, switch tabs, tap rows, answer dialogs and
 * permission prompts. Other helpers read back toasts, dialogs and database values.
 */
package com.zenlerix.deve.domiserver

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.karumi.dexter.DexterActivity
import com.zenlerix.deve.domiserver.adapter.MyOrderAdapter
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.ui.order.OrderStatusFragment
import fcm.LocalFcmServer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

// Shared by the tests: plays the phone (sample data, FCM stand-in, sign-in, dialogs, permissions)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * lazy starts one server per JVM run, shared by every subclass and not stopped here.
         */
        val fcm: LocalFcmServer by lazy { LocalFcmServer.start() }
    }

    /**
     * Every controller created by launch, kept so closeActivities can finish them.
     */
    private val controllers = ArrayList<ActivityController<*>>()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun loadSample() {
        System.setProperty("fcm.url", fcm.baseUrl())
        System.setProperty("firebase.auth.json", "sample/auth.json")
        // Overwrites the whole root with the sample JSON, so each test starts from the same data
        // whatever earlier tests wrote.
        FirebaseDatabase.getInstance().getReference()
            .setValue(Gson().fromJson(File("sample/database.json").readText(), JsonElement::class.java))
        FirebaseAuth.getInstance().signOut()
        // Clearing these static leftovers keeps a previous test's user and sticky title-bar events
        // out of this one.
        Common.currentServerUser = null
        EventBus.getDefault().removeAllStickyEvents()
    }

    @After
    fun closeActivities() {
        // Reversed so that later activities close before the ones that launched them; runCatching
        // stops one failing teardown from skipping the rest.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        // setup() drives the activity through create, start, post-create, resume and visible
        // before the test touches it.
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        idle()
        return controller.get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Main-looper work plus what background threads (Rx io, HTTP) hand back to it
    fun waitFor(condition: () -> Boolean) {
        // Polls up to 500 times with 10 ms sleeps, roughly 5 seconds plus idle time, before
        // failing.
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not reached")
    }

    fun read(path: String): JsonElement? {
        var value: JsonElement? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.getValue(JsonElement::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        // The listener must have fired during idle(); if it has not, null is returned, the same as
        // for a missing path.
        idle()
        return value
    }

    // A picture file as the gallery would hand it over
    fun picture(): File = File.createTempFile("picture", ".png").apply {
        // A blank 64 by 64 ARGB bitmap, written as a PNG to a temp file.
        outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun typeIn(root: Activity, vararg fields: Pair<Int, String>) = fields.forEach { root.findViewById<EditText>(it.first).setText(it.second) }

    fun signIn(email: String = "ana@domi.com", password: String = "ana123"): MainActivity {
        val main = launch(MainActivity::class.java)
        typeIn(main, R.id.edt_email to email, R.id.edt_password to password)
        main.findViewById<View>(R.id.btn_sign_in).performClick()
        idle()
        return main
    }

    fun home(): HomeActivity {
        signIn()
        // !! fails the test if sign-in started no activity; the intent is then launched as
        // HomeActivity, whatever its target.
        return launch(HomeActivity::class.java, nextStarted()!!)
    }

    fun orders(): OrderActivity {
        home().findViewById<View>(R.id.btn_orders).performClick()
        return launch(OrderActivity::class.java, nextStarted()!!)
    }

    // The order list of one tab (0 Pendientes, 1 En Camino, 2 Entregado, 3 Cancelado)
    fun tab(order: OrderActivity, index: Int): RecyclerView {
        // Several tab fragments can exist at once, so the one chosen must be both resumed and
        // shown, and first throws if none is.
        order.viewPager!!.currentItem = index
        idle()
        return order.supportFragmentManager.fragments.filterIsInstance<OrderStatusFragment>()
            .first { it.isResumed && it.view!!.isShown }.view!!.findViewById(R.id.recycler_order)
    }

    fun keys(order: OrderActivity, index: Int) = (tab(order, index).adapter as MyOrderAdapter).orderList.map { it.key }

    // Taps one of the small buttons of an order's row
    fun tapOrder(order: OrderActivity, index: Int, button: Int) {
        // This always taps the first row, so the wanted order must be on top; !! fails when the
        // tab is empty.
        tab(order, index).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(button).performClick()
        idle()
    }

    fun shown(home: HomeActivity): Fragment =
        home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        val d = dialog()
        (if (d is androidx.appcompat.app.AlertDialog) d.getButton(which) else (d as android.app.AlertDialog).getButton(which)).performClick()
        idle()
    }

    // Dexter's transparent activity answers its request: granted or denied
    fun permission(name: String, granted: Boolean) {
        // The permission state is set first. On denial, the result is fed back explicitly with
        // every entry -1, the platform's denied value.
        if (granted) shadowOf(app).grantPermissions(name) else shadowOf(app).denyPermissions(name)
        val dexter = launch(DexterActivity::class.java, nextStarted()!!)
        if (!granted) {
            val request = shadowOf(dexter).lastRequestedPermission
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        }
        idle()
    }
}

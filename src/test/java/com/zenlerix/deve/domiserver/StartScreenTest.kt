/*
 * Covers the start screen on home: the open switch, the restaurant location button and sign-out.
 * The switch writes open as true or false and relabels itself. The location test answers the
 * permission three times: denied, granted with no known fix, and granted after a GPS fix is
 * planted in LocationManager; it expects coordinates only in the last case. Sign-out must clear
 * both the app's current server user and Firebase's, and restart MainActivity with a cleared task.
 */
package com.zenlerix.deve.domiserver

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.auth.FirebaseAuth
import com.zenlerix.deve.domiserver.common.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartScreenTest : AppTest() {

    @Test
    fun switchOpensAndClosesTheShop() {
        val home = home()
        val switch = home.findViewById<SwitchCompat>(R.id.swtEnable)
        switch.performClick()
        idle()
        assertEquals(true, read("Restaurant/rest1/open")!!.asBoolean)
        assertEquals("Abierto", switch.text.toString())
        switch.performClick()
        idle()
        assertEquals(false, read("Restaurant/rest1/open")!!.asBoolean)
        assertEquals("Cerrado", switch.text.toString())
    }

    @Test
    fun locationIsWrittenOnlyWhenAllowedAndKnown() {
        val home = home()
        // askLocation taps the button, confirms the dialog, then answers the permission request.
        fun askLocation(granted: Boolean) {
            home.findViewById<View>(R.id.btn_location).performClick()
            press()
            permission(Manifest.permission.ACCESS_FINE_LOCATION, granted)
        }
        askLocation(false)
        assertEquals("Debes aceptar los permisos", toast())
        askLocation(true)
        // With permission but no last-known fix, nothing is written under Location.
        assertEquals("Localizacion nula, intentalo nuevamente!", toast())
        assertNull(read("Restaurant/rest1/Location"))

        val known = Location(LocationManager.GPS_PROVIDER).apply { latitude = 4.6097; longitude = -74.0817 }
        // The fix reaches the app through the location stub, which reads LocationManager's
        // last-known positions.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, known)
        askLocation(true)
        assertEquals("Localizacion asignada!", toast())
        // The exact match (delta 0.0) shows the coordinates are stored unchanged.
        assertEquals(4.6097, read("Restaurant/rest1/Location/lat")!!.asDouble, 0.0)
        assertEquals(-74.0817, read("Restaurant/rest1/Location/lng")!!.asDouble, 0.0)
    }

    @Test
    fun signOutReturnsToMainWithNobodySignedIn() {
        val home = home()
        home.findViewById<View>(R.id.btn_logOut).performClick()
        press()
        assertNull(Common.currentServerUser)
        assertNull(FirebaseAuth.getInstance().currentUser)
        val intent = nextStarted()!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK keeps back from returning to the signed-out home.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}

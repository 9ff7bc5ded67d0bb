/*
 * Signs a server user in by email and password, then lets them into HomeActivity only if a record
 * exists for their uid under Server and its active flag is true. Both the button and onStart lead
 * to checkServerUserFromFirebase, so a user already signed in to Firebase skips the form.
 * goToHomeActivity stores the record in Common.currentServerUser before starting HomeActivity, and
 * other screens read that field; finishing this activity keeps Back from returning to the login
 * form.
 */
package com.zenlerix.deve.domiserver

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.ServerUserModel

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val edt_email = findViewById<EditText>(R.id.edt_email)
        val edt_password = findViewById<EditText>(R.id.edt_password)
        findViewById<Button>(R.id.btn_sign_in).setOnClickListener {
            // TextUtils.isEmpty catches null and zero-length text; input made only of spaces still
            // goes to Firebase.
            if (TextUtils.isEmpty(edt_email.text) || TextUtils.isEmpty(edt_password.text)) {
                Toast.makeText(this, "Ingresa tu correo y contraseña", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // On success the signed-in account's uid drives the server check; a wrong password or
            // unknown email ends at the failure toast.
            FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(edt_email.text.toString(), edt_password.text.toString())
                .addOnFailureListener { e -> Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show() }
                .addOnSuccessListener { result -> checkServerUserFromFirebase(result.user!!.uid) }
        }
    }

    override fun onStart() {
        super.onStart()
        val user = FirebaseAuth.getInstance().currentUser
        // Runs on every start, so coming back to this screen while still signed in repeats the
        // check and may go straight to HomeActivity.
        if (user != null) checkServerUserFromFirebase(user.uid)
    }

    /**
     * Being signed in to Firebase is not enough: access also needs a node at Server/<uid>.
     */
    private fun checkServerUserFromFirebase(uid: String) {
        FirebaseDatabase.getInstance()
            .getReference(Common.SERVER_REF)
            .child(uid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (!snapshot.exists()) {
                        Toast.makeText(this@MainActivity, "Usuario no registrado como servidor", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val userModel = snapshot.getValue(ServerUserModel::class.java)!!
                    // An inactive record keeps the user here, still signed in, so the check runs
                    // again at the next onStart.
                    if (userModel.active) goToHomeActivity(userModel)
                    else Toast.makeText(this@MainActivity, "Debes esperar que el administrador active tu cuenta", Toast.LENGTH_SHORT).show()
                }

                override fun onCancelled(error: DatabaseError) {
                    Toast.makeText(this@MainActivity, error.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    private fun goToHomeActivity(userModel: ServerUserModel) {
        // Set before startActivity, because later screens read it with !!.
        Common.currentServerUser = userModel
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}

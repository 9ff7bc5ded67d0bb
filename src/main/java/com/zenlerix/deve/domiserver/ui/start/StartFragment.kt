/*
 * Drives the restaurant owner's home screen: it loads the owner's restaurant record from the
 * realtime database, shows whether it is open on a switch, and routes buttons to other screens,
 * activities and confirmation dialogs. Switch changes go to StartViewModel, whose LiveData feeds
 * error toasts and the open/closed label back to the view. The news dialog collects a title,
 * content and optional link or picked image, and the sendNews overloads post these as a data
 * payload to the news topic through the FCM Retrofit service. The Rx subscriptions are held in one
 * container that is cleared when the fragment is destroyed.
 */
package com.zenlerix.deve.domiserver.ui.start

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.zenlerix.deve.domiserver.MainActivity
import com.zenlerix.deve.domiserver.OrderActivity
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.common.DismissDialogListener
import com.zenlerix.deve.domiserver.model.FCMResponse
import com.zenlerix.deve.domiserver.model.FCMSendData
import com.zenlerix.deve.domiserver.model.RestaurantModel
import com.zenlerix.deve.domiserver.model.eventbus.HideBackButton
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarCategories
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarHome
import com.zenlerix.deve.domiserver.remote.IFCMService
import com.zenlerix.deve.domiserver.remote.RetrofitFCMClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

/**
 * Signing out clears the shared selection and user fields in Common, because other screens read
 * them from there.
 */
class StartFragment : Fragment() {

    internal lateinit var startViewModel: StartViewModel
    /**
     * Request code for the image picker; onActivityResult only accepts results carrying this
     * value.
     */
    private val PICK_IMAGE_REQUEST = 7171

    //button declare
    private lateinit var btn_category: ImageButton
    private lateinit var btn_orders: ImageButton
    private lateinit var btn_location : ImageButton
    private lateinit var btn_discounts : ImageButton
    private lateinit var btn_news : ImageButton
    private lateinit var btn_shippers : ImageButton
    private lateinit var btn_logOut : ImageButton

    internal lateinit var swt_enable : SwitchCompat
    /**
     * Assigned only when the news dialog is built, so it refers to the image view of the most
     * recent dialog.
     */
    internal lateinit var img_upload : ImageView

    private lateinit var ifcmService: IFCMService

    /**
     * Collects every FCM send subscription so onDestroy can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()

    private lateinit var storage: FirebaseStorage
    internal var storageReference: StorageReference?=null
    /**
     * Holds the last image picked from the news dialog, or null if none has been picked.
     */
    internal var imgUri: Uri?=null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the view model outlives view recreation but not the fragment
        // itself.
        startViewModel =ViewModelProviders.of(this).get(StartViewModel::class.java)
        val view = inflater.inflate(R.layout.fragment_start, container, false)

        // The switch is looked up before the observers and getRestaurantData run, because both
        // write to it.
        swt_enable = view.findViewById(R.id.swtEnable) as SwitchCompat

        startViewModel.messageError.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })

        // Keeps the switch label in step with the view model's open state, showing "Abierto" for
        // true and "Cerrado" for false.
        startViewModel.open.observe(viewLifecycleOwner, Observer {
            if (it) swt_enable.text = "Abierto"
            else swt_enable.text = "Cerrado"
        })

        // Starts an asynchronous read; its callback may arrive after initViews has attached the
        // switch listener.
        getRestaurantData()

        initViews(view)

        return view
    }

    private fun initViews(root: View) {
        // Builds the Retrofit proxy that both sendNews overloads use.
        ifcmService = RetrofitFCMClient.getInstance().create(IFCMService::class.java)

        storage = FirebaseStorage.getInstance()
        // Root reference of the default storage bucket.
        storageReference = storage.getReference()

        btn_category = root.findViewById(R.id.btn_category) as ImageButton
        btn_category.setOnClickListener {
            findNavController().navigate(R.id.action_Start_to_Category)
        }

        btn_orders = root.findViewById(R.id.btn_orders) as ImageButton
        // Orders are handled in a separate activity, not by a navigation action.
        btn_orders.setOnClickListener {
            val action = Intent(context, OrderActivity::class.java)
            startActivity(action)
        }

        btn_location = root.findViewById(R.id.btn_location) as ImageButton
        btn_location.setOnClickListener {
            showLocationDialog()
        }

        btn_discounts = root.findViewById(R.id.btn_discounts) as ImageButton
        btn_discounts.setOnClickListener {
            findNavController().navigate(R.id.action_Start_to_Discount)
        }

        btn_news = root.findViewById(R.id.btn_news) as ImageButton
        btn_news.setOnClickListener {
            showSendNewsDialog()
        }

        btn_shippers = root.findViewById(R.id.btn_shippers) as ImageButton
        btn_shippers.setOnClickListener {
            findNavController().navigate(R.id.action_Start_to_Shipper)
        }

        btn_logOut = root.findViewById(R.id.btn_logOut) as ImageButton
        btn_logOut.setOnClickListener {
            signOut()
        }

        // The listener also fires when the checked state is changed in code, so the value loaded
        // in getRestaurantData reaches onChangeSwitch as well.
        swt_enable.setOnCheckedChangeListener { compoundButton, b ->
            startViewModel.onChangeSwitch(b)
        }


    }


    /**
     * Reads the current user's restaurant node once, with no live updates, and caches it in
     * Common.currentRestaurant. It throws if Common.currentServerUser or its restaurant field is
     * null, so a signed-in server user must be set before this screen is created.
     */
    fun getRestaurantData() {
        FirebaseDatabase.getInstance()
            .getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .addListenerForSingleValueEvent(object: ValueEventListener {
                @SuppressLint("SetTextI18n")
                override fun onDataChange(p0: DataSnapshot) {
                    // A missing node is silently ignored, so the switch keeps its default state.
                    if (p0.exists()){
                        val restaurantModel = p0.getValue(RestaurantModel::class.java)
                        // The key is stored separately from the node's fields, so it is copied
                        // into uid by hand.
                        restaurantModel!!.uid = p0.key!!
                        Common.currentRestaurant = restaurantModel

                        //update switch
                        Common.currentRestaurant!!.uid = restaurantModel.uid
                        // If this changes the checked state, the listener set in initViews passes
                        // the new value on to the view model.
                        swt_enable.isChecked = Common.currentRestaurant!!.open

                        if (Common.currentRestaurant!!.open) swt_enable.text = "Abierto"
                        else swt_enable.text = "Cerrado"



                    }
                }

                override fun onCancelled(p0: DatabaseError) {
                    // A cancelled read, such as a permission denial, only shows the database
                    // message.
                    Toast.makeText(context, p0.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    //Sign Out
    private fun signOut() {
        val builder = AlertDialog.Builder(requireContext())
        // The negative button only dismisses; the cleanup below runs only when the user confirms.
        builder.setTitle("Cerrar Sesión")
                .setMessage("Realmente quiere cerrar sesión?")
                .setNegativeButton("CANCELAR", DismissDialogListener)
                .setPositiveButton("SI") { dialogInterface, i ->
                    Common.foodSelected = null
                    Common.categorySelected = null
                    Common.currentServerUser = null
                    // Common is cleared before Firebase signs out, so the shared user data is gone
                    // before MainActivity starts.
                    FirebaseAuth.getInstance().signOut()

                    val intent = Intent(context, MainActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot
                    // return to this screen after sign-out.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)

                    requireActivity().finish()
                }
        val dialog = builder.create()
        dialog.show()
        //END SIGN OUT
    }


    /*Restaurant Info*/

    private fun showUpdateInfoDialog() {
        // Builds a dialog from the user's open flag: a label, the switch state and a lock icon.
        // The chosen value is handed to UpdateInfoConfirmListener together with this fragment.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(Common.currentServerUser!!.name)

        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_state,null)

        //init component
        val btn_enable = itemView.findViewById<SwitchCompat>(R.id.btn_enable)
        val txt_state = itemView.findViewById<TextView>(R.id.txt_state)
        val img_open = itemView.findViewById<ImageView>(R.id.img_open)

        // For example, open == false gives "Cerrado", an unchecked switch and the closed lock
        // icon, and true gives the opposite.
        if (!Common.currentServerUser!!.open) {
            txt_state.text = "Cerrado"
            btn_enable.isChecked = Common.currentServerUser!!.open
            img_open.setImageResource(R.drawable.ic_baseline_lock_24)
        } else if (Common.currentServerUser!!.open) {
            txt_state.text = "Abierto"
            btn_enable.isChecked = Common.currentServerUser!!.open
            img_open.setImageResource(R.drawable.ic_baseline_lock_open_24)
        }


        builder.setView(itemView)

        builder.setNegativeButton("CANCEL", DismissDialogListener)
        // The listener receives the switch itself, so it can read whatever state the user left it
        // in when the dialog was confirmed.
        builder.setPositiveButton("ACTUALIZAR", UpdateInfoConfirmListener(this, btn_enable))

        val dialog = builder.create()
        dialog.show()
    }

    /*-------------------------------------------News System----------------------------------------------*/
    private fun showSendNewsDialog() {
        // Builds the news form. The radio buttons decide whether a link field, an image picker or
        // neither is shown, and the confirm listener gets every field it needs to choose what to
        // send.
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("News System")
            .setMessage("Send news notification to all client")

        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.layout_news_system, null)

        //View
        val edt_title = itemView.findViewById<View>(R.id.edt_title) as EditText
        val edt_content = itemView.findViewById<View>(R.id.edt_content) as EditText
        val edt_link = itemView.findViewById<View>(R.id.edt_link) as EditText

        //Radio button
        val rdi_none = itemView.findViewById<View>(R.id.rdi_none) as RadioButton
        val rdi_link = itemView.findViewById<View>(R.id.rdi_link) as RadioButton
        val rdi_image = itemView.findViewById<View>(R.id.rdi_image) as RadioButton

        //Image view
        img_upload = itemView.findViewById<View>(R.id.img_upload) as ImageView

        //Event Radio
        rdi_none.setOnClickListener{
            // "None" hides both optional inputs, "link" shows only the URL field, and "image"
            // shows only the picker.
            edt_link.visibility = View.GONE
            img_upload.visibility = View.GONE
        }

        rdi_link.setOnClickListener{
            edt_link.visibility = View.VISIBLE
            img_upload.visibility = View.GONE
        }

        rdi_image.setOnClickListener{
            edt_link.visibility = View.GONE
            img_upload.visibility = View.VISIBLE
        }

        //Set Event
        img_upload.setOnClickListener {
            // Opens a chooser for any image type; the chosen URI comes back through
            // onActivityResult under PICK_IMAGE_REQUEST.
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST)
        }

        builder.setView(itemView)
        builder.setNegativeButton("CANCEL", DismissDialogListener)
        builder.setPositiveButton("SEND", SendNewsConfirmListener(this, rdi_none, edt_title,
            edt_content, rdi_link, edt_link, rdi_image))
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Sends a notification with an image to Common.newsTopic. The payload sets IS_SEND_IMAGE to
     * "true" and puts the URL under IMAGE_URL.
     */
    fun sendNews(title: String, content: String, url: String) {
        val dataSend = HashMap<String, String>()
        dataSend["title"] = title
        dataSend["content"] = content
        dataSend[Common.IS_SEND_IMAGE] = "true"
        dataSend[Common.IMAGE_URL] = url

        val fcmSendData = FCMSendData(Common.newsTopic, dataSend)

        // A blocking "Waiting..." dialog stays up until the request succeeds or fails.
        val dialog = AlertDialog.Builder(requireContext())
            .setMessage("Waiting...")
            .create()
        dialog.show()

        // The request runs on the IO scheduler and its results are delivered on the main thread,
        // where the dialogs and toasts can be touched.
        compositeDisposable.addAll(ifcmService.sendNotification(fcmSendData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: FCMResponse ->
                dialog.dismiss()
                // A response with message_id 0 counts as a failure even though the HTTP call
                // completed.
                if (t.message_id != 0L)
                    Toast.makeText(context, "News has been sent", Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(context, "News send failed", Toast.LENGTH_SHORT).show()
            }, { t: Throwable? ->
                dialog.dismiss()
                Toast.makeText(context, t!!.message, Toast.LENGTH_SHORT).show()
            }))
    }

    /**
     * Text-only variant: IS_SEND_IMAGE is "false" and no IMAGE_URL key is added, so the payload
     * has three entries instead of four.
     */
    fun sendNews(title: String, content: String) {
        val dataSend = HashMap<String, String>()
        dataSend["title"] = title
        dataSend["content"] = content
        dataSend[Common.IS_SEND_IMAGE] = "false"

        val fcmSendData = FCMSendData(Common.newsTopic, dataSend)

        val dialog = AlertDialog.Builder(requireContext())
            .setMessage("Waiting...")
            .create()
        dialog.show()

        compositeDisposable.addAll(ifcmService.sendNotification(fcmSendData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t: FCMResponse ->
                dialog.dismiss()
                if (t.message_id != 0L)
                    Toast.makeText(context, "News has been sent", Toast.LENGTH_SHORT).show()
                else
                    Toast.makeText(context, "News send failed", Toast.LENGTH_SHORT).show()
            }, { t: Throwable? ->
                dialog.dismiss()
                Toast.makeText(context, t!!.message, Toast.LENGTH_SHORT).show()
            }))
    }

    /*--------------------------UPDATE LOCATION-----------------------------------*/

    private fun showLocationDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Actualizar Localizacion")
                .setMessage("Realmente quiere actualizar la localizacion de su establecimiento?")
        builder.setNegativeButton("NO", DismissDialogListener)

        // The location update is done in LocationConfirmListener, which is given this fragment.
        builder.setPositiveButton("SI", LocationConfirmListener(this))

        val dialog = builder.create()
        dialog.show()
        //END UPDATE LOCATION

    }

    /**
     * Sticky events stay stored on the bus, so the activity's title bar and back button pick up
     * this state even if it subscribes after the post.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().postSticky(HideBackButton(true))
        EventBus.getDefault().postSticky(HideTitleBarHome(false))
        EventBus.getDefault().postSticky(HideTitleBarHome(false))
        EventBus.getDefault().postSticky(HideTitleBarCategories(true))
    }

    override fun onDestroy() {
        // clear() disposes any pending send, so its callbacks do not touch the dismissed dialog or
        // a destroyed fragment, and the container stays usable.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and empty results are ignored, so a previous imgUri is kept.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            imgUri = data.data
            // Safe to touch here because the picker can only be launched from img_upload, which is
            // assigned when the news dialog is built.
            img_upload.setImageURI(imgUri)
        }
    }

    companion object {
        /**
         * Factory with no arguments; the fragment takes no bundle parameters.
         */
        fun newInstance() = StartFragment()
    }


}

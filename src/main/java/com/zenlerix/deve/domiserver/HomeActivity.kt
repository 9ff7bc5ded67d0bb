/*
 * Runs the server-side home screen: a toolbar, a navigation host and a chat button. On creation it
 * prepares an FCM sender and Firebase Storage, subscribes to the new-order topic and passes the
 * device token to Common.updateToken. Sticky EventBus events, handled on the main thread between
 * onStart and onStop, hide title bars or the back button, move between the category and food-list
 * destinations, and raise toasts. Dialogs collect news, open state, location and sign-out choices
 * and hand the confirm button to listener objects. The FCM request results from sendNews are
 * observed on the main thread and dropped in onStop. menuClick records the destination last
 * entered so that a repeated event does not navigate twice.
 */
package com.zenlerix.deve.domiserver

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp

import com.andremion.counterfab.CounterFab
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.common.DismissDialogListener
import com.zenlerix.deve.domiserver.model.FCMResponse
import com.zenlerix.deve.domiserver.model.FCMSendData
import com.zenlerix.deve.domiserver.model.eventbus.CategoryClick
import com.zenlerix.deve.domiserver.model.eventbus.ChangeMenuClick
import com.zenlerix.deve.domiserver.model.eventbus.HideBackButton
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarCategories
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarDiscounts
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarFood
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarHome
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarShippers
import com.zenlerix.deve.domiserver.model.eventbus.MenuItemBack
import com.zenlerix.deve.domiserver.model.eventbus.ToastEvent
import com.zenlerix.deve.domiserver.remote.IFCMService
import com.zenlerix.deve.domiserver.remote.RetrofitFCMClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : AppCompatActivity() {

    /**
     * Request code passed with the image chooser and matched again in onActivityResult; both
     * places must use this same field.
     */
    private val PICK_IMAGE_REQUEST = 7171

    //FCM sender
    private lateinit var ifcmService: IFCMService
    /**
     * Non-cancelable wait dialog built in init; no method here shows it.
     */
    private var dialog: AlertDialog? = null
    private lateinit var storage:FirebaseStorage
    /**
     * Set from storage in init; internal, like imgUri, so other code in the module can reach it.
     */
    internal var storageReference: StorageReference? = null

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navController: NavController
    private lateinit var btn_back:ImageButton

    /**
     * Id of the navigation destination last entered, or -1 for none. onCategoryClick compares
     * against it before navigating, and onMenuItemBack and onChangeMenuEvent reset it.
     */
    private var menuClick = -1;
    /**
     * Uri of the picture chosen in the news dialog. It is set only when the chooser returns
     * RESULT_OK with data, and stays null otherwise.
     */
    internal var imgUri:Uri?=null
    /**
     * Kept as a field so onActivityResult can show the picked picture, because that call runs
     * after showSendNewsDialog has returned; it is null until that dialog is built.
     */
    private var img_upload:ImageView?=null
    private var navView:NavigationView?=null

    /**
     * Holds the requests from both sendNews overloads. onStop clears it, so a reply that arrives
     * later never reaches its toast or dialog code.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        val toolbar = findViewById<Toolbar>(R.id.toolbar);
        // Empty so no default action-bar title shows; the visible titles are separate text views
        // toggled by events.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //set chat click
        findViewById<CounterFab>(R.id.fab_chat).setOnClickListener({ startActivity(Intent(this@HomeActivity, ChatListActivity::class.java)) });
        // Creates the FCM service, storage reference and wait dialog, then starts topic
        // subscription and token upload; both finish asynchronously, so their toasts can appear
        // after onCreate returns.
        init();

        drawerLayout = findViewById(R.id.drawer_layout);
        navController = findNavController(R.id.nav_host_fragment);
        // Treats nav_order as the current destination, so a first CategoryClick still navigates
        // because the ids differ.
        menuClick = R.id.nav_order;
            //Set name for user
        findViewById<TextView>(R.id.txt_user).setText( "Hey, "+ Common.currentServerUser?.name );

        btn_back = findViewById<ImageButton>(R.id.btn_back);
        //Event
        btn_back.setOnClickListener( object :View.OnClickListener{
            override fun onClick(view: View) {
                    // Goes back one destination in the navigation graph; on the start destination
                    // popBackStack returns false and nothing changes.
                    navController.popBackStack();
            }
        });
    }
        /**
         * Only the SI button acts, through LocationConfirmListener given this activity; NO just
         * dismisses via the shared DismissDialogListener.
         */
        private fun showLocationDialog() {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Actualizar Localizacion")
                .setMessage("Realmente quiere actualizar la localizacion de su establecimiento?")
            builder.setNegativeButton("NO",DismissDialogListener)
            builder.setPositiveButton("SI",LocationConfirmListener(this));
            val dialog = builder.create();
            dialog.show();
        }

    private fun init()
    {
        //FCM
        ifcmService = RetrofitFCMClient.getInstance().create(IFCMService::class.java);

        //Image upload
        storage = FirebaseStorage.getInstance()
        storageReference = storage.reference

        // Runs on every onCreate, so a recreated activity subscribes again; failures only surface
        // as toasts.
        subscribeToTopic(Common.newOrderTopic);
        updateToken();

        // setCancelable(false) stops Back or outside taps from closing it, so it must be dismissed
        // in code.
        dialog = AlertDialog.Builder(this).setCancelable(false).setMessage("Por favor, espera").create();

    }

    /**
     * Builds the news form. SendNewsConfirmListener receives the title, content and link fields
     * and the radio buttons, and reads them when SEND is pressed.
     */
    private fun showSendNewsDialog() {

        //Init variables
        val builder = AlertDialog.Builder(this)
        builder.setTitle("News System")
            .setMessage("Send news notification to all client");

        val itemView = LayoutInflater.from(this).inflate(R.layout.layout_news_system, null);
        val edt_title = itemView.findViewById(R.id.edt_title) as EditText;
        val edt_content =itemView.findViewById(R.id.edt_content) as EditText;
        val edt_link = itemView.findViewById(R.id.edt_link) as EditText;
        val rdi_none = itemView.findViewById(R.id.rdi_none) as RadioButton;
        val rdi_link = itemView.findViewById(R.id.rdi_link) as RadioButton;
        val rdi_image = itemView.findViewById(R.id.rdi_image) as RadioButton;
        // Stored in the field rather than a local because onActivityResult fills it later.
        img_upload = itemView.findViewById(R.id.img_upload) as ImageView;

        // Each radio leaves at most one extra input visible: none hides both, link shows the text
        // field, image shows the picker.
        rdi_none.setOnClickListener{
            edt_link.visibility = View.GONE;
            img_upload!!.visibility= View.GONE;
        }
        rdi_link.setOnClickListener{
            edt_link.visibility = View.VISIBLE;
            img_upload!!.visibility= View.GONE;
        }
        rdi_image.setOnClickListener{
            edt_link.visibility = View.GONE;
            img_upload!!.visibility= View.VISIBLE;
        }

        //seleccionar Image
        img_upload!!.setOnClickListener{
            val intent = Intent();
            intent.type = "image/*";
            intent.action = Intent.ACTION_GET_CONTENT;
            // The chosen content comes back in onActivityResult tagged with PICK_IMAGE_REQUEST.
            startActivityForResult(Intent.createChooser(intent,"Select Picture"),PICK_IMAGE_REQUEST)
        }


        builder.setView(itemView);
        builder.setNegativeButton("CANCEL",DismissDialogListener);
        builder.setPositiveButton("SEND",SendNewsConfirmListener(this,rdi_none,edt_title,edt_content,rdi_link,edt_link,rdi_image));

        val dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends an image-carrying news notification to Common.newsTopic. The data map holds title,
     * content, the image flag "true" and the URL under Common's keys. The call runs on the io
     * scheduler, and its reply is handled on the main thread, where both the success and error
     * paths dismiss the wait dialog.
     */
    internal fun sendNews(title: String, content: String, url: String)

    {
        val notificationData = HashMap<String, String>();
        notificationData.put("title",title);
        notificationData.put("content",content);
        notificationData.put(Common.IS_SEND_IMAGE,"true");
        notificationData.put(Common.IMAGE_URL,url);

        val newsModel = FCMSendData(Common.newsTopic,notificationData);

        val waitingDialog = AlertDialog.Builder(this).setMessage("Waiting...").create();
        waitingDialog.show();

        compositeDisposable.addAll(
        ifcmService.sendNotification(newsModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { fcmResponse: FCMResponse? ->
                run {
                    waitingDialog.dismiss();
                    // For example, a message_id of 0L shows "News send failed", and any other
                    // value shows "News has been sent".
                    if (fcmResponse!!.message_id != 0L)
                        Toast.makeText(this, "News has been sent", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, "News send failed", Toast.LENGTH_SHORT).show();
                }
            },
            Consumer { throwable: Throwable? ->
                run {
                    waitingDialog.dismiss();
                    Toast.makeText(this, throwable!!.message, Toast.LENGTH_SHORT).show();
                }
            })
        )

    }


    /**
     * Same flow as the image overload, but the flag is "false" and no URL key is added, so
     * receivers can tell the two kinds apart by Common.IS_SEND_IMAGE.
     */
    internal fun sendNews(title: String, content: String)

    {
        val notificationData = HashMap<String, String>();
        notificationData.put("title",title);
        notificationData.put("content",content);
        notificationData.put(Common.IS_SEND_IMAGE,"false");

        val newsModel = FCMSendData(Common.newsTopic,notificationData);

        val waitingDialog = AlertDialog.Builder(this).setMessage("Waiting...").create();
        waitingDialog.show();

        compositeDisposable.addAll( ifcmService.sendNotification(newsModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {fcmResponse: FCMResponse? ->
                run {
                    waitingDialog.dismiss();
                    if (fcmResponse!!.message_id != 0L)
                        Toast.makeText(this, "News has been sent", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, "News send failed", Toast.LENGTH_SHORT).show();
                }
            },
            Consumer {throwable: Throwable?->
                run {
                    waitingDialog.dismiss();
                    Toast.makeText(this, throwable!!.message, Toast.LENGTH_SHORT).show();
                }
            },
            )
            )

    }
    /**
     * Reflects currentServerUser.open in the text, switch and lock icon. UpdateInfoConfirmListener
     * gets the switch so it can read its final position when ACTUALIZAR is pressed.
     */
    private fun showUpdateInfoDialog() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(Common.currentServerUser!!.name);

        val itemView = LayoutInflater.from(this).inflate(R.layout.layout_state, null);
        val switch_active = itemView.findViewById(R.id.btn_enable) as SwitchCompat;
        val txt_status = itemView.findViewById(R.id.txt_state) as TextView;
        val img_state = itemView.findViewById(R.id.img_open) as ImageView;

        // open is assigned to the non-null isChecked, so it is a plain Boolean and exactly one of
        // these branches runs.
        if(Common.currentServerUser!!.open == false)
        {
            txt_status.setText("Cerrado");
            switch_active.isChecked = Common.currentServerUser!!.open;
            img_state.setImageResource( R.drawable.ic_baseline_lock_24);
        }
        else if(Common.currentServerUser!!.open == true)
        {
            txt_status.setText("Abierto");
            switch_active.isChecked = Common.currentServerUser!!.open;
            img_state.setImageResource( R.drawable.ic_baseline_lock_open_24);
        }

        builder.setView(itemView);

        builder.setNegativeButton("CANCEL",DismissDialogListener);
        builder.setPositiveButton("ACTUALIZAR",UpdateInfoConfirmListener(this,switch_active));

        val dialog = builder.create();
        dialog.show();
    }

    /**
     * Fetches the current instance token and hands it to Common.updateToken with the flags true
     * and false; a failure only shows the exception message.
     */
    private fun updateToken() {
        FirebaseInstanceId.getInstance()
            .instanceId
            .addOnFailureListener({e->Toast.makeText(this@HomeActivity,""+e.message,Toast.LENGTH_SHORT).show()})
            .addOnSuccessListener { instanceIdResult: InstanceIdResult? ->
                run {
                    Common.updateToken(this@HomeActivity, instanceIdResult!!.getToken(),true,false);
                }
            }

    }

    private fun subscribeToTopic(topic:String) {

        // On failure both the failure and the complete listeners fire, so the error message and
        // "Subscribe topic failed!" both appear.
        FirebaseMessaging.getInstance()
            .subscribeToTopic(topic)
            .addOnFailureListener({message: Exception? -> Toast.makeText(this@HomeActivity, ""+message!!.message, Toast.LENGTH_SHORT).show()})
            .addOnCompleteListener { task: Task<Void?> ->
                run {
                    if(!task.isSuccessful)
                        Toast.makeText(this@HomeActivity, "Subscribe topic failed!", Toast.LENGTH_SHORT).show();
                }
            }

    }


    private fun signOut() {

        var builder = AlertDialog.Builder(this)
        builder.setTitle("Cerrar Sesión")
            .setMessage("Realmente quiere cerrar sesión?")
            .setNegativeButton("CANCELAR", DismissDialogListener)
            .setPositiveButton("SI", object : DialogInterface.OnClickListener {
        override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
            // Clears the cached food, category and user in Common before the Firebase sign-out, so
            // screens started afterwards find no previous selection.
            Common.foodSelected = null;
            Common.categorySelected = null;
            Common.currentServerUser = null;

            FirebaseAuth.getInstance().signOut();
            val intent = Intent(this@HomeActivity, MainActivity::class.java);
            // NEW_TASK with CLEAR_TASK empties the task's back stack, so Back from MainActivity
            // cannot return here; finish also ends this instance.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK;
            startActivity(intent);
            finish();
        }
    })
        var dialog = builder.create();
        dialog.show();
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Returns true without inflating items, so the options menu has no entries.
        return true;
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // Falls back to the default up handling when the nav controller cannot go up.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onStart() {

            super.onStart();
            // Registering delivers any sticky events already posted, so the handlers below may run
            // during this call.
            EventBus.getDefault().register(this) ;
            // Hides the back button on each start; because this activity is now registered,
            // onHideBackButton receives it immediately.
            EventBus.getDefault().postSticky(HideBackButton(true));
    }

    override fun onStop() {
        // Drops every sticky event, including ones posted by other classes, so the next onStart
        // does not replay old navigation or toasts.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this) ;
        // clear disposes pending requests but keeps the container usable, so sendNews works again
        // after the next start.
        compositeDisposable.clear();
        super.onStop();
    }

    //Events
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onHideTitleBar(event: HideTitleBarHome)
    {
        // Every title-bar handler follows this pattern: isHide true sets GONE, so the view takes
        // no space, and false sets VISIBLE.
        if(event.isHide)
            findViewById<View>( R.id.txt_title_bar).visibility = View.GONE;
        else
            findViewById<View>(R.id.txt_title_bar).visibility = View.VISIBLE;

    }

    //Events
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onHideTitleBarCategories(event: HideTitleBarCategories)
    {
        if(event.isHide)
            findViewById<View>( R.id.txt_title_bar_category).visibility = View.GONE;
        else
            findViewById<View>(R.id.txt_title_bar_category).visibility = View.VISIBLE;

    }

    //Events
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onHideTitleBarFood(event: HideTitleBarFood)
    {
        if(event.isHide)
            findViewById<View>( R.id.txt_title_bar_food).visibility = View.GONE;
        else
            findViewById<View>(R.id.txt_title_bar_food).visibility = View.VISIBLE;

    }

    //Events
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onHideTitleBarDiscounts(event: HideTitleBarDiscounts)
    {
        if(event.isHide)
            findViewById<View>( R.id.txt_title_bar_discounts).visibility = View.GONE;
        else
            findViewById<View>(R.id.txt_title_bar_discounts).visibility = View.VISIBLE;

    }

    //Events
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onHideTitleBarShippers(event: HideTitleBarShippers)
    {
        if(event.isHide)
            findViewById<View>( R.id.txt_title_bar_shippers).visibility = View.GONE;
        else
            findViewById<View>(R.id.txt_title_bar_shippers).visibility = View.VISIBLE;

    }

    //Events
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onHideBackButton(event: HideBackButton)
    {
        // onStart posts this event with isHide true; a later event with isHide false shows the
        // button again.
        if(event.isHide)
            btn_back.visibility = View.GONE;
        else
            btn_back.visibility= View.VISIBLE;

    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onMenuItemBack(event: MenuItemBack)
    {
        // Resets the tracker so the next CategoryClick navigates again; the pop is guarded by the
        // back-stack count so it runs only when entries exist.
        menuClick=-1
        if(supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStack();
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onCategoryClick(event: CategoryClick)
    {
        // Example: with menuClick at nav_order, a successful click navigates and sets menuClick to
        // nav_food_list; a second CategoryClick is then ignored because the ids match.
        if(event.isSuccess && menuClick != R.id.nav_food_list)
        {
            navController.navigate(R.id.nav_food_list);
            menuClick = R.id.nav_food_list;
            // A null category name leaves the food title bar empty.
            findViewById<TextView>(R.id.txt_title_bar_food).setText(Common.categorySelected?.name);
        }

    }


    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onChangeMenuEvent(event: ChangeMenuClick)
    {
        if(!event.isFromFoodList)
        {
            // Pops nav_category and everything above it (inclusive true), then navigates to it
            // fresh, so the category screen is rebuilt rather than stacked twice; skipped when the
            // change came from the food list.
            navController.popBackStack(R.id.nav_category,true)
            navController.navigate(R.id.nav_category)
        }
        // Runs in both cases, so the next CategoryClick navigates again.
        menuClick = -1;

    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun onToastEvent(event: ToastEvent)
    {
        // Any action other than CREATE or UPDATE is reported as a delete.
        if(event.action == Common.ACTION.CREATE)
        {
            Toast.makeText(this,"Create Success",Toast.LENGTH_SHORT).show();
            Toast.makeText(this,"Create Success",Toast.LENGTH_SHORT).show();
        }
        else if(event.action == Common.ACTION.UPDATE)
            Toast.makeText(this,"Update Success",Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this,"Delete Success",Toast.LENGTH_SHORT).show();



        // Passes isBackFromFoodList on as the new event's flag, so onChangeMenuEvent reloads the
        // category screen only when the change did not come from the food list.
        EventBus.getDefault().postSticky(ChangeMenuClick(event.isBackFromFoodList) )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with a non-null Uri is taken; cancelling leaves imgUri and the
        // preview as they were.
        if(requestCode== PICK_IMAGE_REQUEST && resultCode== Activity.RESULT_OK && data!= null && data.data != null)
        {
            imgUri = data.data;
            // Previews the chosen picture in the news dialog's image view held by img_upload.
            img_upload!!.setImageURI(imgUri);
        }
    }

}

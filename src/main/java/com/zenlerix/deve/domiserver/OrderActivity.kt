/*
 * Runs the restaurant-side order screen: a ViewPager2 with four order fragments kept in step with
 * a TabLayout, plus handlers for sticky EventBus events that edit, delete, print, locate or call
 * about an order. Editing picks a dialog layout from the order's status. For status 0 it first
 * reads available shippers from Firebase and reaches the dialog through the
 * IShipperLoadCallbackListener field, which points back at this activity. Status changes and
 * deletions are written under the current server user's restaurant node in the Realtime Database.
 * Printing runs as a chain: a print request checks the storage permission, posts a sticky
 * PrintOrderEvent, builds a PDF with iText and hands the file to the Android print framework.
 * onCreate must run init() before any event arrives, because the wait dialog and the callback
 * field are lateinit and set there.
 */
package com.zenlerix.deve.domiserver

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.PageSize
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.PdfWriter
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.zenlerix.deve.domiserver.adapter.MyOrderAdapter
import com.zenlerix.deve.domiserver.adapter.MyShipperSelectedAdapter
import com.zenlerix.deve.domiserver.adapter.OrderFragmentAdapter
import com.zenlerix.deve.domiserver.adapter.PdfDocumentAdapter
import com.zenlerix.deve.domiserver.callback.IShipperLoadCallbackListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.common.PDFUtils
import com.zenlerix.deve.domiserver.model.OrderModel
import com.zenlerix.deve.domiserver.model.ShipperModel
import com.zenlerix.deve.domiserver.model.eventbus.CallUserEvent
import com.zenlerix.deve.domiserver.model.eventbus.EditOrderEvent
import com.zenlerix.deve.domiserver.model.eventbus.LocateOrderEvent
import com.zenlerix.deve.domiserver.model.eventbus.PrintOrderEvent
import com.zenlerix.deve.domiserver.model.eventbus.PrintOrderRequestEvent
import com.zenlerix.deve.domiserver.remote.IFCMService
import com.zenlerix.deve.domiserver.remote.RetrofitFCMClient
import com.zenlerix.deve.domiserver.ui.order.AcceptFragment
import com.zenlerix.deve.domiserver.ui.order.CancelledFragment
import com.zenlerix.deve.domiserver.ui.order.DeliveredFragment
import com.zenlerix.deve.domiserver.ui.order.OnWayFragment
import com.zenlerix.deve.domiserver.ui.order.OrderViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements IShipperLoadCallbackListener so that loadShipperList can report back to this same
 * instance through shipperLoadCallbackListener.
 */
class OrderActivity : AppCompatActivity(), IShipperLoadCallbackListener {


    private var storageReference: StorageReference? = null
    private lateinit var storage: FirebaseStorage
    /**
     * Non-cancelable wait dialog built in init(). createPDFFile shows it, and each PDF outcome
     * (stream completion, stream error or a caught exception) dismisses it. A new path that
     * skipped dismiss would leave the screen blocked.
     */
    internal lateinit var dialog: AlertDialog
    private var newOrder: String? = null
    var myShipperSelectedAdapter: MyShipperSelectedAdapter? = null

    private lateinit var btn_back_home: ImageButton

    var viewPager: ViewPager2? = null
    lateinit var fragmentAdapter: OrderFragmentAdapter
    val orderViewModel: OrderViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)

        newOrder = intent.getStringExtra(Common.IS_OPEN_ACTIVITY_NEW_ORDER)

        viewPager = findViewById<View>(R.id.viewPager) as ViewPager2
        // The tab layout is wrapped in an AtomicReference so the same holder can be passed to
        // TabSyncPageCallback below; every access here unwraps it with !!.
        val tabLayout = AtomicReference<TabLayout?>(findViewById<View>(R.id.tabLayout) as TabLayout)

        // Crear la lista de fragmentos
        val fragments: MutableList<Fragment> = ArrayList()
        // The list order fixes the page indices: 0 pending, 1 on the way, 2 delivered, 3
        // cancelled. The tab titles below are added in the same order, and deleteOrder refreshes
        // index 3 on that assumption.
        fragments.add(AcceptFragment())
        fragments.add(OnWayFragment())
        fragments.add(DeliveredFragment()) // Agregar el fragmento de "Entregado"
        fragments.add(CancelledFragment()) // Agregar el fragmento de "Cancelado"

        // Configurar el límite de páginas en el ViewPager (opcional)
        viewPager?.offscreenPageLimit = 3

        // Configurar el adaptador en el ViewPager
        fragmentAdapter = OrderFragmentAdapter(supportFragmentManager, fragments, lifecycle)
        // This follows offscreenPageLimit 3. With four pages, that limit keeps every other page
        // alive: while page 0 is shown, pages 1, 2 and 3 all stay created.
        viewPager?.adapter = fragmentAdapter

        // Configurar el TabLayout con los títulos
        tabLayout.get()!!.addTab(tabLayout.get()!!.newTab().setText("Pendientes"))
        tabLayout.get()!!.addTab(tabLayout.get()!!.newTab().setText("En Camino"))
        tabLayout.get()!!.addTab(tabLayout.get()!!.newTab().setText("Entregado")) // Agregar el título para el tercer fragmento
        tabLayout.get()!!.addTab(tabLayout.get()!!.newTab().setText("Cancelado")) // Agregar el título para el cuarto fragmento

        // Sincronizar el TabLayout con el ViewPager
        tabLayout.get()!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab position equals page index because tabs and fragments were added in the same
                // order; selecting tab 2, for example, shows DeliveredFragment.
                viewPager?.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Page changes go to TabSyncPageCallback with the shared tab reference. init() runs last
        // so the wait dialog and callback field exist before onStart registers for events.
        viewPager?.registerOnPageChangeCallback(TabSyncPageCallback(tabLayout))
        init()
    }



    private fun init() {

        btn_back_home = findViewById(R.id.btn_back_home)
        btn_back_home.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
        }

        ifcmService = RetrofitFCMClient.getInstance().create(IFCMService::class.java)


        //init firebase
        storage = FirebaseStorage.getInstance()
        storageReference = storage.getReference()

        // loadShipperList reports through this field, so it must be set before an edit event
        // reaches a status-0 order; as a lateinit it would throw if read first.
        shipperLoadCallbackListener = this
        dialog = AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage("Por favor, espera")
            .create()
    }

    /**
     * Sticky, so a PrintOrderEvent posted before registration is still delivered when onStart
     * registers. It runs on MAIN because createPDFFile shows dialogs and toasts.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPrintEventListener(event: PrintOrderEvent) {
        createPDFFile(event.path, event.orderModel)
    }

    /**
     * Returns as soon as the header is written and the cart stream is subscribed; the items,
     * total, close and print happen later in the stream callbacks. Exceptions thrown while opening
     * the file or loading the font land in the catch blocks below, while failures during item
     * writing reach the stream's error consumer.
     */
    private fun createPDFFile(path: String, orderModel: OrderModel) {
        dialog.show()
        if (File(path).exists()) File(path).delete()
        // The timestamp is taken to the second: FacturaN, then 8 date digits, an underscore and 6
        // time digits. Runs in different seconds therefore write different files in the app's
        // external files directory.
        val fileName = "FacturaN" +
                SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                    System.currentTimeMillis()
                )
        val filePath =
            applicationContext.getExternalFilesDir(null)?.absolutePath + "/" + fileName + ".pdf"
        try {
            val document = Document()
            // The writer binds the document to the output stream; document.open() must follow it
            // before any content is added.
            PdfWriter.getInstance(document, FileOutputStream(filePath))
            document.open()
            document.setPageSize(PageSize.A4)
            document.addCreationDate()
            document.addAuthor("Northwind")
            // Requires Common.currentServerUser to be set and to have a name.
            document.addCreator(Common.currentServerUser!!.name)

            //Colors
            val colorAccent = BaseColor(0, 153, 204, 255)
            val fontName = "assets/fonts/brandon_medium.otf"
            // Loads the embedded font from the given assets path; BaseFont.createFont declares
            // IOException and DocumentException, both caught below.
            val baseFont = BaseFont.createFont(fontName, "UTF-8", true)
            val titleFont =
                Font(baseFont, 36.0f, Font.NORMAL, BaseColor.BLACK)
            PDFUtils.addNewItem(document, "Detalles del Pedido", Element.ALIGN_CENTER, titleFont)

            val orderNumberFont =
                Font(baseFont, 20.0f, Font.NORMAL, colorAccent)
            PDFUtils.addNewItem(document, "No:", Element.ALIGN_LEFT, orderNumberFont)
            val orderNumberValueFont =
                Font(baseFont, 20.0f, Font.NORMAL, BaseColor.BLACK)
            // orderModel.key and, two items further down, userName must be non-null here.
            PDFUtils.addNewItem(document, orderModel.key!!, Element.ALIGN_LEFT, orderNumberValueFont)
            PDFUtils.addLineSeparator(document)
            PDFUtils.addNewItem(document, "Fecha", Element.ALIGN_LEFT, orderNumberFont)
            // createDate is passed straight to SimpleDateFormat.format, which accepts a Date or a
            // millisecond Number and prints it as day-month-year.
            PDFUtils.addNewItem(
                document,
                SimpleDateFormat("dd-MM-yyyy").format(orderModel.createDate),
                Element.ALIGN_LEFT,
                orderNumberValueFont
            )
            PDFUtils.addLineSeparator(document)
            PDFUtils.addNewItem(document, "Cliente", Element.ALIGN_LEFT, orderNumberFont)
            PDFUtils.addNewItem(document, orderModel.userName!!, Element.ALIGN_LEFT, orderNumberValueFont)
            PDFUtils.addLineSeparator(document)
            PDFUtils.addLineSeparator(document)
            PDFUtils.addNewItem(document, "Detalle del Producto", Element.ALIGN_CENTER, titleFont)
            PDFUtils.addLineSeparator(document)

            //Add product information
            Observable.fromIterable(orderModel.cartItemList)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CartItemPdfWriter(document, titleFont, orderNumberValueFont),
                    object : Consumer<Throwable> {
                    // Stream error path: the document is closed to release the partly written
                    // file, the wait dialog is dismissed and the message is toasted. printPDF is
                    // not reached.
                    override fun accept(throwable: Throwable) {
                        document.close()
                        dialog.dismiss()
                        Toast.makeText(this@OrderActivity, throwable.message!!, Toast.LENGTH_SHORT).show()
                    }
                }, object : Action {
                    // Completion runs only after every cart item has been written by
                    // CartItemPdfWriter, so the total lands after the item rows. Closing the
                    // document before printPDF makes the file complete when the print adapter is
                    // built from its path.
                    override fun run() {
                        //After load all information, just close document
                        PDFUtils.addLineSpace(document)
                        PDFUtils.addLineSpace(document)
                        // totalPayment is turned into text by string concatenation, so its default
                        // toString form is printed.
                        PDFUtils.addNewItemWithLeftAndRight(
                            document,
                            "Total", "" + orderModel.totalPayment,
                            titleFont,
                            titleFont
                        )
                        document.close()
                        dialog.dismiss()
                        Toast.makeText(this@OrderActivity, "Perfecto!", Toast.LENGTH_SHORT).show()
                        printPDF(filePath)
                    }
                })
        } catch (e: FileNotFoundException) {
            // Each catch covers only the synchronous setup above. All three end the same way: they
            // dismiss the wait dialog and toast the message.
            e.printStackTrace()
            dialog.dismiss()
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            e.printStackTrace()
            dialog.dismiss()
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        } catch (e: DocumentException) {
            e.printStackTrace()
            dialog.dismiss()
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun printPDF(mFilePath: String) {
        // Hands the finished file to the system print UI as a job named Document with default
        // PrintAttributes; PdfDocumentAdapter is built from the file path.
        val printManager = getSystemService(PRINT_SERVICE) as PrintManager
        try {
            val printAdapter = PdfDocumentAdapter(this@OrderActivity, mFilePath)
            printManager.print(
                "Document",
                printAdapter,
                PrintAttributes.Builder().build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Picks a dialog by orderModel.orderStatus. -1 inflates the cancelled layout with delete and
     * restore options. 0 inflates the full-screen shipping layout with a shipper list plus
     * shipping and cancel options. Any other value inflates the shipped layout with shipped and
     * cancel options. Radio buttons missing from the chosen layout stay null and are passed on as
     * null.
     */
    private fun showEditDialog(orderModel: OrderModel, pos: Int) {
        val view: View
        val builder: android.app.AlertDialog.Builder
        var rdiShipping: RadioButton? = null
        var rdiShipped: RadioButton? = null
        var rdiCancelled: RadioButton? = null
        var rdiDelete: RadioButton? = null
        var rdiRestorePlaced: RadioButton? = null
        if (orderModel.orderStatus == -1) {
            view =
                LayoutInflater.from(this@OrderActivity).inflate(R.layout.layout_dialog_cancelled, null)
            builder = android.app.AlertDialog.Builder(this@OrderActivity)
                .setView(view)
            rdiDelete = view.findViewById<View>(R.id.rdi_delete) as RadioButton
            rdiRestorePlaced = view.findViewById<View>(R.id.rdi_restore_placed) as RadioButton
        } else {
            if (orderModel.orderStatus == 0) {
                view = LayoutInflater.from(this@OrderActivity)
                    .inflate(R.layout.layout_dialog_shipping, null)
                // Stored in the field because onShipperLoadSuccess fills it later, after the
                // Firebase read returns.
                recycler_shipper = view.findViewById<View>(R.id.recycler_shipper) as RecyclerView
                builder = android.app.AlertDialog.Builder(this@OrderActivity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
                    .setView(view)
                rdiShipping = view.findViewById<View>(R.id.rdi_shipping) as RadioButton
                rdiCancelled = view.findViewById<View>(R.id.rdi_cancelled) as RadioButton
            } else {
                view = LayoutInflater.from(this@OrderActivity)
                    .inflate(R.layout.layout_dialog_shipped, null)
                builder = android.app.AlertDialog.Builder(this@OrderActivity)
                    .setView(view)
                rdiShipped = view.findViewById<View>(R.id.rdi_shipped) as RadioButton
                rdiCancelled = view.findViewById<View>(R.id.rdi_cancelled) as RadioButton
            }
        }
        // All three layouts must contain btn_ok, btn_cancel and txt_status, since these lookups
        // are shared by every branch.
        val btn_ok = view.findViewById<View>(R.id.btn_ok) as Button
        val btn_cancel = view.findViewById<View>(R.id.btn_cancel) as Button
        val txt_status = view.findViewById<View>(R.id.txt_status) as TextView
        txt_status.text = StringBuilder("Estado del Pedido (")
            .append(Common.convertStatusToString(orderModel.orderStatus))
            .append(")")
        // This local dialog shadows the wait-dialog field of the same name. It is the one shown
        // and passed to the button listeners. Status 0 reaches showDialog only after the
        // asynchronous shipper load; other statuses show the dialog at once.
        val dialog = builder.create()
        if (orderModel.orderStatus == 0) loadShipperList(
            pos,
            orderModel,
            dialog,
            btn_ok,
            btn_cancel,
            rdiShipping,
            rdiShipped,
            rdiCancelled,
            rdiDelete,
            rdiRestorePlaced
        ) else showDialog(
            pos,
            orderModel,
            dialog,
            btn_ok,
            btn_cancel,
            rdiShipping,
            rdiShipped,
            rdiCancelled,
            rdiDelete,
            rdiRestorePlaced
        )
    }

    /**
     * Shows the edit dialog and wires its buttons. OrderDialogOkListener receives this activity,
     * the position, the order and every radio button, null ones included.
     */
    private fun showDialog(
        pos: Int,
        orderModel: OrderModel,
        dialogAlert: android.app.AlertDialog?,
        btn_ok: Button,
        btn_cancel: Button,
        rdiShipping: RadioButton?,
        rdiShipped: RadioButton?,
        rdiCancelled: RadioButton?,
        rdiDelete: RadioButton?,
        rdiRestorePlaced: RadioButton?
    ) {
        // dialogAlert is nullable only to match the callback signature; both shown callers pass
        // the dialog created in showEditDialog.
        dialogAlert!!.show()
        btn_cancel.setOnClickListener(OrderDialogCancelListener(dialogAlert))
        btn_ok.setOnClickListener(
            OrderDialogOkListener(
                this,
                rdiCancelled,
                dialogAlert,
                pos,
                orderModel,
                rdiShipping,
                rdiShipped,
                rdiRestorePlaced,
                rdiDelete
            )
        )
    }

    private fun createShippingOrder(
        pos: Int,
        shipperModel: ShipperModel,
        orderModel: OrderModel,
        dialogAlertFrom: android.app.AlertDialog
    ) {
    }

    /**
     * Writes only the orderStatus child through updateChildren, leaving the rest of the order node
     * untouched. The path is RESTAURANT_REF, then the current restaurant, then ORDER_REF, then the
     * order key; status 1, for example, sends a map holding orderStatus 1. A null or empty key
     * skips the write and shows a toast. Success goes to OrderUpdatedListener with the position
     * and new status; failure only toasts.
     */
    internal fun updateOrder(pos: Int, orderModel: OrderModel, status: Int) {
        if (!TextUtils.isEmpty(orderModel.key)) {
            val updateData: MutableMap<String, Any> = HashMap()
            updateData["orderStatus"] = status
            FirebaseDatabase.getInstance()
                .getReference(Common.RESTAURANT_REF)
                .child(Common.currentServerUser!!.restaurant!!)
                .child(Common.ORDER_REF)
                .child(orderModel.key!!)
                .updateChildren(updateData)
                .addOnFailureListener { throwable ->
                    Toast.makeText(
                        this@OrderActivity,
                        "" + throwable.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                .addOnSuccessListener(
                    OrderUpdatedListener(this@OrderActivity, orderModel, status, pos)
                )
        } else {
            Toast.makeText(
                this@OrderActivity,
                "Order number must not be null or empty",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here delivers pending sticky events of the subscribed types at once. For
        // example, an EditOrderEvent posted before this screen started opens the edit dialog right
        // after start.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Clearing every sticky event on the default bus before unregistering keeps the next
        // onStart from replaying events already handled, such as reopening the same edit dialog.
        // It also drops sticky events of types this activity does not subscribe to.
        EventBus.getDefault().removeAllStickyEvents()
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Reads the count from adapter, so it needs onEditOrderClick to have set adapter first.
     */
    private fun updateTextCounter() {
        val txt_order_filter = findViewById<TextView>(R.id.txt_order_filter)
        txt_order_filter.text = StringBuilder("Pedidos (")
            .append(adapter!!.itemCount)
            .append(")")
    }

    /**
     * Removes the whole order node at the same path updateOrder writes to. A null or empty key
     * only toasts.
     */
    internal fun deleteOrder(pos: Int, orderModel: OrderModel) {
        if (!TextUtils.isEmpty(orderModel.key)) {
            FirebaseDatabase.getInstance()
                .getReference(Common.RESTAURANT_REF)
                .child(Common.currentServerUser!!.restaurant!!)
                .child(Common.ORDER_REF)
                .child(orderModel.key!!)
                .removeValue()
                .addOnFailureListener { throwable ->
                    Toast.makeText(
                        this@OrderActivity,
                        "" + throwable.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                .addOnSuccessListener {
                    // Uses pos against the adapter set in onEditOrderClick, which must have run
                    // first. Then page 3, the cancelled tab in the order built by onCreate, is
                    // swapped for a new CancelledFragment.
                    adapter!!.removeItem(pos)
                    adapter!!.notifyItemRemoved(pos)
                    // Recargar la pestaña de cancelados
                    fragmentAdapter.refreshFragment(3, CancelledFragment())
                    // Dropping the sticky EditOrderEvent keeps it from being redelivered to
                    // onEditOrderClick on a later registration.
                    EventBus.getDefault().removeStickyEvent(EditOrderEvent::class.java)
                    Toast.makeText(
                        this@OrderActivity,
                        "Update Order Success",
                        Toast.LENGTH_SHORT
                    ).show()
                }
        } else {
            Toast.makeText(
                this@OrderActivity,
                "Order number must not be null or empty",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEditOrderClick(event: EditOrderEvent) {
        // Builds a new MyOrderAdapter over a one-element list holding an empty OrderModel. The
        // position given to the dialog comes from this adapter's getEditPosition, not from the
        // event.
        adapter = MyOrderAdapter(this, mutableListOf(OrderModel()))
        val orderModel = event.orderModel
        showEditDialog(orderModel, adapter!!.getEditPosition())
        Log.d("TAGFW", "onEditOrderClick: se ejecuto de nuevo")
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPrintOrderEvent(event: PrintOrderRequestEvent) {
        // Only once WRITE_EXTERNAL_STORAGE is granted does it post a sticky PrintOrderEvent, whose
        // path is Common's app path plus Common.FILE_PRINT. Because this activity is registered,
        // onPrintEventListener receives it right away on the main thread. A denial only shows a
        // toast, and the rationale callback is empty.
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse?) {
                    //Create PDF file to print
                    EventBus.getDefault().postSticky(
                        PrintOrderEvent(
                            StringBuilder(
                                Common.getAppPath(
                                    this@OrderActivity
                                )
                            )
                                .append(Common.FILE_PRINT).toString(), event.orderModel
                        )
                    )
                }

                override fun onPermissionDenied(permissionDeniedResponse: PermissionDeniedResponse?) {
                    Toast.makeText(
                        this@OrderActivity,
                        "Debes aceptar los permisos",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissionRequest: PermissionRequest?,
                    permissionToken: PermissionToken?
                ) {
                }
            }).check()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLocateOrderEvent(event: LocateOrderEvent) {
        // The order is handed over through the shared Common.currentOrderSelected field rather
        // than Intent extras, so it is set before startActivity.
        Common.currentOrderSelected = event.orderModel
        startActivity(Intent(this, TrackingOrderActivity::class.java))
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onCallUserEvent(event: CallUserEvent) {
        // Once CALL_PHONE is granted, opens the dialer with a tel: URI built from the order's
        // userPhone. ACTION_DIAL only fills in the number; the user still places the call.
        Dexter.withActivity(this).withPermission(Manifest.permission.CALL_PHONE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse?) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_DIAL
                    intent.data = Uri.parse("tel: " + event.orderModel.userPhone)
                    startActivity(intent)
                }

                override fun onPermissionDenied(permissionDeniedResponse: PermissionDeniedResponse?) {
                    Toast.makeText(
                        this@OrderActivity,
                        "Debes aceptar este permiso" + permissionDeniedResponse!!.permissionName,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissionRequest: PermissionRequest?,
                    permissionToken: PermissionToken?
                ) {
                }
            }).check()
    }

    /**
     * Reads all shippers under SHIPPER_REF once. A single-value listener is dropped after its
     * first result, so later shipper changes do not update an open dialog. Both outcomes go
     * through shipperLoadCallbackListener rather than calling showDialog directly.
     */
    private fun loadShipperList(
        pos: Int,
        orderModel: OrderModel,
        dialog: android.app.AlertDialog,
        ok_btn: Button,
        cancel_btn: Button,
        rdi_shipping: RadioButton?,
        rdi_shipped: RadioButton?,
        rdi_cancelled: RadioButton?,
        rdi_delete: RadioButton?,
        rdi_restore_placed: RadioButton?
    ) {
    val tempList = ArrayList<ShipperModel>()
    val shipperRef = FirebaseDatabase.getInstance().getReference(Common.SHIPPER_REF)
        shipperRef.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Solo repartidores disponibles que trabajan para este restaurante
            for (itemSnapshot in dataSnapshot.children) {
                // Copies each record's database key into key, since getValue fills only the stored
                // fields. A shipper is kept only when available is true and its restaurant value
                // contains the current server user's restaurant. For example, with three shippers
                // where one is unavailable and one belongs elsewhere, only one reaches tempList.
                val shipperModel = itemSnapshot.getValue(ShipperModel::class.java)
                shipperModel!!.key = itemSnapshot.key
                val worksHere = shipperModel.restaurant!!.contains(Common.currentServerUser!!.restaurant)
                if (shipperModel.available && worksHere) tempList.add(shipperModel)
            }
            // An empty tempList still reaches onShipperLoadSuccess, so the dialog opens with an
            // empty shipper list.
            shipperLoadCallbackListener.onShipperLoadSuccess(pos,
                orderModel,
                tempList, dialog,
                ok_btn, cancel_btn,
                rdi_shipping, rdi_shipped,
                rdi_cancelled,
                rdi_delete,
                rdi_restore_placed
            )
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // On a cancelled read the edit dialog is never shown; only the toast from
            // onShipperLoadFailed appears.
            shipperLoadCallbackListener.onShipperLoadFailed(databaseError.message!!)
        }
    })
    }

    override fun onShipperLoadSuccess(shipperList: List<ShipperModel>) {

    }

    override fun onShipperLoadSuccess(
        pos: Int,
        orderModel: OrderModel?,
        shipperList: List<ShipperModel>?,
        dialog: android.app.AlertDialog?,
        ok: Button?,
        cancel: Button?,
        rdi_shipping: RadioButton?,
        rdi_shipped: RadioButton?,
        rdi_cancelled: RadioButton?,
        rdi_delete: RadioButton?,
        rdi_restore_placed: RadioButton?
    ) {
        // recycler_shipper holds the RecyclerView from the last shipping layout inflated in
        // showEditDialog. Each dialog inflates a fresh one, so the divider decoration is added
        // once per list.
        if (recycler_shipper != null) {
            val layoutManager = LinearLayoutManager(this)
            recycler_shipper!!.setHasFixedSize(true)
            recycler_shipper!!.layoutManager = layoutManager
            recycler_shipper!!.addItemDecoration(
                DividerItemDecoration(
                    this,
                    layoutManager.orientation
                )
            )
            // shipperList is non-null on the call from loadShipperList, which passes its own
            // tempList.
            myShipperSelectedAdapter = MyShipperSelectedAdapter(this, shipperList!!)
            recycler_shipper!!.adapter = myShipperSelectedAdapter
        }
        // The dialog is shown whether or not recycler_shipper was set.
        showDialog(
            pos, orderModel!!, dialog, ok!!,
            cancel!!, rdi_shipping, rdi_shipped, rdi_cancelled,
            rdi_delete, rdi_restore_placed
        )
    }

    override fun onShipperLoadFailed(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Set only in onEditOrderClick. deleteOrder and updateTextCounter dereference it with !!, so
     * they depend on an edit event having arrived first.
     */
    internal var adapter: MyOrderAdapter? = null


    /**
     * Points at this activity once init() has run; loadShipperList reports through it.
     */
    lateinit var shipperLoadCallbackListener: IShipperLoadCallbackListener
    /**
     * Null until an order with status 0 is edited.
     */
    var recycler_shipper: RecyclerView? = null
    internal lateinit var ifcmService: IFCMService
    internal val compositeDisposable = CompositeDisposable()
}

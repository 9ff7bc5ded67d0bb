/*
 * A subclass supplies each row's buttons through instantiateMyButton. onChildDraw builds them
 * lazily into buttonBuffer, keyed by position, and paints them in the gap the row leaves as it
 * slides. When a swipe completes, onSwiped makes that row's buttons the live buttonList and
 * remembers swipePosition. Taps then go through the RecyclerView's touch listener to the gesture
 * detector, which checks each button's last drawn rectangle. A touch that ends outside the open
 * row queues it in removerQueue, and recoverSwipedItem rebinds it. The constructor needs a
 * non-null RecyclerView.
 */
package com.zenlerix.deve.domiserver.common

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.callback.IMyButtonCallback
import java.util.LinkedList

// Swiping a row to the left reveals the buttons that instantiateMyButton gives it; a tap on one calls its callback
abstract class MySwipeHelper(context: Context?, private val recyclerView: RecyclerView?, private val buttonWidth: Int) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Buttons of the row currently held open; these are the only buttons that receive taps.
     */
    private var buttonList: MutableList<MyButton> = ArrayList()
    /**
     * -1 means no row is open.
     */
    private var swipePosition = -1
    /**
     * After a swipe this becomes 0.5 × buttons × buttonWidth, e.g. 3 buttons of 200 px give 300;
     * ItemTouchHelper reads it through getSwipeThreshold.
     */
    private var swipeThreshold = 0.5f
    /**
     * Buttons built during drawing, per adapter position; cleared on each completed swipe, so rows
     * rebuild their buttons next time.
     */
    private val buttonBuffer = HashMap<Int, MutableList<MyButton>>()
    /**
     * Positions waiting to be rebound and closed.
     */
    private val removerQueue = LinkedList<Int>()

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Tap coordinates are relative to the RecyclerView, the same space onChildDraw drew
            // the buttons in; the loop stops at the first button that contains the tap.
            for (button in buttonList) if (button.onClick(e.x, e.y)) break
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    private val onTouchListener = View.OnTouchListener { _, motionEvent ->
        if (swipePosition < 0) return@OnTouchListener false
        // The open row may have scrolled away; with no holder for it, the touch is left alone.
        val swipedItem = recyclerView!!.findViewHolderForAdapterPosition(swipePosition)?.itemView
            ?: return@OnTouchListener false
        val rect = Rect()
        swipedItem.getGlobalVisibleRect(rect)
        // Compares the raw screen Y with the row's on-screen rectangle, so any touch in the open
        // row's vertical band reaches the detector, not only touches on a button.
        if (motionEvent.rawY.toInt() in rect.top..rect.bottom)
            gestureDetector.onTouchEvent(motionEvent)
        else if (motionEvent.action == MotionEvent.ACTION_UP) {
            // A touch that ends anywhere else closes the open row.
            removerQueue.add(swipePosition)
            swipePosition = -1
            recoverSwipedItem()
        }
        // Returning false lets the RecyclerView and ItemTouchHelper still handle every touch.
        false
    }

    init {
        // Replaces any touch listener the RecyclerView already had; ItemTouchHelper then adds its
        // own item touch listener.
        recyclerView!!.setOnTouchListener(onTouchListener)
        ItemTouchHelper(this).attachToRecyclerView(recyclerView)
    }

    /**
     * Empties the queue and asks the adapter to rebind each position so its row is drawn again; -1
     * entries, queued when no row was open, are skipped.
     */
    @Synchronized
    private fun recoverSwipedItem() {
        while (!removerQueue.isEmpty()) {
            val pos = removerQueue.poll()!!
            if (pos > -1) recyclerView!!.adapter!!.notifyItemChanged(pos)
        }
    }

    /**
     * One action button. Its click region and position are set each time it is drawn, so it
     * responds only where it was last painted.
     */
    inner class MyButton(
        private val context: Context,
        private val text: String,
        private val textSize: Int,
        private val imageResId: Int,
        private val color: Int,
        private val listener: IMyButtonCallback
    ) {
        private var pos = 0
        private var clickRegion: RectF? = null

        fun onClick(x: Float, y: Float): Boolean {
            // clickRegion stays null until the first draw, so a button that was never drawn
            // ignores taps.
            if (clickRegion != null && clickRegion!!.contains(x, y)) {
                listener.onClick(pos)
                return true
            }
            return false
        }

        fun onDraw(c: Canvas, rectF: RectF, pos: Int) {
            val paint = Paint()
            paint.color = color
            c.drawRect(rectF, paint)
            paint.color = Color.WHITE
            // textSize is taken as sp and converted with the font scale.
            paint.textSize = textSize * context.resources.displayMetrics.scaledDensity
            paint.textAlign = Paint.Align.CENTER
            val bounds = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)
            // An imageResId of 0 means text only; with an image the text is not drawn and the
            // image is stretched over the whole button rectangle.
            val image = if (imageResId == 0) null else ContextCompat.getDrawable(context, imageResId)
            // Adding half the text height to the centre puts the baseline so the text sits near
            // the middle, e.g. text 40 px high in a rectangle centred at 100 gets its baseline at
            // 120.
            if (image == null) c.drawText(text, rectF.centerX(), rectF.centerY() + bounds.height() / 2f, paint)
            else image.apply { setBounds(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt()) }.draw(c)
            clickRegion = rectF
            this.pos = pos
        }
    }

    /**
     * Dragging to reorder is turned off.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // -1 if the row is already being removed.
        val pos = viewHolder.adapterPosition
        // Queues the row that was open before so it closes; when none was open, -1 is queued and
        // later skipped.
        if (swipePosition != pos) removerQueue.add(swipePosition)
        swipePosition = pos
        // Uses the buttons built while this row was drawn; if it never drew any, the list is empty
        // and taps do nothing.
        buttonList = buttonBuffer[swipePosition] ?: ArrayList()
        // Cleared so every row rebuilds its buttons on its next swipe; the open row's list
        // survives in buttonList.
        buttonBuffer.clear()
        swipeThreshold = 0.5f * buttonList.size * buttonWidth
        recoverSwipedItem()
    }

    /**
     * Returns the value set in onSwiped, or 0.5 before the first swipe.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder) = swipeThreshold
    /**
     * A tenth of the default escape velocity, so a slower flick already counts as a swipe.
     */
    override fun getSwipeEscapeVelocity(defaultValue: Float) = 0.1f * defaultValue
    /**
     * Raises the maximum fling speed that ItemTouchHelper computes to five times the default.
     */
    override fun getSwipeVelocityThreshold(defaultValue: Float) = 5.0f * defaultValue

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val pos = viewHolder.adapterPosition
        var translationX = dX
        val itemView = viewHolder.itemView
        // A holder with no adapter position, such as one being removed, sets swipePosition
        // negative and returns before super, so its row is not translated.
        if (pos < 0) {
            swipePosition = pos
            return
        }
        // Only leftward swipes draw buttons; in any other case dX passes to super unchanged.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            // A position's buttons are made once and reused on every frame until the next
            // completed swipe clears the buffer.
            val buffer = buttonBuffer.getOrPut(pos) { ArrayList<MyButton>().also { instantiateMyButton(viewHolder, it) } }
            // Scales the swipe down to the buttons' total width: with a row 1000 px wide, dX -1000
            // and 2 buttons of 150 px, the row moves -300.
            translationX = dX * buffer.size * buttonWidth / itemView.width
            drawButton(c, itemView, buffer, pos, translationX)
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive)
    }

    private fun drawButton(c: Canvas, itemView: View, buffer: List<MyButton>, pos: Int, translationX: Float) {
        var right = itemView.right.toFloat()
        // Each button gets an equal share of the revealed width, e.g. 300 px over 2 buttons gives
        // 150 px each.
        val dButtonWidth = -1 * translationX / buffer.size
        // The first button in the list is drawn at the far right, and each next one to the left of
        // it.
        for (button in buffer) {
            val left = right - dButtonWidth
            button.onDraw(c, RectF(left, itemView.top.toFloat(), right, itemView.bottom.toFloat()), pos)
            right = left
        }
    }

    /**
     * Called with an empty list the first time a position is drawn while swiping; the buttons
     * added are drawn from right to left in the order they are added.
     */
    abstract fun instantiateMyButton(viewHolder: RecyclerView.ViewHolder, buffer: MutableList<MyButton>)
}

/*
 * Reserves the label's height once, at construction, by enlarging the bottom padding; onDraw then
 * writes the text in that strip after the image is drawn.
 */
package com.zenlerix.deve.domiserver.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

// An image button that writes its content description under its image, so that a plain shape still says what it does
class LabelledImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        // Sized in sp, so it follows the user's font scale: at scaledDensity 3 the text is 36 px.
        textSize = 12 * resources.displayMetrics.scaledDensity
    }
    /**
     * The bottom padding from the layout, read before init adds the label height, so the text
     * stays above the original padding.
     */
    private val labelBottom = paddingBottom

    init {
        scaleType = ScaleType.CENTER_INSIDE
        // Growing the bottom padding by one line of text shrinks the image area so the label does
        // not overlap the image.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + paint.fontSpacing.toInt())
        // contentDescription is measured only here; a description set later is not measured again,
        // and a null one is measured as the text null.
        minimumWidth = paint.measureText(contentDescription.toString()).toInt() + paddingLeft + paddingRight
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The baseline is raised by the descent, so letters that hang below the line stay clear of
        // the original bottom padding.
        canvas.drawText(contentDescription.toString(), width / 2f, height - labelBottom - paint.descent(), paint)
    }
}

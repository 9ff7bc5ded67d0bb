/*
 * The print framework calls onLayout first and then onWrite. onLayout only reports document info;
 * onWrite copies the file's bytes unchanged to the destination. Every write reports ALL_PAGES
 * whatever range was asked, and the file at path must exist when onWrite runs.
 */
package com.zenlerix.deve.domiserver.adapter

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

// Hands the PDF file at path to the print framework
class PdfDocumentAdapter(private val context: Context, private val path: String) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?,
        callback: LayoutResultCallback, extras: Bundle?
    ) {
        if (cancellationSignal != null && cancellationSignal.isCanceled) {
            callback.onLayoutCancelled()
            return
        }
        // The file name becomes the job's document name; the page count is left unknown because
        // the PDF is never parsed.
        val info = PrintDocumentInfo.Builder(File(path).name)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
            .build()
        // The second argument tells the framework whether the layout changed. It is true when the
        // attributes differ, e.g. after a new paper size, and then the framework asks for a new
        // write.
        callback.onLayoutFinished(info, newAttributes != oldAttributes)
    }

    override fun onWrite(
        pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?,
        callback: WriteResultCallback
    ) {
        try {
            // use closes both streams even when the copy fails.
            FileInputStream(path).use { input ->
                FileOutputStream(destination.fileDescriptor).use { output -> input.copyTo(output) }
            }
            // Cancellation is checked only after the copy, so a cancelled job still copies the
            // whole file.
            if (cancellationSignal != null && cancellationSignal.isCanceled) callback.onWriteCancelled()
            else callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            // A missing file or an I/O error ends here, and the exception message may be null.
            callback.onWriteFailed(e.message)
        }
    }
}

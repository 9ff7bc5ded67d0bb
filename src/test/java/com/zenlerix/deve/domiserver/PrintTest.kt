/*
 * Prints the bill of the order at index 0 through the print button. It tries three times: first
 * with storage permission denied, then with a write forced to fail, then with a successful write.
 * After the last attempt it reads the PDF back with iText and checks its text.
 */
package com.zenlerix.deve.domiserver

import android.Manifest
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PrintTest : AppTest() {

    @Test
    fun printingWritesThePdfBill() {
        val order = orders()
        tapOrder(order, 0, R.id.btn_print)
        permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        assertEquals("Debes aceptar los permisos", toast())

        // The bill's folder is a plain file: the wait ends with the error
        val folder = order.getExternalFilesDir(null)!!
        // Both calls must succeed, or the failing write is not set up.
        assertTrue(folder.deleteRecursively() && folder.createNewFile())
        tapOrder(order, 0, R.id.btn_print)
        permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        // After the failure the screen's dialog is already closed, and the toast names the bill
        // file.
        assertFalse(order.dialog.isShowing)
        assertTrue(toast()!!.contains("FacturaN"))
        // Removing the plain file lets getExternalFilesDir create the folder again for the next
        // print.
        folder.delete()

        tapOrder(order, 0, R.id.btn_print)
        permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        waitFor { toast() == "Perfecto!" }
        // single() fails if no bill or more than one bill was written.
        val bill = order.getExternalFilesDir(null)!!.listFiles { f -> f.name.startsWith("FacturaN") && f.name.endsWith(".pdf") }!!.single()
        val reader = PdfReader(bill.path)
        val text = (1..reader.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(reader, it) }
        // The totals add up as 1*11.0 plus 2*7.0 = 14.0, giving 25.0.
        for (expected in listOf("order1", "Carlos Perez", "Hamburguesa", "Grande", "Queso", "1*11.0", "Papas", "2*7.0", "14.0", "Total", "25.0"))
            assertTrue("$expected in $text", text.contains(expected))
    }
}

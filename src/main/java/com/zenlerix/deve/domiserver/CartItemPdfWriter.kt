/*
 * Writes one cart item into an iText PDF document as rows of paired left and right text, ending
 * with a separator line. Each row goes through PDFUtils with the two given fonts. As an RxJava
 * Consumer, it can be called once per item so that the items are appended in order.
 */
package com.zenlerix.deve.domiserver

import com.itextpdf.text.Document
import com.itextpdf.text.Font
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.common.PDFUtils
import com.zenlerix.deve.domiserver.model.CartItem

import io.reactivex.functions.Consumer

class CartItemPdfWriter(
    private val document: Document,
    private val titleFont: Font,
    private val orderNumberValueFont: Font
) : Consumer<CartItem> {

    override fun accept(cartItem: CartItem) {
        // A null name, size or addon throws at its !! after any earlier rows for this item are
        // already written.
        PDFUtils.addNewItemWithLeftAndRight(
            document,
            cartItem.foodName!!,
            "(0.0%)",
            titleFont,
            orderNumberValueFont
        )

        PDFUtils.addNewItemWithLeftAndRight(
            document,
            "Tamaño",
            Common.formatSizeJsonToString(cartItem.foodSize!!)!!,
            titleFont,
            orderNumberValueFont
        )

        PDFUtils.addNewItemWithLeftAndRight(
            document,
            "Addon",
            Common.formatAddonJsonToString(cartItem.foodAddon!!)!!,
            titleFont,
            orderNumberValueFont
        )

        // The left side shows quantity times unit price plus extra, and the right side shows the
        // line total: quantity 2, price 10.0 and extra 1.5 give 2*11.5 and 23.0.
        PDFUtils.addNewItemWithLeftAndRight(
            document,
            cartItem.foodQuantity.toString() + "*" + (cartItem.foodExtraPrice + cartItem.foodPrice),
            (cartItem.foodQuantity * (cartItem.foodExtraPrice + cartItem.foodPrice)).toString(),
            titleFont,
            orderNumberValueFont
        )

        PDFUtils.addLineSeparator(document)
    }
}

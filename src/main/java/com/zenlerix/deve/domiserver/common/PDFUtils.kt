/*
 * Helpers that append content to an open iText Document at its current position, so calls must
 * come in reading order. They cover a paragraph in one font and alignment, a faint horizontal rule
 * padded above and below by empty paragraphs, and a single line with text at both margins.
 */
package com.zenlerix.deve.domiserver.common

import com.itextpdf.text.BaseColor
import com.itextpdf.text.Chunk
import com.itextpdf.text.Document
import com.itextpdf.text.Font
import com.itextpdf.text.Paragraph
import com.itextpdf.text.pdf.draw.LineSeparator
import com.itextpdf.text.pdf.draw.VerticalPositionMark

object PDFUtils {

    fun addNewItem(document: Document, text: String, align: Int, font: Font) {
        val paragraph = Paragraph(Chunk(text, font))
        paragraph.alignment = align
        document.add(paragraph)
    }

    fun addLineSeparator(document: Document) {
        val lineSeparator = LineSeparator()
        lineSeparator.lineColor = BaseColor(0, 0, 0, 68)
        addLineSpace(document)
        document.add(Chunk(lineSeparator))
        addLineSpace(document)
    }

    fun addLineSpace(document: Document) {
        document.add(Paragraph(""))
    }

    // Left text, then the right text pushed to the right margin
    fun addNewItemWithLeftAndRight(document: Document, textLeft: String, textRight: String, leftFont: Font, rightFont: Font) {
        val paragraph = Paragraph(Chunk(textLeft, leftFont))
        // The VerticalPositionMark chunk takes up the leftover line width, so the next chunk ends
        // flush with the right margin.
        paragraph.add(Chunk(VerticalPositionMark()))
        paragraph.add(Chunk(textRight, rightFont))
        document.add(paragraph)
    }
}

/*
 * Writes a date picked in a DatePickerDialog into a shared Calendar, which is changed in place,
 * and shows that date formatted in an EditText.
 */
package com.zenlerix.deve.domiserver.ui.discount

import android.app.DatePickerDialog
import android.icu.util.Calendar
import android.widget.DatePicker
import android.widget.EditText

import java.text.SimpleDateFormat

internal class DateSetListener(
    private val selectedDate: Calendar,
    private val edtValid: EditText,
    private val simpleDateFormat: SimpleDateFormat
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        selectedDate[Calendar.YEAR] = year
        // DatePicker months are zero-based like Calendar.MONTH, so the value is stored without
        // adjustment.
        selectedDate[Calendar.MONTH] = month
        selectedDate[Calendar.DATE] = dayOfMonth

        edtValid.setText(simpleDateFormat.format(selectedDate.time))
    }
}

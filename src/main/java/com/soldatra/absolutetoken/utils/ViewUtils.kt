package com.soldatra.absolutetoken.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.soldatra.absolutetoken.R

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun show(view: View) = view.show()

fun hide(view: View) = view.hide()

/**
 * Shows resultMsg in a toast whose view is built on the given activity.
 */
fun Toast.showCustomToast(resultMsg: String, activity: Activity) {
    val textView = TextView(activity)
    textView.text = resultMsg
    textView.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite))
    textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorDarkRed))
    textView.setPadding(32, 24, 32, 24)
    view = textView
    duration = Toast.LENGTH_LONG
    show()
}

fun showCustomToast(toast: Toast, resultMsg: String, activity: Activity) = toast.showCustomToast(resultMsg, activity)

fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: View(activity)
    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

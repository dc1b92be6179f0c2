/*
 * Configures ItemTouchHelper for a RecyclerView: the SimpleCallback arguments allow no drag
 * directions and only LEFT swipes, and onChildDraw sizes the strip from the row's offset on each
 * frame.
 */
package com.soldatra.absolutetoken.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.soldatra.absolutetoken.R

/**
 * A row swiped to the left is handed to onSwiped, with a red strip drawn behind it while it moves.
 */
abstract class SwipeToDeleteCallback(context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val background = ColorDrawable(ContextCompat.getColor(context, R.color.colorDarkRed))

    /**
     * Rows are never reordered by dragging.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        // dX is zero or negative in a left swipe, so the strip spans from right + dX to right;
        // with right at 1080 and dX at -300 it covers 780 to 1080.
        background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
        background.draw(c)
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}

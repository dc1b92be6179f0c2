/*
 * Shows a list of HomeUserDetails in a RecyclerView, one item_recycler_user_list row per entry.
 * onCreateViewHolder inflates a row, and onBindViewHolder has the holder fill in the app name and
 * logo. It then wires four image buttons to the matching HomeListener callback, passing that row's
 * record. removeAt and removeAll only notify the RecyclerView and change no data themselves.
 */
package com.soldatra.absolutetoken.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.utils.GlideApp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class HomeUserListAdapter(
    var context: Context,
    val mDetails: List<HomeUserDetails>,
    val homeListener: HomeListener
) : RecyclerView.Adapter<HomeUserListAdapter.UserListViewHolder>() {

    override fun getItemCount() = mDetails.size

    /**
     * Listeners are set again on every bind because holders are recycled. Each lambda captures
     * this position's record, so a tap reports the row now shown and replaces any listener left
     * from an earlier row.
     */
    override fun onBindViewHolder(holder: UserListViewHolder, position: Int) {
        val homeUserDetails = mDetails[position]
        holder.bind(homeUserDetails, context)
        holder.itemView.findViewById<ImageView>(R.id.imgUserListOTP).setOnClickListener {
            homeListener.onOTPButtonClick(homeUserDetails)
        }
        holder.itemView.findViewById<ImageView>(R.id.imgUserListSOTP).setOnClickListener {
            homeListener.onSOTPButtonClick(homeUserDetails)
        }
        holder.itemView.findViewById<ImageView>(R.id.imgUserListDeviceList).setOnClickListener {
            homeListener.onDeviceListButtonClick(homeUserDetails)
        }
        holder.itemView.findViewById<ImageView>(R.id.imgVideo).setOnClickListener {
            homeListener.onVideoBtnClick(homeUserDetails)
        }
    }

    /**
     * attachToRoot is false so the row takes layout params from the RecyclerView, which adds the
     * view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_recycler_user_list, parent, false)
        return UserListViewHolder(view)
    }

    /**
     * Notifies a single removal so the RecyclerView animates that row out. For example, with
     * position 2 of 5, rows 3 and 4 shift up.
     */
    fun removeAt(position: Int) {
        notifyItemRemoved(position)
    }

    /**
     * Forces every visible row to rebind, with no per-item animation.
     */
    fun removeAll() {
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binds do not search the
     * view tree again.
     */
    class UserListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var mTxtUserId: TextView? = itemView.findViewById(R.id.txtUserListUserName)
        private var mImgAppLogo: ImageView? = itemView.findViewById(R.id.imgUserListCompanyLogo)
        private var mImgOTP: ImageView? = itemView.findViewById(R.id.imgUserListOTP)
        private var mImgSOTP: ImageView? = itemView.findViewById(R.id.imgUserListSOTP)
        private var mImgDevice: ImageView? = itemView.findViewById(R.id.imgUserListDeviceList)
        private var mImgVideo: ImageView? = itemView.findViewById(R.id.imgVideo)

        /**
         * The text view gets appName, not userId. Glide's disk and memory caches are both off, so
         * the logo is fetched from appUrl on every bind, with img_app_logo shown until it arrives.
         */
        fun bind(homeUserDetails: HomeUserDetails, context: Context) {
            mTxtUserId?.text = homeUserDetails.appName
            GlideApp.with(context).load(homeUserDetails.appUrl)
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.img_app_logo)
                ).into(mImgAppLogo!!)
        }
    }
}

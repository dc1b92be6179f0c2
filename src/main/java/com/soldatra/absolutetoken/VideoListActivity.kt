/*
 * Shows the titles of one account's videos in a list, loaded asynchronously through the injected
 * API with the stored JWT. onCreate wires the list to mTitles through an ArrayAdapter, checks its
 * inputs and enqueues the request. The callback refills mTitles and refreshes the adapter. Every
 * exit path ends in showMessage, which hides the progress bar and shows the outcome text, so the
 * spinner stops whatever happens.
 */
package com.soldatra.absolutetoken

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.soldatra.absolutetoken.utils.Constants
import com.soldatra.absolutetoken.utils.hide

import org.json.JSONArray
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the videos of one account (extras "appId" and "userId") from getVideosList: its resultData
 * is a JSON array of videos, each with a "title" and a "url".
 */
class VideoListActivity : AppCompatActivity(), KodeinAware {
    /**
     * Both properties below are resolved lazily from this container on first access, which here is
     * inside onCreate.
     */
    override val kodein by kodein()
    private val absoluteTokenAPI: AbsoluteTokenAPI by instance()
    private val preferenceProvider: PreferenceProvider by instance()

    /**
     * The adapter reads this same list, so any change shows only after notifyDataSetChanged.
     */
    private val mTitles = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mTitles)
        findViewById<ListView>(R.id.listVideos).adapter = adapter
        findViewById<TextView>(R.id.txtVideoListBack).setOnClickListener { finish() }

        val userId = intent.getStringExtra("userId")
        val appId = intent.getStringExtra("appId")
        val jwtToken = preferenceProvider.getJWTToken()
        // Any missing or empty value skips the network call entirely; past this check jwtToken,
        // userId and appId are smart-cast to non-null for the request.
        if (userId.isNullOrEmpty() || appId.isNullOrEmpty() || jwtToken.isNullOrEmpty()) {
            showMessage(getString(R.string.note_no_videos))
            return
        }
        // Retrofit on Android runs these callbacks on the main thread, so they update views
        // directly.
        absoluteTokenAPI.getVideosList(jwtToken, userId, appId).enqueue(object : Callback<AbsoluteResponse> {
            override fun onResponse(call: Call<AbsoluteResponse>, response: Response<AbsoluteResponse>) {
                val body = response.body()
                // A null body or a non-success code shows the server's resultMessage when present,
                // else the no-videos note.
                if (body == null || body.resultCode != Constants.RESULT_CODE_SUCCESS) {
                    showMessage(body?.resultMessage ?: getString(R.string.note_no_videos))
                    return
                }
                try {
                    // Example: resultData [{"title":"A","url":"x"}] adds "A"; data that is not an
                    // array, or an item without "title", throws JSONException and lands in the
                    // catch below.
                    val videos = JSONArray(body.resultData)
                    mTitles.clear()
                    for (i in 0 until videos.length()) {
                        mTitles.add(videos.getJSONObject(i).getString("title"))
                    }
                    adapter.notifyDataSetChanged()
                    // An empty string clears the message area when at least one title was found.
                    showMessage(if (mTitles.isEmpty()) getString(R.string.note_no_videos) else "")
                } catch (e: Exception) {
                    e.printStackTrace()
                    showMessage(getString(R.string.note_no_videos))
                }
            }

            override fun onFailure(call: Call<AbsoluteResponse>, t: Throwable) {
                // Network errors show the throwable's message, or the no-videos note when it has
                // none.
                showMessage(t.message ?: getString(R.string.note_no_videos))
            }
        })
    }

    private fun showMessage(message: String) {
        findViewById<ProgressBar>(R.id.progressVideoList).hide()
        findViewById<TextView>(R.id.txtVideoListMessage).text = message
    }
}

/*
 * Plays back a recorded video for review, then lets the user either discard it and go back to the
 * camera recorder, or slide to upload it along with stored identity data. The video path comes
 * from the fragment arguments. The slide reads ids and document URLs from GlobalClass and passes
 * them, with that path, to the view model's updateUserDocs. The view model answers through the
 * EKYCRequestListener callbacks, which move a linear progress bar (25 on slide, 50 on start, then
 * 100 on success or 0 otherwise), reset the slider and open either the signature screen or a
 * result screen. The listener link is set in onCreateView and cleared in onDestroyView.
 */
package com.soldatra.absolutetoken.views

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.databinding.FragmentPreviewVideoBinding
import com.soldatra.absolutetoken.utils.hide
import com.soldatra.absolutetoken.utils.show
import com.ncorti.slidetoact.SlideToActView
import kotlinx.android.synthetic.main.fragment_preview_video.view.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

class PreviewVideoFragment : Fragment(), KodeinAware, EKYCRequestListener {

    override val kodein by closestKodein()
    /**
     * Resolved lazily from the Kodein container found by closestKodein, on first use in
     * onCreateView.
     */
    private val factory: PreviewVideoViewModelFactory by instance()
    var mVideoView: VideoView? = null
    var mActivity: AppCompatActivity? = null
    var mDeleteVideo: ImageView? = null
    var filePath: String? = null
    var slideToActView: SlideToActView? = null

    private var mViewModel: PreviewVideoViewModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after attach, so context is set here, but the cast throws if the host is
        // not an AppCompatActivity.
        mActivity = context as AppCompatActivity
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<FragmentPreviewVideoBinding>(
            inflater, R.layout.fragment_preview_video,
            container, false
        )

        // Scoped to this fragment, so the same view model instance is returned for as long as the
        // fragment's ViewModelStore lives.
        mViewModel = ViewModelProvider(this, factory).get(
            PreviewVideoViewModel::class.java)

        binding.viewModel = mViewModel
        // Needed so LiveData bound in the layout updates with this fragment's lifecycle.
        binding.lifecycleOwner = this
        mViewModel?.ekycRequestListener = this

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mVideoView = view.findViewById(R.id.videoView)

        val args = arguments

        if (args != null) {
            // The argument key is the string resource value, so the caller must store the path
            // under that same resource string; without arguments filePath stays null.
            filePath = args.getString(getString(R.string.video_path))
            mVideoView!!.setVideoPath(filePath)
            mVideoView!!.requestFocus()
            // Starts the view at the 100 ms position rather than at zero.
            mVideoView!!.seekTo(100)
        }

        mVideoView!!.setOnPreparedListener { mp ->
            mp.setOnVideoSizeChangedListener { _, _, _ ->
                // Attach playback controls once the video size is known
                val mediaController = MediaController(mActivity)
                mVideoView!!.setMediaController(mediaController)
                mediaController.setAnchorView(mVideoView)
            }
        }

        mDeleteVideo = view.findViewById(R.id.imgDeleteRecording)
        mDeleteVideo?.setOnClickListener {
            // Pops the current back-stack entry, then swaps a new RecordVideoCameraFragment into
            // containerGuideEKYC; that swap is committed without addToBackStack.
            mActivity?.supportFragmentManager?.popBackStack()
            val recordVideoCameraFragment = RecordVideoCameraFragment()

            mActivity
                ?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(
                    R.id.containerGuideEKYC,
                    recordVideoCameraFragment
                )
                ?.commit()
        }

        slideToActView = view.findViewById<View>(R.id.SwipeToUpload) as SlideToActView
        slideToActView?.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
            override fun onSlideComplete(slideToActView: SlideToActView) {
                // Progress 25 marks the slide itself; onStarted raises it to 50 once the request
                // begins.
                this@PreviewVideoFragment.view!!.txtSubTitlePreviewVideo.visibility = View.VISIBLE
                this@PreviewVideoFragment.view!!.progressbarPreviewVideo.progress = 25
                // Values are read at slide time, so whatever GlobalClass holds at that moment is
                // sent.
                val userId = GlobalClass.userId
                val pushId = GlobalClass.pushId
                val appId = GlobalClass.appId
                val photoOfIdentityUrl = GlobalClass.photoOfIdentityUrl
                val photoOfAddressUrl = GlobalClass.photoOfAddressUrl

                mViewModel?.updateUserDocs(
                    userId,
                    pushId,
                    photoOfIdentityUrl,
                    photoOfAddressUrl,
                    filePath,
                    appId
                )

            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An upload still running when the view goes reports to no one.
        mViewModel?.ekycRequestListener = null
    }

    override fun onStarted() {
        // Each callback checks the synthetic view lookups for null before touching them.
        if (view!!.progressbarPreviewVideo != null)
            view!!.progressbarPreviewVideo.progress = 50

        if (view!!.progressbarCircularUpdateDoc != null)
            show(view!!.progressbarCircularUpdateDoc)
    }

    override fun onFailed(message: String) {
        if (view!!.progressbarPreviewVideo != null)
            view!!.progressbarPreviewVideo.progress = 0

        // Resetting lets the user slide again to retry the upload.
        slideToActView?.resetSlider()
        // The failure screen opens only when the subtitle view is found.
        if (view!!.txtSubTitlePreviewVideo != null) {
            view!!.txtSubTitlePreviewVideo.visibility = View.INVISIBLE
            showFailedScreen(message)
        }

        if (view!!.progressbarCircularUpdateDoc != null)
            hide(view!!.progressbarCircularUpdateDoc)
    }


    override fun onNoInternet() {

        if (view!!.progressbarPreviewVideo != null)
            view!!.progressbarPreviewVideo.progress = 0

        slideToActView?.resetSlider()

        if (view!!.progressbarCircularUpdateDoc != null)
            hide(view!!.progressbarCircularUpdateDoc)

        if (view!!.txtSubTitlePreviewVideo != null) {
            view!!.txtSubTitlePreviewVideo.visibility = View.INVISIBLE

            val intent = Intent(mActivity, SuccessFailedActivity::class.java)
            // Tells SuccessFailedActivity which case to show; showFailedScreen sends flagFailed
            // plus the message instead.
            intent.putExtra(getString(R.string.view_type), "flagNoInternet")
            startActivity(intent)

        }
    }

    override fun onSuccess() {
        if (view!!.progressbarPreviewVideo != null)
            view!!.progressbarPreviewVideo.progress = 100

        slideToActView?.resetSlider()

        if (view!!.progressbarCircularUpdateDoc != null)
            hide(view!!.progressbarCircularUpdateDoc)

        if (view!!.txtSubTitlePreviewVideo != null) {
            view!!.txtSubTitlePreviewVideo.visibility = View.INVISIBLE

            // Finishing the host first keeps it out of the task, so backing out of
            // SignatureActivity does not return to this preview.
            mActivity?.finish()

            startActivity(Intent(mActivity, SignatureActivity::class.java))
        }
    }

    /**
     * Both extras are keyed by string resource values, which SuccessFailedActivity must read with
     * the same resources.
     */
    private fun showFailedScreen(errorMessage: String) {
        val intent = Intent(mActivity, SuccessFailedActivity::class.java)
        intent.putExtra(getString(R.string.view_type), "flagFailed")
        intent.putExtra(getString(R.string.error_message), errorMessage)
        startActivity(intent)
    }


}

/*
 * Holds the video preview screen's views as final fields that the subclass constructor fills once.
 * It also holds a bindable view model, which the subclass's setViewModel assigns and getViewModel
 * returns.
 */
package com.soldatra.absolutetoken.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ncorti.slidetoact.SlideToActView;
import com.soldatra.absolutetoken.views.PreviewVideoViewModel;

/**
 * Binding for the fragment_preview_video layout: one field for each view with an id.
 */
public abstract class FragmentPreviewVideoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgDeleteRecording;

  @NonNull
  public final ProgressBar progressbarCircularUpdateDoc;

  @NonNull
  public final ProgressBar progressbarPreviewVideo;

  @NonNull
  public final SlideToActView SwipeToUpload;

  @NonNull
  public final TextView txtSubTitlePreviewVideo;

  @NonNull
  public final VideoView videoView;

  /**
   * Null until setViewModel runs, so getViewModel can return null.
   */
  @Bindable
  protected PreviewVideoViewModel mViewModel;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observable fields to track, and the
   * Impl passes 0. The views arrive already cast from the mapBindings array.
   */
  protected FragmentPreviewVideoBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imgDeleteRecording, ProgressBar progressbarCircularUpdateDoc, ProgressBar progressbarPreviewVideo, SlideToActView SwipeToUpload, TextView txtSubTitlePreviewVideo, VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgDeleteRecording = imgDeleteRecording;
    this.progressbarCircularUpdateDoc = progressbarCircularUpdateDoc;
    this.progressbarPreviewVideo = progressbarPreviewVideo;
    this.SwipeToUpload = SwipeToUpload;
    this.txtSubTitlePreviewVideo = txtSubTitlePreviewVideo;
    this.videoView = videoView;
  }

  /**
   * Implemented in FragmentPreviewVideoBindingImpl, where it only stores the value without
   * requesting a rebind.
   */
  public abstract void setViewModel(@Nullable PreviewVideoViewModel viewModel);

  @Nullable
  public PreviewVideoViewModel getViewModel() {
    return mViewModel;
  }
}

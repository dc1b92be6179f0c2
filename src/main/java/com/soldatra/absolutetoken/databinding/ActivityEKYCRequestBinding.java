/*
 * Holds typed references to the nine id'd views of the eKYC request screen, plus a slot for an
 * EKYCRequestViewModel. The constructor receives every view already looked up, so the view fields
 * never change afterwards. setViewModel is left to the subclass. getViewModel returns whatever
 * that setter last stored, and null until then. Unlike the home and one-time password bindings,
 * this class declares no static inflate or bind methods.
 */
package com.soldatra.absolutetoken.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.ncorti.slidetoact.SlideToActView;
import com.soldatra.absolutetoken.views.EKYCRequestViewModel;

/**
 * Binding for the activity_e_k_y_c_request layout: one field for each view with an id.
 */
public abstract class ActivityEKYCRequestBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgEKYCReq;

  @NonNull
  public final ProgressBar progressbarCircularEKYCReq;

  @NonNull
  public final ProgressBar progressbarEKYCReq;

  @NonNull
  public final SlideToActView swipeForEKYCReq;

  @NonNull
  public final TextView txtEKYCReqChallengeCode;

  @NonNull
  public final TextView txtEKYCReqExpTime;

  @NonNull
  public final TextView txtEKYCReqLaterButton;

  @NonNull
  public final TextView txtEKYCReqMessage;

  @NonNull
  public final TextView txtEKYCReqUserId;

  @Bindable
  protected EKYCRequestViewModel mViewModel;

  /**
   * _localFieldCount is how many observable fields the binding watches; the subclass passes 0.
   */
  protected ActivityEKYCRequestBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imgEKYCReq, ProgressBar progressbarCircularEKYCReq, ProgressBar progressbarEKYCReq, SlideToActView swipeForEKYCReq, TextView txtEKYCReqChallengeCode, TextView txtEKYCReqExpTime, TextView txtEKYCReqLaterButton, TextView txtEKYCReqMessage, TextView txtEKYCReqUserId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgEKYCReq = imgEKYCReq;
    this.progressbarCircularEKYCReq = progressbarCircularEKYCReq;
    this.progressbarEKYCReq = progressbarEKYCReq;
    this.swipeForEKYCReq = swipeForEKYCReq;
    this.txtEKYCReqChallengeCode = txtEKYCReqChallengeCode;
    this.txtEKYCReqExpTime = txtEKYCReqExpTime;
    this.txtEKYCReqLaterButton = txtEKYCReqLaterButton;
    this.txtEKYCReqMessage = txtEKYCReqMessage;
    this.txtEKYCReqUserId = txtEKYCReqUserId;
  }

  /**
   * The subclass implementation only stores the model, so setting it does not refresh any view by
   * itself.
   */
  public abstract void setViewModel(@Nullable EKYCRequestViewModel viewModel);

  @Nullable
  public EKYCRequestViewModel getViewModel() {
    return mViewModel;
  }
}

/*
 * Declares the typed view handles for the activity_sign_in_request layout, including a
 * swipe-to-act control, two progress bars and many text views. It also keeps a slot for a
 * SignInRequestViewModel. Instances come from inflate, which inflates the layout resource, or from
 * bind, which wraps an existing view. Both delegate to the data binding library, which builds the
 * concrete subclass, and that subclass fills the final view fields through the protected
 * constructor.
 */
package com.soldatra.absolutetoken.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.soldatra.absolutetoken.R;
import com.soldatra.absolutetoken.views.SignInRequestViewModel;
import com.ncorti.slidetoact.SlideToActView;

public abstract class ActivitySignInRequestBinding extends ViewDataBinding {
  /**
   * constraintLayout is an inner ConstraintLayout with its own id, separate from the root view of
   * the layout.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imgSignInReq;

  /**
   * There are two ProgressBar fields of the same type, so only their position in the constructor
   * keeps them apart.
   */
  @NonNull
  public final ProgressBar progressbarCircularSignInReq;

  /**
   * Only the field order in the subclass call distinguishes this bar from
   * progressbarCircularSignInReq.
   */
  @NonNull
  public final ProgressBar progressbarSignInReq;

  @NonNull
  public final SlideToActView swipeForSignInReq;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView textView21;

  @NonNull
  public final TextView textView23;

  @NonNull
  public final TextView textView34;

  /**
   * txtSignInApproved and txtSignInBlocked are separate views, so showing one does not affect the
   * other.
   */
  @NonNull
  public final TextView txtSignInApproved;

  @NonNull
  public final TextView txtSignInBlocked;

  @NonNull
  public final TextView txtSignInReqBackButton;

  @NonNull
  public final TextView txtSignInReqChallengeCode;

  @NonNull
  public final TextView txtSignInReqDate;

  @NonNull
  public final TextView txtSignInReqDeviceName;

  /**
   * The left and right variants are two distinct views with their own ids.
   */
  @NonNull
  public final TextView txtSignInReqItsNotMeLeftButton;

  @NonNull
  public final TextView txtSignInReqItsNotMeRightButton;

  @NonNull
  public final TextView txtSignInReqLocation;

  @NonNull
  public final TextView txtSignInReqResponseCode;

  @NonNull
  public final TextView txtSignInReqResponseCodeTitle;

  @NonNull
  public final TextView txtSignInReqUserId;

  /**
   * Null until setViewModel assigns it.
   */
  @Bindable
  protected SignInRequestViewModel mViewModel;

  /**
   * Arguments are matched by position. For example, the subclass passes bindings[21] third, so it
   * lands in progressbarCircularSignInReq, and bindings[5] fourth, so it lands in
   * progressbarSignInReq. Reordering these two ProgressBar parameters would still compile but
   * would swap the bars.
   */
  protected ActivitySignInRequestBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout constraintLayout, ImageView imgSignInReq,
      ProgressBar progressbarCircularSignInReq, ProgressBar progressbarSignInReq,
      SlideToActView swipeForSignInReq, TextView textView19, TextView textView21,
      TextView textView23, TextView textView34, TextView txtSignInApproved,
      TextView txtSignInBlocked, TextView txtSignInReqBackButton,
      TextView txtSignInReqChallengeCode, TextView txtSignInReqDate, TextView txtSignInReqDeviceName,
      TextView txtSignInReqItsNotMeLeftButton, TextView txtSignInReqItsNotMeRightButton,
      TextView txtSignInReqLocation, TextView txtSignInReqResponseCode,
      TextView txtSignInReqResponseCodeTitle, TextView txtSignInReqUserId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.imgSignInReq = imgSignInReq;
    this.progressbarCircularSignInReq = progressbarCircularSignInReq;
    this.progressbarSignInReq = progressbarSignInReq;
    this.swipeForSignInReq = swipeForSignInReq;
    this.textView19 = textView19;
    this.textView21 = textView21;
    this.textView23 = textView23;
    this.textView34 = textView34;
    this.txtSignInApproved = txtSignInApproved;
    this.txtSignInBlocked = txtSignInBlocked;
    this.txtSignInReqBackButton = txtSignInReqBackButton;
    this.txtSignInReqChallengeCode = txtSignInReqChallengeCode;
    this.txtSignInReqDate = txtSignInReqDate;
    this.txtSignInReqDeviceName = txtSignInReqDeviceName;
    this.txtSignInReqItsNotMeLeftButton = txtSignInReqItsNotMeLeftButton;
    this.txtSignInReqItsNotMeRightButton = txtSignInReqItsNotMeRightButton;
    this.txtSignInReqLocation = txtSignInReqLocation;
    this.txtSignInReqResponseCode = txtSignInReqResponseCode;
    this.txtSignInReqResponseCodeTitle = txtSignInReqResponseCodeTitle;
    this.txtSignInReqUserId = txtSignInReqUserId;
  }

  /**
   * Implemented in ActivitySignInRequestBindingImpl as a plain field assignment.
   */
  public abstract void setViewModel(@Nullable SignInRequestViewModel viewModel);

  @Nullable
  public SignInRequestViewModel getViewModel() {
    // Returns null before any view model is set.
    return mViewModel;
  }

  @NonNull
  public static ActivitySignInRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component. With attachToRoot false, root only provides layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySignInRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_sign_in_request and returns its binding as this
    // type.
    return ViewDataBinding.<ActivitySignInRequestBinding>inflateInternal(inflater, R.layout.activity_sign_in_request, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySignInRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root view has no container layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySignInRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySignInRequestBinding>inflateInternal(inflater, R.layout.activity_sign_in_request, null, false, component);
  }

  /**
   * For a view already inflated from activity_sign_in_request.
   */
  public static ActivitySignInRequestBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySignInRequestBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid because the library maps this layout id to a subclass of this type.
    return (ActivitySignInRequestBinding)bind(component, view, R.layout.activity_sign_in_request);
  }
}

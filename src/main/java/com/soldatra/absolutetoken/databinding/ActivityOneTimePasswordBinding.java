/*
 * Gives typed access to the ten id'd views of the one-time password screen and a
 * OneTimePasswordViewModel slot, and provides static creation methods for
 * activity_one_time_password. Each inflate overload without a component passes
 * DataBindingUtil.getDefaultComponent() to the overload that takes one, and that overload calls
 * inflateInternal with the layout id. bind attaches a binding to a view already inflated from that
 * layout. The subclass constructor passes every view, so the fields never change afterwards.
 * getViewModel returns what the subclass setter last stored, or null.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ncorti.slidetoact.SlideToActView;
import com.soldatra.absolutetoken.R;
import com.soldatra.absolutetoken.views.OneTimePasswordViewModel;

/**
 * Binding for the activity_one_time_password layout. Its fields are the id'd views, fixed at construction.
 */
public abstract class ActivityOneTimePasswordBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar circularProgressbarOTP;

  @NonNull
  public final ImageView imgOTP;

  @NonNull
  public final ProgressBar progressbarOTP;

  @NonNull
  public final SlideToActView swipeForOTP;

  @NonNull
  public final TextView txtDeviceDetails;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtOTP;

  @NonNull
  public final TextView txtOTPBackButton;

  @NonNull
  public final TextView txtOTPPushDone;

  @NonNull
  public final TextView txtOTPUserId;

  @Bindable
  protected OneTimePasswordViewModel mViewModel;

  /**
   * Parameter order is alphabetical by field name, and the subclass casts its slots to match it.
   * _localFieldCount is the number of watched observable fields.
   */
  protected ActivityOneTimePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar circularProgressbarOTP, ImageView imgOTP, ProgressBar progressbarOTP, SlideToActView swipeForOTP, TextView txtDeviceDetails, TextView txtLocation, TextView txtOTP, TextView txtOTPBackButton, TextView txtOTPPushDone, TextView txtOTPUserId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.circularProgressbarOTP = circularProgressbarOTP;
    this.imgOTP = imgOTP;
    this.progressbarOTP = progressbarOTP;
    this.swipeForOTP = swipeForOTP;
    this.txtDeviceDetails = txtDeviceDetails;
    this.txtLocation = txtLocation;
    this.txtOTP = txtOTP;
    this.txtOTPBackButton = txtOTPBackButton;
    this.txtOTPPushDone = txtOTPPushDone;
    this.txtOTPUserId = txtOTPUserId;
  }

  /**
   * Left to the subclass, which only stores the model.
   */
  public abstract void setViewModel(@Nullable OneTimePasswordViewModel viewModel);

  @Nullable
  public OneTimePasswordViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default component. When attachToRoot is true the views join root; otherwise root,
   * which may be null, only gives layout parameters.
   */
  @NonNull
  public static ActivityOneTimePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityOneTimePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here with R.layout.activity_one_time_password.
    return ViewDataBinding.<ActivityOneTimePasswordBinding>inflateInternal(inflater, R.layout.activity_one_time_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityOneTimePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityOneTimePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the result is not attached to any view group.
    return ViewDataBinding.<ActivityOneTimePasswordBinding>inflateInternal(inflater, R.layout.activity_one_time_password, null, false, component);
  }

  public static ActivityOneTimePasswordBinding bind(@NonNull View view) {
    // Uses the default component, the same default as the inflate methods.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOneTimePasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding that ViewDataBinding.bind creates for this layout id.
    return (ActivityOneTimePasswordBinding)bind(component, view, R.layout.activity_one_time_password);
  }
}

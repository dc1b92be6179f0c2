/*
 * Exposes the ten id'd views of the signature one-time password screen and a
 * SignatureOneTimePasswordViewModel slot, and provides static methods that create a binding for
 * activity_signature_one_time_password. Each non-deprecated inflate or bind overload supplies
 * DataBindingUtil.getDefaultComponent() and delegates to its deprecated counterpart. Those
 * counterparts call inflateInternal or bind with the layout id. The constructor assigns every view
 * once, so the fields never change afterwards, and getViewModel returns the last stored model or
 * null.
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
import com.soldatra.absolutetoken.views.SignatureOneTimePasswordViewModel;

/**
 * Binding for the activity_signature_one_time_password layout. Its fields are the id'd views, fixed at construction.
 */
public abstract class ActivitySignatureOneTimePasswordBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar circularProgressbarSOTP;

  @NonNull
  public final ImageView imgSOTP;

  @NonNull
  public final ProgressBar progressbarSOTP;

  @NonNull
  public final SlideToActView swipeForSOTP;

  @NonNull
  public final TextView txtSOTP;

  @NonNull
  public final TextView txtSOTPBackButton;

  @NonNull
  public final TextView txtSOTPDeviceId;

  @NonNull
  public final TextView txtSOTPLocation;

  @NonNull
  public final TextView txtSOTPPushDone;

  @NonNull
  public final TextView txtSOTPUserId;

  @Bindable
  protected SignatureOneTimePasswordViewModel mViewModel;

  /**
   * Parameters follow alphabetical field order; a subclass must cast its slots to match this order
   * exactly.
   */
  protected ActivitySignatureOneTimePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar circularProgressbarSOTP, ImageView imgSOTP, ProgressBar progressbarSOTP, SlideToActView swipeForSOTP, TextView txtSOTP, TextView txtSOTPBackButton, TextView txtSOTPDeviceId, TextView txtSOTPLocation, TextView txtSOTPPushDone, TextView txtSOTPUserId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.circularProgressbarSOTP = circularProgressbarSOTP;
    this.imgSOTP = imgSOTP;
    this.progressbarSOTP = progressbarSOTP;
    this.swipeForSOTP = swipeForSOTP;
    this.txtSOTP = txtSOTP;
    this.txtSOTPBackButton = txtSOTPBackButton;
    this.txtSOTPDeviceId = txtSOTPDeviceId;
    this.txtSOTPLocation = txtSOTPLocation;
    this.txtSOTPPushDone = txtSOTPPushDone;
    this.txtSOTPUserId = txtSOTPUserId;
  }

  /**
   * Left to the subclass to store the model.
   */
  public abstract void setViewModel(@Nullable SignatureOneTimePasswordViewModel viewModel);

  @Nullable
  public SignatureOneTimePasswordViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default component. attachToRoot decides whether the new views are added to root or
   * only take its layout parameters.
   */
  @NonNull
  public static ActivitySignatureOneTimePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySignatureOneTimePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload ends here with the signature one-time password layout id.
    return ViewDataBinding.<ActivitySignatureOneTimePasswordBinding>inflateInternal(inflater, R.layout.activity_signature_one_time_password, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySignatureOneTimePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySignatureOneTimePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the inflated views stay detached.
    return ViewDataBinding.<ActivitySignatureOneTimePasswordBinding>inflateInternal(inflater, R.layout.activity_signature_one_time_password, null, false, component);
  }

  public static ActivitySignatureOneTimePasswordBinding bind(@NonNull View view) {
    // Delegates with the default component, as the inflate methods do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySignatureOneTimePasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding that ViewDataBinding.bind creates for this layout id.
    return (ActivitySignatureOneTimePasswordBinding)bind(component, view, R.layout.activity_signature_one_time_password);
  }
}

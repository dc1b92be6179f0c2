/*
 * Declares the typed view handles for the activity_scan_q_r_code layout: a code scanner view, a
 * flash button, a progress bar and several text and image views. It also holds a slot for a
 * ScanQRCodeViewModel. The inflate and bind entry points give the component and layout id to the
 * data binding library, which creates the concrete subclass. That subclass stores the found views
 * through the protected constructor and implements setViewModel.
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

import com.soldatra.absolutetoken.R;
import com.soldatra.absolutetoken.views.ScanQRCodeViewModel;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ActivityScanQRCodeBinding extends ViewDataBinding {
  /**
   * The views are final and assigned only in the constructor, so each one stays fixed for the
   * lifetime of the binding.
   */
  @NonNull
  public final FloatingActionButton btnFlash;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ProgressBar progressBarScanQr;

  @NonNull
  public final CodeScannerView scannerView;

  @NonNull
  public final TextView txtBackScanQR;

  @NonNull
  public final TextView txtEnterTextManually;

  @NonNull
  public final TextView txtScanQRDescription;

  /**
   * Stays null until setViewModel stores a value.
   */
  @Bindable
  protected ScanQRCodeViewModel mViewModel;

  /**
   * Views arrive by position. The order here has to match the subclass call, which for example
   * passes bindings[2] first as btnFlash.
   */
  protected ActivityScanQRCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton btnFlash, ImageView imageView3, ProgressBar progressBarScanQr,
      CodeScannerView scannerView, TextView txtBackScanQR, TextView txtEnterTextManually,
      TextView txtScanQRDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFlash = btnFlash;
    this.imageView3 = imageView3;
    this.progressBarScanQr = progressBarScanQr;
    this.scannerView = scannerView;
    this.txtBackScanQR = txtBackScanQR;
    this.txtEnterTextManually = txtEnterTextManually;
    this.txtScanQRDescription = txtScanQRDescription;
  }

  /**
   * The Impl subclass only assigns mViewModel here.
   */
  public abstract void setViewModel(@Nullable ScanQRCodeViewModel viewModel);

  @Nullable
  public ScanQRCodeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityScanQRCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. With attachToRoot false, root only lends layout parameters to
    // the inflated view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityScanQRCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_scan_q_r_code and returns the matching binding.
    return ViewDataBinding.<ActivityScanQRCodeBinding>inflateInternal(inflater, R.layout.activity_scan_q_r_code, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityScanQRCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root view gets no container layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityScanQRCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityScanQRCodeBinding>inflateInternal(inflater, R.layout.activity_scan_q_r_code, null, false, component);
  }

  /**
   * Wraps a view already inflated from activity_scan_q_r_code instead of inflating it again.
   */
  public static ActivityScanQRCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityScanQRCodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the library returning the subclass registered for this layout id.
    return (ActivityScanQRCodeBinding)bind(component, view, R.layout.activity_scan_q_r_code);
  }
}

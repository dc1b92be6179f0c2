/*
 * Holds typed references to the four id'd views of the signature screen, including the
 * SignaturePad, and a SignatureViewModel slot. The views are passed in once by the subclass
 * constructor and never change afterwards. This class declares no static inflate or bind methods.
 */
package com.soldatra.absolutetoken.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.soldatra.absolutetoken.views.SignatureViewModel;

/**
 * Binding for the activity_signature layout: one field for each view with an id.
 */
public abstract class ActivitySignatureBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressbarSignature;

  @NonNull
  public final SignaturePad signaturePad;

  @NonNull
  public final TextView txtClearSignature;

  @NonNull
  public final TextView txtConfirmSignature;

  @Bindable
  protected SignatureViewModel mViewModel;

  /**
   * _localFieldCount is the number of watched observable fields; the subclass passes 0.
   */
  protected ActivitySignatureBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar progressbarSignature, SignaturePad signaturePad, TextView txtClearSignature, TextView txtConfirmSignature) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressbarSignature = progressbarSignature;
    this.signaturePad = signaturePad;
    this.txtClearSignature = txtClearSignature;
    this.txtConfirmSignature = txtConfirmSignature;
  }

  /**
   * Implemented by the subclass, which only stores the model.
   */
  public abstract void setViewModel(@Nullable SignatureViewModel viewModel);

  @Nullable
  public SignatureViewModel getViewModel() {
    return mViewModel;
  }
}

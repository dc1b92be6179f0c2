/*
 * Declares the typed view handles and the view-model slot for the activity_ownership_verification
 * layout, plus the static entry points that build them. Callers get an instance through inflate,
 * which inflates that layout resource, or through bind, which wraps a view already inflated from
 * it. Both pass the component and the layout id to the data binding library, which returns the
 * concrete subclass. That subclass hands the located views to the protected constructor, which
 * stores each one in a final field, and it implements setViewModel, which writes the mViewModel
 * field that getViewModel reads.
 */
package com.soldatra.absolutetoken.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.soldatra.absolutetoken.R;
import com.soldatra.absolutetoken.views.OwnershipVerificationViewModel;

public abstract class ActivityOwnershipVerificationBinding extends ViewDataBinding {
  /**
   * Each public view field below is final and set once in the constructor, so a holder can keep a
   * reference to it for the lifetime of the binding.
   */
  @NonNull
  public final Button btnVerifyCode;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final PinEntryEditText edtVerificationCode;

  @NonNull
  public final ImageView imgHomeBackBtn;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ProgressBar progressBarOwnerVerification;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtResendOTP;

  @NonNull
  public final TextView txtUserEmail;

  @NonNull
  public final TextView txtUserName;

  @NonNull
  public final TextView txtUserPhone;

  /**
   * Holds the last value passed to setViewModel and is null until one is set.
   */
  @Bindable
  protected OwnershipVerificationViewModel mViewModel;

  /**
   * Views are matched to fields by position, not by name, so this parameter order must match the
   * argument order in the subclass call. Swapping two TextView parameters would still compile but
   * would wire the wrong views.
   */
  protected ActivityOwnershipVerificationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnVerifyCode, CardView cardView,
      PinEntryEditText edtVerificationCode, ImageView imgHomeBackBtn, LinearLayout linearLayout,
      LinearLayout linearLayout2, ProgressBar progressBarOwnerVerification, TextView textView10,
      TextView textView11, TextView textView13, TextView textView16, TextView textView9,
      Toolbar toolbar, TextView txtResendOTP, TextView txtUserEmail, TextView txtUserName,
      TextView txtUserPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnVerifyCode = btnVerifyCode;
    this.cardView = cardView;
    this.edtVerificationCode = edtVerificationCode;
    this.imgHomeBackBtn = imgHomeBackBtn;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.progressBarOwnerVerification = progressBarOwnerVerification;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView13 = textView13;
    this.textView16 = textView16;
    this.textView9 = textView9;
    this.toolbar = toolbar;
    this.txtResendOTP = txtResendOTP;
    this.txtUserEmail = txtUserEmail;
    this.txtUserName = txtUserName;
    this.txtUserPhone = txtUserPhone;
  }

  /**
   * ActivityOwnershipVerificationBindingImpl implements this by storing the value in mViewModel
   * and nothing more.
   */
  public abstract void setViewModel(@Nullable OwnershipVerificationViewModel viewModel);

  @Nullable
  public OwnershipVerificationViewModel getViewModel() {
    // May return null, either before any view model is set or after null is set.
    return mViewModel;
  }

  /**
   * Uses the library's default component. When attachToRoot is false, LayoutInflater uses root
   * only for layout parameters and does not add the new views to it.
   */
  @NonNull
  public static ActivityOwnershipVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityOwnershipVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_ownership_verification and returns the binding
    // built for that layout, typed as this class.
    return ViewDataBinding.<ActivityOwnershipVerificationBinding>inflateInternal(inflater, R.layout.activity_ownership_verification, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so no layout parameters from a container are applied to the root
   * view.
   */
  @NonNull
  public static ActivityOwnershipVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityOwnershipVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false means the inflated tree stays detached until the caller adds
    // binding.getRoot() somewhere.
    return ViewDataBinding.<ActivityOwnershipVerificationBinding>inflateInternal(inflater, R.layout.activity_ownership_verification, null, false, component);
  }

  /**
   * For a view already inflated from activity_ownership_verification, for example by
   * setContentView, so the layout is not inflated a second time.
   */
  public static ActivityOwnershipVerificationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOwnershipVerificationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds because the library maps this layout id to a subclass of this type.
    return (ActivityOwnershipVerificationBinding)bind(component, view, R.layout.activity_ownership_verification);
  }
}

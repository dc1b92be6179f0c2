/*
 * Holds typed references to the sixteen views of the activity_consent_request layout and a
 * ConsentRequestViewModel slot, so the consent screen can use its views without looking them up.
 * The inflate and bind overloads all resolve through ViewDataBinding using
 * R.layout.activity_consent_request, and the concrete subclass fills the final fields through the
 * protected constructor. The subclass setter stores the view model in mViewModel and getViewModel
 * returns it. Overloads without a component argument use DataBindingUtil.getDefaultComponent().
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
import com.soldatra.absolutetoken.views.ConsentRequestViewModel;
import com.ncorti.slidetoact.SlideToActView;

/**
 * Every view field is final and assigned once in the constructor, so it keeps pointing at the same
 * inflated view for the binding's lifetime.
 */
public abstract class ActivityConsentRequestBinding extends ViewDataBinding {
  /**
   * An inner ConstraintLayout of the layout, separate from the root view that the subclass keeps
   * on its own.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imgConsentReq;

  @NonNull
  public final ProgressBar progressbarCircularConsent;

  @NonNull
  public final ProgressBar progressbarConsentReq;

  @NonNull
  public final SlideToActView swipeForConsentReq;

  @NonNull
  public final TextView textView34;

  @NonNull
  public final TextView txtConsentApproved;

  @NonNull
  public final TextView txtConsentBackButton;

  @NonNull
  public final TextView txtConsentBlock;

  @NonNull
  public final TextView txtConsentChallengeCode;

  @NonNull
  public final TextView txtConsentLeftItsNotMe;

  @NonNull
  public final TextView txtConsentMessage;

  @NonNull
  public final TextView txtConsentResponseCode;

  @NonNull
  public final TextView txtConsentResponseCodeTitle;

  @NonNull
  public final TextView txtConsentRightItsNotMe;

  @NonNull
  public final TextView txtConsentUserId;

  @Bindable
  protected ConsentRequestViewModel mViewModel;

  /**
   * The parameters follow field declaration order, so progressbarCircularConsent comes before
   * progressbarConsentReq. A subclass must pass its views in exactly this order.
   */
  protected ActivityConsentRequestBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout constraintLayout, ImageView imgConsentReq,
      ProgressBar progressbarCircularConsent, ProgressBar progressbarConsentReq,
      SlideToActView swipeForConsentReq, TextView textView34, TextView txtConsentApproved,
      TextView txtConsentBackButton, TextView txtConsentBlock, TextView txtConsentChallengeCode,
      TextView txtConsentLeftItsNotMe, TextView txtConsentMessage, TextView txtConsentResponseCode,
      TextView txtConsentResponseCodeTitle, TextView txtConsentRightItsNotMe,
      TextView txtConsentUserId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.imgConsentReq = imgConsentReq;
    this.progressbarCircularConsent = progressbarCircularConsent;
    this.progressbarConsentReq = progressbarConsentReq;
    this.swipeForConsentReq = swipeForConsentReq;
    this.textView34 = textView34;
    this.txtConsentApproved = txtConsentApproved;
    this.txtConsentBackButton = txtConsentBackButton;
    this.txtConsentBlock = txtConsentBlock;
    this.txtConsentChallengeCode = txtConsentChallengeCode;
    this.txtConsentLeftItsNotMe = txtConsentLeftItsNotMe;
    this.txtConsentMessage = txtConsentMessage;
    this.txtConsentResponseCode = txtConsentResponseCode;
    this.txtConsentResponseCodeTitle = txtConsentResponseCodeTitle;
    this.txtConsentRightItsNotMe = txtConsentRightItsNotMe;
    this.txtConsentUserId = txtConsentUserId;
  }

  /**
   * The concrete subclass implements this, and its setVariable routes the viewModel variable id
   * here.
   */
  public abstract void setViewModel(@Nullable ConsentRequestViewModel viewModel);

  @Nullable
  public ConsentRequestViewModel getViewModel() {
    // Returns null until a view model has been set.
    return mViewModel;
  }

  @NonNull
  public static ActivityConsentRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the overload that takes a component, supplying the default
    // DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityConsentRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_consent_request under root, attaching only when attachToRoot is
    // true, and returns the binding for the new tree.
    return ViewDataBinding.<ActivityConsentRequestBinding>inflateInternal(inflater, R.layout.activity_consent_request, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityConsentRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityConsentRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the inflated root has no parent and its layout_
    // attributes are not applied.
    return ViewDataBinding.<ActivityConsentRequestBinding>inflateInternal(inflater, R.layout.activity_consent_request, null, false, component);
  }

  public static ActivityConsentRequestBinding bind(@NonNull View view) {
    // Wraps an already inflated view instead of creating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityConsentRequestBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding picks the binding class from the layout id, and the cast narrows its result
    // to this type.
    return (ActivityConsentRequestBinding)bind(component, view, R.layout.activity_consent_request);
  }
}

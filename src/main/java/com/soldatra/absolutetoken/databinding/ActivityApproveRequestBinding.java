/*
 * Holds typed references to the sixteen views of the activity_approve_request layout and a slot
 * for an ApproveRequestViewModel, so screen code can reach the views without looking them up by
 * id. Every static inflate and bind method ends in a ViewDataBinding call keyed by
 * R.layout.activity_approve_request, which builds the concrete subclass and fills these fields
 * through the protected constructor. The subclass's setViewModel writes mViewModel and
 * getViewModel reads it back; nothing in this class reads it to update a view. Overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent() to the deprecated overloads that
 * take one.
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
import com.soldatra.absolutetoken.views.ApproveRequestViewModel;
import com.ncorti.slidetoact.SlideToActView;

/**
 * Each public view field is final and set once in the constructor, so one binding instance always
 * points at one inflated view tree.
 */
public abstract class ActivityApproveRequestBinding extends ViewDataBinding {
  /**
   * This is an inner ConstraintLayout of the layout, not the root view the binding is attached to;
   * the subclass keeps the root separately.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imgApproveTrans;

  @NonNull
  public final ProgressBar progressbarApproveReq;

  @NonNull
  public final ProgressBar progressbarCircularApproveTrans;

  @NonNull
  public final SlideToActView swipeForApproveTrans;

  @NonNull
  public final TextView textView34;

  @NonNull
  public final TextView txtApproveTranBackButton;

  @NonNull
  public final TextView txtApproveTransApproved;

  @NonNull
  public final TextView txtApproveTransBlock;

  @NonNull
  public final TextView txtApproveTransChallengeCode;

  @NonNull
  public final TextView txtApproveTransLeftItsNotMe;

  @NonNull
  public final TextView txtApproveTransMessage;

  @NonNull
  public final TextView txtApproveTransResponseCode;

  @NonNull
  public final TextView txtApproveTransResponseCodeTitle;

  @NonNull
  public final TextView txtApproveTransRightItsNotMe;

  @NonNull
  public final TextView txtApproveTransUserId;

  @Bindable
  protected ApproveRequestViewModel mViewModel;

  /**
   * The view arguments arrive in the same order as the field declarations, and _localFieldCount
   * tells ViewDataBinding how many observable fields the subclass tracks.
   */
  protected ActivityApproveRequestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, ImageView imgApproveTrans,
      ProgressBar progressbarApproveReq, ProgressBar progressbarCircularApproveTrans,
      SlideToActView swipeForApproveTrans, TextView textView34, TextView txtApproveTranBackButton,
      TextView txtApproveTransApproved, TextView txtApproveTransBlock,
      TextView txtApproveTransChallengeCode, TextView txtApproveTransLeftItsNotMe,
      TextView txtApproveTransMessage, TextView txtApproveTransResponseCode,
      TextView txtApproveTransResponseCodeTitle, TextView txtApproveTransRightItsNotMe,
      TextView txtApproveTransUserId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.imgApproveTrans = imgApproveTrans;
    this.progressbarApproveReq = progressbarApproveReq;
    this.progressbarCircularApproveTrans = progressbarCircularApproveTrans;
    this.swipeForApproveTrans = swipeForApproveTrans;
    this.textView34 = textView34;
    this.txtApproveTranBackButton = txtApproveTranBackButton;
    this.txtApproveTransApproved = txtApproveTransApproved;
    this.txtApproveTransBlock = txtApproveTransBlock;
    this.txtApproveTransChallengeCode = txtApproveTransChallengeCode;
    this.txtApproveTransLeftItsNotMe = txtApproveTransLeftItsNotMe;
    this.txtApproveTransMessage = txtApproveTransMessage;
    this.txtApproveTransResponseCode = txtApproveTransResponseCode;
    this.txtApproveTransResponseCodeTitle = txtApproveTransResponseCodeTitle;
    this.txtApproveTransRightItsNotMe = txtApproveTransRightItsNotMe;
    this.txtApproveTransUserId = txtApproveTransUserId;
  }

  /**
   * The concrete binding implements this, and its setVariable sends the viewModel variable here.
   */
  public abstract void setViewModel(@Nullable ApproveRequestViewModel viewModel);

  @Nullable
  public ApproveRequestViewModel getViewModel() {
    // Returns null until setViewModel has been called with a value.
    return mViewModel;
  }

  @NonNull
  public static ActivityApproveRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as calling the four-argument overload with the app-wide default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityApproveRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_approve_request under root, attaching it only
    // when attachToRoot is true, and returns the binding for the inflated tree.
    return ViewDataBinding.<ActivityApproveRequestBinding>inflateInternal(inflater, R.layout.activity_approve_request, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityApproveRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityApproveRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the returned root view detached, and
    // LayoutInflater ignores the root's layout_ attributes because no parent is given.
    return ViewDataBinding.<ActivityApproveRequestBinding>inflateInternal(inflater, R.layout.activity_approve_request, null, false, component);
  }

  public static ActivityApproveRequestBinding bind(@NonNull View view) {
    // Binds a view that is already inflated instead of creating one, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityApproveRequestBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding class to return for this view; the cast
    // narrows that general result to this type.
    return (ActivityApproveRequestBinding)bind(component, view, R.layout.activity_approve_request);
  }
}

/*
 * Exposes the five id'd views of the home screen and a HomeViewModel slot, and provides the static
 * methods that create a binding for the activity_home layout. The inflate overloads without a
 * component delegate to the matching overloads that take one, passing
 * DataBindingUtil.getDefaultComponent(). Those overloads call inflateInternal with
 * R.layout.activity_home. bind wraps a view that was already inflated from that layout. The view
 * fields are assigned once, in the constructor.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldatra.absolutetoken.R;
import com.soldatra.absolutetoken.views.HomeViewModel;

/**
 * Binding for the activity_home layout. Its fields are the id'd views, fixed at construction.
 */
public abstract class ActivityHomeBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton btnAddUser;

  @NonNull
  public final ImageView imgHomeBackButton;

  @NonNull
  public final ProgressBar progressHomeScreen;

  @NonNull
  public final RecyclerView recyclerUserList;

  @NonNull
  public final TextView txtHomeWebsite;

  @Bindable
  protected HomeViewModel mViewModel;

  /**
   * Views arrive already looked up, and the parameter order here fixes the order in which the
   * subclass must pass them.
   */
  protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton btnAddUser, ImageView imgHomeBackButton, ProgressBar progressHomeScreen, RecyclerView recyclerUserList, TextView txtHomeWebsite) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddUser = btnAddUser;
    this.imgHomeBackButton = imgHomeBackButton;
    this.progressHomeScreen = progressHomeScreen;
    this.recyclerUserList = recyclerUserList;
    this.txtHomeWebsite = txtHomeWebsite;
  }

  public abstract void setViewModel(@Nullable HomeViewModel viewModel);

  @Nullable
  public HomeViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * When attachToRoot is true the inflated views are added to root. Otherwise root, which may be
   * null, only supplies layout parameters.
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here, so the layout id is named in only two places.
    return ViewDataBinding.<ActivityHomeBinding>inflateInternal(inflater, R.layout.activity_home, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, using the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the inflated views stay detached.
    return ViewDataBinding.<ActivityHomeBinding>inflateInternal(inflater, R.layout.activity_home, null, false, component);
  }

  public static ActivityHomeBinding bind(@NonNull View view) {
    // Routes to the deprecated overload with the default component, as the inflate methods do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding that ViewDataBinding.bind builds for activity_home.
    return (ActivityHomeBinding)bind(component, view, R.layout.activity_home);
  }
}

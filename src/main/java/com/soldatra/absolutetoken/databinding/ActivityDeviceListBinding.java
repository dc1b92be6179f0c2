/*
 * Holds typed references to the eight views of the activity_device_list layout and a
 * DeviceListViewModel slot. The static inflate and bind methods resolve through ViewDataBinding
 * with R.layout.activity_device_list, and the concrete subclass fills the final fields through the
 * protected constructor. getViewModel returns whatever the subclass setter last stored. Overloads
 * without a component argument use DataBindingUtil.getDefaultComponent().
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.soldatra.absolutetoken.R;
import com.soldatra.absolutetoken.views.DeviceListViewModel;

/**
 * The root view has no field here; only views registered with an id in the subclass are exposed.
 */
public abstract class ActivityDeviceListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgMyDeviceBackButton;

  @NonNull
  public final ProgressBar progressDeviceList;

  @NonNull
  public final RecyclerView recyclerDeviceList;

  @NonNull
  public final SwitchCompat switchEnableDisable;

  @NonNull
  public final TextView textView26;

  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final Toolbar toolbar2;

  @Bindable
  protected DeviceListViewModel mViewModel;

  /**
   * Views must be passed in field declaration order; the subclass supplies them from its slot
   * array in this sequence.
   */
  protected ActivityDeviceListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgMyDeviceBackButton, ProgressBar progressDeviceList,
      RecyclerView recyclerDeviceList, SwitchCompat switchEnableDisable, TextView textView26,
      TextView textView27, TextView textView28, Toolbar toolbar2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgMyDeviceBackButton = imgMyDeviceBackButton;
    this.progressDeviceList = progressDeviceList;
    this.recyclerDeviceList = recyclerDeviceList;
    this.switchEnableDisable = switchEnableDisable;
    this.textView26 = textView26;
    this.textView27 = textView27;
    this.textView28 = textView28;
    this.toolbar2 = toolbar2;
  }

  /**
   * The concrete subclass implements this, and setVariable forwards the viewModel variable to it.
   */
  public abstract void setViewModel(@Nullable DeviceListViewModel viewModel);

  @Nullable
  public DeviceListViewModel getViewModel() {
    // Null until setViewModel is called with a value.
    return mViewModel;
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload with the default DataBindingComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_device_list under root, attaching only if attachToRoot is true,
    // and returns its binding.
    return ViewDataBinding.<ActivityDeviceListBinding>inflateInternal(inflater, R.layout.activity_device_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the returned root stays detached.
    return ViewDataBinding.<ActivityDeviceListBinding>inflateInternal(inflater, R.layout.activity_device_list, null, false, component);
  }

  public static ActivityDeviceListBinding bind(@NonNull View view) {
    // Binds an existing view rather than inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceListBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding class, and the result is narrowed to this type.
    return (ActivityDeviceListBinding)bind(component, view, R.layout.activity_device_list);
  }
}

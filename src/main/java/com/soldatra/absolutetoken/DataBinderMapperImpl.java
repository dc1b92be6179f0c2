package com.soldatra.absolutetoken;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soldatra.absolutetoken.databinding.ActivityDeviceListBindingImpl;
import com.soldatra.absolutetoken.databinding.ActivityHomeBindingImpl;
import com.soldatra.absolutetoken.databinding.ActivityOneTimePasswordBindingImpl;
import com.soldatra.absolutetoken.databinding.ActivityOwnershipVerificationBindingImpl;
import com.soldatra.absolutetoken.databinding.ActivityScanQRCodeBindingImpl;
import com.soldatra.absolutetoken.databinding.ActivitySignatureOneTimePasswordBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each binding layout to its binding class. A layout's root carries the tag
 * "layout/<name>_0", which is checked before the binding is made.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYDEVICELIST = 1;

  private static final int LAYOUT_ACTIVITYHOME = 2;

  private static final int LAYOUT_ACTIVITYONETIMEPASSWORD = 3;

  private static final int LAYOUT_ACTIVITYOWNERSHIPVERIFICATION = 4;

  private static final int LAYOUT_ACTIVITYSCANQRCODE = 5;

  private static final int LAYOUT_ACTIVITYSIGNATUREONETIMEPASSWORD = 6;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  private static final HashMap<String, Integer> TAG_LOOKUP = new HashMap<String, Integer>();

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_list, LAYOUT_ACTIVITYDEVICELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_one_time_password, LAYOUT_ACTIVITYONETIMEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ownership_verification, LAYOUT_ACTIVITYOWNERSHIPVERIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_q_r_code, LAYOUT_ACTIVITYSCANQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_signature_one_time_password, LAYOUT_ACTIVITYSIGNATUREONETIMEPASSWORD);
    TAG_LOOKUP.put("layout/activity_device_list_0", R.layout.activity_device_list);
    TAG_LOOKUP.put("layout/activity_home_0", R.layout.activity_home);
    TAG_LOOKUP.put("layout/activity_one_time_password_0", R.layout.activity_one_time_password);
    TAG_LOOKUP.put("layout/activity_ownership_verification_0", R.layout.activity_ownership_verification);
    TAG_LOOKUP.put("layout/activity_scan_q_r_code_0", R.layout.activity_scan_q_r_code);
    TAG_LOOKUP.put("layout/activity_signature_one_time_password_0", R.layout.activity_signature_one_time_password);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYDEVICELIST: {
          if ("layout/activity_device_list_0".equals(tag)) {
            return new ActivityDeviceListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_device_list is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYHOME: {
          if ("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYONETIMEPASSWORD: {
          if ("layout/activity_one_time_password_0".equals(tag)) {
            return new ActivityOneTimePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_one_time_password is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYOWNERSHIPVERIFICATION: {
          if ("layout/activity_ownership_verification_0".equals(tag)) {
            return new ActivityOwnershipVerificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ownership_verification is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSCANQRCODE: {
          if ("layout/activity_scan_q_r_code_0".equals(tag)) {
            return new ActivityScanQRCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_scan_q_r_code is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSIGNATUREONETIMEPASSWORD: {
          if ("layout/activity_signature_one_time_password_0".equals(tag)) {
            return new ActivitySignatureOneTimePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signature_one_time_password is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No binding layout here is a merge layout, so none is made of several roots.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = TAG_LOOKUP.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }
}

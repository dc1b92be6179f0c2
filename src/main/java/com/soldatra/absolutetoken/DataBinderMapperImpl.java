/*
 * Turns a layout resource id and its inflated root view into the matching generated binding object
 * for this module's twelve binding layouts. getDataBinder first translates the resource id through
 * INTERNAL_LAYOUT_ID_LOOKUP into a small local number. It then checks the root's tag against the
 * expected string and only then constructs the binding. getLayoutId runs the reverse path, from a
 * tag string back to a resource id, through TAG_LOOKUP. Both tables are static and filled once
 * when the class loads, so the two must list the same layouts for a tag and its id to agree;
 * collectDependencies adds the base adapters mapper beside this one.
 */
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
import com.soldatra.absolutetoken.databinding.ActivityApproveRequestBindingImpl;
import com.soldatra.absolutetoken.databinding.ActivityConsentRequestBindingImpl;
import com.soldatra.absolutetoken.databinding.ActivityEKYCRequestBindingImpl;
import com.soldatra.absolutetoken.databinding.ActivitySignInRequestBindingImpl;
import com.soldatra.absolutetoken.databinding.ActivitySignatureBindingImpl;
import com.soldatra.absolutetoken.databinding.FragmentPreviewVideoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps each binding layout to its binding class. A layout's root carries the tag
 * "layout/<name>_0", which is checked before the binding is made.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYDEVICELIST = 1;

  private static final int LAYOUT_ACTIVITYHOME = 2;

  private static final int LAYOUT_ACTIVITYONETIMEPASSWORD = 3;

  private static final int LAYOUT_ACTIVITYOWNERSHIPVERIFICATION = 4;

  private static final int LAYOUT_ACTIVITYSCANQRCODE = 5;

  private static final int LAYOUT_ACTIVITYSIGNATUREONETIMEPASSWORD = 6;

  private static final int LAYOUT_ACTIVITYAPPROVEREQUEST = 7;

  private static final int LAYOUT_ACTIVITYCONSENTREQUEST = 8;

  private static final int LAYOUT_ACTIVITYEKYCREQUEST = 9;

  private static final int LAYOUT_ACTIVITYSIGNINREQUEST = 10;

  private static final int LAYOUT_ACTIVITYSIGNATURE = 11;

  private static final int LAYOUT_FRAGMENTPREVIEWVIDEO = 12;

  /**
   * Maps an R.layout resource id to one of the local numbers above, with its capacity set to the
   * twelve entries it receives.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  /**
   * Maps a root tag string back to its R.layout id for getLayoutId, e.g. "layout/activity_home_0"
   * gives R.layout.activity_home.
   */
  private static final HashMap<String, Integer> TAG_LOOKUP = new HashMap<String, Integer>();

  static {
    // R.layout values are build-generated ids rather than these small constants, so the
    // translation table is filled here at class load; each layout added below also needs its tag
    // entry in TAG_LOOKUP.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_device_list, LAYOUT_ACTIVITYDEVICELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_one_time_password, LAYOUT_ACTIVITYONETIMEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_ownership_verification, LAYOUT_ACTIVITYOWNERSHIPVERIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_q_r_code, LAYOUT_ACTIVITYSCANQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_signature_one_time_password, LAYOUT_ACTIVITYSIGNATUREONETIMEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_approve_request, LAYOUT_ACTIVITYAPPROVEREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_consent_request, LAYOUT_ACTIVITYCONSENTREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_e_k_y_c_request, LAYOUT_ACTIVITYEKYCREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sign_in_request, LAYOUT_ACTIVITYSIGNINREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_signature, LAYOUT_ACTIVITYSIGNATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_preview_video, LAYOUT_FRAGMENTPREVIEWVIDEO);
    // Each key ends in "_0", the same string getDataBinder expects on that layout's root view.
    TAG_LOOKUP.put("layout/activity_approve_request_0", R.layout.activity_approve_request);
    TAG_LOOKUP.put("layout/activity_consent_request_0", R.layout.activity_consent_request);
    TAG_LOOKUP.put("layout/activity_e_k_y_c_request_0", R.layout.activity_e_k_y_c_request);
    TAG_LOOKUP.put("layout/activity_sign_in_request_0", R.layout.activity_sign_in_request);
    TAG_LOOKUP.put("layout/activity_signature_0", R.layout.activity_signature);
    TAG_LOOKUP.put("layout/fragment_preview_video_0", R.layout.fragment_preview_video);
    TAG_LOOKUP.put("layout/activity_device_list_0", R.layout.activity_device_list);
    TAG_LOOKUP.put("layout/activity_home_0", R.layout.activity_home);
    TAG_LOOKUP.put("layout/activity_one_time_password_0", R.layout.activity_one_time_password);
    TAG_LOOKUP.put("layout/activity_ownership_verification_0", R.layout.activity_ownership_verification);
    TAG_LOOKUP.put("layout/activity_scan_q_r_code_0", R.layout.activity_scan_q_r_code);
    TAG_LOOKUP.put("layout/activity_signature_one_time_password_0", R.layout.activity_signature_one_time_password);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id absent from the table yields 0, so the method skips the tag check and returns
    // null instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // The tag is read only for known layouts, and a known layout whose root has no tag is an
      // error rather than a null result.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: R.layout.activity_home looks up to 2, which selects LAYOUT_ACTIVITYHOME, and the
      // root must then carry exactly "layout/activity_home_0"; any other tag, including another
      // layout's, throws IllegalArgumentException instead of building the wrong binding class.
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYDEVICELIST: {
          // The literal is compared with equals against the tag object, so a tag that is not a
          // String never matches and reaches the throw.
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
        case LAYOUT_ACTIVITYAPPROVEREQUEST: {
          if ("layout/activity_approve_request_0".equals(tag)) {
            return new ActivityApproveRequestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_approve_request is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYCONSENTREQUEST: {
          if ("layout/activity_consent_request_0".equals(tag)) {
            return new ActivityConsentRequestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_consent_request is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYEKYCREQUEST: {
          if ("layout/activity_e_k_y_c_request_0".equals(tag)) {
            return new ActivityEKYCRequestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_e_k_y_c_request is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSIGNINREQUEST: {
          if ("layout/activity_sign_in_request_0".equals(tag)) {
            return new ActivitySignInRequestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sign_in_request is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSIGNATURE: {
          if ("layout/activity_signature_0".equals(tag)) {
            return new ActivitySignatureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signature is invalid. Received: " + tag);
        }
        case LAYOUT_FRAGMENTPREVIEWVIDEO: {
          if ("layout/fragment_preview_video_0".equals(tag)) {
            return new FragmentPreviewVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_preview_video is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from the table, because every known case either returns or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No binding layout here is a merge layout, so none is made of several roots.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0 rather than an exception.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = TAG_LOOKUP.get(tag);
    // The Integer is unboxed only after the null check, since unboxing null would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Turns a BR field id back into its name; an id not in sKeys gives null from SparseArray.get.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a new one-element list on each call, holding a fresh base adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class, so sKeys is built when convertBrIdToString first touches it, not when the mapper
   * itself loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Two entries, matching the capacity given to the array above.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }
}

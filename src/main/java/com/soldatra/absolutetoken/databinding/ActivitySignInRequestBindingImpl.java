/*
 * Concrete binding for the sign-in request layout. The public constructor has mapBindings collect
 * the root and 21 views with ids into a 22-slot array. The private constructor casts each slot to
 * its widget type for the parent, tags the root and invalidates the binding. Because the layout
 * has no binding expressions, executeBindings only clears mDirtyFlags, and a
 * SignInRequestViewModel set through setVariable or setViewModel is stored without touching any
 * view.
 */
package com.soldatra.absolutetoken.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.soldatra.absolutetoken.R;

public class ActivitySignInRequestBindingImpl extends ActivitySignInRequestBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so there are no nested bindings.
        sIncludes = null;
        // Slot numbers are array indices, with 0 reserved for the root. For example,
        // R.id.progressbarCircularSignInReq maps to 21, and R.id.constraintLayout maps to 1, which
        // is the inner layout rather than the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.constraintLayout, 1);
        sViewsWithIds.put(R.id.imgSignInReq, 2);
        sViewsWithIds.put(R.id.txtSignInReqUserId, 3);
        sViewsWithIds.put(R.id.txtSignInReqChallengeCode, 4);
        sViewsWithIds.put(R.id.progressbarSignInReq, 5);
        sViewsWithIds.put(R.id.textView34, 6);
        sViewsWithIds.put(R.id.textView19, 7);
        sViewsWithIds.put(R.id.txtSignInReqDeviceName, 8);
        sViewsWithIds.put(R.id.textView21, 9);
        sViewsWithIds.put(R.id.txtSignInReqLocation, 10);
        sViewsWithIds.put(R.id.textView23, 11);
        sViewsWithIds.put(R.id.txtSignInReqDate, 12);
        sViewsWithIds.put(R.id.txtSignInReqResponseCodeTitle, 13);
        sViewsWithIds.put(R.id.txtSignInReqResponseCode, 14);
        sViewsWithIds.put(R.id.txtSignInReqItsNotMeLeftButton, 15);
        sViewsWithIds.put(R.id.txtSignInReqItsNotMeRightButton, 16);
        sViewsWithIds.put(R.id.swipeForSignInReq, 17);
        sViewsWithIds.put(R.id.txtSignInReqBackButton, 18);
        sViewsWithIds.put(R.id.txtSignInApproved, 19);
        sViewsWithIds.put(R.id.txtSignInBlocked, 20);
        sViewsWithIds.put(R.id.progressbarCircularSignInReq, 21);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySignInRequestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the root plus 21 mapped ids at indices 1 through 21.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private ActivitySignInRequestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed local fields. Every cast must match the real widget type, or construction
        // fails with ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[21]
            , (android.widget.ProgressBar) bindings[5]
            , (com.ncorti.slidetoact.SlideToActView) bindings[17]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[3]
            );
        // bindings[0] is the outer ConstraintLayout, which is distinct from the inner one at
        // bindings[1]. Its tag is cleared so setRootTag can store this binding on root.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Narrows the all-ones initial flags to 0x2L and schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this flag write in step with hasPendingBindings and executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id except 1 returns false and stores nothing. A non-null value of another class
        // throws ClassCastException at the cast.
        boolean variableSet = true;
        // variable id of viewModel
        if (1 == variableId) {
            setViewModel((com.soldatra.absolutetoken.views.SignInRequestViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.soldatra.absolutetoken.views.SignInRequestViewModel ViewModel) {
        // No rebind or property notification follows, since no view reads the model.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so field changes never mark the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The only work is clearing the flag, because no expressions write to views.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

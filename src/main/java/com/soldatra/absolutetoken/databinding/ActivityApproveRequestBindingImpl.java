/*
 * Turns an inflated activity_approve_request tree into an ActivityApproveRequestBinding. It maps
 * views to slots in an array, hands them to the parent constructor, and uses mDirtyFlags to record
 * whether a rebind is pending. The public constructor calls mapBindings, the private one casts
 * each slot into its parent field, and invalidateAll then marks the binding dirty and schedules a
 * rebind. executeBindings only clears the flags and setViewModel only stores the reference, so
 * setting the view model changes no view.
 */
package com.soldatra.absolutetoken.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.soldatra.absolutetoken.R;

public class ActivityApproveRequestBindingImpl extends ActivityApproveRequestBinding  {

    /**
     * Null because the layout has no included layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the ids
     * fill slots 1 to 16.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.constraintLayout, 1);
        sViewsWithIds.put(R.id.imgApproveTrans, 2);
        sViewsWithIds.put(R.id.txtApproveTransUserId, 3);
        sViewsWithIds.put(R.id.txtApproveTransChallengeCode, 4);
        sViewsWithIds.put(R.id.progressbarApproveReq, 5);
        sViewsWithIds.put(R.id.textView34, 6);
        sViewsWithIds.put(R.id.txtApproveTransMessage, 7);
        sViewsWithIds.put(R.id.txtApproveTransResponseCodeTitle, 8);
        sViewsWithIds.put(R.id.txtApproveTransResponseCode, 9);
        sViewsWithIds.put(R.id.txtApproveTranBackButton, 10);
        sViewsWithIds.put(R.id.txtApproveTransRightItsNotMe, 11);
        sViewsWithIds.put(R.id.txtApproveTransLeftItsNotMe, 12);
        sViewsWithIds.put(R.id.swipeForApproveTrans, 13);
        sViewsWithIds.put(R.id.txtApproveTransApproved, 14);
        sViewsWithIds.put(R.id.txtApproveTransBlock, 15);
        sViewsWithIds.put(R.id.progressbarCircularApproveTrans, 16);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ActivityApproveRequestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // An array size of 17 holds the root plus the sixteen ids registered in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActivityApproveRequestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order. For example,
        // txtApproveTransUserId was put at slot 3, so bindings[3] is passed last. The 0 means no
        // observable fields are tracked, which is why onFieldChange returns false.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.ProgressBar) bindings[16]
            , (com.ncorti.slidetoact.SlideToActView) bindings[13]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[3]
            );
        // Slot 0 holds the root view; any root type other than ConstraintLayout would fail this
        // cast.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view so that a later bind on the same view can return
        // this instance.
        setRootTag(root);
        // Runs after the field initializer has set mDirtyFlags to all ones and replaces it with
        // 0x2, so the new binding starts out pending.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // hasPendingBindings treats any non-zero value as pending, and repeated calls
                // always store the same value.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings to run later instead of running it here, after the lock has
        // been released.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction, or from the last invalidateAll, until executeBindings clears
            // the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 1 is accepted. Any other id leaves the state unchanged and returns false, and a
        // value of the wrong type for id 1 throws ClassCastException at the cast.
        boolean variableSet = true;
        // variable id of viewModel
        if (1 == variableId) {
            setViewModel((com.soldatra.absolutetoken.views.ApproveRequestViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.soldatra.absolutetoken.views.ApproveRequestViewModel ViewModel) {
        // Only stores the reference: no dirty bit is set and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding observes no fields, so no field change ever marks it dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the pending state without reading mViewModel or writing to any view.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

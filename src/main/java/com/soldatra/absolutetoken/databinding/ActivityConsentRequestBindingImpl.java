/*
 * Builds an ActivityConsentRequestBinding from an inflated activity_consent_request tree and
 * tracks pending rebinds in mDirtyFlags. mapBindings places each view at the slot registered in
 * sViewsWithIds, the private constructor casts those slots into the parent's fields, and
 * invalidateAll then marks the binding dirty and schedules a rebind. executeBindings only resets
 * the flags and setViewModel only stores the reference, so no view is updated from the view model.
 */
package com.soldatra.absolutetoken.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.soldatra.absolutetoken.R;

public class ActivityConsentRequestBindingImpl extends ActivityConsentRequestBinding  {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Gives each view id a slot index from 1 to 16; slot 0 is left for the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.constraintLayout, 1);
        sViewsWithIds.put(R.id.imgConsentReq, 2);
        sViewsWithIds.put(R.id.txtConsentUserId, 3);
        sViewsWithIds.put(R.id.txtConsentChallengeCode, 4);
        sViewsWithIds.put(R.id.progressbarConsentReq, 5);
        sViewsWithIds.put(R.id.textView34, 6);
        sViewsWithIds.put(R.id.txtConsentMessage, 7);
        sViewsWithIds.put(R.id.txtConsentResponseCodeTitle, 8);
        sViewsWithIds.put(R.id.txtConsentResponseCode, 9);
        sViewsWithIds.put(R.id.txtConsentBackButton, 10);
        sViewsWithIds.put(R.id.txtConsentRightItsNotMe, 11);
        sViewsWithIds.put(R.id.txtConsentLeftItsNotMe, 12);
        sViewsWithIds.put(R.id.swipeForConsentReq, 13);
        sViewsWithIds.put(R.id.txtConsentApproved, 14);
        sViewsWithIds.put(R.id.txtConsentBlock, 15);
        sViewsWithIds.put(R.id.progressbarCircularConsent, 16);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ActivityConsentRequestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A size of 17 covers the root slot and the sixteen registered ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActivityConsentRequestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent's parameter order. For example,
        // progressbarCircularConsent was registered at slot 16 and is passed third. The 0 local
        // field count matches onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[16]
            , (android.widget.ProgressBar) bindings[5]
            , (com.ncorti.slidetoact.SlideToActView) bindings[13]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[3]
            );
        // The root comes from slot 0 and must be a ConstraintLayout for this cast to succeed.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Records this binding on the root view so that binding the same view again finds this
        // instance.
        setRootTag(root);
        // Overwrites the all-ones value set by the field initializer with 0x2, leaving the new
        // binding pending.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value is enough for hasPendingBindings to report pending work.
                mDirtyFlags = 0x2L;
        }
        // Asks for executeBindings to run later rather than binding immediately, and does so
        // outside the lock.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true after construction or invalidateAll until executeBindings resets the
            // flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 1 is handled. Other ids return false and change nothing, and a
        // non-ConsentRequestViewModel value for id 1 fails the cast.
        boolean variableSet = true;
        // variable id of viewModel
        if (1 == variableId) {
            setViewModel((com.soldatra.absolutetoken.views.ConsentRequestViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.soldatra.absolutetoken.views.ConsentRequestViewModel ViewModel) {
        // Assigns the field only; it neither sets a dirty bit nor requests a rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the pending state; no view is written and mViewModel is not read.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

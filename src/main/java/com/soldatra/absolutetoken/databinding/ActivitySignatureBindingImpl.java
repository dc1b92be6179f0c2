/*
 * Binds the signature layout by mapping its root and four id'd views into a five-slot array and
 * passing the cast views to the parent constructor. A dirty-flag long is set by invalidateAll and
 * cleared by executeBindings, and hasPendingBindings reads it. executeBindings writes no view and
 * never reads the view model.
 */
package com.soldatra.absolutetoken.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.soldatra.absolutetoken.R;

public class ActivitySignatureBindingImpl extends ActivitySignatureBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps each view id to its slot in the bindings array. For example, R.id.signaturePad maps
        // to 1, so bindings[1] becomes signaturePad.
        sViewsWithIds.put(R.id.signaturePad, 1);
        sViewsWithIds.put(R.id.txtClearSignature, 2);
        sViewsWithIds.put(R.id.txtConfirmSignature, 3);
        sViewsWithIds.put(R.id.progressbarSignature, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivitySignatureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 5 covers slot 0 for the root plus the four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivitySignatureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts are in the parent's parameter order, so progressbarSignature comes first but
        // takes bindings[4].
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[4]
            , (com.github.gcacace.signaturepad.views.SignaturePad) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag; setRootTag then stores this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Requests the first rebind after all fields are set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets 0x2, overwriting the all-ones initial value, so hasPendingBindings is true
                // until executeBindings runs.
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
        // Only BR.viewModel is accepted. A wrong-typed value throws a ClassCastException, while
        // null is stored.
        boolean variableSet = true;
        // variable id of viewModel
        if (com.soldatra.absolutetoken.BR.viewModel == variableId) {
            setViewModel((com.soldatra.absolutetoken.views.SignatureViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.soldatra.absolutetoken.views.SignatureViewModel ViewModel) {
        // Stores the model only; no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No watched fields, so there is never a change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flags and updates no view.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Builds the video preview binding from the inflated layout. mapBindings fills a 7-slot array,
 * slot 0 with the root ConstraintLayout and slots 1 to 6 with the views in sViewsWithIds, which
 * the constructor casts and passes to FragmentPreviewVideoBinding. With no layout expressions, the
 * dirty flags only track whether executeBindings has run since the last invalidateAll.
 */
package com.soldatra.absolutetoken.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.soldatra.absolutetoken.R;

public class FragmentPreviewVideoBindingImpl extends FragmentPreviewVideoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // R.id.videoView gets slot 1, so bindings[1] is the VideoView passed last to the
        // superclass, whose parameters run imgDeleteRecording, progressbarCircularUpdateDoc,
        // progressbarPreviewVideo, SwipeToUpload, txtSubTitlePreviewVideo, videoView.
        sViewsWithIds.put(R.id.videoView, 1);
        sViewsWithIds.put(R.id.imgDeleteRecording, 2);
        sViewsWithIds.put(R.id.txtSubTitlePreviewVideo, 3);
        sViewsWithIds.put(R.id.progressbarPreviewVideo, 4);
        sViewsWithIds.put(R.id.SwipeToUpload, 5);
        sViewsWithIds.put(R.id.progressbarCircularUpdateDoc, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentPreviewVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentPreviewVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.ProgressBar) bindings[4]
            , (com.ncorti.slidetoact.SlideToActView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.VideoView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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

    /**
     * Returns true and stores the value only for BR.viewModel; a value that isn't a
     * PreviewVideoViewModel makes the cast throw, while null is stored as is.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id of viewModel
        if (com.soldatra.absolutetoken.BR.viewModel == variableId) {
            setViewModel((com.soldatra.absolutetoken.views.PreviewVideoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the reference without raising a flag.
     */
    public void setViewModel(@Nullable com.soldatra.absolutetoken.views.PreviewVideoViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    /**
     * With 0 observed fields passed to the superclass, no field change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the flags, under the same lock that invalidateAll and hasPendingBindings take;
     * no view is written.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

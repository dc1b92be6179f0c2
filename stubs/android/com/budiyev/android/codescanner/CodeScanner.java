// Stand-in for the code-scanner library's scanner (the library is not served, and a camera is a
// device): it keeps the preview and flash state that the app sets and decodes nothing itself. A
// run hands it the scanned text with scan(text), which goes to the decode callback as a QR result
// while the preview runs.
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class CodeScanner {
    private DecodeCallback mDecodeCallback;
    private boolean mPreviewActive;
    private boolean mFlashEnabled;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mDecodeCallback = callback;
    }

    public void startPreview() {
        mPreviewActive = true;
    }

    public void releaseResources() {
        mPreviewActive = false;
        mFlashEnabled = false;
    }

    public boolean isFlashEnabled() {
        return mFlashEnabled;
    }

    public void setFlashEnabled(boolean flashEnabled) {
        mFlashEnabled = flashEnabled;
    }

    /** Hands the decode callback the scanned text; nothing is decoded without a running preview. */
    public boolean scan(String text) {
        if (!mPreviewActive || mDecodeCallback == null) {
            return false;
        }
        mDecodeCallback.onDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return true;
    }
}

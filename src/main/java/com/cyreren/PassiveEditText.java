package com.cyreren;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

/**
 *     This Class extends EditText and measures the typing speed of its input.
 *
 */
public class PassiveEditText extends AppCompatEditText {
    /**
     * The watcher is created in every constructor, so it exists before the view can be attached or
     * getTypingSpeed can read it.
     */
    private PassiveTextWatcher passiveTextWatcher = null;
    private int mPreviousCursorPosition;

    public PassiveEditText(Context context) {
        super(context);
        passiveTextWatcher = new PassiveTextWatcher();
        if (passiveTextWatcher == null) {
            Log.d("passiveTextWatcher", "passiveTextWatcher");
        }
    }

    public PassiveEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        passiveTextWatcher = new PassiveTextWatcher();
        // Only this constructor, the one Android uses when inflating from a layout, blocks the
        // selection menu and long-press; views built from code with the other constructors keep
        // them.
        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        setLongClickable(false);
    }

    public PassiveEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        passiveTextWatcher = new PassiveTextWatcher();
    }


    // The watcher passed in is registered, the internal one included.
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Edits made before attach are not counted.
        addTextChangedListener(passiveTextWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing on detach balances the attach registration, so a view that is detached and
        // reattached is not registered one extra time per cycle.
        removeTextChangedListener(passiveTextWatcher);
    }


    /*--------------------------------------------------
                Class Getter Setter
    --------------------------------------------------*/
    /**
     * <p>
     *     getting the typing speed
     * <p/>
     */
    public double getTypingSpeed() {
        // Average milliseconds per text change from the inner watcher, or 0 before the first
        // change.
        return passiveTextWatcher.getTypingSpeedInner();
    }


    /*--------------------------------------------------
                    Inner Class
    --------------------------------------------------*/
    class PassiveTextWatcher implements TextWatcher {
        /*--------------------------------------------------
                    Initialization
        --------------------------------------------------*/
        private static final String TAG = "PassiveTextWatcher";
        /**
         * Counts onTextChanged calls and is the divisor for the average, so deletions count as
         * changes too.
         */
        private int totalCount = 0;
        private long speedPerLetter = 0;
        /**
         * 0 marks "no change yet". After the first change this holds the time of the previous
         * afterTextChanged.
         */
        private long timeBefore = 0;
        private long timeAfter = 0;
        private double typingSpeed;
        private ArrayList<Long> mListTypingSpeed;
        private ArrayList<Long> mListKeyUp;
        private ArrayList<Long> mListKeyDown;
        private  ArrayList<Long> upDifference;
        private  ArrayList<Long> downDifference;
        private long keyUp;
        private long keyDown;

        private int previousLength;
        private boolean backSpace;


        /*--------------------------------------------------
                    Constructor
        --------------------------------------------------*/
        public PassiveTextWatcher() {
            mListTypingSpeed = new ArrayList<>();
            mListKeyUp = new ArrayList<>();
            mListKeyDown = new ArrayList<>();
        }


        /*--------------------------------------------------
                    Methods Override
        --------------------------------------------------*/
        /**
         * <p>
         *     This method will be called each time characters within @param s have replaced with other characters
         * <p/>
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            calculateTypingSpeedBeforeTextChanged();
            // The length before the change; afterTextChanged compares it with the new length to
            // tell a shrink from a growth.
            previousLength = s.length();
            // Stamped before the change, while keyDown is stamped after it, so each stored pair
            // brackets one edit.
            keyUp = System.currentTimeMillis();
        }


        /**
         * <p>
         *     This method will be called each time characters within @param s are changed
         * <p/>
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calculateTypingSpeedOnTextChanged();
        }


        /**
         * <p>
         *     This method will be called the string within @param e is changed
         * <p/>
         */
        @Override
        public void afterTextChanged(Editable e) {
            calculateTypingSpeedAfterTextChanged();

            //backSpace deleting
            int oldLength = previousLength;
            int newLength = e.length();
            // Any shrink counts here, including replacing a selection with shorter text.
            backSpace = oldLength > newLength;
            keyDown = System.currentTimeMillis();
            if (!backSpace) {
                // Both lists grow together, one entry per non-shrinking change, so their sizes
                // stay equal and the paired loops below can index both.
                mListKeyUp.add(keyUp);
                mListKeyDown.add(keyDown);
            } else {
                // The entry at the new text length, if any, is removed, matching list position k to
                // character position k; a paste adds one entry for several characters.
                if (mListKeyUp.size() > e.length())
                    mListKeyUp.remove(e.length());
                if (mListKeyDown.size() > e.length())
                    mListKeyDown.remove(e.length());
            }


            //calculating
            //difference downDown
            for (int i = 1; i < mListKeyDown.size(); i++) {
                // The loops start at 1 because each value needs a predecessor, so with fewer than
                // two entries nothing is logged.
                long downDiff = mListKeyDown.get(i) - mListKeyDown.get(i - 1);
                Log.d(TAG, "downDiff:" + String.valueOf(downDiff));
            }

            //difference upUp
            for (int i = 1; i < mListKeyUp.size(); i++) {
                long upDiff = mListKeyUp.get(i) - mListKeyUp.get(i - 1);
                Log.d(TAG, "upDiff:" + String.valueOf(upDiff));
            }

            //difference upDown
            for (int i = 1; i < mListKeyDown.size(); i++) {
                // Pairs the pre-change stamp of edit i-1 with the post-change stamp of edit i, and
                // relies on the two lists having equal size.
                long upDownDiff = mListKeyUp.get(i-1) - mListKeyDown.get(i);
                Log.d(TAG, "upDownDiff:" + String.valueOf(upDownDiff));
            }

            //difference downUp
            for (int i = 1; i < mListKeyDown.size(); i++) {
                long downUpDiff = mListKeyDown.get(i-1) - mListKeyUp.get(i);
                Log.d(TAG, "downUpDiff:" + String.valueOf(downUpDiff));
            }
        }


        /*--------------------------------------------------
                    Methods
        --------------------------------------------------*/
        /**
         * <p>
         *     Local class function when @param beforeTextChanged get called
         * <p/>
         */
        private void calculateTypingSpeedBeforeTextChanged() {
            // Only the first change sets the start here. Later intervals run from one
            // afterTextChanged to the next.
            if (timeBefore == 0)
                timeBefore = System.currentTimeMillis();
        }



        /**
         * <p>
         *     Local class function when @param onTextChanged get called
         * <p/>
         */
        private void calculateTypingSpeedOnTextChanged() {
            totalCount++;
        }


        /**
         * <p>
         *     Local class function when @param afterTextChanged get called
         * <p/>
         */
        private void calculateTypingSpeedAfterTextChanged() {
            timeAfter = System.currentTimeMillis();
            // The first interval is only the first change's own duration, about 0 ms.
            speedPerLetter = timeAfter - timeBefore;
            timeBefore = timeAfter;
            mListTypingSpeed.add(speedPerLetter);
            if (mListTypingSpeed != null) {
                long runningTotal = 0;
                for (int i = 0; i < mListTypingSpeed.size(); i++) {
                    long speed = mListTypingSpeed.get(i);
                    runningTotal = runningTotal + speed;
                    // This is long division, so it truncates before widening to double. For
                    // example, intervals 0, 300 and 200 over 3 changes give 500/3 = 166.0. The
                    // whole list is summed again on every change, and only the last pass's value
                    // is kept.
                    typingSpeed = runningTotal / totalCount;
                    Log.d(TAG, String.valueOf(typingSpeed));
                }
            }
        }

        /**
         * <p>
         *     Getter function
         * <p/>
         */
        double getTypingSpeedInner() {
            return typingSpeed;
        }
    }


    /*--------------------------------------------------
                    ActionModeCallbackInterceptor
    --------------------------------------------------*/
    /**
     * Callback to intercept events of selection ActionMode.
     * Currently ignores all events, this behaviour hides copy/select all commands.
     */
    private class ActionModeCallbackInterceptor implements ActionMode.Callback {
        /**
         * Returning false aborts the selection action mode, so no cut, copy, paste or select-all
         * menu appears.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {}
    }
}

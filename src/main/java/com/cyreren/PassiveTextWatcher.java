package com.cyreren;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.example.amt.R;

import java.util.ArrayList;

/**
 *     This Class implements from TextWatcher.
 *     It measures the typing speed and broadcasts it.
 *
 */
public class PassiveTextWatcher implements TextWatcher {
    /*--------------------------------------------------
                    Initialization
    --------------------------------------------------*/
    private static final String TAG = "PassiveTextWatcher";
    /**
     * This Context is needed on every change, because each change sends a broadcast through it.
     */
    private Context mContext;
    private View view;
    private int totalCount = 0;
    private long speedPerLetter = 0;
    private long timeBefore = 0;
    private long timeAfter = 0;
    private double typingSpeed;
    private ArrayList<Long> mListTypingSpeed;
    private ArrayList<Long> mListKeyUp;
    private ArrayList<Long> mListKeyDown;
    private ArrayList<Long> upDifference;
    private ArrayList<Long> downDifference;
    private long keyUp;
    private long keyDown;

    private int previousLength;
    private boolean backSpace;


    /*--------------------------------------------------
                    Constructor
    --------------------------------------------------*/
    public PassiveTextWatcher(Context context, View view) {
        // The view is kept as given and is not attached to here. The caller registers this watcher
        // itself.
        this.view = view;
        // initialize
        mListTypingSpeed = new ArrayList<>();
        mListKeyUp = new ArrayList<>();
        mListKeyDown = new ArrayList<>();
        mContext = context;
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
        // Any shrink, including replacing a selection with shorter text, takes the removal branch.
        backSpace = oldLength > newLength;
        keyDown = System.currentTimeMillis();
        if (!backSpace) {
            mListKeyUp.add(keyUp);
            mListKeyDown.add(keyDown);
        }else {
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
            // The loops start at 1 because each value needs a predecessor, and the mixed loops
            // rely on both lists having equal size.
            long downDiff = mListKeyDown.get(i) - mListKeyDown.get(i-1);
            Log.d(TAG, "downDiff:" + String.valueOf(downDiff));
        }

        //difference upUp
        for (int i = 1; i < mListKeyUp.size(); i++) {
            long upDiff = mListKeyUp.get(i) - mListKeyUp.get(i-1);
            Log.d(TAG, "upDiff:" + String.valueOf(upDiff));
        }

        //difference upDown
        for (int i = 1; i < mListKeyDown.size(); i++) {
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
        // 0 marks "no change yet". After the first change this holds the previous afterTextChanged
        // time.
        if (timeBefore == 0) timeBefore = System.currentTimeMillis();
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
        speedPerLetter = timeAfter - timeBefore;
        timeBefore = timeAfter;
        mListTypingSpeed.add(speedPerLetter);
        if (mListTypingSpeed != null) {
            long runningTotal = 0;
            for (int i = 0; i < mListTypingSpeed.size(); i++) {
                long speed = mListTypingSpeed.get(i);
                runningTotal = runningTotal + speed;
                // This is long division, so it truncates before widening. For example, intervals
                // 0, 300 and 200 over 3 changes give 166.0.
                typingSpeed = runningTotal/totalCount;
            }
        }
        // A broadcast is sent on every change, deletions included.
        sendTypingSpeed();
    }


    /**
     * <p>
     *     sending broadcast receiver of typingSpeed
     * <p/>
     */
    private void sendTypingSpeed() {
        Intent typingSpeedIntent = new Intent();
        // The action and extra key come from string resources, so receivers must use the same
        // resource values and read the extra as a double.
        typingSpeedIntent.setAction(mContext.getResources().getString(R.string.action_get_typing_speed));
        typingSpeedIntent.putExtra(mContext.getResources().getString(R.string.typing_speed), typingSpeed);
        mContext.sendBroadcast(typingSpeedIntent);
    }
}

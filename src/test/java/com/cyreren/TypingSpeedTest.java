/*
 * Checks the typing-speed tracking of PassiveTextWatcher and PassiveEditText. Each text change
 * through a watched EditText broadcasts a speed value, and PassiveEditText exposes its measured
 * speed directly. A second test checks that appending, pasting and a trailing delete leave the
 * expected text in both kinds of field, and that an app's own TextWatcher on a PassiveEditText
 * sees every change.
 */
package com.cyreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.example.amt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TypingSpeedTest {

    /** Types "abc" with at least 300 ms between the keys: the average over 3 changes is at least 200 ms. */
    private static void type(EditText editText) throws InterruptedException {
        editText.append("a");
        // The 300 ms sleeps give each gap a known lower bound, because real elapsed time is
        // measured between the changes.
        Thread.sleep(300);
        editText.append("b");
        Thread.sleep(300);
        editText.append("c");
    }

    @Test
    public void typingSpeedIsBroadcastAndMeasured() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Double> speeds = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is recorded when a broadcast lacks the typing-speed extra.
                speeds.add(intent.getDoubleExtra(app.getString(R.string.typing_speed), -1));
            }
        }, new IntentFilter(app.getString(R.string.action_get_typing_speed)));
        EditText editText = new EditText(app);
        editText.addTextChangedListener(new PassiveTextWatcher(app, editText));
        type(editText);
        // Broadcasts are delivered on the main looper, so it is idled before the count is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(3, speeds.size());
        // The bound is checked on the third broadcast, sent after all three keys.
        assertTrue(speeds.toString(), speeds.get(2) >= 200);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PassiveEditText passiveEditText = new PassiveEditText(activity);
        activity.setContentView(passiveEditText);
        type(passiveEditText);
        // PassiveEditText is checked through getTypingSpeed, with no broadcast receiver involved.
        assertTrue(passiveEditText.getTypingSpeed() >= 200);
    }

    @Test
    public void pasteThenBackspaceEditsTheTextAndCallsTheAppsWatchers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditText editText = new EditText(app);
        editText.addTextChangedListener(new PassiveTextWatcher(app, editText));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PassiveEditText passiveEditText = new PassiveEditText(activity);
        activity.setContentView(passiveEditText);
        List<String> seen = new ArrayList<>();
        passiveEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        // The same append, paste and delete sequence runs on a plain EditText with the watcher and
        // on a PassiveEditText, and each must end as "apaste".
        for (EditText field : new EditText[] {editText, passiveEditText}) {
            field.append("a");
            field.append("pasted");
            field.getText().delete(field.length() - 1, field.length());
            assertEquals("apaste", field.getText().toString());
        }
        // Only the PassiveEditText carries the recording watcher. Its three afterTextChanged calls
        // show the app's watcher is called once per edit, in order.
        assertEquals(Arrays.asList("a", "apasted", "apaste"), seen);
    }
}

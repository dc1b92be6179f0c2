package com.soldatra.absolutetoken;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldatra.absolutetoken.views.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import absolutetoken.AbsoluteTokenServer;

/**
 * The start: launches the launcher activity (SplashActivity) under Robolectric, lets it route and
 * prints the screen that shows with its texts. The first run has no server and routes to the
 * guidelines; from "Let's start" an account is added by the QR code {serverUrl, token} of the
 * server stand-in started here, which points the app at it; its ownership verification ends at the
 * licence, which the stand-in refuses; the next start routes to Home.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.soldatra.absolutetoken.Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void run() throws Exception {
        // The host gives this device an id, as a phone would.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "start-device");
        // Push delivery is not rebuilt: the run hands the app its push token, as the push service would.
        new com.soldatra.absolutetoken.data.preferences.PreferenceProvider(RuntimeEnvironment.getApplication())
                .saveDeviceToken("start-push-token");
        AbsoluteTokenServer server = new AbsoluteTokenServer();
        try {
            server.addRegistration("start-token", "user1", "+10000000000", "user1@example.com", "app1", "Example Bank",
                    server.url() + "logo.png", false);
            Activity screen = route();
            print(screen);
            androidx.viewpager.widget.ViewPager pager = screen.findViewById(R.id.viewPagerContainer);
            if (pager != null) {
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                shadowOf(Looper.getMainLooper()).idle();
                print(screen);
            }
            View start = findText(screen.getWindow().getDecorView(), screen.getString(R.string.button_lets_start));
            if (start != null) {
                start.performClick();
                Activity scan = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                print(scan);
                String qr = "{\"" + scan.getString(R.string.key_server_url) + "\":\"" + server.url() + "\",\""
                        + scan.getString(R.string.key_user_token) + "\":\"start-token\"}";
                System.out.println("SCAN: " + qr);
                ((com.soldatra.absolutetoken.views.ScanQRCodeActivity) scan).getMCodeScanner().scan(qr);
                Activity received = launch(waitForNextActivity());
                print(received);
                // The registration asks for ownership verification: the code the server sent is typed in.
                received.findViewById(R.id.btnSuccessFailed).performClick();
                Activity verify = launch(waitForNextActivity());
                print(verify);
                for (int i = 0; i < 500 && server.registrationCode("user1") == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("CODE: " + server.registrationCode("user1"));
                ((TextView) verify.findViewById(R.id.edtVerificationCode)).setText(server.registrationCode("user1"));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                shadowOf(verify.getSystemService(android.location.LocationManager.class))
                        .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
                verify.findViewById(R.id.btnVerifyCode).performClick();
                print(launch(waitForNextActivity()));
            }
            print(route());
        } finally {
            server.stop();
        }
    }

    /** Starts the splash, lets its timer run out and starts the screen it routes to. */
    private static Activity route() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.WAKE_LOCK",
                "android.permission.VIBRATE");
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Intent waitForNextActivity() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("no screen followed");
    }

    private static void print(Activity a) {
        System.out.println("SCREEN: " + a.getClass().getSimpleName());
        printTexts(a.getWindow().getDecorView());
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                // A pager keeps its neighbouring pages laid out beside the one that shows.
                if (!(v instanceof androidx.viewpager.widget.ViewPager) || child.getLeft() == v.getScrollX()) printTexts(child);
            }
        }
    }

    private static View findText(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

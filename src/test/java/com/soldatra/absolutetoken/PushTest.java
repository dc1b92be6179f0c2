/*
 * Drives the app's Firebase messaging service under Robolectric and checks what each push leaves
 * behind: the stored device token, the notification or started service, and the screen that
 * notification opens. setUp builds a new service for every test. Each test feeds the service a
 * RemoteMessage whose "message" data entry holds the request as JSON, then idles the main looper
 * before reading the shadow NotificationManager or the application's started services.
 * Notifications pile up across pushes within a test, so results are picked out by title or by the
 * screen they open.
 */
package com.soldatra.absolutetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider;
import com.soldatra.absolutetoken.service.AbsoluteTokenFirebaseService;
import com.soldatra.absolutetoken.views.ApproveRequestActivity;
import com.soldatra.absolutetoken.views.ConsentRequestActivity;
import com.soldatra.absolutetoken.views.EKYCRequestActivity;
import com.soldatra.absolutetoken.views.SignInRequestActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Push messages as Firebase hands them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private AbsoluteTokenFirebaseService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so the instance is ready as the messaging library
        // would hand it over.
        service = Robolectric.buildService(AbsoluteTokenFirebaseService.class).create().get();
    }

    @Test
    public void tokenIsSaved() {
        service.onNewToken("push-token-1");
        // A new PreferenceProvider reads the token back, so the check passes only if onNewToken
        // persisted it rather than keeping it inside the service.
        assertEquals("push-token-1", new PreferenceProvider(app).getDeviceToken());
    }

    @Test
    public void eachRequestTypeOpensItsScreen() throws Exception {
        // Indexed by requestType minus one: type 1 expects SignInRequestActivity, type 5 the call
        // service and type 7 PIPActivity.
        Class<?>[] screens = {SignInRequestActivity.class, ApproveRequestActivity.class, ConsentRequestActivity.class,
                EKYCRequestActivity.class, CallNotificationService.class, PopupActivity.class, PIPActivity.class};
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int type = 1; type <= 7; type++) {
            // Each push gets its own title and pushTxId, so its notification and its details can
            // be told apart from those of earlier iterations.
            JSONObject message = new JSONObject().put("requestType", type).put("userid", "alice").put("appId", "bank")
                    .put("pushTxId", "tx-" + type).put("Title", "Request " + type).put("Message", "Please answer")
                    .put("appUrl", "http://127.0.0.1:9/logo.png").put("Expiry Time", 1700000000000L);
            service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("message", message.toString()).build());
            // Runs the work the service posted to the main thread before the notifications are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent opens = null;
            if (type == 5) {
                // A video call rings through the call service instead of a notification.
                opens = shadowOf(app).getNextStartedService();
            } else {
                for (Notification n : shadowOf(manager).getAllNotifications()) {
                    // Notifications from earlier pushes are still present, so the title picks out
                    // this one; the saved intent is the one the notification would fire.
                    if (("Request " + type).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                        opens = shadowOf(n.contentIntent).getSavedIntent();
                    }
                }
            }
            assertEquals(screens[type - 1].getName(), opens.getComponent().getClassName());
            // The screen receives the whole request under the key_notification_details extra,
            // which must carry this push's transaction id.
            assertTrue(opens.getStringExtra(app.getString(R.string.key_notification_details)).contains("tx-" + type));
        }
    }

    /** A push is read from its own data alone, beside keys of plain text, and nothing of the push before. */
    @Test
    public void eachPushIsReadFromItsOwnData() throws Exception {
        JSONObject first = new JSONObject().put("requestType", 1).put("userid", "alice").put("appId", "bank")
                .put("pushTxId", "tx-first").put("Title", "First request");
        // A second plain-text data key sits beside the JSON, and the service must still read the
        // request from "message".
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("message", first.toString())
                .addData("sender", "Absolute Token server").build());
        // This push has no Title and no pushTxId, so whatever it shows must come from defaults
        // rather than from the first push.
        JSONObject second = new JSONObject().put("requestType", 2).put("userid", "alice").put("appId", "bank");
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("message", second.toString()).build());
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Notification> byScreen = new HashMap<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Entries without a content intent are skipped; the rest are keyed by the class they
            // open, so each push's notification is found by its screen.
            if (n.contentIntent != null) {
                byScreen.put(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName(), n);
            }
        }
        assertEquals("First request", byScreen.get(SignInRequestActivity.class.getName()).extras.getString(Notification.EXTRA_TITLE));
        Notification approve = byScreen.get(ApproveRequestActivity.class.getName());
        // A push without a Title is shown with the title "NA".
        assertEquals("NA", approve.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(approve.contentIntent).getSavedIntent().getStringExtra(app.getString(R.string.key_notification_details)).contains("tx-first"));
    }
}

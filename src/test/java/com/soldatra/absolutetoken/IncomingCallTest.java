/*
 * Tests the incoming-call path of the token app against a local AbsoluteTokenServer. setUp
 * registers one user, fixes the device id, saves the server URL and a JWT fetched from that
 * server, then starts CallNotificationService with a serialised NotificationData. It keeps the
 * foreground notification, whose first action is Reject and second is Accept. Tests fire those
 * actions through CallNotificationActionReceiver or open VideoCall directly, then poll the
 * server's list of received requests or the started activities while idling the main looper.
 * tearDown stops the server.
 */
package com.soldatra.absolutetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.soldatra.absolutetoken.data.network.AbsoluteTokenAPI;
import com.soldatra.absolutetoken.data.network.NetworkConnectionInterceptor;
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider;
import com.soldatra.absolutetoken.utils.NotificationData;
import com.soldatra.absolutetoken.views.SuccessFailedActivity;
import com.soldatra.vconnectmachine.CallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


import java.util.stream.Collectors;

import absolutetoken.AbsoluteTokenServer;
import vconnectmachine.MeetingServer;

/** The ringing call notification and its Reject and Accept actions. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private AbsoluteTokenServer server;
    private Application app;
    /**
     * The foreground notification from setUp; tests fire its actions by index.
     */
    private Notification ringing;
    /**
     * Call details that tests change and serialise again for VideoCall intents.
     */
    private NotificationData call;

    @Before
    public void setUp() throws Exception {
        server = new AbsoluteTokenServer();
        server.addRegistration("QR-ALICE", "alice", "+111", "alice@example.com", "bank", "Bank", server.url() + "logo.png", true);
        app = RuntimeEnvironment.getApplication();
        // This device id is the one later passed to itsNotMeCall.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        PreferenceProvider pref = new PreferenceProvider(app);
        pref.saveServerUrl(server.url());
        // The JWT is requested from the same server for the registered user, so the saved token
        // starts out valid.
        pref.saveJWTToken(AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(app), pref)
                .getJWTTokenCall("alice").execute().body().getResultData());
        call = new NotificationData();
        call.setMUserId("alice");
        call.setMAppId("bank");
        call.setMTransactionId("tx-call");
        call.setMExpTimeVC(System.currentTimeMillis() + 60000);
        Intent ring = new Intent(app, CallNotificationService.class)
                .putExtra(app.getString(R.string.key_notification_details), new Gson().toJson(call));
        // startCommand(0, 1) passes flags 0 and start id 1.
        CallNotificationService service = Robolectric.buildService(CallNotificationService.class, ring).create().startCommand(0, 1).get();
        ringing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Reject", ringing.actions[0].title.toString());
        assertEquals("Accept", ringing.actions[1].title.toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rejectedCallReachesItsNotMe() throws Exception {
        // getSavedIntent pulls the intent out of the action's PendingIntent, and it is handed
        // straight to the receiver's onReceive.
        new CallNotificationActionReceiver().onReceive(app, shadowOf(ringing.actions[0].actionIntent).getSavedIntent());
        // Polls up to 200 times at 25 ms, about 5 s, until an itsNotMe request appears. The final
        // idle then runs whatever was posted after the request, such as the service stop checked
        // below.
        for (int i = 0; i < 200 && !server.received().toString().contains("itsNotMe?"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received().toString(), server.received().stream().anyMatch(r -> r.startsWith("itsNotMe?") && r.contains("pushId=tx-call")));
        assertEquals(CallNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** A stale JWT is answered with -21: Reject fetches a new JWT and sends itsNotMe again. */
    @Test
    public void rejectWithStaleJwtRenewsItAndResends() throws Exception {
        PreferenceProvider pref = new PreferenceProvider(app);
        pref.saveJWTToken("stale.jwt.value");
        // Counts the requests already made, including setUp's JWT fetch, so that only the ones
        // caused by Reject are compared.
        int before = server.received().size();
        new CallNotificationActionReceiver().onReceive(app, shadowOf(ringing.actions[0].actionIntent).getSavedIntent());
        for (int i = 0; i < 200 && server.received().size() < before + 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Query strings are cut off, so only the request paths are compared, in order.
        assertEquals("[itsNotMe, getJWTToken, itsNotMe]", server.received().stream().skip(before).map(r -> r.split("\\?")[0]).collect(Collectors.toList()).toString());
        // The answer was recorded under the new JWT: a second one is refused as already given.
        assertEquals("This request is already answered", AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(app), pref)
                .itsNotMeCall(pref.getJWTToken(), "alice", "tx-call", "device-1", "bank").execute().body().getResultMessage());
    }

    @Test
    public void acceptedCallWithoutTokenLicenceOpensTheFailureScreen() {
        // Only camera and microphone are granted here, not the location permissions the
        // approved-call test adds.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        new CallNotificationActionReceiver().onReceive(app, shadowOf(ringing.actions[1].actionIntent).getSavedIntent());
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Accept opens VideoCall flagged isDirect.
        assertEquals(VideoCall.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isDirect", false));
        VideoCall screen = Robolectric.buildActivity(VideoCall.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent failure = shadowOf(screen).getNextStartedActivity();
        assertEquals(SuccessFailedActivity.class.getName(), failure.getComponent().getClassName());
        // The failure screen receives the user_name_is_empty string as its error message.
        assertEquals(app.getString(R.string.user_name_is_empty), failure.getStringExtra(app.getString(R.string.error_message)));
    }

    @Test
    public void callDeniedOnTheCallScreenReachesItsNotMe() throws Exception {
        Intent open = new Intent(app, VideoCall.class).putExtra(app.getString(R.string.key_notification_details), new Gson().toJson(call));
        VideoCall screen = Robolectric.buildActivity(VideoCall.class, open).setup().get();
        // Clicking the left "its not me" control denies the call, and the wait ends once the
        // screen is finishing.
        screen.findViewById(R.id.txtApproveTransLeftItsNotMe).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(server.received().toString(), server.received().stream().anyMatch(r -> r.startsWith("itsNotMe?") && r.contains("pushId=tx-call")));
    }

    /** Behind the licence check: an approved call joins its meeting on the call screen. */
    @Test
    public void approvedCallJoinsTheMeeting() throws Exception {
        MeetingServer meeting = MeetingServer.start();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE);
            shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // The call now points at the meeting server with auth token "meeting-1". The room id
            // checked below comes from that server.
            call.setMMeetUrl(meeting.url());
            call.setMAuthToken("meeting-1");
            Intent open = new Intent(app, VideoCall.class).putExtra(app.getString(R.string.key_notification_details), new Gson().toJson(call));
            VideoCall screen = Robolectric.buildActivity(VideoCall.class, open).setup().get();
            // start() is called directly, past the licence check.
            screen.start();
            Intent joined = null;
            for (int i = 0; i < 200 && joined == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                joined = shadowOf(screen).getNextStartedActivity();
                Thread.sleep(25);
            }
            assertEquals(CallActivity.class.getName(), joined.getComponent().getClassName());
            assertEquals("room-1", joined.getStringExtra("roomId"));
            assertTrue(screen.isFinishing());
        } finally {
            meeting.stop();
        }
    }

    /**
     * Returns null if no activity starts within 200 rounds of 25 ms. Callers read an extra from
     * the result straight away.
     */
    private Intent nextStarted(android.app.Activity screen) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(25);
        }
        return next;
    }

    /** An answer with an error status has no body: the call screen ends on the failure screen. */
    @Test
    public void errorStatusAnswersAreHandled() throws Exception {
        // A second user is registered so that a valid JWT belonging to someone else can be saved.
        server.addRegistration("QR-BOB", "bob", "+222", "bob@example.com", "bank", "Bank", server.url() + "logo.png", true);
        PreferenceProvider pref = new PreferenceProvider(app);
        // A valid JWT of another user is refused with HTTP 401.
        pref.saveJWTToken(AbsoluteTokenAPI.Companion.invoke(new NetworkConnectionInterceptor(app), pref)
                .getJWTTokenCall("bob").execute().body().getResultData());
        Intent open = new Intent(app, VideoCall.class).putExtra(app.getString(R.string.key_notification_details), new Gson().toJson(call));
        VideoCall screen = Robolectric.buildActivity(VideoCall.class, open).setup().get();
        screen.findViewById(R.id.txtApproveTransLeftItsNotMe).performClick();
        assertEquals("Error Code: 401", nextStarted(screen).getStringExtra(app.getString(R.string.error_message)));
        // Behind the licence check, the approval is answered the same way.
        java.lang.reflect.Method approve = VideoCall.class.getDeclaredMethod("confirmJoinCall", String.class, String.class);
        approve.setAccessible(true);
        approve.invoke(screen, "123456", "plus");
        assertEquals("Error Code: 401", nextStarted(screen).getStringExtra(app.getString(R.string.error_message)));
    }

    /** A new ring releases the ringtone player before; with no call to show the service stops. */
    @Test
    public void newRingReleasesThePlayerBeforeAndAServiceWithNoCallStops() {
        // Gives the shadow media player a 1000 ms media entry for the default ringtone URI, so the
        // service's player can start on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent ring = new Intent(app, CallNotificationService.class)
                .putExtra(app.getString(R.string.key_notification_details), new Gson().toJson(call));
        ServiceController<CallNotificationService> controller = Robolectric.buildService(CallNotificationService.class, ring).create().startCommand(0, 1);
        // The service's mediaPlayer field is read directly to keep the first ring's player for the
        // later state check.
        MediaPlayer first = controller.get().mediaPlayer;
        assertTrue(first.isPlaying());
        // A second start command, with start id 2, brings a new ring. The first player must then
        // be in END state, that is, released.
        controller.startCommand(0, 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        CallNotificationService restarted = Robolectric.buildService(CallNotificationService.class).create().get();
        // A null intent carries no call details, so the service stops itself.
        restarted.onStartCommand(null, 0, 3);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}

/*
 * Drives the call screen end to end under Robolectric against a local MeetingServer. setUp starts
 * the server, grants camera, audio, location and network permissions, and registers a front camera
 * "0" and a back camera "1". It also stores a logo URL under the server and builds a plain
 * Activity to act as the caller. The first test joins through Connector, launches the CallActivity
 * that the join starts, and brings a second participant in over a raw Socket.IO client; it then
 * covers view selection, muting, recording, camera switching, audio routing and hang-up. The other
 * two tests cover a screen with no socket URL and a join the service refuses, and the await helper
 * idles the main looper between probes so that work posted to the main thread can run.
 */
package com.soldatra.vconnectmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import vconnectmachine.MeetingServer;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Started fresh for each test and stopped in tearDown; its url() is the base for the SDK load
     * and for the logo preference.
     */
    private MeetingServer server;
    /**
     * The second participant's socket; it stays null in tests that never open one, which is why
     * tearDown checks it before closing.
     */
    private Socket other;
    /**
     * A bare Activity used to start the call; the first test reads the started intent back from
     * its shadow.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        server = MeetingServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so permission checks made during screen setup
        // succeed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // The ids matter: the first test expects the capturer on "0" at the start and on "1" after
        // the switch.
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK));
        // commit() writes synchronously, so the preference is in place before any screen reads it.
        app.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(Constants.PREP_LOGO_URL, server.url() + "/logo.png").commit();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Null when a test never opened the second participant's socket.
        if (other != null) other.close();
        server.stop();
    }

    @Test
    public void joinedCallSeesPeerMutesSwitchesCameraAndEnds() throws Exception {
        // Any error callback fails the test with the service's message; a successful join shows up
        // instead as a started activity.
        Connector connector = new Connector(caller);
        assertTrue(connector.loadSdk(server.url()));
        connector.joinMeeting("meeting-1", null, (code, message, data) -> {
            throw new AssertionError(message);
        });
        // getNextStartedActivity gives null until the join has started an activity, and await
        // keeps polling while the result is null.
        Intent intent = await(() -> shadowOf(caller).getNextStartedActivity());
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the recorded intent is replayed into a real
        // CallActivity here.
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        CallActivity call = screen.get();
        // One peer connection means the screen has reached the room before the second participant
        // connects.
        await(() -> call.peerConnections.size() == 1);
        // Drops dialogs recorded so far, so the later null check sees only dialogs raised after
        // this point.
        ShadowAlertDialog.reset();

        // A second participant joins the room and arrives in the main view.
        IO.Options options = new IO.Options();
        // forceNew gives this client a connection of its own rather than sharing one with the
        // screen.
        options.forceNew = true;
        options.path = "/webrtc";
        options.transports = new String[]{"websocket"};
        options.query = "room=" + intent.getStringExtra("roomId");
        // Connects to the /connect namespace of the socket URL the screen was given, in the room
        // named by its roomId extra.
        other = IO.socket(intent.getStringExtra("socketUrl") + "/connect", options);
        // A one-element array lets the listener lambda record the id the server assigns.
        String[] otherId = new String[1];
        // Copy-on-write because the socket listeners add to it from the client's event thread
        // while await reads it on the test thread.
        CopyOnWriteArrayList<JSONObject> heard = new CopyOnWriteArrayList<>();
        // joinRoom is sent only after connection-success delivers the id, so otherId is set before
        // the screen can list this participant.
        other.on("connection-success", args -> {
            try {
                otherId[0] = ((JSONObject) args[0]).getString("id");
                other.emit("joinRoom", new JSONObject().put("username", "Bob").put("audio", true)
                        .put("video", true).put("role", "guest").put("userId", "bob"));
            } catch (Exception e) {
                // Wrapped because the listener cannot throw the checked JSONException.
                throw new RuntimeException(e);
            }
        });
        // Both events go into one list, so the counts awaited below (1 after muting, 2 after
        // recording) rely on that order.
        other.on("onMuteStateChange", args -> heard.add((JSONObject) args[0]));
        other.on("recording-started", args -> heard.add((JSONObject) args[0]));
        other.connect();
        await(() -> call.remoteStreams.size() == 1);
        RemoteStreams bob = call.remoteStreams.get(0);
        // The screen's entry must carry the id the server gave the second socket and the username
        // sent in joinRoom.
        assertEquals(otherId[0], bob.getId());
        assertEquals("Bob", bob.getName());
        // A newcomer takes the main view, held in CallActivity's static selectedVideo.
        assertSame(bob, CallActivity.selectedVideo);
        // A count of 2 is the local participant plus the one remote stream.
        assertEquals("2", ((TextView) call.findViewById(R.id.tvCount)).getText().toString());

        // The local view and a participant's row each take the main view when tapped.
        call.findViewById(R.id.local_view).performClick();
        // The local view is matched by its stream, since selectedVideo then wraps localStream.
        assertSame(call.localStream, CallActivity.selectedVideo.getStream());
        RecyclerView list = call.findViewById(R.id.rv);
        // A RecyclerView creates no view holders until it is measured and laid out, so a 400 by
        // 800 pass is forced before position 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tvRemoteName)).getText().toString());
        row.performClick();
        // Tapping the row gives the main view back to the same RemoteStreams object.
        assertSame(bob, CallActivity.selectedVideo);

        // Muting reaches the other side, and the other side's mute reaches the list.
        call.findViewById(R.id.mic_button).performClick();
        // Muting disables the first local audio track instead of removing it.
        assertFalse(call.localStream.audioTracks.get(0).enabled());
        await(() -> heard.size() == 1);
        assertFalse(heard.get(0).getBoolean("audio"));
        // The broadcast carries audio false and names the screen by its own socket id.
        assertEquals(call.ownSocketId, heard.get(0).getString("userId"));
        // A mute from the other side with video false must clear the video flag on its entry in
        // the screen's list.
        other.emit("mute", new JSONObject().put("audio", true).put("video", false).put("userId", otherId[0]));
        await(() -> !bob.isVideo());

        call.findViewById(R.id.record_button).performClick();
        await(() -> heard.size() == 2);
        // Recording reaches the other side as recording-started, the second entry in heard, again
        // naming the screen's socket id.
        assertEquals(call.ownSocketId, heard.get(1).getString("userId"));

        // The capturer's private deviceName field is read by reflection to learn which camera is
        // active; its values are the ids added in setUp.
        Field camera = call.videoCapturerAndroid.getClass().getDeclaredField("deviceName");
        camera.setAccessible(true);
        assertEquals("0", camera.get(call.videoCapturerAndroid));
        call.findViewById(R.id.switch_camera_button).performClick();
        assertEquals("1", camera.get(call.videoCapturerAndroid));

        // The audio route chooser offers the speaker and a wired headset when no Bluetooth headset is on.
        AudioManager audio = call.getSystemService(AudioManager.class);
        // The call starts out routed to the speaker.
        assertTrue(audio.isSpeakerphoneOn());
        call.findViewById(R.id.specker).performClick();
        // Item 1 in the chooser is the wired headset, and choosing it turns the speaker off.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(audio.isSpeakerphoneOn());
        // Cleared so the departure check below sees only dialogs raised after the disconnect.
        ShadowAlertDialog.reset();

        // When the participant in the main view leaves, the local stream takes it back.
        other.disconnect();
        // Both conditions are polled together: the remote list empties and the main view falls
        // back to the local stream.
        await(() -> call.remoteStreams.isEmpty() && CallActivity.selectedVideo.getStream() == call.localStream);
        // The participant's departure must raise no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // End call asks for confirmation; its positive button finishes the screen, after which no
        // local video track remains.
        call.findViewById(R.id.end_call_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(call::isFinishing);
        assertTrue(call.localStream.videoTracks.isEmpty());

        // The header clock stops with the screen.
        screen.pause().stop().destroy();
        Thread.sleep(100); // a tick already under way at the cancel posts its text once
        // Lets that late tick post its text now, before the header is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        TextView header = call.findViewById(R.id.tvHeaderText);
        // Cleared so that any later tick would show up as text again.
        header.setText("");
        // Long enough for a further tick to post text if the clock were still running; the header
        // must stay empty.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", header.getText().toString());
    }

    @Test
    public void screenWithoutConnectionStaysUpUntilItsAlertEndsIt() throws Exception {
        // This intent has no socketUrl; the first screen below is built from a copy with the
        // server URL added, the second from the intent as is.
        Intent intent = new Intent(caller, CallActivity.class).putExtra("roomName", "Room")
                .putExtra("stun", "stun:127.0.0.1:3478").putExtra("turn", "turn:127.0.0.1:3478");
        // Tapping the local preview before the connection has brought the local stream changes nothing.
        CallActivity waiting = Robolectric.buildActivity(CallActivity.class, new Intent(intent).putExtra("socketUrl", server.url())).setup().get();
        // With no connection yet localStream is still null, and the tap must leave it null.
        waiting.findViewById(R.id.local_view).performClick();
        assertNull(waiting.localStream);

        // With no socket url the screen shows why, and its OK ends the call.
        ShadowAlertDialog.reset();
        // Lacking a socketUrl, setup raises an alert, and its OK button finishes the activity.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(call::isFinishing);
    }

    @Test
    public void joinRefusedByTheServiceReachesTheCallback() throws Exception {
        Connector connector = new Connector(caller);
        // The /nowhere path is a base the service refuses to join through; what loadSdk returns is
        // not checked here.
        connector.loadSdk(server.url() + "/nowhere");
        int[] code = new int[1];
        // The error code is captured in a one-element array because lambdas can only write through
        // a final reference.
        connector.joinMeeting("meeting-1", null, (c, message, data) -> code[0] = c);
        // -1 is the code the callback receives for the refused join, and no CallActivity is
        // started.
        await(() -> code[0] == -1);
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    /**
     * Builds camera characteristics that report only the given lens facing, set through
     * Robolectric's shadow.
     */
    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) org.robolectric.shadow.api.Shadow.extract(characteristics)).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }

    /** Runs the main looper until the probe gives a value (not false), for up to ten seconds. */
    private static <T> T await(Callable<T> probe) throws Exception {
        // 400 rounds with a 25 ms sleep make up the ten seconds.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            // Null and Boolean.FALSE count as not ready; any other value, such as an Intent or
            // true, is returned to the caller.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}

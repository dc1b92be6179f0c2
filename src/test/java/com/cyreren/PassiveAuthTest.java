/*
 * Exercises the PassiveAuth SDK, both through Connector and directly through PassiveAuthImpl,
 * against a local PassiveAuthServer that keeps users, behaviour profiles and logs in maps the
 * assertions read. loadSDK rejects the test licence, so most tests get a working PassiveAuthImpl
 * from loaded(), which writes licence details and a server URL into private fields of its inner
 * object by reflection. Tests then call createUser before registerUser, verification or deletion.
 * setUp gives each test a fresh server, and tearDown closes it. The socket test installs a
 * process-wide subscriber in SubscriberInstance and removes it again in its finally block.
 */
package com.cyreren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.cyreren.auth.PassiveAuthResponse;
import com.cyreren.exceptions.GPSDisableException;
import com.cyreren.exceptions.PassiveException;
import com.cyreren.exceptions.RequestPermissionException;
import com.solvetia.axiom.mobiletrust.face.AxiomException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import passiveauth.PassiveAuthServer;

/**
 * The PassiveAuth jobs against the server stand-in. loadSDK refuses every licence here, so the
 * jobs behind it start from the state its loadSDKInner sets after a good licence: the licence
 * details and the server URL, put in place by {@link #loaded()}.
 */
@RunWith(RobolectricTestRunner.class)
public class PassiveAuthTest {

    private Application app;
    /**
     * Recreated for every test, so its users and logs maps start empty and one test's
     * registrations never reach another.
     */
    private PassiveAuthServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new PassiveAuthServer();
    }

    @After
    public void tearDown() {
        // Closes the server started in setUp so the next test can open its own.
        server.close();
    }

    /** What loadSDKInner sets once a licence naming the stand-in passes. */
    private PassiveAuthImpl loaded() throws Exception {
        PassiveAuthImpl impl = new PassiveAuthImpl(app);
        // Every call goes to the server's own port on the channel named "channel". The ServerURL
        // written below repeats that port and channel, so the two must be changed together.
        LicenseDetails details = new LicenseDetails();
        details.serverIP = "127.0.0.1";
        details.serverPort = String.valueOf(server.getPort());
        details.serverChannelName = "channel";
        details.socketUrl = server.getSocketUrl();
        set(impl.passiveAuthImplInner, "licenseDetails", details);
        set(impl.passiveAuthImplInner, "ServerURL", new URL("http://127.0.0.1:" + server.getPort() + "/channel/Mobiletrust"));
        return impl;
    }

    /**
     * Returns the same LicenseDetails object that loaded() stored, so a test can switch licence
     * flags after loading and before registering.
     */
    private static LicenseDetails details(PassiveAuthImpl impl) throws Exception {
        Field field = PassiveAuthImplInner.class.getDeclaredField("licenseDetails");
        field.setAccessible(true);
        return (LicenseDetails) field.get(impl.passiveAuthImplInner);
    }

    private static Object get(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, so a field declared in a
        // superclass throws NoSuchFieldException here and in set.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A well-formed licence, signed by no key the SDK knows. */
    private static String licence() {
        // The data part is the Base64 of a JSON object with four fields. It is wrapped with a
        // 256-byte signature in a {"_data","_signature"} envelope, and the envelope is
        // Base64-encoded once more.
        Base64.Encoder b64 = Base64.getEncoder();
        String data = b64.encodeToString("{\"serverIP\":\"127.0.0.1\",\"serverPort\":\"1\",\"serverChannelName\":\"c\",\"socketUrl\":\"http://127.0.0.1:1\"}".getBytes());
        String signature = b64.encodeToString(new byte[256]);
        return b64.encodeToString(("{\"_data\":\"" + data + "\",\"_signature\":\"" + signature + "\"}").getBytes());
    }

    private PassiveAuthResponse createAndRegister(PassiveAuthImpl impl) throws Exception {
        // Checking the create result first keeps a failed creation from showing up as a puzzling
        // registration failure.
        assertEquals(0, impl.createUser(app, "alice", "secret", "alice@example.com").getResultCode());
        return impl.registerUser(app, "alice", "secret", "{\"mobileTrust\":\"payload\"}", "alice@example.com");
    }

    @Test
    public void loadSdkRefusesTheLicenceAndJobsWaitForIt() throws Exception {
        Connector connector = new Connector(app);
        // Before any loadSDK, createUser answers with a message rather than an exception, and
        // login gives -1.
        assertEquals("Please load SDK first", resultOf(connector.createUser(app, "alice", "secret", "alice@example.com")));
        assertEquals(-1, connector.login("alice", "secret").getResultCode());
        // Even unloaded, an empty password makes login throw instead of returning -1.
        assertThrows(PassiveException.class, () -> connector.login("alice", ""));

        // loadSDK itself reports 0. The refused licence only appears when the next job runs, as a
        // PassiveException whose message the next assertion checks.
        assertEquals(0, connector.loadSDK(app, licence(), licence(), null).getResultCode());
        PassiveException refused = assertThrows(PassiveException.class, () -> connector.createUser(app, "alice", "secret", "alice@example.com"));
        assertTrue(refused.getMessage(), refused.getMessage().contains("License is tampered"));
        assertThrows(PassiveException.class, () -> connector.login("alice", "secret"));
        assertThrows(PassiveException.class, () -> connector.getJsonData("alice", "secret"));
        // activation starts with MobileTrust, whose own licence check refuses first
        assertThrows(AxiomException.class, () -> connector.activateUser("alice", "secret", "alice@example.com"));
        // None of the refused jobs reached the server: it still holds no user.
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void unloadReleasesTheSdkAndLoadSdkStartsItAgain() throws Exception {
        // A real activity is built so that its SensorManager and the app's battery receivers can
        // be inspected after loadSDK.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        Connector connector = new Connector(activity);
        connector.loadSDK(activity, licence(), licence(), null);
        PassiveAuthImplInner inner = ((PassiveAuthImpl) get(connector, "passiveAuthImpl")).passiveAuthImplInner;
        // After loadSDK, the inner SDK object is registered as a sensor listener, and one receiver
        // on the application handles ACTION_BATTERY_CHANGED.
        assertTrue(shadowOf(sensors).hasListener(inner));
        assertEquals(1, shadowOf(app).getReceiversForIntent(battery).size());

        // unLoadSDK removes both registrations and sends login back to its unloaded -1 answer.
        connector.unLoadSDK();
        assertFalse(shadowOf(sensors).hasListener(inner));
        assertTrue(shadowOf(app).getReceiversForIntent(battery).isEmpty());
        assertEquals(-1, connector.login("alice", "secret").getResultCode());

        // loaded again, each job reaches the licence check once more
        connector.loadSDK(activity, licence(), licence(), null);
        assertThrows(PassiveException.class, () -> connector.login("alice", "secret"));
        // The connector's current impl is read again here, rather than through the reference taken
        // before the unload.
        assertTrue(shadowOf(sensors).hasListener(((PassiveAuthImpl) get(connector, "passiveAuthImpl")).passiveAuthImplInner));
        assertEquals(1, shadowOf(app).getReceiversForIntent(battery).size());
    }

    private static String resultOf(PassiveAuthResponse response) throws Exception {
        // The failure message is read from the private result field, since getData is null on
        // failure.
        Field field = PassiveAuthResponse.class.getDeclaredField("result");
        field.setAccessible(true);
        return (String) field.get(response);
    }

    @Test
    public void createUserSavesTheUserAndTheSocketUrl() throws Exception {
        PassiveAuthImpl impl = loaded();
        PassiveAuthResponse created = impl.createUser(app, "alice", "secret", "alice@example.com");
        assertEquals(0, created.getResultCode());
        assertEquals("alice", created.getData());
        // The server stores the second createUser argument under the "phone" key.
        assertEquals("secret", server.users.get("alice").get("phone"));
        // createUser persists the user id and the licence's socket URL in the "PassiveAuthSDK"
        // preferences file.
        SharedPreferences preferences = app.getSharedPreferences("PassiveAuthSDK", Context.MODE_PRIVATE);
        assertEquals("alice", preferences.getString("userId", null));
        assertEquals(server.getSocketUrl(), preferences.getString("socketUrl", null));

        // Creating the same user twice gives -1, the message checked below and no data.
        PassiveAuthResponse again = impl.createUser(app, "alice", "secret", "alice@example.com");
        assertEquals(-1, again.getResultCode());
        assertEquals("User already exists", resultOf(again));
        assertNull(again.getData());
    }

    @Test
    public void activateUserRegistersTheBehaviourProfile() throws Exception {
        PassiveAuthImpl impl = loaded();
        PassiveAuthResponse registered = createAndRegister(impl);
        assertEquals(0, registered.getResultCode());
        // On success, registerUser returns the payload it was given as its data.
        assertEquals("{\"mobileTrust\":\"payload\"}", registered.getData());
        JSONObject profile = new JSONObject(server.users.get("alice").get("ubaPayload"));
        assertEquals("alice", profile.getString("userId"));
        // With the licence flags left unset, the stored profile reports the gyroscope as
        // "not_found".
        assertEquals("not_found", profile.getString("gyroscope"));
    }

    @Test
    public void registrationCollectsWhatTheLicenceEnables() throws Exception {
        PassiveAuthImpl impl = loaded();
        LicenseDetails details = details(impl);
        details.isDeviceTrackingEnabled = true;
        details.isGeoLocationEnabled = true;
        details.isUserInputAnalysisEnabled = true;
        assertEquals(0, impl.createUser(app, "alice", "secret", "alice@example.com").getResultCode());
        // With device tracking, location and input analysis enabled but no permissions granted,
        // registration throws before anything is sent.
        assertThrows(RequestPermissionException.class, () -> impl.registerUser(app, "alice", "secret", "token", "alice@example.com"));

        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Permissions are granted now, but both location providers are off, so registration fails
        // on the disabled-location check instead.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertThrows(GPSDisableException.class, () -> impl.registerUser(app, "alice", "secret", "token", "alice@example.com"));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        // With GPS enabled and a simulated fix, the third attempt succeeds. The same created user
        // is registered again, and the profile carries the fix's coordinates as strings.
        shadowOf(locationManager).simulateLocation(location);
        assertEquals(0, impl.registerUser(app, "alice", "secret", "token", "alice@example.com").getResultCode());
        JSONObject profile = new JSONObject(server.users.get("alice").get("ubaPayload"));
        assertEquals("2.25", profile.getString("longitude"));
        assertEquals("48.5", profile.getString("latitude"));
        assertEquals("0.0,0.0,0.0", profile.getString("gyroscope"));
        assertEquals("Android", profile.getString("osName"));
    }

    @Test
    public void loginVerifiesTheRegisteredBehaviour() throws Exception {
        PassiveAuthImpl impl = loaded();
        // Verification of a user that was never created gives -1.
        assertEquals(-1, impl.verifyAgainstBehaviour(app, "alice", "secret").getResultCode());
        createAndRegister(impl);
        PassiveAuthResponse verified = impl.verifyAgainstBehaviour(app, "alice", "secret");
        assertEquals(0, verified.getResultCode());
        assertEquals("alice", verified.getData());
    }

    @Test
    public void deleteUserLeavesTheOtherCallsOnTheChannel() throws Exception {
        PassiveAuthImpl impl = loaded();
        createAndRegister(impl);
        assertEquals(0, impl.deleteUser(app, "alice", "secret").getResultCode());
        assertTrue(server.users.isEmpty());
        // After the delete, creating and registering the same user again still succeeds on the
        // same impl and channel.
        assertEquals(0, createAndRegister(impl).getResultCode());
    }

    @Test
    public void collectedDataIsTheDevicePayload() throws Exception {
        // getJsonData needs no created user: it returns the collected device payload as JSON text.
        PassiveAuthResponse collected = loaded().getJsonData(app, "alice", "secret");
        assertEquals(0, collected.getResultCode());
        JSONObject data = new JSONObject(collected.getData());
        assertEquals("alice", data.getString("userId"));
        assertEquals("not_found", data.getString("inclination"));
    }

    @Test
    public void logsAreKeptOnlyWhenEnabledAndSent() throws Exception {
        Connector connector = new Connector(app);
        // The connector is loaded with the refused licence, then its impl is replaced with a
        // working one so the logging calls reach the server.
        connector.loadSDK(app, licence(), licence(), null);
        PassiveAuthImpl impl = loaded();
        set(connector, "passiveAuthImpl", impl);
        // With logging not yet enabled, both getLogs and sendLogs give -1.
        assertEquals(-1, connector.getLogs().getResultCode());
        assertEquals(-1, connector.sendLogs("alice").getResultCode());

        connector.enableLogging(true);
        createAndRegister(impl);
        PassiveAuthResponse logs = connector.getLogs();
        assertEquals(0, logs.getResultCode());
        // Once logging is on, registration writes a line recording the device-tracking flag as
        // false.
        assertTrue(logs.getData(), logs.getData().contains("registerUserInner::isDeviceTrackingEnabled-false"));
        assertEquals(0, connector.sendLogs("alice").getResultCode());
        // The server's stored log for the user starts with what getLogs returned, and it may hold
        // more after it.
        assertTrue(server.logs.get("alice").startsWith(logs.getData()));
    }

    @Test
    public void licenceFetchIsRefused() throws Exception {
        // The licence fetch from the server's /license path gives -1 and no data.
        PassiveAuthResponse licence = new Connector(app).getLicense(app, "http://127.0.0.1:" + server.getPort() + "/license");
        assertEquals(-1, licence.getResultCode());
        assertNull(licence.getData());
        // the fetch's own SDK object is released; the connector's receiver is left
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
        // A string that is not a URL throws PassiveException instead of returning -1.
        assertThrows(PassiveException.class, () -> new Connector(app).getLicense(app, "not a url"));
    }

    @Test
    public void universalListenerReceivesSocketEvents() throws Exception {
        // A copy-on-write list lets the socket thread add events while awaitEvent iterates over
        // them on the test thread.
        List<String> events = new CopyOnWriteArrayList<>();
        SubscriberSetterGetter subscriber = new SubscriberSetterGetter();
        subscriber.setOnConnectCompositeDisposable(new CompositeDisposable());
        subscriber.setOnConnectObserver(new Observer<String>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(String event) {
                events.add(event);
            }

            public void onError(Throwable e) {
            }

            public void onComplete() {
            }
        });
        // The subscriber is process-wide state, which is why the finally block deregisters it.
        SubscriberInstance.setSubscriberSetterGetter(subscriber);
        PassiveAuthImpl impl = loaded();
        createAndRegister(impl);
        assertEquals(0, Connector.subscribeUniversalListener(app).getResultCode());
        // The onConnect event is awaited only after an activity has been set up following the
        // subscription.
        Robolectric.buildActivity(Activity.class).setup();
        try {
            awaitEvent(events, "onConnect");
            assertEquals(0, impl.verifyAgainstBehaviour(app, "alice", "secret").getResultCode());
            JSONObject event = new JSONObject(awaitEvent(events, "onValidateUser"));
            assertEquals("alice", new JSONObject(event.getString("Data")).getString("userId"));

            // connected again, the kept socket forwards each event once
            Connector.deRegisterSubscriber();
            // Waits until the socket reports it is disconnected, so that events.clear() cannot
            // race with a late event from the first connection.
            while (ConnectSocket.isConnected()) {
                Thread.sleep(10);
            }
            events.clear();
            Robolectric.buildActivity(Activity.class).setup();
            awaitEvent(events, "onConnect");
            impl.verifyAgainstBehaviour(app, "alice", "secret");
            awaitEvent(events, "onValidateUser");
            // The pause and idle give any duplicate delivery time to arrive before the count is
            // taken. Exactly one onValidateUser is expected after reconnecting.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(1, events.stream().filter(e -> e.contains("onValidateUser")).count());
        } finally {
            // Deregistering again on every path keeps the global subscriber and socket from
            // leaking into later tests.
            Connector.deRegisterSubscriber();
        }
    }

    private static String awaitEvent(List<String> events, String type) throws Exception {
        // Polls up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper so posted
        // deliveries run, then returns the first event whose JSON "Type" matches. Otherwise it
        // fails with the events collected so far.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (String event : events) {
                if (new JSONObject(event).getString("Type").equals(type)) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type + " event in " + events);
    }
}

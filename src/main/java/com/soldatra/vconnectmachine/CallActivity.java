/*
 * Runs a WebRTC video call that is signalled over a Socket.IO connection. onCreate reads room,
 * user and server settings from the launching intent, wires the buttons, fills the ICE server
 * list, builds the peer connection factory and the participant list, and connects the socket last.
 * When the server sends connection-success, getLocalStream starts the camera and microphone and
 * emits joinRoom. The existingParticipants and newParticipantArrived events then create one
 * PeerConnection per remote socket id, and each connection sends its offer and ICE candidates back
 * through the socket. The lists peerConnections and remoteStreams, both keyed by socket id, and
 * the selectedVideo shown in the large view are shared state. Socket handlers read and change
 * them, and finishCall tears them all down.
 */
package com.soldatra.vconnectmachine;

import static com.soldatra.vconnectmachine.Constants.PREFERENCE_NAME;
import static com.soldatra.vconnectmachine.Constants.PREP_LOGO_URL;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Socket handlers and WebRTC observers run off the main thread, so every view change they make is
 * posted through runOnUiThread.
 */
public class CallActivity extends AppCompatActivity {
    /**
     * Sent to the server as the socket query string "room=" + roomId, so an absent extra joins the
     * room named by the empty string.
     */
    String roomId = "";

    String roomName = "";

    String userName = "";

    String userId = "";

    String userRole = "";

    /**
     * Filled from the "stun" intent extra and turned into an IceServer by addIceServers before any
     * peer connection is created.
     */
    String STUN_SERVER = "";

    /**
     * Filled from the "turn" intent extra and paired with fixed credentials in addIceServers.
     */
    String TURN_SERVER = "";

    /**
     * Decides whether the mic button is shown at all, whether the local audio track starts
     * enabled, and the audio flag sent in joinRoom.
     */
    boolean startAudio = false;

    /**
     * Does the same for video: button visibility, the starting state of the local video track, and
     * the video flag sent in joinRoom.
     */
    boolean startVideo = false;

    /**
     * The initial true is always overwritten in onCreate by the "recording" extra, which defaults
     * to false when absent.
     */
    boolean showRecBtn = true;

    /**
     * Taken from the intent, or from shared preferences when the extra is missing or empty.
     */
    String LogoUrl;

    /**
     * Holds the intent value with "/connect" appended, which the Socket.IO client reads as the
     * namespace path.
     */
    String socketUrl;

    /**
     * localVideoView is the small preview of this device's camera. remoteVideoView is the large
     * view that renders whichever stream selectedVideo holds.
     */
    SurfaceViewRenderer localVideoView, remoteVideoView;

    /**
     * A single EGL context that both renderers, the codec factories and the capture helper share,
     * so that video textures can pass between them.
     */
    EglBase rootEglBase;

    /**
     * local_view_temo is shown in place of the local preview while local video is off. llHeader is
     * hidden in landscape.
     */
    LinearLayout local_view_temo, llHeader;

    FrameLayout flRemote;

    ImageView muteVideo, imageLogo, ivRecording,speaker,
            muteAudio, endCall, rotateCam,recordAll;

    TextView tvHeaderText,tvCount,tvName;

    /**
     * Participants
     **/
    RecyclerView rv;

    /**
     * Built over the same remoteStreams list instance, so adding or removing entries followed by
     * notifyDataSetChanged updates the list on screen.
     */
    RemoteStreamsAdapter remoteStreamAdapter;

    AudioManager audioManager;

    boolean isBluetooth = false;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause. Its callback
     * re-runs the automatic audio route choice.
     */
    BluetoothReceiver bluetoothReceiver = null;

    /**
     * Drives RemindTask once per second to refresh the header clock. It is cancelled in onDestroy.
     */
    Timer timer;

    @Override
    public void onBackPressed() {
        // Back goes through the end-call button's confirmation dialog, so leaving the screen
        // always passes through finishCall's teardown rather than a bare finish.
        runOnUiThread(() ->
                endCall.performClick()
        );
    }

    @Override
    protected void onPause() {
        // Unregistering is paired with the registration in onResume, because Android throws if a
        // receiver that is not registered gets unregistered.
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (bluetoothReceiver != null) {
            // Listens for headset links connecting or dropping and for the adapter being switched
            // on or off, any of which can change the best audio route.
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, filter);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the per-second header updates so the timer thread does not keep posting to a
        // destroyed activity.
        timer.cancel();
        if (audioManager != null) {
            // The route setters put the device into MODE_IN_COMMUNICATION, so normal mode is
            // restored here when the call screen goes away.
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Android calls this only for configuration changes the activity declares it handles.
        // Hiding the header in landscape leaves more height for the video.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (llHeader != null)
                llHeader.setVisibility(View.GONE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (llHeader != null)
                llHeader.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        //--- Fullscreen, keep screen on and hide action bar -----//
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getSupportActionBar returns null when the theme has no action bar, and the resulting
        // exception is ignored here.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }


        //---------------Intent Data------------------//
        roomId = getIntent().getStringExtra("roomId");
        // Missing string extras become "" so that later concatenation, substring and JSON puts
        // never see null.
        if (roomId == null)
            roomId = "";

        roomName = getIntent().getStringExtra("roomName");
        if (roomName == null)
            roomName = "";

        userName = getIntent().getStringExtra("userName");
        if (userName == null)
            userName = "";

        userId = getIntent().getStringExtra("userId");
        if (userId == null)
            userId = "";

        userRole = getIntent().getStringExtra("userRole");
        if (userRole == null)
            userRole = "";

        // Boolean extras fall back to false when absent, so by default both buttons are hidden and
        // both tracks start disabled.
        startAudio = getIntent().getBooleanExtra("audio", false);
        startVideo = getIntent().getBooleanExtra("video", false);
        showRecBtn = getIntent().getBooleanExtra("recording", false);
        // showAlert only posts a dialog, so onCreate keeps running after this check. The dialog's
        // OK button then ends the call through finishCall.
        socketUrl = getIntent().getStringExtra("socketUrl");
        if (socketUrl == null)
            showAlert(new Exception("Socket url is null"));

        socketUrl += "/connect";
        STUN_SERVER = getIntent().getStringExtra("stun");
        if (STUN_SERVER == null)
            showAlert(new Exception("Stun server url is null"));

        TURN_SERVER = getIntent().getStringExtra("turn");
        if (TURN_SERVER == null)
            showAlert(new Exception("Turn server url is null"));

        LogoUrl = getIntent().getStringExtra("logoUrl");
        // An empty or missing extra falls back first to a stored preference and then to a built-in
        // default logo address.
        if (LogoUrl == null || LogoUrl.equals(""))
            LogoUrl = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE).getString(PREP_LOGO_URL, "https://cdn.example/images/logo.png");

        /**Head root EGLBase**/
        rootEglBase = EglBase.create();


        /**Local view**/

        localVideoView = findViewById(R.id.local_view);
        localVideoView.setMirror(false);
        // Each renderer must be initialised with the shared EGL context before any track is sunk
        // into it. The remote renderer is set up the same way further down.
        localVideoView.init(rootEglBase.getEglBaseContext(), null);
        local_view_temo = findViewById(R.id.local_view_temo);
        imageLogo = findViewById(R.id.imageLogo);
        llHeader = findViewById(R.id.llHeader);
        tvName = findViewById(R.id.tvName);
        tvHeaderText = findViewById(R.id.tvHeaderText);
        tvCount = findViewById(R.id.tvCount);


        // Shows the first two characters in upper case. For example, "maria" shows "MA". A
        // one-character name makes substring throw, and the catch then shows the whole name, so
        // "a" shows "A" and "" shows nothing.
        try {
            tvName.setText(userName
                    .substring(0, 2).toUpperCase());

        } catch (Exception e) {
            // names shorter than two characters are shown whole
            tvName.setText(userName.toUpperCase());
        }

        // The first run comes after 1000 ms and later runs follow every 1000 ms on the timer's own
        // thread. RemindTask posts its view update to the UI thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new RemindTask(), 1000, 1000);


        try {
            // The bundled logo is shown while the image loads and stays if loading fails. Any
            // exception from the call itself is ignored.
            Picasso.with(this).load(LogoUrl).placeholder(R.drawable.bb_logo).error(R.drawable.bb_logo).into(imageLogo);
        } catch (Exception e) {
        }

        // The engine starts asynchronously, and the UK locale is applied only if it starts
        // successfully. The recording events later speak through this instance.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });

        // Tapping the own preview moves the local stream into the large view. A remote stream can
        // take the large view again through the adapter or the socket handlers.
        localVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // localStream stays null until connection-success has run getLocalStream, so taps
                // before that do nothing.
                if (localStream == null) return;


                //------------------------- show the local video in the selected view -------------//
                try {
                    // Detaches the currently selected stream's first video track, so the large
                    // view only ever has one track feeding it.
                    if (selectedVideo != null)
                        selectedVideo.getStream().videoTracks.get(0).removeSink(remoteVideoView);
                } catch (Exception e) {
                    showAlert(e);
                }

                // This wrapper is not added to remoteStreams, so the list keeps holding only
                // remote participants. It carries ownSocketId so a peer-disconnected id comparison
                // never matches another peer.
                selectedVideo = new RemoteStreams();
                selectedVideo.setId(ownSocketId);
                selectedVideo.setName(userName);
                selectedVideo.setStream(localStream);


                //-------------------add this stream into selected view-------------------//
                selectedVideo.getStream().videoTracks.get(0).addSink(remoteVideoView);
            }
        });

        /**Remote view**/
        flRemote = findViewById(R.id.flRemote);
        // Hardware scaling together with aspect-fit shows remote frames letterboxed at their own
        // aspect ratio, without cropping.
        remoteVideoView = findViewById(R.id.remote_view);
        remoteVideoView.setMirror(false);
        remoteVideoView.setEnableHardwareScaler(true);
        remoteVideoView.init(rootEglBase.getEglBaseContext(), null);
        remoteVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        /**Buttons**/
        muteVideo = findViewById(R.id.video_button);
        muteAudio = findViewById(R.id.mic_button);
        endCall = findViewById(R.id.end_call_button);
        rotateCam = findViewById(R.id.switch_camera_button);
        recordAll = findViewById(R.id.record_button);
        ivRecording = findViewById(R.id.ivRecording);
        speaker = findViewById(R.id.specker);


        /**Check if Show recording button visible or not**/
        if (!showRecBtn)
            recordAll.setVisibility(View.GONE);

        /**Check if audio button visible or not**/
        if (startAudio == false)
            muteAudio.setVisibility(View.GONE);

        /**Check if video button visible or not**/
        if (startVideo == false)
            muteVideo.setVisibility(View.GONE);

        /** Managing audiodevices **/
        audioManager = (AudioManager) CallActivity.this.getSystemService(Context.AUDIO_SERVICE);

        // Called with true, so there is no dialog: a connected Bluetooth headset gets the audio,
        // otherwise the loudspeaker does.
        chooseAudio(true);

        // The Bluetooth flag passed in is ignored. chooseAudio asks the adapter again, so the
        // route always follows the current profile state.
        bluetoothReceiver = new BluetoothReceiver(new BluetoothReceiverCallback() {
            @Override
            public void onChange(boolean isBluetooth) {
                chooseAudio(true);
            }
        });

        //----------video player -----------------//
        llControls = findViewById(R.id.controls);

        // Hides the control bar. The first hide comes 10 s after start, and each later tap on the
        // video shows the bar again for 5 s.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                llControls.setVisibility(View.GONE);
            }
        };
        mHandler.postDelayed(mRunnable, 10000);


        remoteVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the pending hide before posting a new one keeps only one hide queued.
                // For example, a tap at 3 s after the previous one moves the hide to 5 s after
                // that tap.
                llControls.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000);
            }
        });

        // The frame around the large view shows the controls in the same way, so taps that land
        // outside the video surface also bring them back.
        flRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llControls.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000);
            }
        });

        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called with false, so a chooser lists the routes available now.
                chooseAudio(false);

            }
        });

        rotateCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        muteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the first video track. A disabled track keeps the connection but sends
                // black frames, and the placeholder view replaces the preview so the user sees
                // video is off.
                if (localStream == null) return;
                if (localStream.videoTracks.get(0).enabled()) {

                    localStream.videoTracks.get(0).setEnabled(false);
                    local_view_temo.setVisibility(View.VISIBLE);
                    localVideoView.setVisibility(View.GONE);
                    muteVideo.setImageResource(R.drawable.ic_baseline_videocam_off_24);
                } else {
                    localStream.videoTracks.get(0).setEnabled(true);
                    local_view_temo.setVisibility(View.GONE);
                    localVideoView.setVisibility(View.VISIBLE);
                    muteVideo.setImageResource(R.drawable.ic_baseline_videocam_24);
                }

                //----------------now update new state to everyone -----------------//
                try {

                    // Both flags are sent in every mute message, so receivers can set audio and
                    // video together. userId carries the socket id, which is what other clients
                    // use as the key in their onMuteStateChange handler.
                    JSONObject obj = new JSONObject();
                    obj.put("audio", localStream.audioTracks.get(0).enabled());
                    obj.put("video", localStream.videoTracks.get(0).enabled());
                    obj.put("userId", socket.id());

                    if (socket != null) {
                        socket.emit("mute", obj);
                    }
                } catch (Exception e) {
                    showAlert(e);
                }
            }
        });

        // Toggles the first audio track in the same way as video. A disabled audio track sends
        // silence instead of dropping out of the connection.
        muteAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localStream == null) return;
                if (localStream.audioTracks.get(0).enabled()) {
                    localStream.audioTracks.get(0).setEnabled(false);
                    muteAudio.setImageResource(R.drawable.ic_baseline_mic_off_24);
                } else {
                    localStream.audioTracks.get(0).setEnabled(true);
                    muteAudio.setImageResource(R.drawable.ic_baseline_mic_24);
                }

                //----------------now update new state to everyone -----------------//
                try {

                    JSONObject obj = new JSONObject();
                    obj.put("audio", localStream.audioTracks.get(0).enabled());
                    obj.put("video", localStream.videoTracks.get(0).enabled());
                    obj.put("userId", socket.id());

                    if (socket != null) {
                        socket.emit("mute", obj);
                    }
                } catch (Exception e) {
                    showAlert(e);
                }
            }
        });

        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog cannot be dismissed by tapping outside or pressing back, so the user
                // must answer. Only YES ends the call.
                new AlertDialog.Builder(CallActivity.this)
                        .setMessage("Are You sure ?")
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }

                        })
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finishCall();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });

        recordAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //-------------if recording started by other clients so , dont stop that ------//
                if (isOtherClientRecording) {
                    if (isRecording) {
                        showToast("Someone started recording already.");
                    } else {
                        showToast("Someone stopped recording already.");
                    }
                } else {
                    // A local toggle flips the flag, tints the button, emits the matching
                    // start-record or stop-record event and shows or hides the recording
                    // indicator.
                    if (isRecording) {
                        isRecording = false;

                        recordAll.setBackgroundTintList(ContextCompat.getColorStateList(CallActivity.this, R.color.cardview_dark_background));
                        showToast("Recording stopped");
                        socket.emit("stop-record");
                        runOnUiThread(() -> ivRecording.setVisibility(View.GONE));
                    } else {
                        isRecording = true;

                        recordAll.setBackgroundTintList(ContextCompat.getColorStateList(CallActivity.this, R.color.red));
                        showToast("Recording started");
                        socket.emit("start-record");
                        runOnUiThread(() -> ivRecording.setVisibility(View.VISIBLE));
                    }
                }


            }
        });


        /**Recycler view**/
        rv = findViewById(R.id.rv);
        // The order matters. The ICE list needs the intent fields read above, the factory needs
        // rootEglBase, and the adapter needs the views. The socket comes last because its handlers
        // use all of these.
        addIceServers();
        createPeerConnectionFactory();
        initRecyclerView();
        initSocket();
    }

    /**
     * Tears down the socket, local media, EGL context, every remote stream and every peer
     * connection, then closes the activity.
     */
    private void finishCall() {

        // A recording is stopped here only if this client started it. One started by another
        // participant is left running.
        if (isRecording && !isOtherClientRecording) {
            socket.emit("stop-record");
        }

        // If any call in this block throws, for example because localStream is still null, the
        // calls after it in the block are skipped. The alert's OK button then runs finishCall
        // again.
        try{
            socket.close();
            localStream.dispose();
            videoCapturerAndroid.dispose();
            rootEglBase.release();
        }catch (Exception e){
            showAlert(e);
        }


        // Each remote stream is disposed and each peer connection closed before finish, so native
        // media resources are released along with the screen.
        for (RemoteStreams stream : remoteStreams) {
            stream.getStream().dispose();
        }

        for (PeerConnections peerConnection : peerConnections) {
            peerConnection.getPeerConnection().close();
        }

        finish();
    }

    /**
     * Created in onCreate and used by the recording-started and recording-stopped handlers.
     */
    TextToSpeech textToSpeech = null;

    /**
     * With a Bluetooth headset the indexes mean 0 Bluetooth, 1 speaker and 2 headset. Without one
     * they mean 0 speaker and 1 headset, so which == 1 changes meaning between the two lists.
     */
    private void chooseAudio(boolean automatic) {
        // automatic=true picks the route directly. False shows a chooser whose item order decides
        // what each index means.
        boolean isBluetoothHeadsetConnected = isBluetoothHeadsetConnected();

        if (automatic) {
            if (isBluetoothHeadsetConnected) {
                setBluetooth();
            } else {
                setSpeakerOn();
            }
        } else {

            String items[];
            if (isBluetoothHeadsetConnected) {
                items = new String[]{"Bluetooth", "Speaker", "Headset"};
            } else {
                items = new String[]{"Speaker", "Headset"};
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(CallActivity.this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Bluetooth state captured when the dialog was built decides how the index
                    // is read, so the dialog's list and its handling always agree.
                    if (isBluetoothHeadsetConnected) {
                        if (which == 0) {
                            setBluetooth();
                        } else if (which == 1) {
                            setSpeakerOn();
                        } else {
                            setHeadsetOn();
                        }
                    } else {
                        if (which == 0) {
                            setSpeakerOn();
                        } else {
                            setHeadsetOn();
                        }
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * Returns false when the device has no Bluetooth adapter (getDefaultAdapter gives null), when
     * the adapter is off, or when no headset-profile device is connected.
     */
    public boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                && mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Stops any SCO link before turning the speakerphone on, so audio does not stay on the
     * Bluetooth headset. Communication mode applies voice-call routing.
     */
    private void setSpeakerOn() {
        isBluetooth = false;
        speaker.setImageResource(R.drawable.vol_on);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Both the speakerphone and SCO are off, which leaves the platform's default call route: a
     * wired headset if one is plugged in, otherwise the earpiece.
     */
    private void setHeadsetOn() {
        isBluetooth = false;
        speaker.setImageResource(R.drawable.vol_hadeset);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Turns the speakerphone off and starts an SCO link so call audio goes to the Bluetooth
     * headset. startBluetoothSco runs asynchronously, so the link may come up shortly after this
     * method returns.
     */
    private void setBluetooth() {
        isBluetooth = true;
        speaker.setImageResource(R.drawable.vol_blue);
        audioManager.setSpeakerphoneOn(false);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Uses the focused view's window token. When nothing has focus, a fresh View is used instead;
     * it has no window token. Any exception is ignored.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Encodes the value for use in a URL using ISO-8859-1. If encoding fails, an alert is shown
     * and null is returned.
     */
    private String getEncoded(String userid) {
        try {
            return URLEncoder.encode(userid, "ISO-8859-1");
        } catch (Exception e) {
            showAlert(e);
            return null;
        }

    }

    /**
     * Local Peer connections(id, peerconnection) setup
     **/
    List<PeerConnections> peerConnections = new ArrayList<>();

    /**
     * Remote Streams(id, stream, name) setup
     **/
    List<RemoteStreams> remoteStreams = new ArrayList<>();

    /**
     * Selected Stream setup
     **/
    static RemoteStreams selectedVideo;

    /**
     * LocalStream setup
     **/
    MediaStream localStream = null;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and mRunnable can touch views directly.
     */
    Handler mHandler = new Handler();

    Runnable mRunnable;

    LinearLayout llControls;

    /**
     * Returns quietly before the camera exists. A null handler means no callback reports when the
     * switch has finished.
     */
    private void switchCamera() {
        if (videoCapturerAndroid == null) {
            return;
        }
        if (videoCapturerAndroid instanceof CameraVideoCapturer) {
            CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) videoCapturerAndroid;
            cameraVideoCapturer.switchCamera(null);
        }
    }

    /**
     * Assigned once in onCreate. getLocalStream and createPeerConnection both use it, so it must
     * be built before the socket handlers run.
     */
    PeerConnectionFactory peerConnectionFactory = null;

    /**
     * Intialize peerconnection factory
     **/
    private void createPeerConnectionFactory() {
        // Global WebRTC initialisation has to run before the factory builder is used.
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(this)
                        .createInitializationOptions());

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        // The encoder factory enables the Intel VP8 encoder and H.264 High profile. Both codec
        // factories use the shared EGL context for hardware textures.
        peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext()))
                .createPeerConnectionFactory();

    }

    /**
     * iceServers setup
     **/
    List<PeerConnection.IceServer> peerIceServers = new ArrayList<>();

    /**
     * Builds the STUN and TURN entries from the intent fields. The TURN entry carries fixed
     * credentials. Every RTCConfiguration created later reads this same list.
     */
    private void addIceServers() {

        PeerConnection.IceServer stunServer = PeerConnection.IceServer.builder(STUN_SERVER)
                .createIceServer();
        peerIceServers.add(stunServer);

        PeerConnection.IceServer turnServer = PeerConnection.IceServer.builder(TURN_SERVER)
                .setUsername(
                        "TURN_USERNAME"
                )
                .setPassword(
                        "TURN_PASSWORD"
                ).createIceServer();
        peerIceServers.add(turnServer);

    }

    /**
     * A fixed size lets the RecyclerView skip re-measuring itself when the item count changes. The
     * adapter also receives the large view and the EGL context for its own rendering.
     */
    public void initRecyclerView() {
        remoteStreamAdapter = new RemoteStreamsAdapter(remoteStreams, rootEglBase,remoteVideoView);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(remoteStreamAdapter);
    }


    Socket socket = null;


    /**
     * Opens the signalling socket and registers every server event handler. Its handlers build and
     * take down the peer connections.
     */
    private void initSocket() {
        {
            IO.Options options = new IO.Options();
            // Applies SocketSSL's settings to the options before the socket is created, so they
            // govern the connection.
            SocketSSL.set(options);
            // The transport path is "/webrtc", the transport is WebSocket only with no polling
            // fallback, and the room id is sent as a query parameter.
            options.path = "/webrtc";
            options.upgrade = true;
            options.transports = new String[]{"websocket"};
            options.query = "room=" + roomId;
            try {
                // If creating or connecting the socket throws, the method returns before any
                // handler is registered, and the alert's OK ends the call.
                socket = IO.socket(socketUrl, options);
                socket.connect();
            } catch (Exception e) {
                showAlert(e);
                e.printStackTrace();
                return;
            }


            // Socket errors are only logged. They neither alert the user nor end the call.
            socket.on("error", args -> Log.d("WRT_LOG", "onError " + Arrays.toString(args)));

            // The server's id for this socket is saved before getLocalStream runs, so joinRoom,
            // the local selection and the self check in onAddStream all see it.
            socket.on("connection-success", args -> {
                JSONObject data;
                try {
                    data = (JSONObject) args[0];
                    Log.d("WRT_LOG", "connection sucess " + data.toString());
                    ownSocketId = data.getString("id");
                    showToast("Hi \ud83d\udc4b " + userName + " !!");
                    getLocalStream();
                } catch (Exception e) {
                    showAlert(e);
                }

            });

            // Only informs the user. The socket and the screen stay open.
            socket.on("housefull", args -> {
                showToast("Only 2 participants allowed ,Try Group Call !");
            });

            // Fired when someone joins after this client. The peer count badge is updated, and
            // receiveVideo opens a connection and sends this client's offer to the new
            // participant.
            socket.on("newParticipantArrived", args -> {
                try {
                    JSONObject data = (JSONObject) args[0];
                    Log.d("WRT_LOG", "newParticipantArrived " + data.toString());
                    showToast("\ud83d\udc68\ud83c\udffb\u200d\ud83d\udcbb " + data.getString("username") + " Joined the Meeting !!");


                    noOfPeers = data.getInt("peerCount");
                    setCount(noOfPeers);
                    //create participant if null or disconnected

                    receiveVideo(data);
                } catch (Exception e) {
                    showAlert(e);
                }
            });

            // Marks the recording as started elsewhere, so this client's record button will not
            // stop it. The spoken notice is queued from the socket thread.
            socket.on("recording-started", args -> {
                        Log.d("WRT_LOG", "recording started" + Arrays.toString(args));
                        textToSpeech.speak("recording started", TextToSpeech.QUEUE_FLUSH, null, null);

                        runOnUiThread(() -> {
                            isRecording = true;
                            ivRecording.setVisibility(View.VISIBLE);
                            isOtherClientRecording = true;
                        });
                    }
            );

            // Finds every remote entry whose id matches the reported userId and copies both flags
            // to it, then redraws the list.
            socket.on("onMuteStateChange", args -> {

                Log.d("WRT_LOG", "on Mute State Change" + Arrays.toString(args));
                try {
                    JSONObject obj = (JSONObject) args[0];

                    //--------------set true/false -----------------//
                    for (int i = 0; i < remoteStreams.size(); i++) {

                        if (remoteStreams.get(i).getId().equals(obj.getString("userId"))) {
                            remoteStreams.get(i).setAudio(obj.getBoolean("audio"));
                            remoteStreams.get(i).setVideo(obj.getBoolean("video"));
                        }

                    }

                    runOnUiThread(() -> {
                        remoteStreamAdapter.notifyDataSetChanged();
                    });
                } catch (Exception e) {
                    showAlert(e);
                }

            });

            // Clears both flags, so the record button can start a recording from this client
            // again.
            socket.on("recording-stopped", args -> {
                        Log.d("WRT_LOG", "recording stoped" + Arrays.toString(args));
                        textToSpeech.speak("recording stopped", TextToSpeech.QUEUE_FLUSH, null, null);

                        runOnUiThread(() -> {
                            isRecording = false;
                            ivRecording.setVisibility(View.GONE);
                            isOtherClientRecording = false;
                        });
                    }
            );

            // Updates the peer count, closes and removes the matching peer connection, disposes
            // and removes the matching remote stream, then picks a new large view if the one
            // leaving was shown.
            socket.on("peer-disconnected", args -> {

                try {
                    JSONObject data = (JSONObject) args[0];
                    Log.d("WRT_LOG", "peer-disconnected" + data.toString());

                    noOfPeers = data.getInt("peerCount");
                    setCount(noOfPeers);

                    showToast("\ud83e\uddb8\ud83c\udffb\u200d\u2642\ufe0f " + data.getString("username") + " left the Meeting !!");

                    String socketID = data.getString("socketID");
                    int peersCount = data.getInt("peerCount");
                    PeerConnections desiredPeerConnection = null;
                    // Every connection matching the socket id is closed. The last one found is
                    // removed from the list.
                    for (PeerConnections peerConnection : peerConnections) {
                        if (peerConnection.getSocketID().equals(socketID)) {
                            peerConnection.getPeerConnection().close();
                            desiredPeerConnection = peerConnection;
                        }
                    }

                    if (desiredPeerConnection != null) {
                        peerConnections.remove(desiredPeerConnection);
                    }

                    //-----------remove stream from remoteStreams----------//

                    RemoteStreams desiredRemoteStream = null;
                    // The departed participant's stream is disposed before its entry is removed,
                    // so its native tracks are released.
                    for (RemoteStreams remoteStream : remoteStreams) {
                        if (remoteStream.getId().equals(socketID)) {
                            remoteStream.getStream().dispose();
                            desiredRemoteStream = remoteStream;
                        }
                    }

                    if (desiredRemoteStream != null) {
                        remoteStreams.remove(desiredRemoteStream);
                        try {

                            runOnUiThread(() -> {
                                remoteStreamAdapter.notifyDataSetChanged();
                            });
                        } catch (Exception e) {
                            showAlert(e);
                        }
                    }


                    //----------if disconnected is in selected video ------//
                    if (selectedVideo != null &&
                            selectedVideo.getId().equals(socketID)) {

                        // When others remain, the first remaining stream takes the large view. For
                        // example, with [A, B, C] and B leaving while selected, the list becomes
                        // [A, C] and A is shown.
                        if (remoteStreams.size() > 0) {

                            try {
                                selectedVideo.getStream().videoTracks.get(0).removeSink(remoteVideoView);
                            } catch (Exception e) {
                            }

                            //------------now set new selected video--------------------------//
                            selectedVideo = remoteStreams.get(0);
                            //-------------------add this stream into selected view-------------------//
                            selectedVideo.getStream().videoTracks.get(0).addSink(remoteVideoView);

                        } else {

                            // selectedVideo is cleared before the click, so the local view's
                            // listener skips the detach and puts this client's own stream back in
                            // the large view.
                            runOnUiThread(() -> {
                                selectedVideo = null;
                                localVideoView.performClick();
                            });

                        }


                    }


                } catch (Exception e) {
                    showAlert(e);
                }
            });

            // Completes an offer this client sent. The answer is applied to the connection whose
            // key equals senderid.
            socket.on("answer", args -> {
                try {
                    JSONObject data = (JSONObject) args[0];
                    Log.d("WRT_LOG", "answer" + data.toString());
                    String sdpAnswer = data.getString("sdpAnswer");
                    String senderId = data.getString("senderid");
                    for (PeerConnections peerConnection : peerConnections) {
                        if (peerConnection.getSocketID().equals(senderId)) {
                            peerConnection.getPeerConnection().setRemoteDescription(
                                    new CustomSdpObserver("localSetRemote") {
                                    },
                                    new SessionDescription(SessionDescription.Type.ANSWER, sdpAnswer)
                            );
                        }
                    }
                } catch (Exception e) {
                    showAlert(e);
                }
            });

            // Adds a remote ICE candidate to the matching connection. The field names are the same
            // ones this client sends from onIceCandidate.
            socket.on("candidate", args -> {
                try {
                    JSONObject data = (JSONObject) args[0];
                    Log.d("WRT_LOG", "candidate" + data.toString());
                    JSONObject candidate = data.getJSONObject("candidate");
                    String userid = data.getString("userid");
                    for (PeerConnections peerConnection : peerConnections) {
                        if (peerConnection.getSocketID().equals(userid)) {
                            peerConnection.getPeerConnection().addIceCandidate(new IceCandidate(candidate.getString("sdpMid"), candidate.getInt("sdpMLineIndex"), candidate.getString("candidate")));
                        }
                    }
                } catch (Exception e) {
                    showAlert(e);
                }
            });

            // Fired after joinRoom. The payload describes one participant directly, and
            // existingUsers lists more. This client opens a connection and sends an offer for each
            // of them.
            socket.on("existingParticipants", args -> {
                try {
                    JSONObject data = (JSONObject) args[0];
                    Log.d("WRT_LOG", "existing participants" + data.toString());

                    String socketID = data.getString("userid");
                    String username = data.getString("username");
                    boolean audio = data.getBoolean("audio");
                    boolean video = data.getBoolean("video");
                    // The role is optional in the payload and becomes "" when missing, because
                    // createPeerConnection requires the key.
                    String role = "";
                    if (data.has("role")) {
                        role = data.getString("role");
                    }

                    JSONObject parObj = new JSONObject();
                    parObj.put("socketID", socketID);
                    parObj.put("username", username);
                    parObj.put("role", role);
                    parObj.put("audio", audio);
                    parObj.put("video", video);

                    noOfPeers = data.getInt("peerCount");
                    setCount(noOfPeers);

                    // The callback runs synchronously inside createPeerConnection, after the
                    // connection is stored, so an incoming answer or candidate can already find
                    // it.
                    createPeerConnection(parObj, new PeerConnectionCallback() {
                        @Override
                        public void result(final PeerConnection peerConnection) {

                            // Asks to receive audio and video. The offer is emitted only after
                            // setLocalDescription succeeds, so the peer never sees SDP that this
                            // side has not applied yet.
                            final MediaConstraints sdpConstraints = new MediaConstraints();
                            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

                            peerConnection.createOffer(new CustomSdpObserver("localCreateOffer") {
                                @Override
                                public void onCreateSuccess(SessionDescription sessionDescription) {
                                    super.onCreateSuccess(sessionDescription);
                                    peerConnection.setLocalDescription(new CustomSdpObserver("localSetLocalDesc") {
                                        @Override
                                        public void onSetSuccess() {
                                            super.onSetSuccess();
                                            try {
                                                JSONObject sdpObj = new JSONObject();
                                                sdpObj.put("type", sessionDescription.type.canonicalForm());
                                                sdpObj.put("sdp", sessionDescription.description);

                                                JSONObject offerObj = new JSONObject();
                                                offerObj.put("userid", socketID);
                                                offerObj.put("sdpOffer", sdpObj);
                                                socket.emit("offer", offerObj);
                                            } catch (Exception e) {
                                                showAlert(e);
                                            }
                                        }
                                    }, sessionDescription);
                                }
                            }, sdpConstraints);
                        }
                    });

                    // Each entry is opened through receiveVideo, which builds the same offer as
                    // the block above for that entry's userid.
                    JSONArray existingusers = data.getJSONArray("existingUsers");
                    for (int i = 0; i < existingusers.length(); i++) {
                        JSONObject arrObj = existingusers.getJSONObject(i);
                        receiveVideo(arrObj);
                    }

                } catch (Exception e) {
                    showAlert(e);
                }
            });
        }
    }

    /**
     * Counts above zero show the badge, for example 3 shows "3". Zero or a negative count hides
     * it.
     */
    private void setCount(int noOfPeers){
        runOnUiThread(() -> {
            if(noOfPeers>0) {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(""+noOfPeers);
            }else{
                tvCount.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Repacks the participant JSON under the key names createPeerConnection reads, with "userid"
     * becoming "socketID", then sends an offer to that participant. JSON errors inside are caught
     * and shown via showAlert.
     */
    private void receiveVideo(JSONObject data) throws JSONException {
        try {

            String userid = data.getString("userid");
            String username = data.getString("username");
            boolean audio = data.getBoolean("audio");
            boolean video = data.getBoolean("video");
            // Defaults the optional role to "" so the repacked object always has every key
            // createPeerConnection reads.
            String role = "";
            if (data.has("role"))
                role = data.getString("role");

            JSONObject parObj = new JSONObject();
            parObj.put("socketID", userid);
            parObj.put("username", username);
            parObj.put("role", role);
            parObj.put("audio", audio);
            parObj.put("video", video);

            createPeerConnection(parObj, new PeerConnectionCallback() {
                @Override
                public void result(final PeerConnection peerConnection) {

                    final MediaConstraints sdpConstraints = new MediaConstraints();
                    sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                    sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));

                    peerConnection.createOffer(new CustomSdpObserver("localCreateOffer") {
                        @Override
                        public void onCreateSuccess(SessionDescription sessionDescription) {
                            super.onCreateSuccess(sessionDescription);
                            peerConnection.setLocalDescription(new CustomSdpObserver("localSetLocalDesc") {
                                @Override
                                public void onSetSuccess() {
                                    super.onSetSuccess();
                                    try {
                                        JSONObject sdpObj = new JSONObject();
                                        sdpObj.put("type", sessionDescription.type.canonicalForm());
                                        sdpObj.put("sdp", sessionDescription.description);

                                        JSONObject offerObj = new JSONObject();
                                        offerObj.put("userid", userid);
                                        offerObj.put("sdpOffer", sdpObj);
                                        socket.emit("offer", offerObj);
                                    } catch (Exception e) {
                                        showAlert(e);
                                    }
                                }
                            }, sessionDescription);
                        }
                    }, sdpConstraints);
                }
            });
        } catch (Exception e) {
            showAlert(e);
        }
    }

    /**
     * The camera capturer, which switchCamera and finishCall also use.
     */
    VideoCapturer videoCapturerAndroid;

    /**
     * Called from the connection-success handler on the socket thread. It sets up camera and
     * microphone tracks, makes the local stream the large view, and then joins the room.
     */
    private void getLocalStream() {

        // Prefers the Camera2 API when the device supports it, and falls back to Camera1. Camera1
        // is created with texture capture turned off.
        if (Camera2Enumerator.isSupported(this)) {
            videoCapturerAndroid = createCameraCapturer(new Camera2Enumerator(this));
        } else {
            videoCapturerAndroid = createCameraCapturer(new Camera1Enumerator(false));
        }

        MediaConstraints audioConstraints = new MediaConstraints();
        // The capturer is initialised with a SurfaceTextureHelper that runs on its own thread and
        // uses the shared EGL context. This must happen before startCapture.
        SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
        VideoSource videoSource = peerConnectionFactory.createVideoSource(videoCapturerAndroid.isScreencast());
        videoCapturerAndroid.initialize(surfaceTextureHelper, this, videoSource.getCapturerObserver());
        VideoTrack localVideoTrack = peerConnectionFactory.createVideoTrack("100", videoSource);

        AudioSource audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        AudioTrack localAudioTrack = peerConnectionFactory.createAudioTrack("101", audioSource);

        // Requests 640x480 at 30 fps. The capturer uses the closest format the camera supports.
        videoCapturerAndroid.startCapture(640, 480, 30);

        // The preview is fed directly from the local track, separate from the large view's sink
        // that is added below.
        localVideoTrack.addSink(localVideoView);

        //------set initial state muted if coming first time-------//
        if (startAudio == false) {
            // View changes are posted because this method runs on the socket thread. The track
            // itself can be disabled here directly.
            runOnUiThread(() -> {
                muteAudio.setImageResource(R.drawable.ic_baseline_mic_off_24);
            });
            localAudioTrack.setEnabled(false);
        }

        //------set initial state muted if coming first time-------//
        if (startVideo == false) {
            runOnUiThread(() -> {
                local_view_temo.setVisibility(View.VISIBLE);
                localVideoView.setVisibility(View.GONE);
                muteVideo.setImageResource(R.drawable.ic_baseline_videocam_off_24);
            });
            localVideoTrack.setEnabled(false);
        }

        // Audio is added before video, and each list holds one track, so audioTracks.get(0) and
        // videoTracks.get(0) elsewhere refer to these two tracks.
        localStream = peerConnectionFactory.createLocalMediaStream("102");
        localStream.addTrack(localAudioTrack);
        localStream.addTrack(localVideoTrack);

        //----------------first try to remove selected view ---------------//
        try {
            // On the first call selectedVideo may be null, and the resulting exception is ignored.
            // Later calls detach the previous large-view stream.
            selectedVideo.getStream().videoTracks.get(0).removeSink(remoteVideoView);
        } catch (Exception e) {
        }

        //------------now set new selected video--------------------------//
        selectedVideo = new RemoteStreams();
        // The local stream becomes the first large-view selection, under this socket's own id.
        selectedVideo.setId(ownSocketId);
        selectedVideo.setStream(localStream);
        selectedVideo.setName(userName);
        selectedVideo.getStream().videoTracks.get(0).addSink(remoteVideoView);


        // joinRoom is emitted only after localStream is set, so the connections the server's
        // replies create can attach local media. Its flags report the starting mute state taken
        // from the intent.
        try {
            JSONObject obj = new JSONObject();
            obj.put("username", userName);
            obj.put("audio", startAudio);
            obj.put("video", startVideo);
            obj.put("role", userRole);
            obj.put("userId", userId);
            socket.emit("joinRoom", obj);
        } catch (Exception e) {
            showAlert(e);
        }
    }

    /**
     * Creates a connection to one participant, wires its ICE and remote-stream callbacks, attaches
     * local media if present, stores it under socketID, and then hands it to the callback for the
     * offer.
     */
    private void createPeerConnection(JSONObject participent, final PeerConnectionCallback callback) throws JSONException {
        String socketID = participent.getString("socketID");
        String username = participent.getString("username");
        String role = participent.getString("role");
        boolean audio = participent.getBoolean("audio");
        boolean video = participent.getBoolean("video");

        // Every connection uses the shared STUN and TURN list that addIceServers filled.
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(peerIceServers);
        PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(rtcConfiguration, new CustomPeerConnectionObserver("localPeerCreation") {
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);
                try {
                    JSONObject candidate = new JSONObject();
                    // The keys match what the "candidate" handler reads on the receiving side. The
                    // "userid" field tells the server which participant should receive the
                    // candidate.
                    candidate.put("candidate", iceCandidate.sdp);
                    candidate.put("sdpMid", iceCandidate.sdpMid);
                    candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);

                    //------------- Send ICE candidate to peer ----------//
                    JSONObject obj = new JSONObject();
                    obj.put("candidate", candidate);
                    obj.put("userid", socketID);
                    socket.emit("candidate", obj);
                } catch (Exception e) {
                    showAlert(e);
                }
            }

            // Runs on a WebRTC thread when the remote side's stream arrives. That is why the
            // adapter refresh below is posted to the UI thread.
            @Override
            public void onAddStream(MediaStream mediaStream) {
                super.onAddStream(mediaStream);
                try {


                    // The socket id handed out on connection-success is kept in ownSocketId, while
                    // userId is the caller's own id from the intent. A stream reported on a
                    // connection keyed by that socket id is never listed as a remote participant.
                    if (socketID.equals(ownSocketId)) return;

                    //-----------------use previous stream ----------------//
                    List<RemoteStreams> remStrms = new ArrayList<>();
                    // If this socket id already has an entry, its existing MediaStream is reused,
                    // and a second entry pointing at that stream is still added.
                    for (int i = 0; i < remoteStreams.size(); i++) {

                        if (remoteStreams.get(i).getId().equals(socketID)) {
                            remStrms.add(remoteStreams.get(i));
                        }

                    }
                    if (remStrms.size() > 0) {
                        mediaStream = remStrms.get(0).getStream();
                    }


                    RemoteStreams streams = new RemoteStreams();
                    streams.setId(socketID);
                    streams.setName(username);
                    streams.setStream(mediaStream);
                    streams.setRole(role);
                    streams.setAudio(audio);
                    streams.setVideo(video);


                    remoteStreams.add(streams);


                    //---------------change video when only two or less participants
                    if (noOfPeers == 0 || noOfPeers == 1 || noOfPeers == 2) {
                        //----------------first try to remove selected view ---------------//
                        try {
                            // Reached only when the latest peer count is 0, 1 or 2, so in a small
                            // call the newest remote stream takes the large view. With 3 or more,
                            // the current selection stays.
                            selectedVideo.getStream().videoTracks.get(0).removeSink(remoteVideoView);
                        } catch (Exception e) {
                        }

                        //------------now set new selected video--------------------------//
                        selectedVideo = streams;
                        //-------------------add this stream into selected view-------------------//
                        selectedVideo.getStream().videoTracks.get(0).addSink(remoteVideoView);
                    }


                    // Refreshes the list after the new entry is added, so the adapter shows it.
                    runOnUiThread(() -> {
                        remoteStreamAdapter.notifyDataSetChanged();
                    });


                } catch (Exception e) {
                    showAlert(e);
                }
            }
        });


        // Local media is attached before the callback creates the offer, so the offer includes
        // these tracks. A connection made before localStream exists carries no local media.
        if (localStream != null) {
            peerConnection.addStream(localStream);
        }

        // Stored before the callback runs, so any answer or candidate that arrives for this socket
        // id can find the connection.
        try {
            PeerConnections connections = new PeerConnections();
            connections.setSocketID(socketID);
            connections.setPeerConnection(peerConnection);
            peerConnections.add(connections);
        } catch (Exception e) {
            e.printStackTrace();
            showAlert(e);
        }
        // Runs synchronously on the caller's thread. Both callers build and send their offer from
        // inside this call.
        callback.result(peerConnection);
    }

    /**
     * Tries front-facing cameras first, then any other camera, returning the first capturer that
     * is created successfully. For example, a device with only a rear camera gets it from the
     * second loop. null means no camera opened.
     */
    public VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    /**
     * Posted to the UI thread so socket and WebRTC callbacks can call it. The toast is centred and
     * shown for the long duration.
     */
    public void showToast(String strMsg) {
        runOnUiThread(() -> {
            Toast toast = Toast.makeText(this, strMsg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    /**
     * Every reported error ends the call. The dialog cannot be dismissed any other way, and OK
     * runs finishCall. The message is the exception's own message.
     */
    final void showAlert(Exception e) {
        runOnUiThread(() -> {
            new AlertDialog.Builder(CallActivity.this)
                    .setMessage(e.getMessage())
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finishCall();

                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        });
    }

    /**
     * isRecording mirrors the current recording state whoever started it. isOtherClientRecording
     * is set only by the server's recording events and blocks the local toggle.
     */
    boolean isRecording = false, isOtherClientRecording = false;
    /**
     * Stays null until connection-success stores the id the server gave this socket.
     */
    String ownSocketId = null;
    /**
     * Holds the peerCount from the latest join, leave or existing-participants event. onAddStream
     * reads it to decide whether a new stream takes the large view.
     */
    int noOfPeers = 0;


    /**
     * Each tick builds fresh formatters in the default locale: day, abbreviated month and
     * four-digit year for the date, and 12-hour time with seconds and an AM/PM marker.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm:ss aa");

            String strDate = sdf.format(cal.getTime());
            String strTime = sdf1.format(cal.getTime());

            // The header shows three lines: the room name, the date and the time.
            runOnUiThread(() -> {
                tvHeaderText.setText(roomName + "\n" + strDate + "\n" + strTime);
            });
        }
    }

}

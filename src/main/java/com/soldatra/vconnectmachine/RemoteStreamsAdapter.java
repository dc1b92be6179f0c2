/*
 * Binds each RemoteStreams entry, from a list shared with the caller, to a row renderer, and moves
 * a video sink from track to track as rows are recycled. A tap moves the main view's sink as well
 * and records the choice in CallActivity.selectedVideo, so the next tap can detach the previous
 * track first.
 */
package com.soldatra.vconnectmachine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/** One participant a row: video, name and mute states; a tap shows the participant in the main view. */
public class RemoteStreamsAdapter extends RecyclerView.Adapter<RemoteStreamsAdapter.ViewHolder> {
    private final List<RemoteStreams> remoteStreams;
    private final EglBase rootEglBase;
    private final SurfaceViewRenderer mainView;

    public RemoteStreamsAdapter(List<RemoteStreams> remoteStreams, EglBase rootEglBase, SurfaceViewRenderer mainView) {
        this.remoteStreams = remoteStreams;
        this.rootEglBase = rootEglBase;
        this.mainView = mainView;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SurfaceViewRenderer renderer;
        final TextView name;
        final ImageView audio, video;
        /**
         * The track this row's renderer is attached to, kept so that a rebind can detach it first;
         * otherwise a recycled row would receive frames from two participants.
         */
        VideoTrack track;

        ViewHolder(View itemView) {
            super(itemView);
            renderer = itemView.findViewById(R.id.svRemote);
            name = itemView.findViewById(R.id.tvRemoteName);
            audio = itemView.findViewById(R.id.ivRemoteAudio);
            video = itemView.findViewById(R.id.ivRemoteVideo);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_stream, parent, false));
        holder.renderer.setMirror(false);
        // Each renderer is set up once per holder against the shared EGL context, not on every
        // bind; the null argument means no renderer events are passed.
        holder.renderer.init(rootEglBase.getEglBaseContext(), null);
        holder.itemView.setOnClickListener(view -> {
            // Read when the tap happens, because positions change as rows are bound and moved;
            // NO_POSITION covers a row that is being removed.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) select(remoteStreams.get(position));
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RemoteStreams stream = remoteStreams.get(position);
        holder.name.setText(stream.getName());
        holder.audio.setImageResource(stream.isAudio() ? R.drawable.ic_baseline_mic_24 : R.drawable.ic_baseline_mic_off_24);
        holder.video.setImageResource(stream.isVideo() ? R.drawable.ic_baseline_videocam_24 : R.drawable.ic_baseline_videocam_off_24);
        if (holder.track != null) holder.track.removeSink(holder.renderer);
        // A stream with no video track leaves the renderer with no sink, so the row shows no new
        // frames.
        holder.track = stream.getStream().videoTracks.isEmpty() ? null : stream.getStream().videoTracks.get(0);
        if (holder.track != null) holder.track.addSink(holder.renderer);
    }

    @Override
    public int getItemCount() {
        return remoteStreams.size();
    }

    private void select(RemoteStreams stream) {
        // The old track is detached first because a track can feed several sinks; without this,
        // both participants would draw into the main view.
        if (CallActivity.selectedVideo != null && !CallActivity.selectedVideo.getStream().videoTracks.isEmpty()) {
            CallActivity.selectedVideo.getStream().videoTracks.get(0).removeSink(mainView);
        }
        CallActivity.selectedVideo = stream;
        stream.getStream().videoTracks.get(0).addSink(mainView);
    }
}

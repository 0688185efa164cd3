package ar.com.zenrenia.umazaradio.broadcasterkit.core;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays or stops the stream. The "playStop" extra says which: "play", with the URL in "streamURL",
 * or "stop".
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener {

    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String playStop = intent.getStringExtra("playStop");
        if ("play".equals(playStop)) {
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            try {
                mediaPlayer.setDataSource(intent.getStringExtra("streamURL"));
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                releasePlayer();
            }
        } else if ("stop".equals(playStop)) {
            // release() also stops playback, and is valid while the player is still preparing.
            releasePlayer();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

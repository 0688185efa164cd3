/*
 * Plays one radio stream through RadioService and opens the station's social and web pages in a
 * browser. On start it asks RadioFetcher for the stream URL, with itself as delegate, and the
 * reply arrives in onStreamUrlReceived, which stores it and calls onTogglePlayPause. That toggle
 * is the only place that sends play or stop intents to the service; it flips isPlaying and updates
 * the button icon, status text, song name and artwork to match. An empty streamURL means no URL
 * has arrived yet, so a tap before then only starts another fetch.
 */
package ar.com.zenrenia.umazaradio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ar.com.zenrenia.umazaradio.broadcasterkit.RadioFetcher;
import ar.com.zenrenia.umazaradio.broadcasterkit.core.RadioService;
import ar.com.zenrenia.umazaradio.broadcasterkit.interfaces.RadioFetcherDelegate;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.TimerTask;

public class MainActivity extends Activity implements RadioFetcherDelegate {

    private ImageButton buttonPlay;
    private CircleImageView artwork;
    private TextView songName, status;
    private TimerTask timer;
    private ImageButton btnFacebook, btnInstagram, btnWeb, btnTwitter;

    private String currentSong   = "";
    /**
     * Records what this activity last asked the service to do; it is set only by the toggle and
     * never read back from the service. Starting false makes the first toggle after a URL arrives
     * send play.
     */
    private Boolean isPlaying    = false;
    /**
     * Empty until the first non-empty URL is received; both onStreamUrlRequest and
     * onTogglePlayPause branch on this.
     */
    private String streamURL     = "";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must run before the findViewById calls below, or they find no views.
        setContentView(R.layout.main);

        status     = findViewById(R.id.title);
        songName   = findViewById(R.id.name);
        artwork    = findViewById(R.id.artwork);
        buttonPlay = findViewById(R.id.buttonPlay);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTogglePlayPause();
            }
        });

        btnFacebook = findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.station"));
                startActivity(browserIntent);
            }
        });

        btnInstagram = findViewById(R.id.btnInstagram);
        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example.station"));
                startActivity(browserIntent);
            }
        });

        btnWeb = findViewById(R.id.btnWeb);
        btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.station.example"));
                startActivity(browserIntent);
            }
        });

        btnTwitter = findViewById(R.id.btnTwitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_station"));
                startActivity(browserIntent);
            }
        });

        // The screen starts out as loading with the pause icon, because playback begins by itself
        // once the URL arrives.
        status.setText("Cargando");
        buttonPlay.setBackgroundResource(R.drawable.icon_pause);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but the empty-URL guard means a fetch happens only until a URL has
        // been stored.
        onStreamUrlRequest();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onStreamUrlRequest() {
        // Checks only for a stored URL, not for a fetch already running, so taps while loading
        // start further fetches.
        if (streamURL.isEmpty()) {
            RadioFetcher fetchStreamUrl = new RadioFetcher();
            fetchStreamUrl.delegate     = this;
            fetchStreamUrl.identifier   = "com.adb4nd.umaza";
            fetchStreamUrl.execute();
        }
    }

    @Override
    public void onStreamUrlReceived(String url) {
        // Only the first non-empty URL is kept. Because isPlaying starts false, the toggle that
        // follows starts playback as soon as it arrives; the reply to a second fetch, started by
        // a tap or a restart while loading, is ignored so that it cannot stop the radio.
        if (!url.isEmpty() && streamURL.isEmpty()) {
            streamURL = url;
            onTogglePlayPause();
        }
    }

    public void onTogglePlayPause() {
        if (streamURL.isEmpty()) {
            onStreamUrlRequest();
        } else {
            // Stop path: sends "stop" under the playStop extra, then resets the screen to its idle
            // look with the play icon, station name and default artwork, and clears currentSong.
            if (isPlaying) {
                isPlaying = false;
                Intent radioService = new Intent(this, RadioService.class);
                radioService.putExtra("playStop", "stop");
                startService(radioService);
                buttonPlay.setBackgroundResource(R.drawable.icon_play);
                status.setText("Detenido");
                songName.setText("Campus FM");
                artwork.setImageResource(R.drawable.icon);
                currentSong = "";
            } else {
                isPlaying = true;
                // Play path: the URL travels in each play intent. startService hands the intent to
                // the running RadioService if there is one, so play and stop reach the same
                // service.
                Intent radioService = new Intent(this, RadioService.class);
                radioService.putExtra("playStop", "play");
                radioService.putExtra("streamURL", streamURL);
                startService(radioService);
                buttonPlay.setBackgroundResource(R.drawable.icon_pause);
                status.setText("Reproduciendo");
            }
        }
    }
}

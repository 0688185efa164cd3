package ar.com.zenrenia.umazaradio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ar.com.zenrenia.umazaradio.broadcasterkit.core.RadioService;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app, not a test: Robolectric does the host's part that Android does on a device, and
 * its ShadowMediaPlayer stands in for the device's player, taking any stream. Prints what the
 * screen shows and writes it to target/screen.png. Run it by name: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Android runs the fetch on a background thread; here it runs at once, so it ends before the screen is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(RadioService.class, service).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            String url = service.getStringExtra("streamURL");
            boolean same = players.get(0).getDataSource().equals(DataSource.toDataSource(url));
            System.out.println("MediaPlayer: " + players.get(0).getState() + (same ? " on " : " not on ") + url);
        }

        System.out.println("Status: " + ((TextView) activity.findViewById(R.id.title)).getText());
        System.out.println("Song: " + ((TextView) activity.findViewById(R.id.name)).getText());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

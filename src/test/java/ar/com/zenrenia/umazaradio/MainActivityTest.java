/*
 * Drives MainActivity under Robolectric against a loopback HTTP server that plays the broadcaster
 * kit's part, and checks what the screen shows and which intents the activity sends. A test that
 * needs the server calls serve first, which points RadioFetcher's system property at it, and then
 * start. AsyncTask work runs on the calling thread through the executor set before each test, so a
 * fetch has answered by the time start returns. The request counter tells whether a tap fetched
 * again or reused the address.
 */
package ar.com.zenrenia.umazaradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.zenrenia.umazaradio.broadcasterkit.core.RadioService;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The address the served JSON names; tests compare it with the streamURL extra on the
     * activity's play intent.
     */
    private static final String STREAM = "http://radio.example/campus.mp3";

    private HttpServer server;
    /**
     * Counts hits on the served path, so 1 means the first address was kept and 2 means a tap
     * fetched again; JUnit makes a new instance per test, so it starts at zero.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void runFetchesAtOnce() {
        // Runs each AsyncTask's background work at once on the caller's thread, so RadioFetcher's
        // HTTP call ends inside execute instead of on a pool thread the test would have to wait
        // for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Without this, a later test that never calls serve would still point RadioFetcher at this
        // test's stopped server.
        System.clearProperty("broadcasterkit.server");
        if (server != null) {
            server.stop(0);
        }
    }

    /** A broadcaster kit server on loopback that answers com.adb4nd.umaza with this status and body. */
    private void serve(int status, String body) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the property.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The path is the one RadioFetcher requests, the server plus a slash plus its identifier.
        server.createContext("/com.adb4nd.umaza", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // -1 declares no body, which the 404 case with an empty body needs; otherwise the
            // length is sent as a fixed length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // RadioFetcher reads this property on each fetch, so it must be set before start runs the
        // first one.
        System.setProperty("broadcasterkit.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup left queued on the main looper, where the fetch hands its result to the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int shownResource(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void screenOpensLoadingAndPageButtonOpensItsAddress() {
        // Goes only as far as create, so the opening state is read before later lifecycle steps
        // run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("Cargando", text(activity, R.id.title));
        assertEquals(R.drawable.icon_pause, shownResource(activity.findViewById(R.id.buttonPlay).getBackground()));

        activity.findViewById(R.id.btnFacebook).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/example.station", page.getDataString());
    }

    @Test
    public void fetchedAddressStartsPlayback() throws IOException {
        serve(200, "{\"streamURL\": \"" + STREAM + "\"}");
        MainActivity activity = start();
        assertEquals("Reproduciendo", text(activity, R.id.title));
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(RadioService.class.getName(), play.getComponent().getClassName());
        assertEquals("play", play.getStringExtra("playStop"));
        assertEquals(STREAM, play.getStringExtra("streamURL"));
    }

    @Test
    public void failedFetchPlaysNothingAndTapFetchesAgain() throws IOException {
        // With a status other than 200, RadioFetcher returns an empty URL without reading the
        // body.
        serve(404, "");
        MainActivity activity = start();
        assertEquals("Cargando", text(activity, R.id.title));
        assertNull(shadowOf(activity).getNextStartedService());

        activity.findViewById(R.id.buttonPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One request at start and one from the tap: with no address held, the button fetches
        // again instead of sending a play.
        assertEquals(2, requests.get());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void tapWhileLoadingKeepsTheRadioPlaying() throws IOException {
        serve(200, "{\"streamURL\": \"" + STREAM + "\"}");
        List<Runnable> fetches = new ArrayList<>();
        // Queues fetches instead of running them, so the tap lands while the first fetch has not
        // yet answered.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        MainActivity activity = start();
        activity.findViewById(R.id.buttonPlay).performClick();
        fetches.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reproduciendo", text(activity, R.id.title));
    }

    @Test
    public void tapStopsThenPlaysAgain() throws IOException {
        serve(200, "{\"streamURL\": \"" + STREAM + "\"}");
        MainActivity activity = start();
        // Takes the play intent sent at start, so the next call returns what the tap sends.
        shadowOf(activity).getNextStartedService();

        activity.findViewById(R.id.buttonPlay).performClick();
        assertEquals("stop", shadowOf(activity).getNextStartedService().getStringExtra("playStop"));
        assertEquals("Detenido", text(activity, R.id.title));
        assertEquals("Campus FM", text(activity, R.id.name));
        assertEquals(R.drawable.icon_play, shownResource(activity.findViewById(R.id.buttonPlay).getBackground()));
        assertEquals(R.drawable.icon, shownResource(((ImageView) activity.findViewById(R.id.artwork)).getDrawable()));

        activity.findViewById(R.id.buttonPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals("play", play.getStringExtra("playStop"));
        assertEquals(STREAM, play.getStringExtra("streamURL"));
        // Still one request: the second play reuses the address fetched at start.
        assertEquals(1, requests.get());
    }
}

/*
 * Runs RadioService through a play, a second play and a stop under Robolectric, with
 * ShadowMediaPlayer in place of the device's player. The create listener collects each new
 * player's shadow in order, so index 0 is the first play's player and index 1 the second's, and
 * their states show what the service did to each.
 */
package ar.com.zenrenia.umazaradio.broadcasterkit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    private static final String STREAM = "http://radio.example/campus.mp3";

    @Test
    public void playsTheAddressAndStopReleasesThePlayerAndStopsTheService() {
        // Registers the stream with the shadow player so it can be set as a data source and
        // prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent play = new Intent().putExtra("playStop", "play").putExtra("streamURL", STREAM);

        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class, play).create().startCommand(0, 1);
        // prepareAsync finishes on a message posted to the main looper; idling runs onPrepared,
        // which starts the player.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(STREAM), players.get(0).getDataSource());

        // A second "play" releases the player that is already held.
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());

        // release takes effect at once, so no idle is needed before these checks.
        service.withIntent(new Intent().putExtra("playStop", "stop")).startCommand(0, 3);
        assertEquals(State.END, players.get(1).getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}

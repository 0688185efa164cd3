package ar.com.zenrenia.umazaradio.broadcasterkit;

import android.os.AsyncTask;

import ar.com.zenrenia.umazaradio.broadcasterkit.interfaces.RadioFetcherDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the broadcaster kit's server for the stream URL of the station named by identifier:
 * GET {server}/{identifier}, answered with {"streamURL": "..."}. The server is the system property
 * "broadcasterkit.server". On any failure the delegate gets an empty URL.
 */
public class RadioFetcher extends AsyncTask<Void, Void, String> {

    public RadioFetcherDelegate delegate;
    public String identifier;

    @Override
    protected String doInBackground(Void... params) {
        String server = System.getProperty("broadcasterkit.server", "http://localhost:8080");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + identifier).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "";
                }
                try (InputStream body = connection.getInputStream()) {
                    return new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8)).optString("streamURL");
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String url) {
        delegate.onStreamUrlReceived(url);
    }
}

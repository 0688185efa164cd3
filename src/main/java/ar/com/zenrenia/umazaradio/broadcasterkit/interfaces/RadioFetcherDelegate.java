package ar.com.zenrenia.umazaradio.broadcasterkit.interfaces;

/**
 * Receives the stream URL that RadioFetcher asked the broadcaster kit's server for. The URL is
 * empty when the fetch failed.
 */
public interface RadioFetcherDelegate {
    void onStreamUrlReceived(String url);
}

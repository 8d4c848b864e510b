/*
 * Immutable getSearchTracks result holding a track collection and a next_href string.
 */
package sound.staxx.big.soundcloud;

import java.util.List;

public class TrackHolder {
    public final String next_href;
    public final List<Track> collection;

    public TrackHolder(String next_href, List<Track> collection) {
        this.next_href = next_href;
        this.collection = collection;
    }
}

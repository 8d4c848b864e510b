/*
 * Immutable holder that Gson fills from a JSON object with the keys next_href and collection; the
 * constructor sets the same two fields directly.
 */
package sound.staxx.big.soundcloud;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackHolderV2 {

    @SerializedName("next_href")
    public final String next_href;

    @SerializedName("collection")
    public final List<Collection> collection;

    public TrackHolderV2(String next_href, List<Collection> collection) {
        this.next_href = next_href;
        this.collection = collection;
    }

}

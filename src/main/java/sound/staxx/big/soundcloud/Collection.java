package sound.staxx.big.soundcloud;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a V2 chart response, {"track": {...}}.
 */
public class Collection {

    @SerializedName("track")
    private Track track;

    public Track getTrack() {
        return track;
    }
}

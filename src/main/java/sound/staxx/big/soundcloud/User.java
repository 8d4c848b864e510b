package sound.staxx.big.soundcloud;

import com.google.gson.annotations.SerializedName;

/**
 * The uploader of a track, as the "user" object of SoundCloud's track JSON.
 */
public class User {

    @SerializedName("username")
    private String username;

    public User() {
    }

    public User(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }
}

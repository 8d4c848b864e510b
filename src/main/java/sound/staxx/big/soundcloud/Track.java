package sound.staxx.big.soundcloud;

import com.google.gson.annotations.SerializedName;

/**
 * One SoundCloud track as the API returns it, plus the queue's vote and the API version the track
 * came from. Gson fills it from SoundCloud's JSON and from the database's stored copies, which use
 * the same field names.
 */
public class Track {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("stream_url")
    private String stream_url;

    @SerializedName("artwork_url")
    private String artwork_url;

    @SerializedName("favoritings_count")
    private int favoritings_count;

    @SerializedName("likes_count")
    private int likes_count;

    @SerializedName("playback_count")
    private int playback_count;

    /** Length in milliseconds. */
    @SerializedName("duration")
    private int duration;

    @SerializedName("uri")
    private String uri;

    @SerializedName("user")
    private User user;

    /** The queue is ordered by this child, so the stored name must stay "vote". */
    private int vote;

    private int apiVersion;

    public Track() {
    }

    /**
     * Builds the copy that is stored in the queue or history. It carries no likes count or uri;
     * streamURL is the playable URL (for V2 tracks the caller passes uri + "/stream").
     */
    public Track(String title, int id, String streamURL, String artworkURL, int favoriteCount,
                 int playbackCount, int duration, User user, int vote, int apiVersion) {
        this.title = title;
        this.id = id;
        this.stream_url = streamURL;
        this.artwork_url = artworkURL;
        this.favoritings_count = favoriteCount;
        this.playback_count = playbackCount;
        this.duration = duration;
        this.user = user;
        this.vote = vote;
        this.apiVersion = apiVersion;
    }

    public String getTitle() {
        return title;
    }

    public int getID() {
        return id;
    }

    public String getStreamURL() {
        return stream_url;
    }

    public String getArtworkURL() {
        return artwork_url;
    }

    public int getFavoriteCount() {
        return favoritings_count;
    }

    public int getLikesCount() {
        return likes_count;
    }

    public int getPlaybackCount() {
        return playback_count;
    }

    public int getDuration() {
        return duration;
    }

    public User getUser() {
        return user;
    }

    public String getUri() {
        return uri;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getApiVersion() {
        return apiVersion;
    }
}

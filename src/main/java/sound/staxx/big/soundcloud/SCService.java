/*
 * Declares Retrofit calls to SoundCloud endpoints; each path carries Config.CLIENT_ID as a query
 * parameter, and each void method runs asynchronously, handing its parsed result to the Callback.
 * Both SoundCloud adapters are built from this one interface.
 */
package sound.staxx.big.soundcloud;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface SCService {
    @GET("/tracks?client_id=" + Config.CLIENT_ID)
    void getRecentTracks(@Query("created_at[from]") String d, Callback<List<Track>> cb);

    @GET("/users/user-0/tracks?client_id=" + Config.CLIENT_ID)
    void getSearchTracks(@QueryMap Map<String, String> params, Callback<TrackHolder> cb);

    @GET("/search/tracks?client_id=" + Config.CLIENT_ID)
    void getSearchTracksV2(@QueryMap Map<String, String> params, Callback<TrackHolderV2> cb);

    @GET("/charts?client_id=" + Config.CLIENT_ID)
    void getGenreTracks(@QueryMap Map<String, String> params, Callback<TrackHolderV2> cb);
}

/*
 * Holds two process-wide Retrofit clients for SCService, one on Config.API_URL and one on
 * Config.API_URL_V2, built once when the class loads; the getters hand out the same instances on
 * every call.
 */
package sound.staxx.big.soundcloud;

import retrofit.RestAdapter;

public class SoundCloud {
    private static final RestAdapter REST_ADAPTER = new RestAdapter.Builder()
            .setEndpoint(Config.API_URL)
            .build();

    private static final SCService SERVICE = REST_ADAPTER
            .create(SCService.class);

    private static final RestAdapter REST_ADAPTER_V2 = new RestAdapter.Builder()
            .setEndpoint(Config.API_URL_V2)
            .build();

    private static final SCService SERVICE_V2 = REST_ADAPTER_V2
            .create(SCService.class);

    public static SCService getService() {
        return SERVICE;
    }

    public static SCService getServiceV2() {
        return SERVICE_V2;
    }
}

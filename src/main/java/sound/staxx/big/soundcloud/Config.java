package sound.staxx.big.soundcloud;

/**
 * CLIENT_ID is a compile-time constant inlined into SCService annotations, so changing it needs a
 * recompile of SCService. The two hosts are read once, when this class loads, from the system
 * properties soundcloud.api.url and soundcloud.api.v2.url, defaulting to SoundCloud's own hosts.
 */
public class Config {
    public static final String API_URL = System.getProperty("soundcloud.api.url", "https://api.soundcloud.com");
    public static final String API_URL_V2 = System.getProperty("soundcloud.api.v2.url", "https://api-v2.soundcloud.com");
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
}

package sound.staxx.big.soundcloud;

/**
 * These are compile-time constants inlined into SCService annotations, so changing one needs a
 * recompile of SCService.
 */
public class Config {
    public static final String API_URL = "https://api.soundcloud.com";
    public static final String API_URL_V2 = "https://api-v2.soundcloud.com";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
}

package com.valletec.iconradius;

/**
 * Builds the start of every request URL from the stored server url.
 */
public class AppHelper {

    /**
     * Returns the server url with acode, psessid and key as its first parameters; callers append
     * their own "&name=value" pairs to it.
     */
    public static String getBaseUrl(String url, String psessid, String acode, String key) {
        // Values are joined as given, with no encoding, so callers must pass them ready for a URL.
        return url + "?acode=" + acode + "&psessid=" + psessid + "&key=" + key;
    }
}

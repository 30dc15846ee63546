package com.valletec.iconradius;

/**
 * The app's name for kevinsawicki's http-request: a thin subclass, so that every request is
 * written as HttpRequest.get(url).body() and needs no import of the library.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

    public HttpRequest(CharSequence url, String method) throws HttpRequestException {
        super(url, method);
    }

    /**
     * Starts a GET request to the given URL; body() then reads the reply as a String. A space left
     * in the URL is sent as %20, since a request line can't hold one.
     */
    public static HttpRequest get(CharSequence url) throws HttpRequestException {
        // Only spaces are escaped here. Other characters must be encoded by the caller, as
        // AddLeadViews does with URLEncoder.
        return new HttpRequest(url.toString().replace(" ", "%20"), METHOD_GET);
    }
}

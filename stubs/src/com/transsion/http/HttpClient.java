// Stand-in for the maker's HTTP library (not to be had): entry points of the request builders, which
// send real requests over HttpURLConnection (so the JVM's standard proxy settings apply).
package com.transsion.http;

import com.transsion.http.builder.PostJsonBuilder;
import com.transsion.http.builder.RequestBuilder;

public class HttpClient {
    public static PostJsonBuilder postJson() {
        return new PostJsonBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder extends RequestBuilder<GetBuilder> {
        public GetBuilder() {
            super("GET");
        }
    }
}

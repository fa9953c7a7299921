// Stand-in for the maker's HTTP library (not to be had): a POST with a JSON body.
package com.transsion.http.builder;

public class PostJsonBuilder extends RequestBuilder<PostJsonBuilder> {
    public PostJsonBuilder() {
        super("POST");
        addHeader("Content-Type", "application/json; charset=utf-8");
    }

    public PostJsonBuilder content(String content) {
        body = content;
        return this;
    }
}

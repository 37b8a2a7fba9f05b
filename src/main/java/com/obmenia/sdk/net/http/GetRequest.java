/*
 * HttpRequest for GET calls: build always produces a RequestCall with the GET method, whatever
 * method setMethod stored.
 */
package com.obmenia.sdk.net.http;

import com.obmenia.sdk.okhttp.HttpActionParams;

import java.util.Map;

public class GetRequest extends HttpRequest {

    public GetRequest(String url, Object tag, Map<String, Object> params, String parameters, Map<String, String> headers) {
        super(url, tag, params, parameters, headers);
    }

    @Override
    public RequestCall build() {
        return new RequestCall(this, HttpActionParams.GetMethod);
    }

}

/*
 * Form POST request type that hands only the parameter bus to HttpRequest.
 */
package com.obmenia.sdk.net.http;

import java.util.List;

public class PostFormRequest extends HttpRequest {
    public PostFormRequest(ParamsBus paramsBus, List<PostFormBuilder.FileInput> files) {
        // Files are not sent; the body is the encrypted JSON only.
        super(paramsBus);
    }
}

/*
 * Builds a POST whose form-encoded body holds the builder's params in insertion order; the url is
 * used exactly as it was set.
 */
package com.mellador.httplib.okhttp.builder;

import com.mellador.httplib.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;

/**
 * Sends the params as a form body.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder>
{
  @Override
  public RequestCall build()
  {
    // FormBody percent-encodes each name and value; the test shows "ann & bob" arriving as
    // ann%20%26%20bob.
    FormBody.Builder form = new FormBody.Builder();
    for (Map.Entry<String, String> param : params.entrySet())
    {
      form.add(param.getKey(), param.getValue());
    }
    return new RequestCall(requestBuilder().url(url).post(form.build()).build());
  }
}

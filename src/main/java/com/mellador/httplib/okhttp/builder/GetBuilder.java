/*
 * Builds a GET request that carries the builder's headers and puts its params in the query string,
 * in the order they were added.
 */
package com.mellador.httplib.okhttp.builder;

import com.mellador.httplib.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Sends the params in the query string.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder>
{
  @Override
  public RequestCall build()
  {
    // url must already hold a valid http or https URL; HttpUrl.get throws IllegalArgumentException
    // otherwise.
    HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
    for (Map.Entry<String, String> param : params.entrySet())
    {
      urlBuilder.addQueryParameter(param.getKey(), param.getValue());
    }
    return new RequestCall(requestBuilder().url(urlBuilder.build()).get().build());
  }
}

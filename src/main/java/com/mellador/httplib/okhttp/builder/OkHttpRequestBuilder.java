/*
 * Holds the state shared by the GET and POST builders: the url, optional headers and ordered
 * params. The fluent setters return the subclass type through the self-referencing type parameter,
 * so chained calls keep the subclass's methods and build() can be called at the end of the chain.
 */
package com.mellador.httplib.okhttp.builder;

import com.mellador.httplib.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * The params stay on the builder, so every call built from it, a retry included, carries them.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>>
{
  protected String url;
  protected HashMap<String, String> headers;
  /**
   * LinkedHashMap keeps params in insertion order, which fixes their order in the query string or
   * form body; adding a key again replaces its value but keeps its first position.
   */
  protected LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

  @SuppressWarnings("unchecked")
  public T addParams(String key, String val)
  {
    params.put(key, val);
    return (T) this;
  }

  /**
   * A null map sends no headers.
   */
  @SuppressWarnings("unchecked")
  public T headers(HashMap<String, String> headers)
  {
    // The map is stored by reference, so entries added to it before build still end up in the
    // request.
    this.headers = headers;
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T url(String url)
  {
    this.url = url;
    return (T) this;
  }

  protected Request.Builder requestBuilder()
  {
    Request.Builder builder = new Request.Builder();
    if (headers != null)
    {
      for (Map.Entry<String, String> header : headers.entrySet())
      {
        // header() replaces any earlier value with the same name instead of adding a second one.
        builder.header(header.getKey(), header.getValue());
      }
    }
    return builder;
  }

  public abstract RequestCall build();
}

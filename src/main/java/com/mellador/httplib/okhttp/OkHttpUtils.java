/*
 * Static entry point to the two request builders; every call returns a fresh builder, so params
 * from one request never carry into the next.
 */
package com.mellador.httplib.okhttp;

import com.mellador.httplib.okhttp.builder.GetBuilder;
import com.mellador.httplib.okhttp.builder.PostFormBuilder;

/**
 * Hands out a new request builder for each request.
 */
public class OkHttpUtils
{
  public static GetBuilder get()
  {
    return new GetBuilder();
  }

  public static PostFormBuilder post()
  {
    return new PostFormBuilder();
  }
}

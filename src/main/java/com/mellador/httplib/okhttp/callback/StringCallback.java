/*
 * RequestCall calls exactly one of these methods for each execute: onResponse with the body text,
 * or onError with the exception.
 */
package com.mellador.httplib.okhttp.callback;

import okhttp3.Call;

/**
 * Receives the body of a 2xx answer, or the failure of the call.
 */
public abstract class StringCallback
{
  public abstract void onResponse(String response);

  public abstract void onError(Call call, Exception e);
}

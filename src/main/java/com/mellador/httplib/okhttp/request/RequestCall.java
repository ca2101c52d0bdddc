/*
 * Wraps one built request and sends it asynchronously on a single OkHttpClient kept in a static
 * field, so every call shares that client's connection pool and dispatcher. execute turns OkHttp's
 * outcome into StringCallback's two methods.
 */
package com.mellador.httplib.okhttp.request;

import com.mellador.httplib.okhttp.HttpRequestException;
import com.mellador.httplib.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request on the client that all calls share. The callback runs on OkHttp's dispatcher thread.
 */
public class RequestCall
{
  private static final OkHttpClient CLIENT = new OkHttpClient();
  private final Request request;

  public RequestCall(Request request)
  {
    this.request = request;
  }

  /**
   * Enqueues the call and returns at once. A 2xx body goes to onResponse; a failed call, or any
   * other status, goes to onError.
   */
  public void execute(final StringCallback callback)
  {
    // A new Call is made on every execute, so the same RequestCall can be executed again, for
    // example when a request is retried.
    CLIENT.newCall(request).enqueue(new Callback()
    {
      @Override
      public void onFailure(Call call, IOException e)
      {
        callback.onError(call, e);
      }

      @Override
      public void onResponse(Call call, Response response)
      {
        String body;
        // The body is read in full and closed before the status is checked, so the connection is
        // released on every path, error statuses included.
        try (ResponseBody responseBody = response.body())
        {
          body = responseBody.string();
        }
        catch (IOException e)
        {
          callback.onError(call, e);
          return;
        }
        if (response.isSuccessful())
        {
          callback.onResponse(body);
        }
        else
        {
          // A non-2xx status becomes an HttpRequestException with HTTP_STATUS_ERROR and a message
          // such as "HTTP status 500"; the body read above is discarded.
          callback.onError(call, new HttpRequestException(HttpRequestException.HTTP_STATUS_ERROR,
            "HTTP status " + response.code()));
        }
      }
    });
  }
}

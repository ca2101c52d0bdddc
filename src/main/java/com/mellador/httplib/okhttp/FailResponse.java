/*
 * Carries the failure code and message that Result.onFail receives; both are fixed at
 * construction.
 */
package com.mellador.httplib.okhttp;

/**
 * The server's non-zero code and message, or Result.NETWORK_ERROR when no answer came.
 */
public class FailResponse<T>
{
  public final int code;
  public final String msg;

  public FailResponse(int code, String msg)
  {
    this.code = code;
    this.msg = msg;
  }
}

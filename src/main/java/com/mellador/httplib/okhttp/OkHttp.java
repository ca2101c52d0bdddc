/*
 * Process-wide singleton that holds the debug and production hosts and runs requests. Each execute
 * call first attaches the RequestParams to the Result, so that a failed request can later be
 * rebuilt for a retry, then builds and executes the call.
 */
package com.mellador.httplib.okhttp;

public class OkHttp
{
  private String proHost = "";
  private String debugHost = "";
  private boolean debugMode = false;
  
  public static OkHttp getInstance()
  {
    return OkHttpHelper.instance;
  }
  
  private OkHttp() {}
  
  private void dealHttpException(int type) {}
  
  private <T> void realExecute(RequestParams requestParams, Result<T> result)
    throws HttpRequestException
  {
    requestParams.buildCall().execute(result);
  }
  
  public <T> void executeGet(RequestParams request, Result<T> result)
  {
    try
    {
      result.setRequestParams(request);
      realExecute(request, result);
    }
    catch (HttpRequestException e)
    {
      e.printStackTrace();
      dealHttpException(e.getType());
    }
  }
  
  public <T> void executePost(RequestParams request, Result<T> result)
  {
    try
    {
      result.setRequestParams(request);
      realExecute(request, result);
    }
    catch (HttpRequestException e)
    {
      e.printStackTrace();
      dealHttpException(e.getType());
    }
  }
  
  /**
   * Returns the host that RequestParams prefixes to a relative path; the debug host is used only
   * while debug mode is on.
   */
  public String getHost()
  {
    return this.debugMode ? this.debugHost : this.proHost;
  }
  
  public void setDebugMode(boolean debugMode)
  {
    this.debugMode = debugMode;
  }
  
  public void setHost(String debugHost, String proHost)
  {
    this.proHost = proHost;
    this.debugHost = debugHost;
  }
  
  /**
   * Holder class whose instance is created the first time getInstance reads it.
   */
  private static class OkHttpHelper
  {
    private static OkHttp instance = new OkHttp();
  }
}

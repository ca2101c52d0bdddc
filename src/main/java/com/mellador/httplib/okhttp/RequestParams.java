/*
 * Describes one GET or POST request: either a full URL or a path appended to OkHttp's current
 * host, plus headers and a parameter builder. The Builder collects these values and copies them
 * into a RequestParams. buildCall then turns that into an executable call, and Result calls
 * buildCall again on each retry.
 */
package com.mellador.httplib.okhttp;

import android.text.TextUtils;

import com.mellador.httplib.okhttp.builder.GetBuilder;
import com.mellador.httplib.okhttp.builder.PostFormBuilder;
import com.mellador.httplib.okhttp.request.RequestCall;

import java.util.HashMap;

public class RequestParams
{
  private String url;
  private String path;
  
  /**
   * The host is read on every call, so switching debug mode between retries changes the target.
   * The path is concatenated to the host with no separator added.
   */
  public RequestCall buildCall()
  {
    String endHost;
    if (!TextUtils.isEmpty(this.url))
    {
      endHost = this.url;
    }
    else
    {
      endHost = OkHttp.getInstance().getHost() + this.path;
    }
    if (RequestType.GET == this.requestType)
    {
      return this.getBuilder.headers(this.headers).url(endHost).build();
    }
    return this.postFormBuilder.headers(headers).url(endHost).build();
  }
  
  private RequestType requestType;
  private HashMap<String, String> headers = new HashMap<String, String>();
  private PostFormBuilder postFormBuilder = OkHttpUtils.post();
  private GetBuilder getBuilder = OkHttpUtils.get();
  
  public static class Builder
  {
    private RequestType requestType;
    private HashMap<String, String> headers;
    private String url;
    private String path;
    private PostFormBuilder postFormBuilder;
    private GetBuilder getBuilder;
    
    public Builder(RequestType requestType)
    {
      this.postFormBuilder = OkHttpUtils.post();
      this.getBuilder = OkHttpUtils.get();
      this.requestType = requestType;
    }
    
    /**
     * A parameter goes to the builder that matches the request type; both builders are created in
     * the constructor.
     */
    public Builder addParams(String key, String val)
    {
      if (RequestParams.RequestType.GET == this.requestType)
      {
        this.getBuilder.addParams(key, val);
      }
      else if (RequestParams.RequestType.POST == this.requestType)
      {
        this.postFormBuilder.addParams(key, val);
      }
      return this;
    }
    
    public GetBuilder getGetBuilder()
    {
      return getBuilder;
    }
    
    public PostFormBuilder getPostFormBuilder()
    {
      return postFormBuilder;
    }
    
    public Builder header(HashMap<String, String> headers)
    {
      this.headers = headers;
      return this;
    }
    
    public RequestParams.Builder path(String path)
    {
      this.path = path;
      return this;
    }
    
    public RequestParams.Builder url(String url)
    {
      this.url = url;
      return this;
    }
    
    /**
     * A non-empty url wins and the path is then dropped. headers stays null unless header was
     * called.
     */
    public RequestParams build()
    {
      RequestParams rs = new RequestParams();
      if (!TextUtils.isEmpty(this.url))
      {
        rs.url = this.url;
      }
      else
      {
        rs.path = this.path;
      }
      rs.postFormBuilder = this.postFormBuilder;
      rs.getBuilder = this.getBuilder;
      rs.requestType = this.requestType;
      rs.headers = this.headers;
      return rs;
    }
  }
  
  public static enum RequestType
  {
    GET, POST;
  }
}

/*
 * Checked exception that carries an integer type code classifying an HTTP failure. The constants
 * list the known codes: 0 means unknown and negative values mark specific failures. OkHttp catches
 * this exception and passes getType to its handler.
 */
package com.mellador.httplib.okhttp;

public class HttpRequestException extends Exception
{
  public static final int UNKOWN_EXCEPTION = 0;
  public static final int NETWORK_UNAVAILABLE = -1;
  public static final int CONNECT_TIMEOUT = -2;
  public static final int UNLOGIN = -3;
  public static final int FILE_NOTFOUND = -4;
  public static final int READ_TIMEOUT = -5;
  public static final int HTTP_STATUS_ERROR = -6;
  public static final int JSON_PARSE_ERROR = -11;
  private int type;
  private static final long serialVersionUID = -2914696702912899385L;
  
  public int getType()
  {
    return this.type;
  }
  
  public HttpRequestException()
  {
    // The no-argument form uses type 0, the unknown code.
    this(UNKOWN_EXCEPTION);
  }
  
  public HttpRequestException(int type)
  {
    this.type = type;
  }
  
  public HttpRequestException(int type, String detailMessage, Throwable throwable)
  {
    super(detailMessage, throwable);
    this.type = type;
  }
  
  public HttpRequestException(int type, String detailMessage)
  {
    super(detailMessage);
    this.type = type;
  }
  
  public HttpRequestException(int type, Throwable throwable)
  {
    super(throwable);
    this.type = type;
  }
}

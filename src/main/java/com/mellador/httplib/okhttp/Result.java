/*
 * Callback that turns a string response into a typed success or failure. The JSON code field
 * decides which one, and the data field is deserialized with Gson into the subclass's type
 * argument. Transport errors are retried by rebuilding the call from the stored RequestParams, up
 * to three extra attempts, before onFail is reported.
 */
package com.mellador.httplib.okhttp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.$Gson$Types;
import com.mellador.httplib.okhttp.callback.StringCallback;
import okhttp3.Call;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public abstract class Result<T> extends StringCallback
{
  /**
   * Counts the retries made by onError. It is never reset, so a Result reused for another request
   * starts with fewer retries left.
   */
  private int retryCount = 0;
  private int maxRetryCount = 3;
  private RequestParams requestParams;
  protected boolean retry = true;
  public static final int NETWORK_ERROR = 100010;
  protected String codeKey = "code";
  protected String msgKey = "msg";
  protected String dataKey = "data";
  public Type mType;

  public Result()
  {
    this(true);
  }

  public Result(boolean retry)
  {
    this(retry, "code", "msg", "data");
  }

  public Result(boolean retry, String codeKey, String msgKey, String dataKey)
  {
    this.retry = retry;
    this.codeKey = codeKey;
    this.dataKey = dataKey;
    this.msgKey = msgKey;
    // Reads T from the concrete subclass's generic superclass, so the subclass must name a
    // concrete type argument, as in new Result<User>(){...}. A raw subclass yields null, and the
    // data is then left unparsed.
    mType = getSuperclassTypeParameter(getClass());
  }
  
  /**
   * Only the direct superclass is examined.
   */
  static Type getSuperclassTypeParameter(Class<?> subclass)
  {
    Type superclass = subclass.getGenericSuperclass();
    if ((superclass instanceof Class))
    {
      return null;
    }
    ParameterizedType parameterized = (ParameterizedType)superclass;
    return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
  }
  
  @Override
  public void onResponse(String s) {
    parseResult(s);
  }
  
  /**
   * Empty input, a non-object root, a missing code or msg key, a missing data key when T is known,
   * or any parse error all end in onFail with NETWORK_ERROR. Code 0 means success: object data
   * becomes data, array data becomes dataList with each element parsed as T, and any other shape
   * sets only jsonString. An exception thrown from onSuccess is also caught here and reported
   * through onFail.
   */
  private void parseResult(String result)
  {
    if (TextUtils.isEmpty(result))
    {
      onFail(new FailResponse<T>(NETWORK_ERROR, "网络异常"));
      return;
    }
    try
    {
      Gson gson = new Gson();
      JsonParser jsonParser = new JsonParser();
      JsonObject rootJsonObject = jsonParser.parse(result).getAsJsonObject();
      AdnLog.e("response", rootJsonObject.toString());
      int code = rootJsonObject.get(this.codeKey).getAsInt();
      if (0 == code)
      {
        SuccessResponse<T> success = new SuccessResponse<T>();
        success.code = code;
        if (mType != null)
        {
          JsonElement elementJson = rootJsonObject.get(this.dataKey);
          success.jsonString = elementJson.toString();
          
          if (elementJson.isJsonObject())
          {
            success.data = gson.fromJson(elementJson, mType);
          }
          else if (elementJson.isJsonArray())
          {
            success.dataList = new ArrayList<T>();
            JsonArray jsonArray = elementJson.getAsJsonArray();
            for (JsonElement obj : jsonArray)
            {
              T t = gson.fromJson(obj, mType);
              success.dataList.add(t);
            }
          }
        }
        success.msg = rootJsonObject.get(this.msgKey).getAsString();
        onSuccess(success);
      }
      else
      {
        onFail(new FailResponse<T>(code, rootJsonObject.get(this.msgKey).getAsString()));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      onFail(new FailResponse<T>(NETWORK_ERROR, "网络异常"));
    }
  }
  
  @Override
  public void onError(Call call, Exception e)
  {
    AdnLog.e("onError", "onError" + e.getMessage() + "\n---request url---" + call.request().url());
    // With maxRetryCount 3, a request runs at most four times. Retries happen only when
    // requestParams was set by OkHttp, and each failed attempt is logged before the retry.
    if ((retryCount < maxRetryCount) && (requestParams != null))
    {
      retryCount++;
      requestParams.buildCall().execute(this);
      return;
    }
    onFail(new FailResponse<T>(NETWORK_ERROR, "网络异常"));
  }

  public abstract void onSuccess(SuccessResponse<T> result);
  
  public abstract void onFail(FailResponse<T> result);
  
  public void setRequestParams(RequestParams params)
  {
    requestParams = params;
  }
}

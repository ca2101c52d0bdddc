/*
 * Mutable holder read by the caller after a successful call; any field not set for a given answer
 * keeps its Java default of null or 0.
 */
package com.mellador.httplib.okhttp;

import java.util.List;

/**
 * Filled by Result from an envelope whose code is 0: a data object goes to data, a data array to
 * dataList, and the raw data element to jsonString.
 */
public class SuccessResponse<T>
{
  public int code;
  public String msg;
  public T data;
  public List<T> dataList;
  public String jsonString;
}

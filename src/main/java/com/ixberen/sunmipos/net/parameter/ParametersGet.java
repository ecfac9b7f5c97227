/*
 * Request parameters that send every addParameter value as a URL query-string parameter, turning
 * int and long values into decimal text first, so 7 is sent as "7"; the HTTP method stays at the
 * RequestParams default.
 */
package com.ixberen.sunmipos.net.parameter;

import org.xutils.http.RequestParams;

public class ParametersGet extends RequestParams {
  public ParametersGet(String url) {
    super(url);
  }

  public void addParameter(String name, String value) {
    addQueryStringParameter(name, value);
  }

  public void addParameter(String name, int value) {
    addQueryStringParameter(name, String.valueOf(value));
  }

  public void addParameter(String name, long value) {
    addQueryStringParameter(name, String.valueOf(value));
  }
}

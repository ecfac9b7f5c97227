/*
 * Request parameters preset to HTTP POST whose addParameter overloads put each value into the
 * request body: numbers become decimal strings and go through the String overload, while File and
 * Object values are passed on with an optional content type and charset. getStringParameter reads
 * a value back as text.
 */
package com.ixberen.sunmipos.net.parameter;

import java.io.File;
import java.util.List;

import org.xutils.common.util.KeyValue;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class ParametersPost extends RequestParams {

  public ParametersPost(String url) {
    super(url);
    // Set in the constructor, so every instance is a POST before any parameter is added.
    setMethod(HttpMethod.POST);
  }

  public void addParameter(String name, String value) {
    super.addBodyParameter(name, value);
  }

  public void addParameter(String name, int value) {
    // Delegates to the String overload, so 42 is sent as the text "42" in a body field.
    addParameter(name, String.valueOf(value));
  }

  public void addParameter(String name, long value) {
    addParameter(name, String.valueOf(value));
  }

  public void addParameter(String name, File value) {
    addBodyParameter(name, value);
  }

  public void addParameter(String name, File value, String contentType) {
    addBodyParameter(name, value, contentType);
  }

  public void addParameter(String name, Object value, String contentType) {
    addBodyParameter(name, value, contentType);
  }

  public void addParameter(String name, Object value, String contentType, String charset) {
    addBodyParameter(name, value, contentType, charset);
  }

  public String getStringParameter(String name) {
    // Only the first value for a name is returned, and null when the name was never added or its
    // value yields no string.
    List<KeyValue> values = getParams(name);
    return values.isEmpty() ? null : values.get(0).getValueStrOrNull();
  }
}

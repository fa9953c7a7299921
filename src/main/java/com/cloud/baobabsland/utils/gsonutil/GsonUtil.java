/*
 * Static wrapper around the shared Gson. Parsing turns Gson's syntax errors into the checked
 * GsonParseException, so callers must handle bad input, while serializing logs I/O errors and
 * returns an empty string.
 */
package com.cloud.baobabsland.utils.gsonutil;

import com.cloud.baobabsland.utils.CommonLogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtil {

  public static Gson getGson() {
    return GsonFactory.getSingletonGson();
  }

  public static <T> T fromJson(String json, Class<T> clazz) throws GsonParseException {
    try {
      return getGson().fromJson(json, clazz);
    } catch (JsonSyntaxException e) {
      throw new GsonParseException(e);
    }
  }

  /**
   * Takes a reflective Type for generic targets that a Class cannot express, such as a list of
   * some element class. Only JsonSyntaxException is converted; other runtime exceptions pass
   * through unchanged.
   */
  public static <T> T fromJson(String json, Type type) throws GsonParseException {
    try {
      return getGson().fromJson(json, type);
    } catch (JsonSyntaxException e) {
      throw new GsonParseException(e);
    }
  }

  public static String toJson(Object object) {
    try {
      return getGson().toJson(object);
    } catch (JsonIOException e) {
      CommonLogUtil.Log().e("GsonUtil",e.getMessage());
    }
    // Reached only after a JsonIOException has been logged.
    return "";
  }

  public static class GsonParseException extends Exception{

    public GsonParseException(Throwable cause) {
      super(cause);
    }

  }

}

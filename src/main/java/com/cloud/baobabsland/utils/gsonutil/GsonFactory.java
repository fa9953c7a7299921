/*
 * Builds Gson instances in which the package's own adapters handle String, boolean, int, long,
 * float and double (primitive and boxed) and BigDecimal. It also hands out one shared Gson built
 * from that same configuration. The shared instance is created lazily in a nested holder class, on
 * the first call to getSingletonGson.
 */
package com.cloud.baobabsland.utils.gsonutil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.bind.TypeAdapters;

import java.math.BigDecimal;

public final class GsonFactory {

  private GsonFactory() {}

    // 内部拥有实例
  public static class GsonFactoryInstance{
    /**
     * The JVM initializes this class once, on first access, so the shared instance is built
     * exactly once without explicit locking.
     */
    public static final Gson INSTANCE = GsonFactory.newGsonBuilder().create();

    private GsonFactoryInstance() {}
  }

  public static Gson getSingletonGson(){
    return GsonFactoryInstance.INSTANCE;
  }

  /**
   * Returns a fresh builder on each call, so callers can add settings without touching the shared
   * instance. Each factory binds the primitive class and its boxed class to a single adapter.
   */
  public static GsonBuilder newGsonBuilder(){

    return new GsonBuilder()
        .registerTypeAdapterFactory(
            TypeAdapters.newFactory(String.class, new StringTypeAdapter()))
        .registerTypeAdapterFactory(
            TypeAdapters.newFactory(boolean.class, Boolean.class,
                new BooleanTypeAdapter()))
        .registerTypeAdapterFactory(
            TypeAdapters.newFactory(int.class,
                Integer.class, new IntegerTypeAdapter()))
        .registerTypeAdapterFactory(
            TypeAdapters.newFactory(long.class,
                Long.class, new LongTypeAdapter()))
        .registerTypeAdapterFactory(
            TypeAdapters.newFactory(float.class,
                Float.class, new FloatTypeAdapter()))
        .registerTypeAdapterFactory(
            TypeAdapters.newFactory(double.class,
                Double.class, new DoubleTypeAdapter()))
        .registerTypeAdapterFactory(TypeAdapters.newFactory(BigDecimal.class,
            new BigDecimalTypeAdapter()));
  }

}

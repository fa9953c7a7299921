/*
 * Holds one public long time field and has no behaviour of its own.
 */
package com.cloud.baobabsland.http.sign;

public class TimeBean {
  public long time;
}

/*
 * Plain holder of three public string fields with no behaviour of its own.
 */
package com.cloud.baobabsland.http.sign;

public class GatewayResponse {
  public String data;
  public String error_code;
  public String error_msg;
}

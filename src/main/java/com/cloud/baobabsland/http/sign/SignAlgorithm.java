/*
 * BasicSigner passes each constant's name verbatim to Mac.getInstance.
 */
package com.cloud.baobabsland.http.sign;

public enum SignAlgorithm {
  HmacSHA1,
  HmacSHA256,
  HmacMD5,
}

/*
 * Abstract contract for signing a string under a SignAlgorithm, which BasicSigner implements with
 * HMAC.
 */
package com.cloud.baobabsland.http.sign;

public abstract class Signer {
  public abstract String sign(SignAlgorithm algorithm, String data);
}

/*
 * Computes an HMAC of a UTF-8 string using a key stored as Base64, and returns the result as
 * Base64 without line breaks.
 */
package com.cloud.baobabsland.http.sign;

import android.util.Base64;
import android.util.Log;

import com.cloud.baobabsland.utils.AdLogUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC signer using a Base64-encoded secret key.
 */
public class BasicSigner extends Signer {
  private final String secret;
  public BasicSigner(String secret) {
    this.secret = secret;
  }

  @Override
  public String sign(SignAlgorithm algorithm, String data) {
    try {
      // The enum constant name serves as the JCA algorithm name, so for example HmacSHA256 yields
      // 32 bytes, which encode to 44 characters.
      Mac mac = Mac.getInstance(algorithm.name());
      mac.init(new SecretKeySpec(Base64.decode(secret, Base64.NO_WRAP), algorithm.name()));
      return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    } catch (Exception e) {
        AdLogUtil.Log().e(Log.getStackTraceString(e));
    }
    return "";
  }

}

/*
 * Encrypts and decrypts text with AES in GCM mode, using a key that is assembled once from in-code
 * pieces plus a string resource and cached in a static field. encrypt prepends a random 12-byte IV
 * to the ciphertext and tag and returns the result as uppercase hex. decrypt parses that hex,
 * splits off the IV, then verifies and decrypts the rest. Both methods log any failure and return
 * an empty string instead of throwing.
 */
package com.cloud.baobabsland.worker;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.cloud.baobabsland.R;
import com.cloud.baobabsland.utils.AdLogUtil;
import com.transsion.core.CoreUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesSecretCipher {

  public static String secretKey = "";

  /**
   * The key is built only while the cached field is empty. This means the first call needs
   * CoreUtil's context to be available.
   */
  public static String getSecretKey() {

    if (TextUtils.isEmpty(secretKey)) {
      String part1 = "KEYPART1";
      int divisorA = 1;
      int divisorB = 2;
      for (int n = 1; n <= 2 && (n % divisorA != 0 || n % divisorB != 0); n++) {}
      String part2 = "KEYPART2";
      String part3 = "KEYPART3";
      String half = CoreUtil.getContext().getResources().getString(R.string.union_secret_key);
      secretKey = part1 + part2 + part3 + half;
    }

    return secretKey;
  }

  @RequiresApi(api = 19)
  public static String encrypt(String data) {
    String key = getSecretKey();
    try {
      // These bytes must total 16, 24 or 32 for AES; any other length makes init throw, which ends
      // in the empty return.
      byte[] keyBytes = key.getBytes();
      byte[] iv = new byte[12]; // GCM need 12 bytes IV
      SecureRandom secureRandom = new SecureRandom();
      secureRandom.nextBytes(iv);
      SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, iv));
      byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

      // The output is the IV followed by the ciphertext and a 16-byte tag. For example, a 5-byte
      // input gives 12 + 5 + 16 = 33 bytes, which is 66 hex characters.
      byte[] combined = new byte[iv.length + encrypted.length];
      System.arraycopy(iv, 0, combined, 0, iv.length);
      System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);

      StringBuilder sb = new StringBuilder();
      for (byte value : combined) {
        String hex = Integer.toHexString(value & 0xff);
        if (hex.length() == 1) {
          sb.append("0");
        }
        sb.append(hex.toUpperCase());
      }
      return sb.toString();
    } catch (Exception e) {
      AdLogUtil.Log().e(Log.getStackTraceString(e));
    }
    return "";
  }

  @RequiresApi(api = 19)
  public static String decrypt(String encryptStr) {
    String key = getSecretKey();
    try {
      byte[] keyBytes = key.getBytes();
      SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

      // 十六进制字符串转字节数组
      byte[] cipherData;
      if (encryptStr.length() < 1) {
        cipherData = new byte[0];
      } else {
        // Each pair of hex digits becomes one byte, for example "3F" gives 3*16+15 = 63. An odd
        // trailing digit is ignored, and any non-hex character makes parseInt throw.
        cipherData = new byte[encryptStr.length() / 2];
        for (int i = 0; i < encryptStr.length() / 2; i++) {
          int high = Integer.parseInt(encryptStr.substring(i * 2, i * 2 + 1), 16);
          int low = Integer.parseInt(encryptStr.substring(i * 2 + 1, i * 2 + 2), 16);
          cipherData[i] = (byte) (high * 16 + low);
        }
      }

      if (cipherData.length <= 0) {
        return "";
      }
      byte[] iv = Arrays.copyOfRange(cipherData, 0, 12);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new GCMParameterSpec(128, iv));
      // doFinal checks the tag first, so a wrong key, altered data or input too short to hold an
      // IV and tag throws, and the method returns "".
      byte[] decrypted = cipher.doFinal(cipherData, 12, cipherData.length - 12);
      return new String(decrypted, StandardCharsets.UTF_8);
    } catch (Exception e) {
      AdLogUtil.Log().e(Log.getStackTraceString(e));
    }

    return "";
  }
}

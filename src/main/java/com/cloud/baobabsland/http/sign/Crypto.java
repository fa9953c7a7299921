/*
 * Decrypts Base64 text sealed with AES-GCM, where the first 12 bytes are the nonce and the rest
 * are ciphertext followed by the 128-bit tag. Decrypt splits the input, and getCipher builds the
 * cipher keyed from HttpSigner's secret.
 */
package com.cloud.baobabsland.http.sign;

import android.os.Build;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  public static String Decrypt(String text) throws InvalidAlgorithmParameterException, NoSuchPaddingException,
      NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

    byte[] textData = Base64.decode(text, Base64.NO_WRAP);

    // For example, 40 decoded bytes give a 12-byte IV and 28 bytes for doFinal, of which the last
    // 16 are the tag, leaving 12 plaintext bytes. Fewer than 12 bytes make the array size negative
    // and throw.
    byte[] iv = new byte[12];
    byte[] encrypt = new byte[textData.length - iv.length];
    System.arraycopy(textData, 0, iv, 0, iv.length);
    System.arraycopy(textData, iv.length, encrypt, 0, encrypt.length);

    Cipher cipher = getCipher(Cipher.DECRYPT_MODE, iv);
    // A wrong key or altered data fails tag verification and throws AEADBadTagException, which is
    // a BadPaddingException.
    byte[] result = cipher.doFinal(encrypt);

    return new String(result);
  }

  @RequiresApi(api = Build.VERSION_CODES.KITKAT)
  private static Cipher getCipher(int mode, byte[] iv) throws NoSuchPaddingException,
      NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
    String secret = HttpSigner.getSecret();
    Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
    // Only the first 16 characters of the secret are used, as UTF-8 bytes, and a shorter secret
    // throws StringIndexOutOfBoundsException.
    c.init(mode,
        new SecretKeySpec(secret.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
        new GCMParameterSpec(128, iv));
    return c;
  }

}

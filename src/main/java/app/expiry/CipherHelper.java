package app.expiry;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored password with AES-GCM. The key is derived from a fixed app secret, so
 * what is stored can be read back after a restart.
 */
public class CipherHelper {

  private static CipherHelper instance;
  private final SecretKeySpec key;

  private CipherHelper() {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256")
          .digest("com.selbera.dpcollection.prefs".getBytes(StandardCharsets.UTF_8));
      key = new SecretKeySpec(digest, 0, 16, "AES");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static synchronized CipherHelper getInstance() {
    if (instance == null) {
      instance = new CipherHelper();
    }
    return instance;
  }

  /**
   * Returns Base64 of a random 12-byte IV followed by the cipher text.
   */
  public String encrypt(String plain) {
    try {
      byte[] iv = new byte[12];
      new SecureRandom().nextBytes(iv);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
      byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
      byte[] out = new byte[iv.length + sealed.length];
      System.arraycopy(iv, 0, out, 0, iv.length);
      System.arraycopy(sealed, 0, out, iv.length, sealed.length);
      return Base64.encodeToString(out, Base64.NO_WRAP);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns null when the stored text is not one this helper wrote.
   */
  public String decrypt(String stored) {
    try {
      byte[] in = Base64.decode(stored, Base64.NO_WRAP);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
      return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }
}

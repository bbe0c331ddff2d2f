/*
 * Encrypts and decrypts strings with password-based encryption using PBEWithMD5AndDES, carrying
 * the ciphertext as Base64 text. The constructor derives one key from the passphrase, salt and
 * iteration count, then sets up a cipher for each direction. The static helpers build a new
 * instance with the same fixed passphrase on each call, so output from encriptar decodes with
 * desencriptar.
 */
package systems.welrinex.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Encriptador {
    Cipher ecipher;

    Cipher dcipher;

    /**
     * The salt is used both in the key spec and in the cipher parameters. A different salt or
     * iteration count makes earlier ciphertext fail to decrypt.
     */
    byte[] salt = {0, 1, 2, 3, 4, 5, 6, 7};

    int iterationCount = 19;

    Encriptador(String passPhrase) {
        // If key setup throws one of the caught exceptions, it is swallowed and the ciphers stay
        // null. encrypt and decrypt then return null through their own catch.
        try {
            KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterationCount);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
            ecipher = Cipher.getInstance(key.getAlgorithm());
            dcipher = Cipher.getInstance(key.getAlgorithm());

            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            // Both ciphers get the same key and parameters, so decrypt reverses encrypt.
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

        } catch (InvalidAlgorithmParameterException e) {
        } catch (InvalidKeySpecException e) {
        } catch (NoSuchPaddingException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        }
    }

    public String encrypt(String str) {
        try {
            byte[] utf8 = str.getBytes("UTF8");

            // doFinal resets the cipher, so one instance can encrypt repeatedly.
            byte[] enc = ecipher.doFinal(utf8);

            // NO_WRAP keeps the Base64 output on one line, and decrypt decodes with the same flag.
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        // Any failure, including a null str, returns null instead of throwing.
        return null;
    }

    public String decrypt(String str) {
        try {
            byte[] dec = Base64.decode(str, Base64.NO_WRAP);
            byte[] utf8 = dcipher.doFinal(dec);
            return new String(utf8, "UTF8");
        } catch (Exception e) {
        }
        // Invalid Base64, a wrong key or bad padding all end here with null.
        return null;
    }

    public final static String encriptar(String str) throws NoSuchAlgorithmException {
        Encriptador ep = new Encriptador("PASSPHRASE_PLACEHOLDER");
        return ep.encrypt(str);
    }

    public final static String desencriptar(String str) throws NoSuchAlgorithmException {
        Encriptador ep = new Encriptador("PASSPHRASE_PLACEHOLDER");
        return ep.decrypt(str);
    }
}

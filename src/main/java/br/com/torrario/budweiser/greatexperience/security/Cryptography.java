/*
 * Produces salted SHA-1 password hashes and AES-encrypted text, both returned as strings. A hash
 * is the uppercase hex digest of password plus salt, followed by that same salt in plain form.
 * Encryption uses a key and an IV that are each derived by MD5 from a fixed string, so every call
 * uses the same pair. Neither path keeps state between calls.
 */
package br.com.torrario.budweiser.greatexperience.security;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Formatter;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography
{
    private final static String TAG = "Cryptography";

    private final static String IV = "AES_IV_PLACEHOLDER";
    private final static String AES_SECRET_KEY = "AES_SECRET_KEY_PLACEHOLDER";

    /**
     * Five random bytes Base64-encode to seven characters plus one padding character, so a
     * generated salt is always eight characters long.
     */
    private static final int DEFAULT_SALT_SIZE = 5;;

    public static String createHash(String password)
    {
        // A fresh salt on each call makes two hashes of the same password differ. Because the salt
        // is appended in plain form, a stored hash can be rebuilt through the two-argument
        // overload.
        String salt = Cryptography.createSalt();
        return createHash(password, salt);
    }

    public static String createHash(String password, String salt)
    {
        String tempPassword = password + salt;
        String tempPasswordWithSHA = Cryptography.toSHA1(tempPassword);
        tempPasswordWithSHA = tempPasswordWithSHA.toUpperCase();
        // For example, a 40-character hex digest followed by an eight-character salt gives a
        // 48-character result.
        tempPassword = tempPasswordWithSHA + salt;
        return tempPassword;
    }

    private static String createSalt()
    {
        SecureRandom random = new SecureRandom();
        byte bytes[] = new byte[DEFAULT_SALT_SIZE];
        random.nextBytes(bytes);
        // Base64.DEFAULT ends its output with a newline, which is removed so the salt can be
        // concatenated directly.
        return new String(Base64.encode(bytes, Base64.DEFAULT)).replace("\n","");
    }

    private static String toSHA1(final String passwordWithSalt)
    {
        String sha1 = null;
        try
        {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1"); //$NON-NLS-1$
            // getBytes here uses the platform default charset, while the AES path encodes with
            // UTF-8.
            crypt.update(passwordWithSalt.getBytes(), 0, passwordWithSalt.getBytes().length);
            byte[] digest = crypt.digest();
            sha1 = Cryptography.byteToHex(digest);
        }
        catch (Exception e)
        {
            Log.e(Cryptography.TAG, e.getMessage());
        }
        return sha1;
    }

    private static String byteToHex(final byte[] hash)
    {
        Formatter formatter = new Formatter();
        for (byte b : hash)
        {
            // A negative byte formats as its unsigned value, for example -1 as ff, so every byte
            // gives exactly two digits and a 20-byte SHA-1 digest gives 40 characters.
            formatter.format("%02x", b); //$NON-NLS-1$
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    public static String getSalt(String hash) throws UnsupportedEncodingException
    {
        byte[] bytesPassword = Base64.decode(hash, Base64.DEFAULT);
        byte[] saltBytes = new byte[DEFAULT_SALT_SIZE];
        // Takes the last DEFAULT_SALT_SIZE bytes of the decoded input; input that decodes to fewer
        // than five bytes makes arraycopy throw.
        System.arraycopy(bytesPassword, bytesPassword.length - DEFAULT_SALT_SIZE, saltBytes, 0, DEFAULT_SALT_SIZE);
        String salt = new String(Base64.encode(saltBytes, Base64.DEFAULT)).replace("\n", "");
        return salt;
    }

    public static String encryptAES(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        // MD5 yields 16 bytes, which matches the AES block size that a CBC IV requires and is also
        // a valid AES-128 key length.
        byte[] bytesIV = Cryptography.encryptMD5(IV);
        IvParameterSpec iv = new IvParameterSpec(bytesIV);

        byte[] bytesKey = Cryptography.encryptMD5(AES_SECRET_KEY);
        SecretKeySpec secretKeySpec = new SecretKeySpec(bytesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);

        // PKCS7 padding rounds the output up to the next multiple of 16 bytes: 5 UTF-8 bytes
        // encrypt to 16, and exactly 16 bytes encrypt to 32.
        byte[] textEncrypted = cipher.doFinal(text.getBytes("UTF-8"));

        // The trailing newline from Base64.DEFAULT is stripped so the ciphertext stays on one
        // line.
        return new String(Base64.encode(textEncrypted, Base64.DEFAULT)).replace("\n", "");
    }

    private static byte[] encryptMD5(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return md.digest(pass.getBytes("UTF-8"));
    }
}

package com.zendatix.sync.log;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a built-in key pair.
 */
public final class RsaCipher {

	// placeholder: X.509 encoded RSA public key
	private final static byte[] publicKeyBytes = {};

	// placeholder: PKCS#8 encoded RSA private key
	private final static byte[] privateKeyBytes = {};

	/**
	 * Encrypt the given content.
	 * 
	 * @param content The content to be encrypted.
	 * @return The hex encoded encrypted content.
	 */
	public static String encrypt(String content) {
		// Plain "RSA" uses the provider's default mode and padding. doFinal runs once, so input
		// longer than one RSA block throws and yields an empty string.
		try {
			X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(publicKeyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(pubSpec);

			Cipher cipher;
			cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			byte[] cipherText = cipher.doFinal(content.getBytes("UTF-8"));

			StringBuffer hexVal = new StringBuffer();
			for (int i = 0; i < cipherText.length; i++) {
				// Masking with 0xFF maps negative bytes to 0–255, so byte -1 becomes "ff". Single
				// digits get a leading zero so that every byte takes two characters.
				String s = Integer.toHexString(cipherText[i] & 0x000000FF);
				if (s.length() == 1) {
					hexVal.append('0');
				}
				hexVal.append(s);
			}
			return hexVal.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure prints the trace and returns an empty string.
		return ""; 
	}

	/**
	 * Decrypt the given hex encoded byte array.
	 * 
	 * @param hex The hex encoded encrypted content.
	 * @return The decrypted content.
	 */
	public static String decrypt(String hex) {

		byte[] cipherText;
		try {
			// Two hex characters per byte. With an odd length the last byte takes the remaining
			// three characters and the cast keeps the low 8 bits: "abcde" gives 0xab, then "cde" =
			// 0xcde, which becomes 0xde.
			byte[] bytes = new byte[hex.length() / 2];
			int j = 0;
			for (int i = 0; i < bytes.length; i++) {
				if (i == bytes.length - 1) {
					String s = hex.substring(j);
					bytes[i] = (byte) Integer.parseInt(s, 16);
				} else {
					String s = hex.substring(j, j + 2);
					bytes[i] = (byte) Integer.parseInt(s, 16);
				}
				j += 2;
			}
			cipherText = bytes;

			PKCS8EncodedKeySpec prKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			RSAPrivateKey prKey = (RSAPrivateKey) kf.generatePrivate(prKeySpec);

			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, prKey);
			// The decrypted bytes are read as UTF-8, matching encrypt.
			String plain = new String(cipher.doFinal(cipherText), "UTF-8");
			return plain;
		} catch (Exception e) {
			System.out.print("decrypt error: " + hex);
			e.printStackTrace();
		}
		// Any failure, including malformed hex, prints the input and returns an empty string.
		return "";
	}

}

/*
 * Turns strings into hex text and back with one RSA key pair held in the class as encoded byte
 * arrays. encrypt encodes the text as UTF-8, cuts it into chunks that fit a padded RSA block,
 * encrypts each chunk, joins the results and writes them as hex. decrypt reverses each step: it
 * parses the hex into bytes, splits them into modulus-sized blocks, decrypts each block and
 * decodes the joined bytes as UTF-8. Keys are rebuilt on every call and no state is kept between
 * calls, so the two methods can be called in any order. Neither method throws; each returns an
 * empty string on failure, so an empty result from decrypt can mean either an empty plaintext or
 * an error.
 */
package com.zendatix.sync.log;

import java.io.ByteArrayOutputStream;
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

	// X.509 encoded RSA public key
	private final static byte[] publicKeyBytes = {
			48, -126, 1, 34, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1, 5, 0, 3,
			-126, 1, 15, 0, 48, -126, 1, 10, 2, -126, 1, 1, 0, -80, 38, 17, -52, 32, -128, 11,
			99, 3, -86, -99, 30, 26, 39, -26, -66, -29, 39, -82, -12, 72, 125, 5, 2, -79, 51, 100,
			-73, 91, 63, -99, 55, -46, 60, 70, -69, -102, 29, 18, 94, -58, -50, -74, 83, -101, -9, 121,
			113, -86, -105, 103, 18, -40, 87, -70, 81, -101, 60, -49, 65, 110, 101, -88, -92, 48, -31, -122,
			-30, 58, -81, 17, 57, 63, -21, -119, 37, -20, -27, 65, 121, -88, 114, 0, 58, -81, 2, 62,
			-72, 43, -38, 109, -25, 92, 53, 28, -105, -21, -32, -47, -77, -72, -128, -106, -19, 71, 126, 1,
			-119, 73, -119, -23, -66, 116, 69, -80, 72, -66, -34, 64, 36, 65, -90, 56, 74, 1, -115, -95,
			-50, -50, 12, -124, 120, 76, 30, 8, 59, 4, 19, -42, 116, -17, -93, -88, 48, -9, 77, 41,
			26, -73, 65, -107, 4, -85, 67, -42, 30, 40, 22, -20, -62, 11, 57, 35, 27, 92, 74, -71,
			-119, 78, 106, 0, -8, -30, -65, -101, -45, -27, -104, -65, 87, 96, 45, -10, 87, 38, 20, -10,
			-77, 0, 59, 112, -49, -36, -52, 34, -74, -95, 84, -28, -91, 19, 7, 93, -127, -80, -69, 6,
			4, -42, 91, -128, -20, -37, -114, 90, 9, 24, -115, -52, -64, -71, 63, 96, -71, 48, 7, 24,
			-26, 32, 79, 19, 36, 75, 77, 66, -30, -58, 107, 63, -33, -90, 25, -47, 105, 118, -63, 35,
			-60, -31, 1, 94, 26, -3, -75, 59, -125, 2, 3, 1, 0, 1 };

	// PKCS#8 encoded RSA private key
	private final static byte[] privateKeyBytes = {
			48, -126, 4, -67, 2, 1, 0, 48, 13, 6, 9, 42, -122, 72, -122, -9, 13, 1, 1, 1,
			5, 0, 4, -126, 4, -89, 48, -126, 4, -93, 2, 1, 0, 2, -126, 1, 1, 0, -80, 38,
			17, -52, 32, -128, 11, 99, 3, -86, -99, 30, 26, 39, -26, -66, -29, 39, -82, -12, 72, 125,
			5, 2, -79, 51, 100, -73, 91, 63, -99, 55, -46, 60, 70, -69, -102, 29, 18, 94, -58, -50,
			-74, 83, -101, -9, 121, 113, -86, -105, 103, 18, -40, 87, -70, 81, -101, 60, -49, 65, 110, 101,
			-88, -92, 48, -31, -122, -30, 58, -81, 17, 57, 63, -21, -119, 37, -20, -27, 65, 121, -88, 114,
			0, 58, -81, 2, 62, -72, 43, -38, 109, -25, 92, 53, 28, -105, -21, -32, -47, -77, -72, -128,
			-106, -19, 71, 126, 1, -119, 73, -119, -23, -66, 116, 69, -80, 72, -66, -34, 64, 36, 65, -90,
			56, 74, 1, -115, -95, -50, -50, 12, -124, 120, 76, 30, 8, 59, 4, 19, -42, 116, -17, -93,
			-88, 48, -9, 77, 41, 26, -73, 65, -107, 4, -85, 67, -42, 30, 40, 22, -20, -62, 11, 57,
			35, 27, 92, 74, -71, -119, 78, 106, 0, -8, -30, -65, -101, -45, -27, -104, -65, 87, 96, 45,
			-10, 87, 38, 20, -10, -77, 0, 59, 112, -49, -36, -52, 34, -74, -95, 84, -28, -91, 19, 7,
			93, -127, -80, -69, 6, 4, -42, 91, -128, -20, -37, -114, 90, 9, 24, -115, -52, -64, -71, 63,
			96, -71, 48, 7, 24, -26, 32, 79, 19, 36, 75, 77, 66, -30, -58, 107, 63, -33, -90, 25,
			-47, 105, 118, -63, 35, -60, -31, 1, 94, 26, -3, -75, 59, -125, 2, 3, 1, 0, 1, 2,
			-126, 1, 0, 47, -81, 102, -93, 1, 107, 88, 105, -54, 12, -50, 114, -33, 54, -51, 15, 0,
			-12, 117, -74, -40, -58, -53, 107, -14, -89, -116, -116, -36, -115, 104, -108, -69, 123, -88, -44, 81,
			-128, -84, 63, -17, 6, -9, -79, -61, -89, -89, 127, 63, 100, -76, 57, 20, 75, 15, 123, -41,
			16, 11, -75, 85, 90, -4, -33, -46, 1, -61, -97, -117, -82, 103, -11, -67, 25, -104, -85, -91,
			41, 92, -29, -65, -41, 120, -69, 106, 52, 43, -31, 116, -79, -79, -115, -17, -42, -54, -14, 79,
			-97, 49, 117, -69, 45, 72, 110, 92, -85, -66, 99, -71, 126, 53, -62, 98, -68, -104, -33, -32,
			-105, -50, -6, 97, -79, 75, 76, -79, -123, -13, 118, -46, -40, 110, -27, 20, 76, -71, -25, -124,
			-81, 85, -128, -118, 21, -104, 43, -70, 12, -80, 81, -51, 25, -99, -28, -11, -17, 21, -72, -117,
			-70, 6, -109, -110, -30, 52, -34, -27, -66, 18, 3, -79, 12, 56, 33, 4, -25, -128, 120, -36,
			-69, -18, -117, -76, 12, -36, -15, -125, -77, 25, 83, 10, -7, -46, 108, -125, -116, -97, -20, -83,
			-114, 106, 104, -49, -116, -89, -66, -96, -5, -36, -56, 67, -27, -47, -4, -14, 18, -65, 29, -96,
			-16, 77, -36, 89, 109, 23, 63, -79, 12, 61, -13, 14, 97, -83, -25, -25, -82, -82, -26, 117,
			46, 111, 35, 111, -48, 88, 43, 16, -8, -105, -60, -18, -109, 126, 127, -16, 4, -127, -103, 2,
			-127, -127, 0, -60, 52, 79, -14, -108, 93, 42, 126, -108, 104, -80, 60, -37, -41, -58, 37, -62,
			-61, -4, 59, -10, -53, -48, 124, -91, 73, 16, 103, -79, 12, -93, 34, 64, 109, -97, -77, 15,
			81, -85, 1, 55, -87, -70, -13, 108, 93, -29, -116, 57, -105, 98, 111, -11, 124, -47, -78, -62,
			-77, 2, -64, 110, 118, 9, -109, 69, -79, -36, -81, -26, 74, -42, -76, 100, 39, 124, 3, -107,
			-111, -49, -16, -37, 71, -31, -65, -102, -35, 49, 75, -85, -18, 79, 25, -70, 56, 53, -78, -7,
			91, -119, -75, -12, -86, -31, -119, -124, -127, -108, 77, -21, 98, 10, 124, -44, 96, -116, 106, -32,
			-63, 14, -52, -15, -27, -52, -43, -115, 126, 84, 75, 2, -127, -127, 0, -27, -43, 8, -48, -69,
			-47, 109, -97, 123, 115, -53, -107, 18, -24, 54, 37, -5, -85, -83, -113, 44, -80, 115, -52, 39,
			-118, -76, 44, 0, 52, -104, -6, 60, -117, -93, 64, 112, 13, 35, -117, 87, -127, 38, 60, -82,
			-11, -110, -85, -20, -71, 111, 111, -57, -27, -29, -37, 15, 47, 103, -2, -118, -95, 103, 59, 89,
			-123, -31, -86, 70, 51, -28, -93, -53, -32, -46, 91, -10, 117, -74, 90, -98, 21, -71, 17, 10,
			-47, 33, -50, -14, -75, -88, 72, 43, 65, 79, 25, -36, -73, -53, -88, 92, -21, -8, 9, 127,
			-25, 9, -5, -107, -71, -58, -20, 90, -85, 101, 86, -32, -79, 41, -17, 34, 96, 102, -21, -5,
			-107, 2, -87, 2, -127, -128, 84, -3, -88, 40, 23, -106, -88, 2, -66, -4, -2, 98, -50, -124,
			-112, -93, -24, -45, -122, -34, -34, -48, 121, 22, -107, 110, -87, -7, -112, -37, 61, -117, 103, -57,
			84, -25, 118, -38, 84, -82, 41, 83, -113, -43, 68, 123, 3, 71, -55, -26, -58, -48, 98, -47,
			-41, -16, -116, -96, -120, -81, -100, -23, -22, -55, -19, -27, -41, 8, 39, 69, 1, -18, -112, 119,
			-2, 35, 123, 85, -9, 114, -119, 58, -127, 18, -61, -35, -49, 45, -51, 99, 100, -58, 107, 65,
			80, 25, -96, 36, -61, -23, -102, -5, -82, -55, 40, 42, 13, 121, 23, 94, -105, -42, 109, 21,
			9, -98, 126, -113, -126, 126, -54, -58, 85, -51, -88, 6, 50, 51, 2, -127, -127, 0, -107, 94,
			-92, 17, 12, -49, -22, -96, 8, -38, -44, 7, -7, -74, -61, 98, 98, 51, 76, 100, 77, -42,
			12, 28, 53, -30, -74, -128, 22, 78, 24, -46, 33, 65, 91, -125, 72, -113, -79, 119, 33, 18,
			-59, -88, 16, -55, 119, 94, -105, 70, 89, 63, 91, -70, 116, 32, -19, -72, -112, -84, -28, -86,
			75, 110, 78, 27, 109, -13, 125, 22, -62, -43, 21, 110, -13, 40, 99, -128, 83, 88, -121, 127,
			116, -68, -73, -69, -3, 110, 3, 93, -66, -107, -48, -50, -20, 58, -47, -80, -2, 2, 89, 9,
			-33, 53, 69, 84, 1, -81, -23, -70, 72, -89, 89, -78, 36, -11, -106, -88, 109, -87, -122, 61,
			3, 7, 1, -123, -15, -87, 2, -127, -128, 81, -2, -26, -65, -98, 4, 58, -43, 95, 125, -47,
			-2, -46, -83, -113, -105, -29, -43, 8, -104, -73, 115, -74, -110, 49, 30, 84, -82, -88, 89, -64,
			77, -32, -97, -47, 15, 45, 50, 98, 8, -107, -65, 92, 123, 114, -47, -70, 93, 41, -9, 31,
			100, 86, -30, -74, -86, -21, 125, 108, 111, 38, 33, -71, 33, -34, -109, -125, -36, 30, -82, 70,
			-97, 105, 12, 80, 82, 10, 126, 125, -69, -58, 71, 14, 38, 118, 114, 38, 97, -115, 30, -33,
			61, 15, 58, -28, -90, 33, 72, 121, 12, -21, -47, -23, -69, 92, 61, 66, -47, 122, -127, 65,
			121, 32, 84, -105, -91, 1, -44, -42, -44, 9, 73, -46, 103, 39, 9, -5, -108 };

	/**
	 * Encrypt the given content.
	 * 
	 * @param content The content to be encrypted.
	 * @return The hex encoded encrypted content.
	 */
	public static String encrypt(String content) {
		// Plain "RSA" uses the provider's default mode and padding (PKCS#1, 11 bytes a block). Input
		// longer than one RSA block is encrypted block by block and the blocks are joined.
		try {
			// The public key is parsed from its X.509 encoding on every call. Nothing is cached,
			// so each encrypt repeats the KeyFactory work.
			X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(publicKeyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			// The cast to RSAPublicKey is what gives access to the modulus, which the block size
			// below is derived from.
			RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(pubSpec);

			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			// UTF-8 here must match the decoding at the end of decrypt. With any other charset,
			// non-ASCII text would not survive the round trip.
			byte[] plain = content.getBytes("UTF-8");
			// Plaintext per block is the modulus length in bytes minus 11 bytes of padding. For
			// example, a 1024-bit modulus would give 128 - 11 = 117 bytes.
			int block = pubKey.getModulus().bitLength() / 8 - 11;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The i == 0 term forces one pass even when the content is empty, so an empty string
			// still yields one padded block. Trace with a 117-byte block and 250 bytes of input: i
			// takes 0, 117 and 234, and the last chunk is min(117, 16) = 16 bytes.
			for (int i = 0; i == 0 || i < plain.length; i += block) {
				// doFinal resets the cipher to its initialized state, so one instance serves every
				// chunk. Each call returns a full modulus-length block, however short the chunk,
				// which is what lets decrypt split the ciphertext by modulus length.
				out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
			}
			// The length here is a whole multiple of the modulus byte length, one block per chunk.
			byte[] cipherText = out.toByteArray();

			StringBuffer hexVal = new StringBuffer();
			// Integer.toHexString gives lowercase digits, and with the padding below the hex
			// string is always exactly twice as long as cipherText.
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
		// A failure, such as a broken key, prints the trace and returns an empty string.
		return ""; 
	}

	/**
	 * Decrypt the given hex encoded byte array.
	 * 
	 * @param hex The hex encoded encrypted content.
	 * @return The decrypted content.
	 */
	public static String decrypt(String hex) {

		// A null hex throws on hex.length() inside this try, so it also ends in the catch below.
		try {
			// Two hex characters per byte. With an odd length the last byte takes the remaining
			// three characters and the cast keeps the low 8 bits: "abcde" gives 0xab, then "cde" =
			// 0xcde, which becomes 0xde.
			byte[] cipherText = new byte[hex.length() / 2];
			// j is the character offset into hex. It advances two per byte, so at the top of each
			// pass j equals 2 * i.
			int j = 0;
			for (int i = 0; i < cipherText.length; i++) {
				// The last byte reads to the end of the string rather than taking two characters.
				// For even-length input this is the same pair, so "0aff" gives 0x0a and then "ff".
				if (i == cipherText.length - 1) {
					String s = hex.substring(j);
					// The cast keeps the low 8 bits, so "ff" (255) is stored as -1. This reverses
					// the 0xFF masking in encrypt.
					cipherText[i] = (byte) Integer.parseInt(s, 16);
				} else {
					String s = hex.substring(j, j + 2);
					cipherText[i] = (byte) Integer.parseInt(s, 16);
				}
				j += 2;
			}

			// The private key is decoded from its PKCS#8 form on every call, just as encrypt
			// rebuilds the public key.
			PKCS8EncodedKeySpec prKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			RSAPrivateKey prKey = (RSAPrivateKey) kf.generatePrivate(prKeySpec);

			Cipher cipher = Cipher.getInstance("RSA");
			// DECRYPT_MODE with the plain "RSA" transformation uses the same provider default
			// padding as encrypt, so the padding added there is checked and stripped here.
			cipher.init(Cipher.DECRYPT_MODE, prKey);
			// Each block of the key's size is decrypted in turn. The joined bytes are read as UTF-8,
			// matching encrypt.
			int block = prKey.getModulus().bitLength() / 8;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Trace with a 128-byte modulus and 256 cipher bytes: i is 0 and then 128, giving two
			// full blocks. If the total is not a multiple of the block size, the final range
			// passed to doFinal is shorter.
			for (int i = 0; i < cipherText.length; i += block) {
				out.write(cipher.doFinal(cipherText, i, Math.min(block, cipherText.length - i)));
			}
			// The chunks are decoded together rather than one by one. A multi-byte UTF-8 character
			// that encrypt split across a chunk boundary is therefore rejoined before decoding.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// The failing input is echoed to stdout before the stack trace is printed.
			System.out.print("decrypt error: " + hex);
			e.printStackTrace();
		}
		// Any failure, including malformed hex, prints the input and returns an empty string.
		return "";
	}

}

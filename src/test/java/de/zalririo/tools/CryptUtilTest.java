/*
 * Checks CryptUtil's key generation, its encryption round trips for byte arrays and strings, its
 * rejection of a wrong key, and its hex MD5 digest. The first test stores an encrypted key as hex
 * and reads it back, so the hex and crypt helpers are tested together.
 */
package de.zalririo.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.junit.jupiter.api.Test;

class CryptUtilTest
{
	/**
	 * These are six UTF-8 bytes, not a generated 16-byte key, and the tests expect the encrypt and
	 * decrypt methods to accept them as a key as well.
	 */
	private static final byte[] USER_PASSWORD = "secret".getBytes(StandardCharsets.UTF_8);

	@Test
	void masterKeyRoundTripWithUserPassword() throws Exception
	{
		// the way Client stores the master key: hex of the key encrypted with the user password
		byte[] masterKey = CryptUtil.generateKey(128);
		// The argument of generateKey is in bits, so 128 bits gives 16 bytes.
		assertEquals(16, masterKey.length);

		String stored = CryptUtil.bytesToHexString(CryptUtil.encryptByteArray(masterKey, USER_PASSWORD));
		// Decryption only succeeds if hexStringToBytes gives back exactly the ciphertext bytes
		// that bytesToHexString encoded.
		byte[] restored = CryptUtil.decryptByteArray(CryptUtil.hexStringToBytes(stored), USER_PASSWORD);

		assertArrayEquals(masterKey, restored);
	}

	@Test
	void stringRoundTripIsEncrypted() throws Exception
	{
		byte[] key = CryptUtil.generateKey(128);
		String plain = "user@example.com \u00e4\u00f6\u00fc";

		String encrypted = CryptUtil.encryptString(plain, key);

		assertNotEquals(plain, encrypted);
		assertEquals(plain, CryptUtil.decryptString(encrypted, key));
		// An empty plain text must survive the round trip too and come back as an empty string,
		// not null.
		assertEquals("", CryptUtil.decryptString(CryptUtil.encryptString("", key), key));
	}

	@Test
	void wrongKeyFails() throws Exception
	{
		String encrypted = CryptUtil.encryptString("db-password", USER_PASSWORD);
		// This key differs from the right one only in the case of its first letter. Both decrypt
		// paths must fail with a GeneralSecurityException rather than return wrong data.
		byte[] wrongPassword = "Secret".getBytes(StandardCharsets.UTF_8);

		assertThrows(GeneralSecurityException.class, () -> CryptUtil.decryptString(encrypted, wrongPassword));
		assertThrows(GeneralSecurityException.class, () -> CryptUtil.decryptByteArray(
			CryptUtil.encryptByteArray(CryptUtil.generateKey(128), USER_PASSWORD), wrongPassword));
	}

	@Test
	void md5IsHex() throws Exception
	{
		// This is the known MD5 digest of "abc": 32 lowercase hex characters.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptUtil.getMD5Value("abc"));
	}
}

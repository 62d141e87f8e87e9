package de.zalririo.tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verschlüsselung und Hash-Werte.
 * <p>
 * Verschlüsselt wird mit AES-256 im GCM-Modus. Der AES-Schlüssel ist der SHA-256-Wert des übergebenen
 * Schlüssels (z. B. Passwort-Bytes oder ein mit generateKey erzeugter Schlüssel). Das Ergebnis besteht
 * aus dem zufälligen Initialisierungsvektor (12 Bytes) und dem Chiffrat mit Prüfsumme. Wird mit einem
 * falschen Schlüssel entschlüsselt oder wurden die Daten verändert, schlägt die Prüfung fehl
 * (GeneralSecurityException).
 */
public final class CryptUtil
{
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private static final SecureRandom random = new SecureRandom();

	private CryptUtil()
	{
	}

	/**
	 * Liefert den MD5-Wert (hexadezimal) des Strings (UTF-8).
	 */
	public static String getMD5Value(String s) throws NoSuchAlgorithmException
	{
	MessageDigest md = MessageDigest.getInstance("MD5");
	return bytesToHexString(md.digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Wandelt Bytes in einen Hex-String (Kleinbuchstaben, 2 Zeichen je Byte) um.
	 */
	public static String bytesToHexString(byte[] bytes)
	{
	return HexFormat.of().formatHex(bytes);
	}

	/**
	 * Wandelt einen Hex-String (siehe bytesToHexString) in Bytes um.
	 */
	public static byte[] hexStringToBytes(String s)
	{
	return HexFormat.of().parseHex(s.trim());
	}

	/**
	 * Erzeugt einen zufälligen Schlüssel.
	 *
	 * @param nBits Länge in Bit (z. B. 128)
	 */
	public static byte[] generateKey(int nBits)
	{
	byte[] key = new byte[nBits / 8];
	random.nextBytes(key);
	return key;
	}

	/**
	 * Verschlüsselt die Daten mit dem Schlüssel.
	 */
	public static byte[] encryptByteArray(byte[] data, byte[] key) throws GeneralSecurityException
	{
	byte[] iv = new byte[IV_LENGTH];
	random.nextBytes(iv);

	Cipher cipher = Cipher.getInstance(TRANSFORMATION);
	cipher.init(Cipher.ENCRYPT_MODE, createKey(key), new GCMParameterSpec(TAG_BITS, iv));
	byte[] encrypted = cipher.doFinal(data);

	byte[] result = new byte[IV_LENGTH + encrypted.length];
	System.arraycopy(iv, 0, result, 0, IV_LENGTH);
	System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
	return result;
	}

	/**
	 * Entschlüsselt Daten von encryptByteArray.
	 *
	 * @throws GeneralSecurityException bei falschem Schlüssel oder veränderten Daten
	 */
	public static byte[] decryptByteArray(byte[] data, byte[] key) throws GeneralSecurityException
	{
	if(data.length < IV_LENGTH)
		throw new GeneralSecurityException("encrypted data too short");

	Cipher cipher = Cipher.getInstance(TRANSFORMATION);
	cipher.init(Cipher.DECRYPT_MODE, createKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
	return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	/**
	 * Verschlüsselt einen Text (UTF-8) und liefert das Ergebnis als Hex-String; null bleibt null.
	 */
	public static String encryptString(String s, byte[] key) throws GeneralSecurityException
	{
	if(s == null)
		return null;

	return bytesToHexString(encryptByteArray(s.getBytes(StandardCharsets.UTF_8), key));
	}

	/**
	 * Entschlüsselt einen Hex-String von encryptString; null bleibt null.
	 *
	 * @throws GeneralSecurityException bei falschem Schlüssel oder veränderten Daten
	 */
	public static String decryptString(String s, byte[] key) throws GeneralSecurityException
	{
	if(s == null)
		return null;

	return new String(decryptByteArray(hexStringToBytes(s), key), StandardCharsets.UTF_8);
	}

	/**
	 * Leitet den AES-Schlüssel aus dem übergebenen Schlüssel ab (SHA-256).
	 */
	private static SecretKeySpec createKey(byte[] key) throws NoSuchAlgorithmException
	{
	byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
	try
		{
		return new SecretKeySpec(hash, "AES");
		}
	finally
		{
		Arrays.fill(hash, (byte)0);
		}
	}
}

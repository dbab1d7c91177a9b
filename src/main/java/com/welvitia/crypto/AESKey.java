package com.welvitia.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block primitive used by the chaining modes: one 16-byte block at a time, no chaining and no
 * padding. A key of 16, 24 or 32 bytes is used as it is; any other length is padded with zero
 * bytes up to the next of those sizes (keys longer than 32 bytes keep their first 32 bytes).
 */
public class AESKey {

	static final int BLOCK_SIZE = 16;

	private final Cipher decryptCipher;

	/**
	 * Constructeur
	 * @param key cle
	 */
	public AESKey(byte[] key) {
		try {
			decryptCipher = Cipher.getInstance("AES/ECB/NoPadding");
			decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(normalize(key), "AES"));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Retourne la taille d'un bloc
	 * @return taille du bloc en octets
	 */
	public static int getBlockSize() {
		return BLOCK_SIZE;
	}

	/**
	 * Decrypte un bloc
	 * @param block bloc chiffre, les getBlockSize() premiers octets sont lus
	 * @return nouveau tableau de getBlockSize() octets dechiffres
	 */
	public byte[] Decrypt(byte[] block) {
		try {
			return decryptCipher.doFinal(block, 0, BLOCK_SIZE);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Example: a 6-byte key becomes 16 bytes, the 6 given ones followed by 10 zero bytes.
	 */
	static byte[] normalize(byte[] key) {
		int length;
		if (key.length <= 16) {
			length = 16;
		} else if (key.length <= 24) {
			length = 24;
		} else {
			length = 32;
		}
		return Arrays.copyOf(key, length);
	}
}

package com.welvitia.crypto;

import java.util.Arrays;

public class IVMode
{
	static int BLOCKSIZE = 16;   /* Block size in bytes */

	/**
	 * Constructeur
	 * @param aeskey cle
	 */
	IVMode (byte aeskey[])
	{
		key = new AESKey(aeskey);

		iv = new byte[BLOCKSIZE];
		lastIV = new byte[BLOCKSIZE];
	}

	/**
	 * Retourne la taille d'un bloc
	 * @return taille du bloc
	 */
	public int getBlockSize() {
		return BLOCKSIZE;
	}

	public byte[] getIV() {
		return lastIV;
	}

	public void setIV(byte[] newiv) {
		// Both fields take copies, so later writes to the caller's array do not change them.
		iv = Arrays.copyOf(newiv, newiv.length);
		lastIV = Arrays.copyOf(newiv, newiv.length);
	}

	public byte[] getIV4e() {
		return new byte[BLOCKSIZE];
	}

	public byte[] getIV4d() {
		// This returns the stored array itself; CBCMode.decrypt overwrites it while chaining, so
		// afterwards it holds the last ciphertext block.
		return iv;
	}

	protected AESKey key;
	protected byte []iv;  /* Initial value of iv for decryption */
	protected byte []lastIV;
}

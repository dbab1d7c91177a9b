package com.welvitia.crypto;

public class CBCMode extends IVMode {

	/**
	 * Constructeur
	 * @param  aeskey cle
	 */
	public CBCMode (byte aeskey[])
	{
		super(aeskey);
	}

	/**
	 * Decrypte un bloc de donnees avec le mode CBC
	 * @param encrypted donnees a decrypter
	 * @param length longueur
	 * @return tableau de donnees decryptees
	 */
	public byte[] Decrypt(byte[] encrypted, int length) {
		// The first block of the input is the IV and the ciphertext follows it; with 16-byte
		// blocks and length 48, 16 bytes are IV and 32 are ciphertext.
		byte[] newIV = new byte[AESKey.getBlockSize()];

		// Recup IV
		for (int i = 0; i < AESKey.getBlockSize(); i++) {
			newIV[i] = encrypted[i];
		}

		this.setIV(newIV);

		// Nouvel array sans IV
		byte[] dataArray = new byte[length - AESKey.getBlockSize()];
		for (int i = 0; i < (length - AESKey.getBlockSize()); i++) {
			if (i < dataArray.length && (AESKey.getBlockSize()+i) < encrypted.length) {
				dataArray[i] = encrypted[AESKey.getBlockSize()+i];
			}
		}

		// Decrypter
		return decrypt(dataArray, length);
	}

	private byte[] decrypt(byte[] encrypted, int length) {
		byte[] result = encrypted.clone();
		byte[] tmpContent = new byte[AESKey.getBlockSize()];
		byte[] tmpIV = getIV4d();
		int index;

		byte[] tmpCipher = new byte[AESKey.getBlockSize()];
		for (index = 0; index < (encrypted.length - 1); index += AESKey.getBlockSize()) {
			for (int j = 0; j < AESKey.getBlockSize(); j++) {
				tmpCipher[j] = encrypted[index+j];
				tmpContent[j] = encrypted[index+j];
			}
			// The ciphertext block is kept in tmpCipher before decrypting, because in CBC it
			// becomes the XOR mask for the next block.
			byte[] decryptedBlock = key.Decrypt(tmpContent);

			for (int j = 0; j < AESKey.getBlockSize(); j++) {
				tmpContent[j] = decryptedBlock[j];
				tmpContent[j] ^= tmpIV[j];
				result[index+j] = tmpContent[j];
				tmpIV[j] = tmpCipher[j];
			}
		}
		return result;
	}
}

package com.welvitia.v9.legacy.crypto;

/**
 * CBCMode is designed to allow applications to decrypt files 
 * using a block-chaining encryption method: CBC. 
 * 
 */
public class CBCMode extends IVMode {
	
	/**
	 * Constructor with the key.
	 * @param a_key the raw key bytes
	 */
	public CBCMode(byte[] a_key) {
		super(a_key);
	}

	/**
	 * The first block of data is the IV, and len includes it. For example, len 48 gives a 16-byte
	 * IV and 32 bytes of ciphertext.
	 */
	public byte[] Decrypt(byte[] data, int len) {

		// get iv from first bloc
		byte[] iv = new byte[AESKey.getBlockSize()];
		for(int i=0;i<AESKey.getBlockSize();i++) {
			iv[i]=data[i];
		}
		setIV(iv);

		byte[] newdata = new byte[len-AESKey.getBlockSize()];
		for(int i=0;i<len-AESKey.getBlockSize();i++) {
			// Positions past the end of data stay zero instead of being read.
			if((i+AESKey.getBlockSize())<data.length) {
				newdata[i] = data[i+AESKey.getBlockSize()];
			}
		}
		return decrypt(newdata, len);
	}

	private byte[] decrypt(byte[] a_encryptedText, int a_length) {

		// The work is done on a copy, and plaintext replaces each ciphertext block in place.
		byte[] currentcipher = (byte[]) a_encryptedText.clone();
		byte[] loaded_plaintext = new byte[AESKey.getBlockSize()];

		//Get the IV
		byte[] previous_iv = getIV4d();
		byte[] decrypted, current_ciphertext, currentBlock;

		currentBlock = new byte[AESKey.getBlockSize()];
		current_ciphertext = new byte[AESKey.getBlockSize()];


		// decrypt block by block, xor-ing with the previous ciphertext block
		int i = 0;
		while(i<a_encryptedText.length-1) {

			for (int j = 0; j < AESKey.getBlockSize(); j++) {
				// Each ciphertext block is saved before it is overwritten, because it is the XOR
				// input for the next block.
				current_ciphertext[j]=currentcipher[j+i];
				loaded_plaintext[j]=currentcipher[j+i];
			}
			decrypted=key.Decrypt(loaded_plaintext);
			for (int j = 0; j < AESKey.getBlockSize(); j++) {
				currentBlock[j] = decrypted[j];
				// Plaintext is the decrypted block XOR the previous ciphertext block, or the IV
				// for the first block.
				currentBlock[j]=(byte) ((currentBlock[j]&0xFF)^(previous_iv[j]&0xFF));
				currentcipher[j+i] = currentBlock[j];
				previous_iv[j] = current_ciphertext[j];
			}
			i=i+AESKey.getBlockSize();

		}
		return currentcipher;
	}

}

package com.welvitia.v9.legacy.crypto;

import java.security.SecureRandom;
import java.util.Arrays;

/**
* IVMode is the base class designed to allow apps to decrypt files 
* using a block-chaining encryption method which requires an 
* initialisation vector.
* 
*/

public class IVMode
  {
   /** The key object **/	
  protected AESKey   key;
  /** The initialization vector **/
  protected byte[]   iv;
  
  /**
   * setIV gives this field its own copy, so getIV still returns the IV as set after decryption has
   * changed iv.
   */
  protected byte[]   lastIV;
  
  /** The size of one block **/
  static int BLOCKSIZE = 16;
  
  /**
   * Constructor with the key.
   * @param a_key the raw key bytes
   */
  IVMode(byte[] a_key)
  {
    key    = new AESKey(a_key);
    iv     = new byte[ BLOCKSIZE ];
    lastIV = new byte[ BLOCKSIZE ];
  }
  
  /**
   * Get the block size
   * @return the block size
   */
  public int getBlockSize() 
  {
	 return BLOCKSIZE;
  }
  
  public byte[] getIV() {
	return lastIV;  
  }
  
  /**
   * Sets the iv. 
   * @param a_iv the iv which is updated
   */
  public void setIV( byte[] a_iv )
  {
    // Separate copies keep the caller's array and the two fields independent.
    iv     = Arrays.copyOf(a_iv, a_iv.length);
    lastIV = Arrays.copyOf(a_iv, a_iv.length);
  }
  
  /**
   * Get the IV for encryption
   * @return iv
   */
  public byte[] getIV4e() 
  {
	 byte[] iv4e = new byte[ BLOCKSIZE ];
	 // A fresh random IV on every call, and it is not stored in iv or lastIV.
	 new SecureRandom().nextBytes(iv4e);
	 return iv4e;
  }
  
  /**
   * Get the IV for decryption
   * @return iv
   */
  public byte[] getIV4d() 
  {
	 // Returns the field itself, so any write by the caller changes the stored IV.
	 byte[] iv4d = iv;
	 return iv4d;
  }
}

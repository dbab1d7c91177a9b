/*
 * Decrypts a Base64 value with the same fixed key and CBCMode step that HEEBArchive uses for its
 * TOC offset, returning the plaintext as UTF-8 text.
 */
package com.welvitia.HEEB;

import android.util.Base64;

import com.welvitia.crypto.CBCMode;

import java.io.UnsupportedEncodingException;

public class HEEBUtil {

  public String ReadData(String data){
    byte[] keyBinary = Base64.decode("THEO2009", Base64.DEFAULT);
    // Only the text before the first '=' is decoded, and the result keeps any NUL padding from
    // decryption.
    byte[] offsetTocBinary = Base64.decode(data.split("=")[0], Base64.NO_PADDING);
    byte[] extendOffset = new byte[offsetTocBinary.length + 1];
    CBCMode cbcMode = new CBCMode(keyBinary);
    byte[] offsetTocBinType = cbcMode.Decrypt(offsetTocBinary, extendOffset.length);
    String offsetToc = null;
    try {
      offsetToc = new String(offsetTocBinType, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return offsetToc;
  }
}

/*
 * Decrypts a Base64 header string with a fixed built-in key using CBCMode and returns the
 * plaintext decoded as UTF-8.
 */
package com.welvitia.v9.legacy.HEEB;

import android.util.Base64;

import com.welvitia.v9.legacy.crypto.CBCMode;

import java.nio.charset.StandardCharsets;

public class HEEBUtil {

    public String ReadData (String Data) {

        byte[] byt = Base64.decode("PLACEHOLDERKEY==", Base64.DEFAULT);
        //méthode de décryptage de l'entete
        byte[] dataB = Base64.decode(Data.split(("="))[0], Base64.NO_PADDING);
        byte[] decryptedData = new CBCMode(byt).Decrypt(dataB, dataB.length + 1);
        return new String(decryptedData, StandardCharsets.UTF_8);
    }
}

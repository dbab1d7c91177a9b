/*
 * Reads an archive file whose last 255 bytes hold an encrypted, Base64-encoded header giving the
 * offset of its table of contents. Each constructor stores the paths and key, then calls getTOC,
 * which decrypts that offset with CBCMode and parses the bytes between the offset and the trailer
 * as an ASObject. The TOC can be dumped as an HTML table, or used by extract, which has the
 * ASObject write directories and then files through this archive. Progress reports go to the
 * unzipper when one was given, and otherwise to the listener.
 */
package com.welvitia.v9.legacy.HEEB;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.welvitia.v9.legacy.AMF.ASObject;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.crypto.CBCMode;
import com.welvitia.v9.shared.OnProgressListener;
import com.welvitia.v9.utils.FileUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HEEBArchive {

    private String filename;
    /**
     * Stays null if reading failed, because getTOC catches every exception.
     */
    private ASObject toc;
    private long offsetToc;
    private String absolutePath;
    private EPUBManager.UnzipFile unzipper;
    private String plainKey;

    private  OnProgressListener onProgressListener;
    public HEEBArchive(){}
    public HEEBArchive(EPUBManager.UnzipFile unzipper, String filename,  String absolutePath, String plainKey){
        this.filename=filename;
        this.absolutePath=absolutePath;
        this.unzipper=unzipper;
        this.plainKey = plainKey;
         getTOC();
    }
    public HEEBArchive (String filename, String absolutePath,String plainKey, OnProgressListener onProgressListener){
        this.filename = filename;
        this.absolutePath=absolutePath;
        this.onProgressListener = onProgressListener;
        this.plainKey = plainKey;
        getTOC();
    }
    /**
     * A null result from getOffsetToc throws NullPointerException when it is unboxed into the long
     * field. Like the other errors, it is caught and printed, leaving toc null.
     */
    private void getTOC(){
        try {
          this.offsetToc = getOffsetToc(this.plainKey);
          this.toc=ASObject.readFromBuff(getBytesForToc());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The text before the first '~' in the 255-byte trailer is Base64 ciphertext. It is decrypted,
     * cut at the first NUL and parsed as a decimal long. Any I/O or runtime error, such as a
     * trailer with no '~', which makes substring throw, returns null.
     */
    private Long getOffsetToc(String key) {
        try {
            // A null key falls back to a fixed built-in key.
            if(key==null)key="PLACEHOLDERKEY==";
            //décodage de la clé
            byte[] byt=  Base64.decode(key,Base64.DEFAULT);
            //les 255 derniers octets contiennent l'entête avec le tocOffset
            RandomAccessFile accessFile = new RandomAccessFile(this.filename,"r");
            byte[] bytesRead = new byte[255];
            try {
            long size = accessFile.length();
             // For a file shorter than 255 bytes the seek offset is negative and throws
             // IOException, which is caught below.
             accessFile.seek(size-255);
             accessFile.read(bytesRead,0,255);
            } finally {
             accessFile.close();
            }
            String sencrypt = new String(bytesRead, StandardCharsets.UTF_8);
            // recuperation de l'entête
            sencrypt =sencrypt.substring(0,sencrypt.indexOf('~'));
            //décodage en base64 et décryptage avec la clé associée
           byte[]  decryptedOffset = new CBCMode(byt).Decrypt(Base64.decode(sencrypt,Base64.DEFAULT), Base64.decode(sencrypt,Base64.DEFAULT).length+1);
            String shex=new String(decryptedOffset, StandardCharsets.UTF_8);
            // Keeps only the text before the first NUL, so "1024" followed by NUL padding parses
            // as 1024. A NUL at index 0 is left in place, and parsing then fails.
            if(shex.indexOf(0) > 0) shex=shex.substring(0,shex.indexOf(0)); // enlever les 0 en fin de ligne
            return Long.parseLong(shex);
        } catch (IOException | RuntimeException ex) {
            Log.e("err",""+ex);
        }
        return null;
    }
    /**
     * Returns every byte from the TOC offset up to the start of the trailer. For example, a file
     * of 10,255 bytes with offset 1,000 yields 9,000 bytes.
     */
    private byte[] getBytesForToc() throws IOException {
        RandomAccessFile accessFile = new RandomAccessFile(this.filename,"r");
        long size = accessFile.length();
        // Rejects an offset before the file start or inside the trailer, and any span too long for
        // a Java array.
        if (this.offsetToc < 0 || this.offsetToc > size - 255 || size - 255 - this.offsetToc > Integer.MAX_VALUE) {
            accessFile.close();
            throw new IOException("Invalid TOC offset: " + this.offsetToc);
        }
        accessFile.seek(this.offsetToc);
        int lengthToRead = (int)(size-this.offsetToc)-255;
        byte[] bytes = new byte[lengthToRead];
        accessFile.read(bytes,0,lengthToRead);
        accessFile.close();
        return bytes;
    }
    /**
     * Builds both paths from a name under the external storage "heeb" folder, reading name plus
     * ".binary". No key is given, so the fixed key is used.
     */
    public HEEBArchive (String cott){
        this.absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/heeb/"+ cott;
        this.filename=absolutePath+".binary";
        getTOC();
    }
    public void writeTOC(){
        FileUtils.writeToFile(absolutePath + "_toc.html", dumpToc());
    }
    /**
     * Requires a loaded TOC. Each top-level key becomes one table row, with its type and value
     * filled in by dumpObject.
     */
    private String dumpToc(){
        StringBuilder str = new StringBuilder();
        str.append("<div class='binary'>\n");
        str.append("<table class='main'>\n<tr><th>NAME</th><th>TYPE</th><th>VALUE</th></tr>\n");
        for(String key: this.toc.keySet()){
            str.append(String.format("<tr><td class='prop'>%s</td>",key));
            str.append(dumpObject(this.toc.get(key)));
            str.append("</tr>\n");
        }
        str.append("</table></div>");
        return String.valueOf(str);
    }
    /**
     * Strings are printed as they are. An ArrayList is treated as a list of ASObjects, with the
     * header taken from the first element's keys and one row per element. Member values other than
     * String or Integer print a placeholder text.
     */
    private String dumpObject(Object obj){
        StringBuilder str = new StringBuilder();
        if(obj instanceof  String){
            str.append(String.format("<td class='type'>String</td><td class='value'>%s</td>", (String)obj));
        }
        else if(obj instanceof ArrayList) {
            str.append("<td class='type'>Array</td><td class='value'><table class='detail'>\n");
            ArrayList<ASObject> ao = (ArrayList<ASObject>)obj;

            StringBuilder sTH = new StringBuilder();
            StringBuilder sTD = new StringBuilder();
            sTH.append("<tr>");

            for(int i = 0; i< ao.size(); i++){
                ASObject o = ao.get(i);
                Iterator<String> it = o.keySet().iterator();


                if(i== 0) sTD.append("<tr>");
                while(it.hasNext()){
                    String key = it.next();
                    if(i== 0) sTH.append(String.format("<th>%s</th>",key));
                    Object member = o.get(key);
                    if(member instanceof String) sTD.append(String.format("<td>%s</td>",(String)member));
                    else if(member instanceof  Integer) sTD.append(String.format("<td>%d</td>",(Integer)member));
                    else sTD.append("<td>format non géré</td>");
                }
                sTD.append("</tr>\n");
            }
            sTH.append("</tr>\n");
            str.append(String.format("%s%s</table></td>", sTH.toString(), sTD.toString()));

        }
        else {
            str.append("<td class='type'>Unknown</td><td class='value'></td>");
        }
        return String.valueOf(str);
    }

    /**
     * Calls writeDirs before writeFiles, passing both this archive and the TOC's JSON form. The
     * returned value is the result of writeFiles.
     */
    public boolean extract() throws JSONException, IOException {
        JSONObject json = this.toc.toJSONObject();
        Log.d("HEEBArchive","extracting:" + this.filename);
        this.toc.writeDirs(this,json);
        return this.toc.writeFiles(this,json);
    }
    /**
     * Reads length bytes at offset from the archive file through FileUtils.
     */
    public byte [] getBytes(Long offset, int length) throws IOException {

        return FileUtils.getBytes(this.filename,offset,length);
    }
    public String getAbsolutePath(){
        return this.absolutePath;
    }

    public ASObject getToc() {
        return toc;
    }

    public String getTitle(){
        if (toc==null)return null ;
        return "TODO";
    }


    /**
     * @param position la position actuelle
     * @param total le total à atteindre
     */
    public void fireOnProgressChanged(int position, int total){
        if(this.unzipper != null){
            this.unzipper.updateProgress(position, total);
        }else if(this.onProgressListener != null){
            this.onProgressListener.onProgressChanged( ( (float)(position) / (float)(total) ) );
        }


    }
}

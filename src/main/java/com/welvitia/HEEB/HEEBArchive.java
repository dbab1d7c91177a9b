/*
 * Opens a packed book archive file, locates its table of contents and exposes it for an HTML dump
 * and for extraction. Each constructor except the empty one calls getTOC, which first decrypts the
 * TOC offset from the file's 255-byte trailer and then reads the bytes between that offset and the
 * trailer into an ASObject. Any failure there is printed and leaves toc null. extract hands this
 * archive and a JSON copy of the TOC to the TOC's writeDirs and writeFiles. Progress goes to the
 * unzipper when one was given, otherwise to the listener.
 */
package com.welvitia.HEEB;

import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.welvitia.AMF.ASObject;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.crypto.CBCMode;
import com.welvitia.shared.OnProgressListener;
import com.welvitia.utils.FileUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HEEBArchive {
  /**
   * Receives progress only when no unzipper was supplied; see fireOnProgressChanged.
   */
  private OnProgressListener onProgressListener;
  private EPUBManager.UnzipFile unzipper;
  /**
   * Byte position where the TOC starts; getOffsetToc returns -1 when the trailer cannot be read or
   * has no '~'.
   */
  private long offsetToc;
  private String filename;
  private String absolutePath;
  /**
   * Stays null when getTOC failed, so dumpToc and extract need a successful load first.
   */
  private ASObject toc;
  /**
   * Base64 key text; null makes getOffsetToc fall back to its built-in string.
   */
  private String plainKey;

  public HEEBArchive() { }

  public HEEBArchive(EPUBManager.UnzipFile unzipper, String name, String absolutePath, String uid) {
    this.filename = name;
    this.absolutePath = absolutePath;
    this.unzipper = unzipper;
    this.plainKey = uid;
    getTOC();
  }


  public HEEBArchive(String name, String absolutePath, String key, OnProgressListener listener) {
    this.filename = name;
    this.absolutePath = absolutePath;
    this.onProgressListener = listener;
    this.plainKey = key;
    getTOC();
  }


  /**
   * The offset must be set before getBytesForToc runs, since it reads from that position. IO,
   * offset and number-parsing exceptions are all caught here, so the constructors never throw and
   * toc stays null on failure.
   */
  private void getTOC(){
    try {
      offsetToc = getOffsetToc(plainKey);
      toc = ASObject.readFromBuff(getBytesForToc());
    }catch (Exception e ) { e.printStackTrace(); }
  }

  // the TOC offset is stored encrypted and Base64-encoded in the last 255 bytes, terminated by '~'
  private Long getOffsetToc(String key ){
    // The title constructor never sets a key, so it always reaches this fallback.
    if(key == null) key = "THEO2009";
    byte[] keyBinary = Base64.decode(key, android.util.Base64.DEFAULT);
    RandomAccessFile rf;
    String s64offsetToc = null;

    try {
      rf = new RandomAccessFile(filename, "r");
      try {
      // For a file shorter than 255 bytes the seek position is negative, seek throws IOException,
      // and the catch below leaves the offset at -1.
      rf.seek(rf.length() - 255);
      byte[] b = new byte[255];
      rf.read(b, 0, 255);
      try {
        s64offsetToc = new String(b, "UTF-8");
      }catch (UnsupportedEncodingException e){
        e.printStackTrace();
      }
      } finally {
      rf.close();
      }
    } catch(IOException e) {
      Log.e("err", "" + e);
    }
    // Without the '~' terminator there is no offset text; -1 is then rejected by getBytesForToc.
    if (s64offsetToc == null || s64offsetToc.indexOf('~') < 0) return -1L;
    byte[] offsetToc = Base64.decode(s64offsetToc.substring(0,s64offsetToc.indexOf('~')), 0);
    CBCMode crypt = new CBCMode(keyBinary);
    // This array is only used for its length: 16 decoded bytes give a length of 17 passed to
    // Decrypt.
    byte[] extendOffset = new byte[offsetToc.length + 1];
    offsetToc = crypt.Decrypt(offsetToc , extendOffset.length);

    String stringOffset = null;

    try{
      stringOffset = new String(offsetToc, "UTF-8");
      String offsetTocString;
      // The decrypted text is cut at its first NUL, so "1048576" followed by NUL padding yields
      // 1048576; non-digit text throws NumberFormatException up to getTOC.
      offsetTocString = (stringOffset.indexOf((char) 0) > 0) ? stringOffset.substring(0, stringOffset.indexOf((char) 0) ) : stringOffset ;
      return Long.parseLong(offsetTocString);
    } catch (UnsupportedEncodingException e){
      e.printStackTrace();
    }
    return -1L;
  }

  /**
   * The TOC runs from the offset to the start of the trailer: a 10,000-byte file with offset 9,000
   * gives 10,000 - 9,000 - 255 = 745 bytes. A -1 offset, an offset inside the trailer, or a length
   * too big for an array throws IOException.
   */
  private byte[] getBytesForToc() throws IOException {
    RandomAccessFile rf = new RandomAccessFile(filename, "r");
    try {
      long tailLength = rf.length();
      long offsetTocLength = offsetToc;
      long tocLength = tailLength - offsetTocLength - 255;
      if (offsetTocLength < 0 || tocLength < 0 || tocLength > Integer.MAX_VALUE) {
        throw new IOException("Invalid TOC offset: " + offsetTocLength);
      }
      rf.seek(offsetTocLength);
      byte[] tocBin = new byte[(int) tocLength];
      rf.read(tocBin, 0, tocBin.length);
      return tocBin;
    } finally {
      rf.close();
    }
  }

  /**
   * Builds both paths under the external storage "heeb" folder; no key is set, so the built-in key
   * is used, and no progress target is set.
   */
  public HEEBArchive(String title){
    absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/heeb/"+ title;
    filename = absolutePath + ".binary";
    getTOC();
  }

  /**
   * The HTML file sits next to the archive path with a "_toc.html" suffix.
   */
  public void writeTOC() {
    FileUtils.writeToFile(absolutePath + "_toc.html", dumpToc());
  }

  /**
   * Each top-level TOC key becomes one row: a name cell followed by the type and value cells from
   * dumpObject.
   */
  private String dumpToc() {
    java.util.Set<String> keys ;
    StringBuilder retour = new StringBuilder();
    retour.append("<div class='binary'>\n");
    retour.append("<table class='main'>\n");
    retour.append("<tr><th>NAME</th><th>TYPE</th><th>VALUE</th></tr>\n");
    keys = toc.keySet();
    for(String key: keys) {
      retour.append(String.format("<tr><td class='prop'>%s</td>", key));
      retour.append(dumpObject(toc.get(key)));
      retour.append("</tr>\n");
    }
    retour.append("</table></div>");
    return retour.toString();
  }

  /**
   * Strings become one type/value pair; an ArrayList is taken as a list of ASObjects and rendered
   * as a nested table; any other value falls through to the Unknown cells.
   */
  private String dumpObject(Object clef) {
    StringBuilder retour = new StringBuilder();
    if (clef instanceof String){
      retour.append(String.format("<td class='type'>String</td><td class='value'>%s</td>", (String)clef));
    }
    if (clef instanceof ArrayList){
      retour.append("<td class='type'>Array</td><td class='value'><table class='detail'>\n");
      ArrayList av = (ArrayList)clef;
      StringBuilder header = new StringBuilder("<tr>");
      StringBuilder lignes = new StringBuilder();
      for(int i = 0; i < av.size(); i++){
        ASObject value = (ASObject)av.get(i);
        Iterator<String> keys = value.keySet().iterator();
        lignes.append("<tr>");
        while( (keys.hasNext()) ) {
          String key = keys.next();
          // Column headers come from the first element's keys only.
          if (i==0) header.append(String.format("<th>%s</th>", key));
          Object member = value.get(key);
          if (member instanceof String) lignes.append(String.format("<td>%s</td>", (String)member));
          else if (member instanceof Integer) lignes.append(String.format("<td>%d</td>", (Integer)member));
          else lignes.append("<td>format non géré</td>");
        }
        lignes.append("</tr>\n");
      }
      header.append("</tr>\n");
      retour.append(String.format("%s%s</table></td>", header.toString(), lignes.toString()));
    }
    // An empty builder means neither case matched, so every row still gets both a type and a value
    // cell.
    if ("".equals(retour.toString())) retour = new StringBuilder("<td class='type'>Unknown</td><td class='value'></td>");
    return retour.toString();
  }

  /**
   * Directories are written before files; the result is whatever writeFiles reports.
   */
  public boolean extract() throws JSONException, IOException {
    JSONObject jobj = toc.toJSONObject();
    Log.d("HEEBArchive", "extracting:" + filename);
    toc.writeDirs(this, jobj);
    return toc.writeFiles(this, jobj);
  }

  public byte[] getBytes(Long start, int length) throws IOException {
    return FileUtils.getBytes(filename, start, length);
  }

  public String getAbsolutePath() {
    return absolutePath;
  }

  public ASObject getToc() {
    return toc;
  }

  public String getTitle() {
    if (toc == null) {
      return null;
    }
    return "TODO";
  }

  /**
   * The unzipper takes priority; the listener gets a fraction, so 25 of 100 becomes 0.25.
   */
  public void fireOnProgressChanged(int value, int max) {
    if (unzipper != null) {
        unzipper.updateProgress(value, max);
    } else if (onProgressListener != null) {
      onProgressListener.onProgressChanged((float) value / (float) max);
    }
  }
}

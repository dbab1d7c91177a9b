/*
 * A map of string keys to values, decoded from AMF3 and used as an archive index that is unpacked
 * to disk. readFromBuff decodes a buffer whose first value is a compressed byte array, inflates it
 * and decodes the ASObject inside. writeDirs and writeFiles take the map's JSON form, or a JSON
 * passed in, and walk its DIRS and FILES arrays to create directories and write inflated slices of
 * the archive, checking each path against the archive root. hashCode and toString use per-instance
 * flags so that cyclic nesting does not recurse forever.
 */
package com.welvitia.AMF;

import android.util.Log;

import com.welvitia.HEEB.HEEBArchive;
import com.welvitia.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ASObject extends HashMap<String,Object>
{
	static final long serialVersionUID = 1613529666682805692L;
	/**
	 * Type name given to the constructor or setType; it stays null with the no-arg constructor.
	 */
	String namedType = null;
	
	public ASObject()
	{
		
	}
	
	public ASObject(String name)
	{
		super();
		namedType = name;
	}
 	/**
 	 * Returns null when the first decoded value is not a byte array; a ClassCastException is
 	 * thrown if the inflated payload does not decode to an ASObject.
 	 */
 	public static ASObject readFromBuff(byte[] buff) throws Exception
	{
		ASObject obj = null;
		ByteArrayInputStream in = new ByteArrayInputStream(buff);
		Amf3Input amfIn = new Amf3Input();
		amfIn.setInputStream(in);
		Object value = amfIn.readObject();
		if (value instanceof byte[])
		{
			byte[] dataCompressed = (byte[])value;
			byte[] dataUnCompressed = FileUtils.inflate(dataCompressed);
			ByteArrayInputStream bais = new ByteArrayInputStream(dataUnCompressed);
			amfIn.reset();
			amfIn.setInputStream(bais);
			obj = (ASObject)amfIn.readObject();
		}
		return obj;
	}
	/**
	 * Returns true only when every DIRS entry stayed inside the root and had mkdir called on it,
	 * because skipped entries leave nbSuccess below the array length. RELATIVE_PATH is appended to
	 * the root with no separator added, and backslashes are turned into slashes first.
	 */
	public boolean  writeDirs(HEEBArchive heebArchive,JSONObject jsonDirect) throws JSONException
	{
		boolean ecriture = false;
		JSONObject json = jsonDirect;
		
		if(jsonDirect == null)
		{
			json = this.toJSONObject();
		}
		File directory = new File(heebArchive.getAbsolutePath());
		directory.mkdir();
		
		// getJSONArray throws JSONException when DIRS is absent or is not an array.
		JSONArray jsonDIRS = json.getJSONArray("DIRS");
		int nbSuccess  = 0;
		
		if(jsonDIRS != null)
		{
			for(int i = 0; i<jsonDIRS.length();i++)
			{
				JSONObject jsDir = jsonDIRS.getJSONObject(i);
				String path = jsDir.getString("RELATIVE_PATH");
				String fullPath = heebArchive.getAbsolutePath() + path.replace("\\", "/");
				if(!isInsideDirectory(heebArchive.getAbsolutePath(), fullPath))
				{
					Log.e("EPUBManager","directory outside archive folder: "+ fullPath);
					continue;
				}
				File rep = new File(fullPath);
				rep.mkdir();
				nbSuccess++;
			}
		}
		if(nbSuccess == jsonDIRS.length())
			ecriture = true;

		return ecriture;
	}
	/**
	 * For each FILES entry, reads SIZE bytes at START from the archive, inflates them and writes
	 * the result to root + PATH + "/" + NAME. Progress is reported after each write. The result is
	 * true when fewer than 10 entries were skipped or failed: with 25 entries and 17 written, 8 <
	 * 10 gives true, but with 15 written, 10 gives false.
	 */
	public boolean  writeFiles(HEEBArchive heebArchive,JSONObject jsonDirect) throws JSONException, IOException
	{
		boolean ecriture = false;
		JSONObject json = jsonDirect;
		
		if(jsonDirect == null)
		{
			json = this.toJSONObject();
		}
		
		JSONArray jsonFILES = json.getJSONArray("FILES");
		int nbSuccess  = 0;
		
		if(jsonFILES != null)
		{
			for(int i = 0; i<jsonFILES.length();i++)
			{
				JSONObject jsFile = jsonFILES.getJSONObject(i);
				Long start = jsFile.getLong("START");
				Integer size = jsFile.getInt("SIZE");
				String path = jsFile.getString("PATH");
				String name = jsFile.getString("NAME");
				String extension = "";
				// EXTENSION is optional; when it is missing the value stays empty, so the entry is
				// extracted.
				try
				{
					extension = jsFile.getString("EXTENSION");
				}
				catch(Exception e)
				{
					
				}
						
				String fullPath = heebArchive.getAbsolutePath() + path.replace("\\", "/")+"/"+name;

				
				// Entries whose extension is epub, in any letter case, are never written and count
				// as not written.
				if(extension.equalsIgnoreCase("epub"))
				{
					Log.d(name,"IGNORING file ["+ fullPath+"] from "+start+" to "+(start + size)+" size: "+size);
				}
				else if(!isInsideDirectory(heebArchive.getAbsolutePath(), fullPath))
				{
					Log.e(name,"file outside archive folder: "+ fullPath);
				}
				else
				{
					byte[] data = heebArchive.getBytes(start, size);
					Log.d(name,"file ["+ fullPath+"] from "+start+" to "+(start + size)+" nb bytes: "+data.length);
					try 
					{
						byte[] uncompress = FileUtils.inflate(data);

						FileUtils.writeToFile(fullPath, uncompress);
						nbSuccess++;
						heebArchive.fireOnProgressChanged(nbSuccess, jsonFILES.length());
					}
					catch(OutOfMemoryError e)
					{
						Log.e(name,"OUT OF MEMORY FOR FILE");
					} 
					catch (DataFormatException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		if(( jsonFILES.length()-nbSuccess) < 10)
			ecriture = true;
		Log.d("EPUBManager","finish extract:"+ jsonFILES+" status:"+ ecriture);
		return ecriture;
	}
	/**
	 * Compares canonical paths, so ".." and links are resolved before the prefix test. The
	 * separator added to root stops /x/arc from matching /x/arcB. For example, /x/arc/../etc
	 * resolves to /x/etc and returns false. Also returns false if resolving a path fails.
	 */
	private static boolean isInsideDirectory(String base, String fullPath)
	{
		try
		{
			String root = new File(base).getCanonicalPath();
			String target = new File(fullPath).getCanonicalPath();
			String prefix = root.endsWith(File.separator) ? root : root + File.separator;
			return target.equals(root) || target.startsWith(prefix);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	public String getType()
	{
		return namedType;
	}
	public void setType(String type)
	{
		namedType = type;
	}
	
	  /**
	   * Set while hashCode runs on this instance, so a nested reference back to it adds 0 instead
	   * of recursing.
	   */
	  private boolean inHashCode;
	  
	  @Override
	  public int hashCode() {
	    // Avoid infinite loop when recursive structure.
	    if (inHashCode) {
	      return 0;
	    }
	    inHashCode = true;
	    try {
	      int result = 0;
	      for (Map.Entry<String, Object> entry : entrySet()) {
	        result += entry.hashCode();
	      }
	      return result;
	    } finally {
	      inHashCode = false;
	    }
	  }
	  
	  /**
	   * Guards toString the same way: an instance reached again while printing shows as {...}.
	   */
	  private boolean inToString;
	  
	  @Override
	  public String toString() {
	    String className = getClass().getName();
	    int dot = className.lastIndexOf('.');
	    StringBuffer result = new StringBuffer();
	    // The header holds the simple class name and the identity hash, so two instances with
	    // equal contents still print differently.
	    result.append(className.substring(dot + 1)).append("(").append(System.identityHashCode(this)).append(')');
	    result.append('{');
	    if (!inToString) {
	      inToString = true;
	      try {
	        boolean comma = false;
	        for (Map.Entry<String, Object> entry : entrySet()) {
	          if (comma) {
	            result.append(", ");
	          } else {
	            comma = true;
	          }
	          result.append(entry.getKey());
	          result.append('=');
	          result.append(entry.getValue());
	        }
	      } finally {
	        inToString = false;
	      }
	    } else {
	      result.append("...");
	    }
	    result.append('}');
	    return result.toString();
	  }

	/**
	 * An ArrayList value is turned into a JSONArray of recursively converted items, and any
	 * element that is not an ASObject throws ClassCastException. Every other value is put into the
	 * JSON unchanged.
	 */
	public JSONObject toJSONObject() throws JSONException
	{
		JSONObject myJson = new JSONObject();

		for(String key: this.keySet())
		{
			Object value = this.get(key);
			if ((value instanceof ArrayList))
			{
				ArrayList<ASObject> arrayObj = (ArrayList<ASObject>)value;
				JSONArray myJsonArray = new JSONArray();
				for(int i = 0 ;i < arrayObj.size();i++){
					ASObject item = arrayObj.get(i);
					myJsonArray.put(item.toJSONObject());
				}
				myJson.put(key, myJsonArray);
			}
			else
			{
				myJson.put(key, value);
			}
		}
		return myJson;
	}

}

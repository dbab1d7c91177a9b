package com.welvitia.v9.legacy.AMF;

import android.util.Log;

import com.welvitia.v9.legacy.HEEB.HEEBArchive;
import com.welvitia.v9.utils.FileUtils;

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

/**
 * AMF object: a property map plus an optional ActionScript class alias.
 */
public class ASObject extends HashMap<String, Object> {

	static final long serialVersionUID = 1613529666682805692L;
	/**
	 * <p>A strongly typed object may have an alias (a class name). In
	 * ActionScript, if no alias or null is specified, the Object is treated
	 * as a traditional, untyped, dynamic object.
	 */
	String namedType = null;

	/** If the object is internally referenced more then once. */
	private boolean inHashCode = false;

	/**
	 * While generating string representation. Protects against
	 * circular references.
	 */
	private boolean inToString = false;

	/**
	 * <p>Constructor for an untyped dynamic object.
	 *
	 */
	public ASObject() {
		super();
	}

	/**
	 * <p>Constructor for a strongly typed object. Specifying an alias or
	 * null makes this object as an untyped dynamic object.
	 *
	 * @param namedType The ActionScript to Java class mapping.
	 */
	public ASObject(String namedType) {
		super();
		this.namedType = namedType;
	}
	
	/**
	 * The top-level AMF value must be a byte array holding a deflated AMF document whose root is
	 * an ASObject; any other top-level value returns null.
	 */
	public static ASObject readFromBuff(byte[] buff) throws Exception
	{
        ByteArrayInputStream in = new ByteArrayInputStream(buff);
        
        Amf3Input input = new Amf3Input();
        input.setInputStream(in);
        
        //on vérifie qu'il s'agit bien de données compressées
        Object obj = input.readObject();
        
        if (obj instanceof byte[])
        {
        	byte[] innerArchive = FileUtils.inflate((byte[])obj);
        	
        	ByteArrayInputStream innerIn = new ByteArrayInputStream(innerArchive);
        	
        	//on envoie le doc HEEB au deserializer
        	
			input.reset();
			input.setInputStream(innerIn);
			
			ASObject objTest2 = (ASObject) input.readObject();
			
			return objTest2;
        }
        
        return null;
	}
	
	/**
	 * Uses targetObj when given, else this object converted to JSON. getJSONArray throws
	 * JSONException when DIRS is absent.
	 */
	public boolean writeDirs(HEEBArchive archive, JSONObject targetObj) throws JSONException
	{
		JSONObject docjsons = (targetObj == null)?(this.toJSONObject()):(targetObj);
		
		File rootDir = new File(archive.getAbsolutePath());
		rootDir.mkdir();
		
		int nbCalls = 0;
		
		JSONArray dirs = docjsons.getJSONArray("DIRS");
		
		if (dirs != null)
		{
			for (int i = 0; i < dirs.length(); i++)
			{
				JSONObject item = dirs.getJSONObject(i);
				
				String path = item.getString("RELATIVE_PATH");
				// RELATIVE_PATH is appended as is, so it must begin with a separator: root
				// "/data/a" and "\img\x" give "/data/a/img/x".
				String filePath = archive.getAbsolutePath() + path.replace("\\", "/");
				
				if (!isInsideDir(archive.getAbsolutePath(), filePath))
				{
					continue;
				}
				
				// mkdir creates one level only, so a parent must come before its children in DIRS.
				new File(filePath).mkdir();
				
				nbCalls++;
			}
		}
		
		// True only when every DIRS entry resolved inside the archive root.
		return (nbCalls==dirs.length());
	}
	
	/**
	 * Each FILES entry is a deflated byte range of the archive, inflated and written to PATH/NAME
	 * under the root. Progress is reported after each written file.
	 */
	public boolean writeFiles(HEEBArchive archive, JSONObject targetObj) throws JSONException, IOException
	{
		JSONObject docjsons = (targetObj == null)?(this.toJSONObject()):(targetObj);
		JSONArray files = docjsons.getJSONArray("FILES");
		int nbCalls = 0;
		
		if (files != null)
		{
			for (int i = 0; i < files.length(); i++)
			{
				JSONObject item = files.getJSONObject(i);
				
				Long start = item.getLong("START");
				Integer size = item.getInt("SIZE");
				String path = item.getString("PATH");
				String name = item.getString("NAME");
				String extension = "";
				
				// the extension is optional
				try {
				    extension = item.getString("EXTENSION");
				}
				catch (Exception e){}
				
				String filePath = archive.getAbsolutePath() + path.replace("\\", "/") + "/" + name;
				
				if (!isInsideDir(archive.getAbsolutePath(), filePath))
				{
					Log.e(name, "SKIPPING file [" + filePath + "] outside of archive directory");
					continue;
				}
				
				// epub entries are not extracted
				if (extension.equalsIgnoreCase("epub") == false) 
				{
					byte[] fileBytes = archive.getBytes(start, size);
					
					Log.d(name, "file [" + filePath + "] from " + start + " to " + (start+size) + " nb bytes: " + fileBytes.length); 
				
					// An inflate or memory failure skips only this file, which then counts as not
					// written.
					try
					{
						FileUtils.writeToFile(filePath, FileUtils.inflate(fileBytes));
					    nbCalls++;
					    archive.fireOnProgressChanged(nbCalls, files.length());
					}
					catch (OutOfMemoryError ex)
					{
						Log.e(name, "OUT OF MEMORY FOR FILE");
					} catch (DataFormatException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Log.d(name, "IGNORING file [" + filePath + "] from " + start + " to " + (start+size) + " size: " + size);
				}
			}
		}
		
		//if fewer than 10 files were not written, we return true
		boolean allOk = ((files.length()-nbCalls)<10)?(true):(false);
		
		Log.d("EPUBManager", "finish extract:" + files + " status:" + allOk);
		
		// Skipped epub and out-of-root entries also count as not written: 50 files with 10 epubs
		// gives false.
		return allOk;
	}
	
	/**
	 * Canonical paths resolve ".." and links; the trailing separator keeps "/data/ab" from
	 * matching base "/data/a". A path that cannot be resolved counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String filePath)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	


	/**
	 * <p>This is a reference to the "namedType", e.g. the ActionScript
	 * name for this statically typed object.
	 * If not set, this is an untyped dynamic object.</p>
	 *
	 * @return The fully qualified ActionScript class name.
	 */
	public String getType() {
		return this.namedType;
	}

	/**
	 * @param type the namedType to set
	 */
	public void setType(String type) {
		this.namedType = type;
	}

	/**
	 * hashCode, based on each property entry hashCode.
	 *
	 * @return  a hash code value for this object.
	 */
	public int hashCode() {
		// The sum of entry hashes is independent of order. A re-entrant call through a self
		// reference contributes 0.
		int hashCode = 0;

		if (inHashCode == false) {
			// recursive dependancy protection.
			inHashCode = true;

			try {
				for (Map.Entry<String, Object> entry : this.entrySet()) {
					hashCode += entry.hashCode();
				}
			} finally {
				inHashCode = false;
			}
		}

		return hashCode;
	}

	/**
	 * <p>String representation. Property ordering is based on the
	 * underlying Map class implementation. This also performs
	 * recursive protection for self referencing "this" objects.</p>
	 *
	 * <p>Formated as "[ClassName](hashCode){propName=propValue...}"
	 *
	 * @return String representation in format
	 * [ClassName](hashCode){propName=propValue...}
	 *
	 * @see java.util.HashMap#toString()
	 */
	public String toString() {
		String fqn = this.getClass().getName();
		int dotPos = fqn.lastIndexOf('.');

		StringBuffer buf = new StringBuffer();
		buf.append(fqn.substring(dotPos + 1));
		// Identity hash, so printing never recurses through the contents.
		buf.append("(").append(System.identityHashCode(this)).append(')');
		buf.append('{');
		if (inToString == false) {
			inToString = true;
			try {
				boolean addComma = false;
				for (Map.Entry<String, Object> entry : this.entrySet()) {
					if (addComma == true) {
						buf.append(", ");
					} else {
						addComma = true;
					}
					buf.append(entry.getKey())
							.append('=')
							.append(entry.getValue());
				}
			} finally {
				// Make sure we clear the protection flag
				inToString = false;
			}
		} else {
			// A nested reference back to this object prints as "...".
			buf.append("...");
		}
		buf.append('}');
		
		return buf.toString();
	}
	
	/**
	 * ArrayList values must hold only ASObject elements, converted recursively; other values are
	 * stored unchanged.
	 */
	public JSONObject toJSONObject() throws JSONException
	{
		JSONObject jsonObj = new JSONObject();
		
		for (String key : keySet())
		{
			Object val = get(key);
			
			if (val instanceof ArrayList<?>)
			{
				ArrayList<ASObject> childs = (ArrayList<ASObject>)val;
				
				JSONArray jsonChilds = new JSONArray();
				
				for (int i = 0; i < childs.size(); i++)
				{
					ASObject child = childs.get(i);
					
					jsonChilds.put(child.toJSONObject());
				}
				
				jsonObj.put(key, jsonChilds);
			}
			else
			{
				jsonObj.put(key, val);
			}
		}
		
		return jsonObj;
	}


}

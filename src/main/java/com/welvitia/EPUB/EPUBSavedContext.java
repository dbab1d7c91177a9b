/*
 * Wraps a JSON object that holds a book's reading state under the names of the EPUBContextKeys
 * constants, and serializes it back through toString.
 */
package com.welvitia.EPUB;

import org.json.JSONObject;

public class EPUBSavedContext
{
  public  enum            EPUBContextKeys
  {
    last_page_viewed, last_note_consulted, last_view_mode;
  }
  
  private JSONObject      data;
  
  public EPUBSavedContext(String jsonStr)
  {
    try
    {
      data = new JSONObject(jsonStr);
    }
    catch (Exception e)
    {
      // Input that fails to parse gives an empty context instead of an error.
      data = new JSONObject();
    }
  }
  
  public Object getValue(EPUBContextKeys contextKey)
  {
    Object result = null;
    {
      try
      {
        // A missing key throws inside get, which is caught, so absent values come back as null.
        result = data.get(contextKey.name());
      }
      catch (Exception e)
      {
        e.printStackTrace();
        result = null;
      }
    }
    return result;
  }
  
  public void setValue(EPUBContextKeys contextKey, Object value)
  {
    try
    {
      data.put(contextKey.name(), value);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public String toString()
  {
    return (data != null) ? data.toString() : null;
  }
}

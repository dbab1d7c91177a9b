/*
 * Keeps per-book reading state as a JSON object keyed by EPUBContextKeys names and turns it back
 * into a string with toString.
 */
package com.welvitia.v9.legacy.EPUB;

import org.json.JSONObject;

public class EPUBSavedContext {

    private JSONObject data;

    public enum EPUBContextKeys {
        last_page_viewed, // Dernière page visitée
        last_note_consulted, // Dernière note consultée
        last_view_mode,
    }

    public EPUBSavedContext(String context){
        super();
        try {
            // A string that cannot be parsed leaves an empty object instead of failing the
            // constructor.
            data = new JSONObject(context);
        } catch (Exception e) {
            data = new JSONObject();
        }
    }

    public Object getValue(EPUBContextKeys key){
        try {
            // JSONObject.get throws for a missing key, so a key never set gives null.
            return data.get(key.name());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setValue(EPUBContextKeys key, Object value){
        try{
            data.put(key.name(), value);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String toString(){
        return data != null ? data.toString() : null;
    }
}

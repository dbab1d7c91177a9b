/*
 * List of plugins whose synchronized lookup returns the first plugin matching an identifier
 * case-insensitively, or null.
 */
package com.welvitia.service.webplugin;

import java.util.ArrayList;

public class PluginCollection extends ArrayList<Plugin>
{
    public synchronized Plugin get(String identifier){
        for(Plugin p : this){
            if(p.getIdentifier().equalsIgnoreCase(identifier)){
                return p;
            }
        }

        return null;
    }
}

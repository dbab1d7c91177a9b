/*
 * Collects the metadata the page receives from version(): a fixed name, version string and
 * platform, the device OS and SDK level, and one HermionePlugin per plugin known to PluginService,
 * all serialized with Gson. The plugin list is filled once in the constructor, so each instance is
 * a snapshot taken when it is built. Gson writes the fields by name, so renaming a field changes
 * the JSON key the page sees.
 */
package com.welvitia.service.javascriptinterface;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.hermione.HermionePlugin;
import com.welvitia.service.webplugin.Plugin;
import com.welvitia.service.webplugin.PluginCollection;
import com.welvitia.service.webplugin.PluginService;

import java.util.ArrayList;

/**
 * Metas version pour le front. Permet, très facilement, d'alimenter un JSon pour
 * le front.
 */

public class JavascriptVersion {

    private String name = "educadhoc";
    private String version = "9.1.5.07251910";
    private String platform = "android";
    private JavascriptDeviceVersion device = new JavascriptDeviceVersion();
    private ArrayList<HermionePlugin> plugins = new ArrayList<>();

    public JavascriptVersion() {
        this.buildPlugins();
    }

    private void buildPlugins() {
        final PluginService pluginService = ServiceProvider.get(PluginService.class);
        final PluginCollection all = pluginService.getPlugins();
        // The loop holds the collection's own lock, so code that synchronizes on the same
        // PluginCollection cannot change it mid-iteration.
        synchronized (all) {
            for (Plugin sp : all) {
                this.plugins.add(new HermionePlugin(sp));
            }
        }
    }

    public String getName() {
        return this.name;
    }

    public String getVersion() {
        return this.version;
    }

    public String getPlatform() {
        return this.platform;
    }

    public JavascriptDeviceVersion getDevice() {
        return this.device;
    }

    public ArrayList<HermionePlugin> getPlugins() {
        return this.plugins;
    }

    public String toJson() {
        final GsonBuilder builder = new GsonBuilder();
        final Gson gson = builder.create();
        return gson.toJson(this);
    }

    public class JavascriptDeviceVersion {
        private String os = "android";
        /**
         * SDK_INT as a string, for example "30" on Android 11, so this key carries the API level
         * rather than the release name.
         */
        private String version = String.valueOf(Build.VERSION.SDK_INT);

        public String getOs() {
            return this.os;
        }

        public String getVersion() {
            return this.version;
        }
    }
}

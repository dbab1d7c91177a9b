/*
 * Keeps the plugins known on this device and updates them from the server. initialize installs the
 * bundled hermione plugin if the store lacks it, and getPlugins loads the stored rows on first
 * use. fetchRemotePlugins needs a connected user and a twelve-hour gap since the last fetch. It
 * then installs, on a background thread, plugins that are new or have a higher version, and merges
 * upgrades into the local entries. Callbacks and listeners report the outcome; the copy-on-write
 * listener list allows notifying from that thread while others register.
 */
package com.welvitia.service.webplugin;

import android.content.Context;

import com.welvitia.db.PluginTable;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.dralavio.network.API.EXBUsersAPI;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class PluginServiceImpl implements PluginService {
    /**
     * In seconds: 60*60*12 = 43200, twelve hours between remote fetches.
     */
    private static final int MIN_DELAY_BETWEEN_SERVER_CALL = 60*60*12;

    private PluginCollection plugins = null;
    private PluginCollection remotePlugins = null;

    private List<PluginServiceListener> listeners = new CopyOnWriteArrayList<PluginServiceListener>();

    /**
     * Written by the fetch thread and read on the calling thread, hence volatile; null means no
     * fetch yet, or a forced refetch.
     */
    private volatile Date remoteFetchDate;

    @Override
    public void initialize() {
        installSystemPlugins();
    }

    @Override
    public void uninitialize() {

    }




    @Override
    public void addListener(PluginServiceListener listener){
        if(listener == null){
            throw new IllegalArgumentException("listener");
        }

        // A listener that is already registered is not added again, so it is notified once per
        // event.
        if(listeners.contains(listener)){
            return;
        }

        listeners.add(listener);
    }

    @Override
    public void removeListener(PluginServiceListener listener){
        if(listener == null){
            throw new IllegalArgumentException("listener");
        }

        if(listeners.contains(listener) == false){
            return;
        }

        listeners.remove(listener);
    }

    @Override
    public void fetchRemotePlugins(boolean force) {
        if(force == true){
            // Clearing the date lets shouldFetchRemotePlugins pass even within the twelve hours.
            remoteFetchDate = null;
        }

        // Both overloads without a callback fetch with a null callback, so results reach only the
        // listeners.
        fetchRemotePlugins(null);
    }

    @Override
    public void fetchRemotePlugins() {
        fetchRemotePlugins(null);
    }

    @Override
    public void fetchRemotePlugins(final PluginServiceCallback callback){
        final User currentUser = getCurrentUser();

        // Without a user, or within the delay since the last fetch, no plugin data comes: the
        // listeners hear so, as after a fetch that brought nothing.
        if(currentUser == null){
            if(callback != null){
                callback.onError();
            }

            fireOnNoPluginData();
            return;
        }

        if(shouldFetchRemotePlugins() == false){
            if(callback != null){
                callback.onError();
            }

            fireOnNoPluginData();
            return;
        }

        // Taken on the calling thread, so stored plugins are loaded before the worker starts; the
        // worker then updates this same instance.
        final PluginCollection plugins = getPlugins();
        new Thread(){
            public void run(){
                // The network request runs off the calling thread; a null or empty answer counts
                // as an error.
                PluginCollection remotePlugins = EXBUsersAPI.plugins(currentUser);

                if(remotePlugins == null || remotePlugins.size() == 0){
                    if(callback != null){
                        callback.onError();
                    }

                    fireOnNoPluginData();

                    return;
                }

                boolean atLeastOneStatusChanged = false;
                for(Plugin remote : remotePlugins){
                    // PluginCollection.get is synchronized on the collection, the same monitor the
                    // blocks below take to add or merge.
                    Plugin local = plugins.get(remote.getIdentifier());
                    if(local == null){
                        // A new plugin is stored as available before download, then saved again
                        // with its installed version only if install succeeded; it joins the
                        // collection either way.
                        remote.setStatus(Plugin.STATUS_AVAILABLE);
                        remote.save();
                        if(remote.install()){
                            remote.setInstalledVersion(remote.getVersion());
                            remote.save();
                        }
                        synchronized(plugins){
                            plugins.add(remote);
                        }
                        continue;
                    }

                    // Only a strictly higher remote version triggers an update: the new version
                    // unpacks into its own folder, then the local entry takes over its version,
                    // launcher and name and is saved.
                    if(local.getVersion() < remote.getVersion()){
                        if(remote.install() == true){
                            synchronized(plugins){
                                local.merge(remote);
                            }
                            // Listeners receive the remote object, not the merged local one.
                            fireOnStatusChanged(remote);
                            atLeastOneStatusChanged = true;
                        }
                    }
                }

                // The delay counts from the end of a fetch that found plugins; an empty or failed
                // fetch leaves the date as it was, so the next call tries again.
                remoteFetchDate = new Date();

                if(callback != null){
                    callback.onSuccess(plugins);
                }

                if(!atLeastOneStatusChanged){
                    // New plugins do not set the flag, so a fetch that only added plugins also
                    // ends with onNoPluginData.
                    fireOnNoPluginData();
                }
            }
        }.start();
    }

    private boolean shouldFetchRemotePlugins(){
        if(remoteFetchDate == null){
            return true;
        }

        Date d = new Date();
        long diff = d.getTime() - remoteFetchDate.getTime();
        // The comparison is strict: a fetch 13 hours ago gives 46800 > 43200 and fetches again,
        // while exactly 12 hours does not.
        return TimeUnit.MILLISECONDS.toSeconds(diff) > MIN_DELAY_BETWEEN_SERVER_CALL;
    }

    private User getCurrentUser(){
        int currentUserId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
        return HelperFactory.getHelper().getUserDAO().getByUserId(currentUserId);
    }

    private void fireOnStatusChanged(Plugin plugin){
        for(PluginServiceListener l : listeners){
            l.onStatusChanged(plugin);
        }
    }

    private void fireOnNoPluginData(){
        for(PluginServiceListener l : listeners){
            l.onNoPluginData();
        }
    }



    @Override
    public void install(Plugin plugin) {
       
    }

    @Override
    public void uninstall(Plugin plugin) {
        if(plugin.isReadOnly() == true){
            throw new IllegalArgumentException("this plugin cannot be uninstalled");
        }


    }

    @Override
    public PluginCollection getPlugins() {
        // The collection is created before loading, so a null result from the table leaves it
        // empty rather than null.
        if(plugins==null){
            plugins= new PluginCollection();
            loadPlugins();
        }
        return plugins;
    }

    private void loadPlugins(){
        Context context = ServiceProvider.<ContextService>get(ContextService.class).getContext();
        PluginCollection collection = PluginTable.getPlugins(context);
        if(collection==null){
            return;
        }
        plugins.clear();
        plugins.addAll(collection);
    }

    @Override
    public Plugin getPlugin(String identifier) {
        return getPlugins().get(identifier);
    }






    void installSystemPlugins(){
        // getPlugin goes through getPlugins, which also creates the collection that the add below
        // depends on.
        Plugin hermione = getPlugin(Plugin.HERMIONE);
        if(hermione != null){
            return;
        }

        hermione = new Plugin();
        hermione.setIdentifier(Plugin.HERMIONE);

        hermione.setName(hermione.getIdentifier());
        // Version and installed version both take the asset version, and the package path names a
        // file in the app assets, not a URL.
        hermione.setInstalledVersion(Plugin.HERMIONE_ASSETS_VERSION);
        hermione.setVersion(hermione.getInstalledVersion());
        hermione.setLauncherUrl("/dist/index.html");
        hermione.setReadOnly(true);
        hermione.setPackageUrl("hermione.zip");

        // Extraction errors are only logged, so the plugin is still saved and listed when
        // unpacking failed.
        hermione.installFromAssets();

        hermione.save();
        plugins.add(hermione);
    }



}

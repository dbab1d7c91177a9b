/*
 * Holds the in-memory plugin collection, loaded on first use from PluginTable, and refreshes it
 * from the server at most once per 12 hours unless forced. Start-up removes the old system plugin
 * and unpacks the bundled one from assets if it is missing. A fetch runs on a new thread: unknown
 * plugins are saved and installed, and known ones are downloaded and merged only when the remote
 * version is higher. Listeners hear of each upgrade, or get onNoPluginData when nothing was
 * upgraded.
 */
package com.welvitia.v9.service.webplugin;

import android.content.Context;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.db.PluginTable;
import com.welvitia.v9.legacy.dralavio.misc.Constants;
import com.welvitia.v9.legacy.dralavio.network.API.EXBUsersAPI;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.utils.Logger;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class PluginServiceImpl implements PluginService {

	/**
	 * Seconds between fetches; 43200 s is 12 hours.
	 */
	private static final int MIN_DELAY_BETWEEN_SERVER_CALL = 43200;
	
	private PluginCollection plugins = null;
	private final List<PluginServiceListener> listeners = new CopyOnWriteArrayList<PluginServiceListener>();
	/**
	 * Set only after a non-empty server response, so an empty or failed response lets the next
	 * call through at once.
	 */
	private volatile Date remoteFetchDate;
    private volatile boolean fetching = false;
    private boolean isFetching(){
        return fetching;
    }
    private void setFetching(boolean isFetching){
        fetching = isFetching;
    }

	@Override
	public void initialize() {
        removeV8Plugin();
        installSystemPlugins();
	}
	
	@Override
	public void uninitialize() {
	}

	@Override
	public void addListener(PluginServiceListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener");
		}
		
		if (listeners.contains(listener)) {
			return;
		}
		
		listeners.add(listener);
	}

	@Override
	public void removeListener(PluginServiceListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("listener");
		}

		if (!listeners.contains(listener)) {
			return;
		}
		
		listeners.remove(listener);
	}	
	

	@Override
	public void fetchRemotePlugins(boolean force) {
		// Clearing the date makes the throttle check pass.
		if(force) {
			remoteFetchDate = null;
		}
		
		fetchRemotePlugins(null);
	}
	
	@Override
	public void fetchRemotePlugins() {
		fetchRemotePlugins(null);
	}

	@Override
	public void fetchRemotePlugins(final PluginServiceCallback callback) {
		// A throttled call is reported to the callback as an error; listeners are not told.
		if (!shouldFetchRemotePlugins()) {
			if (callback != null) {
				callback.onError();
			}
			
			return;
		}
		
		// Rejects overlapping fetches; the worker clears the flag on both of its exit paths.
		if (isFetching()){
			Logger.error("PluginService.fetchRemotePlugins(), isFetching == true");
            if (callback != null) {
                callback.onError();
            }
			return;
		}
		
		final PluginCollection plugins = getPlugins();
	
		setFetching(true);
		
		new Thread(() -> {
            PluginCollection remotePlugins = EXBUsersAPI.plugins();
            // A null or empty list counts as failure: callback error, flag cleared,
            // onNoPluginData, and the fetch date left unchanged.
            if (remotePlugins == null || remotePlugins.size() == 0) {
                if (callback != null) {
                    callback.onError();
                }

                setFetching(false);

                fireOnNoPluginData();

                return;
            }

            boolean atLeastOneStatusChanged = false;
            for(Plugin plugin: remotePlugins)
            {
                Plugin existingPlugin = plugins.get(plugin.getIdentifier());

                // A new plugin's row is saved as available first, so it is recorded even when the
                // download fails; installedVersion is set and saved again only on success. The
                // plugin is added to the collection either way.
                if (existingPlugin == null)
                {
                    plugin.setStatus(Plugin.STATUS_AVAILABLE);
                    plugin.save();
                    if (plugin.install()) {
                        plugin.setInstalledVersion(plugin.getVersion());
                        plugin.save();
                    }
                    synchronized (plugins) {
                        plugins.add(plugin);
                    }
                    continue;
                }

                // On a déjà ce plugin. Si la version distante est la même
                // ou plus faible, il n'y a rien à faire. Sinon, on lance le
                // téléchargement !
                if (existingPlugin.getVersion() >= plugin.getVersion()){
                    continue;
                }

                // install unpacks into the remote version's folder and deletes older ones; merge
                // then points the existing entry at that version.
                if (plugin.install())
                {
                    synchronized (plugins) {
                        existingPlugin.merge(plugin);
                    }
                    fireOnStatusChanged(plugin);
                    atLeastOneStatusChanged = true;
                }
            }

            remoteFetchDate = new Date();

            if (callback != null) {
                // The callback gets the shared collection before the fetching flag is cleared.
                callback.onSuccess(plugins);
            }

            setFetching(false);

            // Newly added plugins are not counted here; only upgrades of known plugins are.
            if (!atLeastOneStatusChanged){
                fireOnNoPluginData();
            }

            return;
        }).start();
	}
	

	
	/**
	 * Example: exactly 43200 s does not pass, while 43201 s does.
	 */
	private boolean shouldFetchRemotePlugins() {
		if (remoteFetchDate == null) {
			return true;
		}

		long milliseconds = new Date().getTime() - remoteFetchDate.getTime();
		return TimeUnit.MILLISECONDS.toSeconds(milliseconds) > MIN_DELAY_BETWEEN_SERVER_CALL;
	}

	private void fireOnStatusChanged(Plugin plugin){
		for (PluginServiceListener listener : listeners) {
			listener.onStatusChanged(plugin);
		}
	}

	private void fireOnNoPluginData(){
		for (PluginServiceListener listener : listeners) {
			listener.onNoPluginData();
		}
	}

	@Override
	public void uninstall(Plugin plugin) {
		// Read-only plugins, such as the bundled system plugin, throw IllegalArgumentException.
		if (plugin.isReadOnly()) {
			throw new IllegalArgumentException("this plugin cannot be uninstalled");
		}
	}
	
	/**
	 * The first call creates the collection and fills it from PluginTable; later calls return the
	 * same instance.
	 */
	public synchronized PluginCollection getPlugins() {
		if (plugins == null) {
			plugins = new PluginCollection();
			loadPlugins();  
		}
		
		return plugins;
	}

	private void loadPlugins() {
		ContextService contextService = ServiceProvider.get(ContextService.class);
		Context ctx = contextService.getContext();
		
		PluginCollection storedPlugins = PluginTable.getPlugins(ctx);
		// A null table result leaves the collection empty.
		if (storedPlugins == null) {
			return;
		}
		
		plugins.clear();
		plugins.addAll(storedPlugins);
	}
	
	public Plugin getPlugin(String identifier) {
		return getPlugins().get(identifier); 
	}

	/**
	 * Deletes the legacy plugin's row and folders, then drops it from the collection.
	 */
	void removeV8Plugin() {
		Plugin plugin = this.getPlugin(Plugin.HERMIONE_V8);
		if (plugin == null)
			return;
		plugin.delete();
		plugins.remove(plugin);
	}

	/**
	 * Creates the system plugin only when it is absent. Its name equals its identifier, both
	 * versions come from the bundled assets version, and it is read-only. It is unpacked from
	 * assets into webplugins/identifier/version, then saved and added.
	 */
	void installSystemPlugins() {
		Plugin hermionePlugin = this.getPlugin(Plugin.HERMIONE_V9);
		if (hermionePlugin != null)
			return;

		hermionePlugin = new Plugin();
		hermionePlugin.setIdentifier(Plugin.HERMIONE_V9);
		hermionePlugin.setName(hermionePlugin.getIdentifier());
		hermionePlugin.setInstalledVersion(Plugin.HERMIONE_ASSETS_VERSION);
		hermionePlugin.setVersion(hermionePlugin.getInstalledVersion());
		hermionePlugin.setLauncherUrl("/dist/index.html");
		hermionePlugin.setReadOnly(true);
		hermionePlugin.setPackageUrl(Constants.getHermioneAssets());
		hermionePlugin.installFromAssets();
		hermionePlugin.save();
		plugins.add(hermionePlugin);
	}

	@Override
	public void install(Plugin plugin) {
	}
}

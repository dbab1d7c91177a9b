package com.welvitia.v9;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 
 * 	Fournisseur de services, ce singleton à la charge de mettre à disposition des utilisateurs les services de classes
 *  qui implémentent l'interface Service.
 *  Les services doivent être enregistrés via <code>ServiceProvider.register</code>.
 *  La récupération se fait en spécifiant en paramètre la classe du service souhaité.
 */
public class ServiceProvider {
	
	/**
	 * Keyed by simple class name, so same-named classes from different packages replace each
	 * other.
	 */
	static HashMap<String, Service> services = new HashMap<String, Service>(); 
	
	public static void register(Class serviceClass, Service service)
	{
		String className = serviceClass.getSimpleName();
		services.put(className, service);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T get(Class<T> serviceClass)
	{
		String className = serviceClass.getSimpleName();
		if (services.containsKey(className))
		{
			// The cast is unchecked, so a service of the wrong type fails only at the caller's
			// assignment.
			return (T) services.get(className);
		}
		return null;
	}
	
	public static boolean isInitialized()
	{
		// True once anything is registered, whether or not initialize has run.
		return services.size() > 0;
	}
	
	public static void initialize()
	{
		// HashMap order, so services are initialized in no defined sequence.
		Iterator it = services.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        Service service = (Service)pairs.getValue();
	        service.initialize();
	    }
	}
	
	public static void uninitialize()
	{
		Iterator it = services.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        Service service = (Service)pairs.getValue();
	        service.uninitialize();
	    }
	}
}

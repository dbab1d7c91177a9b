package com.welvitia.service.statistics;

import com.welvitia.service.Service;

/**
 * Event codes are plain ints from 0 to 5, passed as recordEvent's eventType.
 */
public interface StatisticsService extends Service {

	/** fichier téléchargé */
	public static final int EVENT_DOWNLOAD = 0;

	/** installation réussie */
	public static final int EVENT_INSTALL = 1;

	/**
	 * Uninstallation: no counter changes and the record is marked not installed.
	 */
	public static final int EVENT_UNINSTALL = 2;

	/** échec du téléchargement ou de l'installation */
	public static final int EVENT_INSTALL_OR_DOWNLOAD_FAILED = 3;

	/** consultation par un utilisateur identifié */
	public static final int EVENT_VIEW_CONNECTED = 4;

	/** consultation par un utilisateur non identifié */
	public static final int EVENT_VIEW_DISCONNECTED = 5;

	/**
	 * Enregistre une info de statistique. C'est à partir de l'utilisateur
	 * actuellement authentifié que les informations sont déternminées.
	 * 
	 * Si une connexion internet est disponible, les statistiques seront également transmises à
	 * la plate-forme.
	 * 
	 * @param eventType, le type de l'évènement (cf. StatisticsService#EVENT_...)
	 * @param ean, le code ean d'une publication
	 */
	void recordEvent(int eventType, String ean);

	/**
	 * Transmet les statistiques à la plate-forme.
	 */
	void submit();
}

/*
 * Reads a loading-param configuration and passes clock files to a SmartClockLoadingParam.
 * initialiser must run before any other method: it parses the stream given to the constructor and
 * rejects a configuration that parse does not accept. It then adds the caller's extra parameters,
 * followed by those of the extra-parametres tag. loadFiles, getFileRecords and getArchiveFolder
 * all delegate to that parsed configuration.
 */
package com.zalsavel.files_processor.inout.in;

import com.zalsavel.files_processor.inout.Parametre;

import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lit une configuration loading-param et traite les fichiers SmartClock par SmartClockLoadingParam.
 */
public class SmartClockLoader {

	/**
	 * This stays null until initialiser succeeds, so any of the delegating methods below throws
	 * NullPointerException if it is called before then.
	 */
	private SmartClockLoadingParam loadingParam;

	private InputStream xmlConfiguration;

	public SmartClockLoader(InputStream xmlConfiguration) {
		this.xmlConfiguration = xmlConfiguration;
	}

	public void initialiser(HashMap<String, String> extraParametres) throws Exception {
		Logger.getLogger(SmartClockLoader.class.getName()).log(Level.INFO, "Initialisation du SmartClockLoader");
		// The configuration is parsed with the same factory settings as Loader, which leave
		// external entities unresolved.
		loadingParam = SmartClockLoadingParam.parse(Loader.lireConfiguration(xmlConfiguration));
		if (loadingParam == null) {
			throw new Exception("La configuration xml est invalide: loading-param attendu.");
		}
		loadingParam.setExtraParametres(extraParametres);
		if (loadingParam.getExtraParametre() != null && loadingParam.getExtraParametre().getParametre() != null) {
			for (Parametre p : loadingParam.getExtraParametre().getParametre()) {
				loadingParam.addExtraParametres(p.getNom(), p.getValeur());
			}
		}
	}

	public String getArchiveFolder() {
		return loadingParam.getArchive();
	}

	/**
	 * @return null en cas de succes, sinon le message des fichiers non charges
	 */
	public String loadFiles(InputStream stream) throws Exception {
		return loadingParam.performAction(stream);
	}

	public SmartClockDataWrapper getFileRecords(InputStream stream) throws Exception {
		return loadingParam.retrieveRecords(stream);
	}
}

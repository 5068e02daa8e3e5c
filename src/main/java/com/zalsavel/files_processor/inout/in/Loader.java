package com.zalsavel.files_processor.inout.in;

import com.zalsavel.files_processor.inout.Parametre;
import com.zalsavel.medicasoft.server.dao.DaoContext;
import com.zalsavel.medicasoft.shared.ModelBase;

import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Lit une configuration loading-param et charge les fichiers dans le DAO par LoadingParam.
 */
public class Loader {

	private LoadingParam loadingParam;

	private InputStream xmlConfiguration;

	private DaoContext<ModelBase> _dao;

	public Loader(DaoContext<ModelBase> _dao, InputStream xmlConfiguration) {
		this._dao = _dao;
		this.xmlConfiguration = xmlConfiguration;
	}

	/**
	 * Lit l'element racine de la configuration xml, sans resoudre les entites externes.
	 */
	static Element lireConfiguration(InputStream xmlConfiguration) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(xmlConfiguration).getDocumentElement();
	}

	/**
	 * Les parametres de l'appelant, puis ceux de la balise extra-parametres, servent aux champs
	 * de type extra.
	 */
	public void initialiser(HashMap<String, String> extraParametres) throws Exception {
		Logger.getLogger(Loader.class.getName()).log(Level.INFO, "Initialisation du Loader");
		loadingParam = LoadingParam.parse(lireConfiguration(xmlConfiguration));
		if (loadingParam == null) {
			throw new Exception("La configuration xml est invalide: loading-param attendu.");
		}
		loadingParam.setDao(_dao);
		loadingParam.setExtraParametres(extraParametres);
		if (loadingParam.getExtraParametre() != null && loadingParam.getExtraParametre().getParametre() != null) {
			for (Parametre p : loadingParam.getExtraParametre().getParametre()) {
				loadingParam.addExtraParametres(p.getNom(), p.getValeur());
			}
		}
	}

	/**
	 * @return null en cas de succes, sinon le message d'erreur
	 */
	public String loadFiles(InputStream stream) throws Exception {
		return loadingParam.performAction(stream);
	}

	/**
	 * @return null en cas de succes; le premier enregistrement en erreur leve une exception
	 */
	public String loadFile(InputStream stream) throws Exception {
		return loadingParam.loadFile(stream);
	}
}

/*
 * Reads an XML configuration stream into a DOM, hands its root element to ExtractingParam.parse
 * and then runs that descriptor's extraction. Calls must go constructor, then initialiser, then
 * extractFiles, which refuses to run until initialiser has succeeded. The extracted text and
 * output settings are then read through getExtractingParam.
 */
package com.zalsavel.files_processor.inout.out;

import com.zalsavel.medicasoft.server.dao.IDao;
import com.zalsavel.medicasoft.shared.ModelBase;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class Extractor {


	private ExtractingParam extractingParam; //Paramètre de lecture dans l'xml


	private InputStream xmlConfiguration;

	private DocumentBuilderFactory factory = null;

	private DocumentBuilder builder = null;


	private Document ExtractorDoc = null;


	/**
	 * Set to true only after the root element was parsed and the DAO attached; nothing here sets
	 * it back to false.
	 */
	private boolean initialise;
	
	private IDao<ModelBase> _dao;


	/**
	 * 
	 * @param _dao
	 * @param xmlConfiguration
	 */
	public Extractor(IDao<ModelBase> _dao, InputStream xmlConfiguration) {
		super();
		this._dao = _dao;
		this.xmlConfiguration = xmlConfiguration;
	}

	/**
	 * S'il y a des parametres suplementaires
	 * @param extraParametres
	 * @throws Exception
	 */
	public void initialiser(HashMap<String,String> extraParametres) throws Exception{
		Logger.getLogger(Extractor.class.getName()).log(Level.INFO, "Initialisation du Extractor");
		// Both inputs are checked before any parsing, so a null DAO or stream fails with
		// IllegalArgumentException rather than a wrapped Exception.
		if (_dao == null){			
			throw new IllegalArgumentException("Il n'y a pas de connection a la base de donnees");
		}

		if (xmlConfiguration == null){			
			throw new IllegalArgumentException("Configuration xml introuvable");
		}
		
		//Creation du factory		
		try{
			// If the parser does not support one of these features, setFeature throws, and the
			// failure is reported as the generic factory message below with the cause dropped.
			factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			//Pas de resolution des entites externes
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
		} catch(Exception ex){
			throw new Exception("Failed creating Document builder Factory. "
					+ "Please contact your administrator.");
		}


		//************ Creation Builder ************/
		try{
			builder =  factory.newDocumentBuilder();
		}catch(ParserConfigurationException ex){
			try{builder.reset();} catch(Exception e){}
			builder = null;
			throw new Exception("Parser configuration exception. Please contact your administrator. "
					+ "[ExtractorServlet.init]. " + ex);
		}

		//************* Lecture du xml *************/
		try {
			// Parsing consumes the stream given to the constructor; a malformed document is
			// reported with the SAX or IO error appended to the message.
			ExtractorDoc = builder.parse(xmlConfiguration);
		}catch(SAXException | IOException ex){
			try{builder.reset();} catch(Exception e){}
			builder = null;			
			throw new Exception("Invalid configuration file format. "
					+ "Please contact your administrator."+ ex);
		} 


		try{
			Element root = ExtractorDoc.getDocumentElement();
			extractingParam = ExtractingParam.parse(root);
			// When the root tag is not "extracting-param", parse returns null and this call throws
			// NullPointerException. The catch below turns that into the "Failed loading"
			// exception, with initialise left false.
			extractingParam.setDao(_dao);
			initialise = true;
			Logger.getLogger(Extractor.class.getName()).log(Level.INFO, "Extractor intialise avec success");
		}  catch(Exception ex){
			try{builder.reset();} catch(Exception e){}
			builder = null;
			ex.printStackTrace(System.err);
			throw new Exception("Failed loading file  configuration. "
					+ "Please contact your administrator."+ ex);
		}finally{
			// The builder is reset and dropped on every path, success or failure, so no builder
			// outlives this call.
			try{builder.reset();} catch(Exception e){}			
			builder = null;
		}

	}

	/**
	 * Le texte extrait (getLoadedText), le repertoire, le prefixe et l'extension du fichier a
	 * ecrire.
	 */
	public ExtractingParam getExtractingParam() {
		return extractingParam;
	}

	public void extractFiles() throws Exception{
		// Fails unless an earlier initialiser call completed. The output is left in
		// getExtractingParam().getLoadedText().
		if (!initialise) throw new Exception("Erreur fatale, le Extractor n'est pas initialisee.");
		extractingParam.performAction();
	}
}

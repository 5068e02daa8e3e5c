/*
 * Holds one extraction descriptor read from an XML "extracting-param" element and runs it. parse
 * builds an instance from the element's attributes and "requete" children, and a DAO is attached
 * with setDao. performAction then turns every row from the DAO's search into a CRLF-terminated CSV
 * line, kept in loadedText. The directory, file prefix, extension and separators are carried for
 * whoever writes the text out. performAction needs a non-empty query list, a non-blank file prefix
 * and a DAO set beforehand.
 */
package com.zalsavel.files_processor.inout.out;

import com.zalsavel.medicasoft.server.dao.IDao;
import com.zalsavel.medicasoft.shared.ModelBase;
import com.zalsavel.medicasoft.shared.PersistenceException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class ExtractingParam {


	private String ID;
	private String description;
	private String separateurChamp;
	private String encadreurChamp;
	private String repertoire;
	private String prefixNomFichier;
	private String extensionFichier;
	/**
	 * Query texts taken from the "requete" elements; performAction only checks that at least one
	 * exists, and the rows themselves come from _dao.search().
	 */
	private ArrayList<String> requetes;
	private IDao<ModelBase> _dao;
	/**
	 * Stays null until a performAction run finishes its loop without an exception; a failed run
	 * leaves the previous text in place.
	 */
	private String loadedText;
	
	/**
	 * Used only by parse, which fills all configured fields through the setters, except the DAO
	 * and loadedText.
	 */
	private ExtractingParam(){

	}

	/**
	 * 
	 * @param _dao
	 * @param ID
	 * @param description
	 * @param separateurChamp
	 * @param encadreurChamp
	 * @param repertoire
	 * @param requetes
	 */
	public ExtractingParam(IDao<ModelBase> _dao, String ID, String description
			, String separateurChamp,String encadreurChamp, String repertoire
			,ArrayList<String> requetes){	
		// Prefix and extension are not set here, so performAction throws on an instance built this
		// way until setPrefixNomFichier gives a non-blank prefix.
		this._dao = _dao;
		this.ID = ID;
		this.description = description;
		this.separateurChamp = separateurChamp;
		this.encadreurChamp = encadreurChamp;
		this.repertoire = repertoire;
		this.requetes = requetes;

	}


	/**
	 * @return the _dao
	 */
	public IDao<ModelBase> getDao() {
		return _dao;
	}


	/**
	 * @param _dao the _dao to set
	 */
	public void setDao(IDao<ModelBase> _dao) {
		this._dao = _dao;
	}

	public String getLoadedText() {
		return loadedText;
	}

	public ArrayList<String> getRequetes() {
		return requetes;
	}

	public String getPrefixNomFichier() {
		return prefixNomFichier;
	}

	public String getExtensionFichier() {
		return extensionFichier;
	}

	public void setExtensionFichier(String extensionFichier) {
		this.extensionFichier = extensionFichier;
	}

	public void setPrefixNomFichier(String prefixNomFichier) {
		this.prefixNomFichier = prefixNomFichier;
	}

	public void setRequetes(ArrayList<String> requetes) {
		this.requetes = requetes;
	}

	/**
	 * @return the repertoire
	 */
	public String getRepertoire() {
		return repertoire;
	}

	/**
	 * @param repertoire the repertoire to set
	 */
	public void setRepertoire(String repertoire) {
		this.repertoire = repertoire;
	}

	/**
	 * @return the encadreurChamp
	 */
	public String getEncadreurChamp() {
		return encadreurChamp;
	}

	/**
	 * @param encadreurChamp the encadreurChamp to set
	 */
	public void setEncadreurChamp(String encadreurChamp) {
		this.encadreurChamp = encadreurChamp;
	}

	/**
	 * @return the separateurChamp
	 */
	public String getSeparateurChamp() {
		return separateurChamp;
	}

	/**
	 * @param separateurChamp the separateurChamp to set
	 */
	public void setSeparateurChamp(String separateurChamp) {
		this.separateurChamp = separateurChamp;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the ID
	 */
	public String getID() {
		return ID;
	}

	/**
	 * @param ID the ID to set
	 */
	public void setID(String ID) {
		this.ID = ID;
	}

	public void performAction() throws Exception{	
		// Checked in this order: a null or empty query list fails first, then a blank prefix such
		// as "  " fails.
		if (requetes != null && !requetes.isEmpty()){	
			if (prefixNomFichier == null || prefixNomFichier.trim().isEmpty()){
				throw new Exception("Configuration file invalid. Field prefix fichier not defined");
			}
			boolean success = false;
			List<ModelBase> results;
			StringBuilder lignes  = new StringBuilder();
			try{
				// Any exception other than PersistenceException also leaves the method with
				// success still false, so loadedText is not replaced.
				results = _dao.search();
				for(ModelBase model:results){
					// Each row's toCSVString() is followed by "\r\n", so three rows give three
					// CRLF-terminated lines and no rows give "".
					lignes.append(model.toCSVString());
					lignes.append("\r\n");
				}
				success = true;
			} catch(PersistenceException ex){
				// The persistence error is printed to standard output and rethrown unchanged to
				// the caller.
				ex.printStackTrace(System.out);
				throw ex;
			} finally {
				if (success ){
					this.loadedText = lignes.toString(); 
				}
			}
		} else {
			throw new Exception("Queries not set for this descriptor");
		}
	}

	/**
	 * Builds an instance only from an element whose tag is exactly "extracting-param", and returns
	 * null for a null element or any other tag. DOM getAttribute returns "" for a missing
	 * attribute, so absent fields become empty strings rather than null.
	 */
	public static ExtractingParam parse(Element e){

		ExtractingParam extractingParam = null;
		String id = null;
		String description = null;
		String repertoire = null;
		String encadreurChamp = null;
		String separateurChamp = null;
		String prefixNomFichier = null;
		String extensionFichier = null;
		ArrayList<String> requetes = new ArrayList<String>();

		if (e == null) return null;
		if (e.getTagName().equals("extracting-param")){
			extractingParam = new ExtractingParam();
			id = e.getAttribute("id");
			extensionFichier = e.getAttribute("extension_fichier");
			prefixNomFichier = e.getAttribute("prefix_nom_fichier");
			description = e.getAttribute("description");
			encadreurChamp = e.getAttribute("encadreur");
			separateurChamp = e.getAttribute("separateur");
			//Conversion caracteres
			if (encadreurChamp != null && !encadreurChamp.trim().isEmpty()){
				try {
					int v = Integer.parseInt(encadreurChamp);
					encadreurChamp = ""+ (char)v;
				} catch(Exception ex){}
			} 
			if (separateurChamp != null && !separateurChamp.trim().isEmpty()){
				try {
					int v = Integer.parseInt(separateurChamp);
					separateurChamp = ""+ (char)v;
				} catch(Exception ex){}
			}
			repertoire = e.getAttribute("repertoire");
			NodeList l = e.getChildNodes();
			// Only direct "requete" children count, and within each only TEXT_NODE children are
			// kept and trimmed. Each text node adds its own entry, and a CDATA section, having
			// another node type, is skipped.
			for(int i=0; i<l.getLength(); i++){
				if (l.item(i).getNodeType() == Node.ELEMENT_NODE){
					Element ei = (Element) l.item(i);
					if (ei.getTagName().equals("requete")){
						NodeList ll = ei.getChildNodes();
						for(int j=0; j<ll.getLength(); j++){
							if (ll.item(j).getNodeType() == Node.TEXT_NODE ){
								Text t = (Text)ll.item(j);
								requetes.add(t.getData().trim());
							}
						}

					}
				}
			}

			extractingParam.setExtensionFichier(extensionFichier);
			extractingParam.setID(id);
			extractingParam.setDescription(description);
			extractingParam.setEncadreurChamp(encadreurChamp);
			extractingParam.setRequetes(requetes);
			extractingParam.setSeparateurChamp(separateurChamp);
			extractingParam.setRepertoire(repertoire);
			extractingParam.setPrefixNomFichier(prefixNomFichier);

		}
		return extractingParam;
	}

}

/*
 * Reads the optional "post-operation" part of the configuration. parse walks the direct child
 * elements: a "requete" child supplies the query text through its own "requete" attribute, and
 * each "param" child becomes a Parametre appended in document order. A null element or another tag
 * yields null, so callers must check the result.
 */
package com.zalsavel.files_processor.inout;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Partie optionnelle du fichier de configuration. La post operation comme son
 * nom l'indique designe une operation a effectuer suite a l'extraction des
 * donnees.
 * 
 *
 */
public class PostOperation {
	private String requete;
	private ArrayList<Parametre> param;
	
	public PostOperation(){}
	
	public PostOperation(String requete){
		this.requete = requete;
	}
	
	/**
	 * 
	 * @param requete
	 * @param param
	 */
	public PostOperation(String requete, ArrayList<Parametre> param){
		this.requete = requete;
		this.param = param;
	}
	
	public String getRequete() {
		return requete;
	}
	public void setRequete(String requete) {
		this.requete = requete;
	}
	public ArrayList<Parametre> getParam() {
		return param;
	}
	public void setParam(ArrayList<Parametre> param) {
		this.param = param;
	}
	
	public void addParametre(Parametre parametre) {
		// The list is created on the first add, so getParam stays null when no "param" child was
		// seen.
		if(this.param == null) {
			this.param = new ArrayList<Parametre>();
		}
		this.param.add(parametre);
	}
	
	public static PostOperation parse(Element e) {
		PostOperation postOperation = null;		
		if(e != null) {
			if(e.getTagName().equals("post-operation")) {
				postOperation = new PostOperation();
				Parametre p;
				NodeList l1 = e.getChildNodes();
				for(int j = 0; j < l1.getLength(); j++){
					if(l1.item(j).getNodeType() == Element.ELEMENT_NODE){
						Element ei1 = (Element)l1.item(j);
						if(ei1.getTagName().equals("requete")) {
							// If there are several "requete" children, the last one wins; other
							// child tags are ignored.
							postOperation.setRequete(ei1.getAttribute("requete"));
						} else if(ei1.getTagName().equals("param")) {
							p = Parametre.parse(ei1);
							postOperation.addParametre(p);
						}
					}
				}
			}
		}
		return postOperation;
	}
}

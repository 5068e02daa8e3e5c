/*
 * Turns an "extra-parametres" DOM element into a holder of Parametre entries. parse visits the
 * element's direct child elements and passes each "param" child to Parametre.parse, appending the
 * results in document order. It never sets nom or valeur, and a null element or any other tag
 * yields an empty object rather than null.
 */
package com.zalsavel.files_processor.inout;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Liste des extras parametres definis dans le fichier de configuration.
 *
 */
public class ExtraParametre {
	
	/**
	 * Identifiant du parametre
	 */
    private String nom;	
    
    /**
     * Valeur du parametre.
     */
    private String valeur;
    
    /**
     * liste des attributs.
     */
    private ArrayList<Parametre> parametre;
	
	public ExtraParametre(){}
	
	
	/**
	 * @param nom
	 * @param valeur
	 */
	public ExtraParametre(String nom, String valeur){
		this.nom = nom;
		this.valeur = valeur;
	}

	public ArrayList<Parametre> getParametre() {
		return parametre;
	}


	public void setParametre(ArrayList<Parametre> parametre) {
		this.parametre = parametre;
	}
	
	public void addParametre(Parametre param) {
		// The list is created on first use, so getParametre returns null until addParametre or
		// setParametre has run.
		if(this.parametre == null) {
			this.parametre = new ArrayList<Parametre>();
		}
		this.parametre.add(param);
	}


	public String getValeur() {
		return valeur;
	}


	public void setValeur(String valeur) {
		this.valeur = valeur;
	}


	public String getNom() {
		return nom;
	}


	public void setNom(String nom) {
		this.nom = nom;
	}
	
	public static ExtraParametre parse(Element e) {
		ExtraParametre param = new ExtraParametre();
		if(e != null) {
			if(e.getTagName().equals("extra-parametres")) {
				Parametre p;
				NodeList l1 = e.getChildNodes();
				for(int j = 0; j < l1.getLength(); j++){
					// Text and whitespace nodes between tags are skipped, and only element
					// children are cast.
					if(l1.item(j).getNodeType() == Element.ELEMENT_NODE){
						Element ei1 = (Element)l1.item(j);
						if(ei1.getTagName().equals("param")) {
							p = Parametre.parse(ei1);
							param.addParametre(p);
						}
					}
				}
			}
		}
		return param;
	}

}

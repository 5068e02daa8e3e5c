/*
 * Holds the name, type and value of one "param" element. parse reads the attributes of the same
 * names and rejects a null element or any other tag with an IllegalArgumentException.
 */
package com.zalsavel.files_processor.inout;

import org.w3c.dom.Element;

/**
 * Parametre d'une requete.
 * 
 *
 */
public class Parametre {
	
	private String nom;
	private String valeur;
	private String type;
	
	public Parametre(){}
	
	
	public Parametre(String nom, String valeur){
		this.nom = nom;
		this.valeur = valeur;
	}
	
	/**
	 * @param nom
	 * @param type
	 * @param valeur
	 */
	public Parametre(String nom, String type, String valeur){
		this.nom = nom;
		this.valeur = valeur;
		this.type = type;
	}
	
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	
	public static Parametre parse(Element e) {
		String nom = null;
		String type = null;
		String valeur = null;
		if(e != null) {
			if(e.getTagName().equals("param")) {
				// Under DOM, an absent attribute gives an empty string here, not null.
				nom = e.getAttribute("nom");
				type = e.getAttribute("type");
				valeur = e.getAttribute("valeur");
				return new Parametre(nom, type, valeur);
			} else {
				throw new IllegalArgumentException("unexpected tag." + e.getTagName());
			}
		} else {
			throw new IllegalArgumentException("null element.");
		}
	}
}

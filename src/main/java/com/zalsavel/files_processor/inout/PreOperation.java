/*
 * Mirrors PostOperation for the "pre-operation" element. parse returns null unless it is given an
 * element with that exact tag. Otherwise it fills requete from the "requete" attribute of a
 * "requete" child and appends one Parametre per "param" child, keeping their order.
 */
package com.zalsavel.files_processor.inout;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Partie optionnelle du fichier de configuration. La Pre operation comme son
 * nom l'indique designe une operation a effectuer avant l'extraction des
 * donnees.
 * 
 * 
 */
public class PreOperation {
	private String requete;
	private ArrayList<Parametre> param;

	public PreOperation() {
	}

	public PreOperation(String requete) {
		this.requete = requete;
	}

	/**
	 * 
	 * @param requete
	 * @param param
	 */
	public PreOperation(String requete, ArrayList<Parametre> param) {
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
		// getParam returns null until the first parameter is added or a list is set.
		if (this.param == null) {
			this.param = new ArrayList<Parametre>();
		}
		this.param.add(parametre);
	}

	public static PreOperation parse(Element e) {
		PreOperation preOperation = null;
		if (e != null) {
			if (e.getTagName().equals("pre-operation")) {
				preOperation = new PreOperation();
				Parametre p;
				NodeList l1 = e.getChildNodes();
				for (int j = 0; j < l1.getLength(); j++) {
					if (l1.item(j).getNodeType() == Element.ELEMENT_NODE) {
						Element ei1 = (Element) l1.item(j);
						if (ei1.getTagName().equals("requete")) {
							// A later "requete" child overwrites the earlier text; unknown tags
							// are skipped without error.
							preOperation.setRequete(ei1.getAttribute("requete"));
						} else if (ei1.getTagName().equals("param")) {
							// An invalid child reaching Parametre.parse would throw, but this
							// branch only passes elements tagged "param".
							p = Parametre.parse(ei1);
							preOperation.addParametre(p);
						}
					}
				}
			}
		}
		return preOperation;
	}
}

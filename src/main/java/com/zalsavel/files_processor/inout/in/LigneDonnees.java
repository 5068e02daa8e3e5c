package com.zalsavel.files_processor.inout.in;

import com.zalsavel.files_processor.inout.EducataStringTokenizer;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Valeurs d'un enregistrement (une ou plusieurs lignes) d'un fichier a charger.
 */
public class LigneDonnees {

	/**
	 * Copie propre a l'enregistrement: la liste du tokenizer est statique.
	 */
	private ArrayList<String> elements = new ArrayList<String>();

	public LigneDonnees(ArrayList<Champ> champs, String[] lignes, String separateurChamp, String encadreurChamp)
			throws Exception {
		this(new EducataStringTokenizer(champs, lignes, separateurChamp, encadreurChamp));
	}

	protected LigneDonnees(Enumeration tokens) {
		while (tokens.hasMoreElements()) {
			elements.add((String) tokens.nextElement());
		}
	}

	/**
	 * @return la valeur i, ou null s'il n'y en a pas
	 */
	public String getElementAt(int i) {
		return i > -1 && i < elements.size() ? elements.get(i) : null;
	}
}

package com.zalsavel.files_processor.inout.in;

import org.w3c.dom.Element;

/**
 * Un champ du fichier de configuration (element champ).
 */
public class Champ {

	private String nom;

	/**
	 * Libelle de la colonne dans la ligne d'entete du fichier.
	 */
	private String enteteFichier;

	/**
	 * Index de la valeur de ce champ parmi les valeurs d'une ligne tokenizee.
	 */
	private String fieldPosition;

	/**
	 * Position du champ dans la ligne: #n, ou * pour un champ absent de la ligne.
	 */
	private String position;

	/**
	 * Paire {chaine a remplacer, remplacement}, ou null.
	 */
	private String[] remplacer;

	private String type;

	private String format;

	private String valeur;

	private Integer taille;

	/**
	 * Ligne de l'enregistrement (multiligne) ou se trouve le champ.
	 */
	private int ligne;

	private boolean exclus;

	public Champ(String nom, String enteteFichier, String fieldPosition, String position, String[] remplacer,
			String type, Integer taille, int ligne, boolean exclus) {
		this.nom = nom;
		this.enteteFichier = enteteFichier;
		this.fieldPosition = fieldPosition;
		this.position = position;
		this.remplacer = remplacer;
		this.type = type;
		this.taille = taille;
		this.ligne = ligne;
		this.exclus = exclus;
	}

	public String getNom() {
		return nom;
	}

	public String getEnteteFichier() {
		return enteteFichier;
	}

	public String getPosition() {
		return position;
	}

	/**
	 * @return n pour #n, -1 pour * ou une position vide
	 */
	public int getPositionNumerique() {
		return numerique(position);
	}

	public int getFieldPositionNumerique() {
		return numerique(fieldPosition);
	}

	private static int numerique(String position) {
		if (position == null || position.trim().isEmpty() || position.trim().startsWith("*")) {
			return -1;
		}
		return Integer.parseInt(position.trim().replaceAll("#", ""));
	}

	public String[] getRemplacer() {
		return remplacer;
	}

	public String getFormat() {
		return format;
	}

	public String getType() {
		return type;
	}

	public String getValeur() {
		return valeur;
	}

	public Integer getTaille() {
		return taille;
	}

	public int getLigne() {
		return ligne;
	}

	public boolean isExclus() {
		return exclus;
	}

	/**
	 * Lit un element champ. Les attributs absents sont vides; format ou taille vide donne null, ligne vide 0.
	 * remplacer et remplacer-par forment la paire de remplacement quand remplacer n'est pas vide.
	 * Comme Parametre.parse, leve une exception pour un element null ou une autre balise.
	 */
	public static Champ parse(Element e) {
		if (e == null) {
			throw new IllegalArgumentException("null element.");
		}
		if (!e.getTagName().equals("champ")) {
			throw new IllegalArgumentException("unexpected tag." + e.getTagName());
		}
		String remplacer = e.getAttribute("remplacer");
		String taille = e.getAttribute("taille").trim();
		String ligne = e.getAttribute("ligne").trim();
		Champ champ = new Champ(e.getAttribute("nom"), e.getAttribute("entete-fichier"),
				e.getAttribute("field-position"), e.getAttribute("position"),
				remplacer.isEmpty() ? null : new String[] { remplacer, e.getAttribute("remplacer-par") },
				e.getAttribute("type"), taille.isEmpty() ? null : Integer.valueOf(taille),
				ligne.isEmpty() ? 0 : Integer.parseInt(ligne), "Y".equalsIgnoreCase(e.getAttribute("exclus")));
		// Sans format, une date est lue au format par defaut de Utilities.
		champ.format = e.getAttribute("format").isEmpty() ? null : e.getAttribute("format");
		champ.valeur = e.getAttribute("valeur");
		return champ;
	}
}

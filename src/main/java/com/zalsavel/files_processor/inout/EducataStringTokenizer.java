package com.zalsavel.files_processor.inout;

import com.zalsavel.files_processor.inout.in.Champ;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fichier comportant les donnees clocks.
 * 
 */
public class EducataStringTokenizer implements Enumeration {

	/**
	 * Values read by this tokenizer.
	 */
	protected ArrayList<String> elements;

	/**
	 * Starts at -1 so the first nextElement returns element 0.
	 */
	private int index = -1;

	/**
	 * Recherche la position de l'index permettant de recuperer une sous chaine.
	 * La methode parcourt la liste et mesure la longueur du mot en tenant
	 * compte du doublon de position
	 * 
	 * @param champs
	 * @param position
	 * @return l'index de debut de la sous chaine
	 */
	protected static int getIndexDebutSousChaine(
			final ArrayList<Champ> champs, final int position) {
		// Sums the sizes of all fields whose position is below the given one. Each position is
		// counted once, using the first field for it that has a size. Null fields and fields
		// without a size are skipped. Example: positions 0, 1, 2 and 2 again, of sizes 11, 13, 13
		// and 13, give a start of 11+13+13 = 37 for position 3.
		int vIndex = 0;
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (Champ champ : champs) {
			if (champ != null && champ.getPositionNumerique() < position) {
				if (!positions.contains(champ.getPositionNumerique())) {
					if (champ.getTaille() != null) {
						vIndex = vIndex + champ.getTaille();
						positions.add(champ.getPositionNumerique());
					}
				}
			}
		}
		return vIndex;
	}

	/**
	 * 
	 * @param champs
	 * @param chaines
	 * @param delimiteur
	 * @param encadreur
	 * @throws Exception
	 */
	public EducataStringTokenizer(
			final ArrayList<Champ> champs, 
			final String[] chaines,
			final String delimiteur, 
			final String encadreur)
			throws Exception {
		if (chaines == null) {
			throw new IllegalArgumentException(
					"Parametre champ ou chaines ne peut-etre null");
		}
		try {
			elements = new ArrayList<String>();
			//Separateur non fournie dans la configuration
			//alors prendre les positions en compte
			if (delimiteur == null || delimiteur.trim().length() == 0) {
				// Fixed-width mode. A position is read once, except a repeated position with ligne
				// above 0. That field reads the same columns from chaines[ligne].
				ArrayList<Integer> pos = new ArrayList<Integer>();
				int dernierePosition = -1;
				for (Champ champ : champs) {
					dernierePosition = Math.max(dernierePosition, champ.getPositionNumerique());
				}
				for (Champ champ : champs) {
					int i = champ.getPositionNumerique();
					if (i > -1) {
						if (!pos.contains(i)
								|| (pos.contains(i) && champ.getLigne() > 0)) {
							int debut = getIndexDebutSousChaine(champs, i);
							int fin = debut + champ.getTaille();
							if (fin >= 0) {
								// The last position of the field list takes the rest of the line
								// instead of taille characters.
								if (i == dernierePosition) {
									try {
										if (chaines.length > champ.getLigne()
												&& chaines[champ.getLigne()] != null) {
											elements.add(chaines[champ
													.getLigne()]
													.substring(debut).trim());
										} else {
											elements.add("");
										}
									} catch (Exception ex) {
										elements.add("");
									}

								} else {
									try {
										if (chaines.length > champ.getLigne()
												&& chaines[champ.getLigne()] != null) {
											elements.add(chaines[champ
													.getLigne()]
													.substring(debut, Math.min(fin, chaines[champ.getLigne()].length())).trim());
										} else {
											elements.add("");
										}
									} catch (Exception ex) {
										elements.add("");
									}
								}
							}
							// Marks the position so later fields for it on line 0 are skipped.
							pos.add(i);
						}
					}
				}
			} else {
				if (encadreur == null || encadreur.trim().length() == 0) {
					//la position est geree selon l'index du tableau resultant
					//du split
					for (Champ champ : champs) {
						// A missing line, or a position outside the split result, adds an empty
						// string.
						if(champ.getLigne() < chaines.length) {
							// split takes delimiteur as a regular expression and drops trailing
							// empty strings.
							String[] sequences = chaines[champ.getLigne()]
									.split(delimiteur);
							if (champ.getPositionNumerique() > -1
									&& champ.getPositionNumerique() < sequences.length) {
								if (sequences[champ.getPositionNumerique()] != null) {
									try {
										elements.add(sequences[champ
												.getPositionNumerique()].trim());
									} catch (Exception ex) {
										elements.add("");
									}
								}
							} else {
								elements.add("");
							}
						} else {
							elements.add("");
						}						
					}
				} else {
					//On va recuperer les elements s'il ne sont pas null.
					//Sinon on les ignore
					//La regle generale pour l'expression reguliere est:
					//une chaine quelconque partant de tout caractere avec 0 
					//ou plusieurs caracteres, le tout entre le separateur
					//encadreur suivi d'une chaine composee de 0 ou plusieurs 
					//caracteres suivi du meme separateur enceadreur	
					StringBuilder pattern = new StringBuilder();
					// encadreur is quoted in the regex, so it is matched literally. Group 2 is the
					// text between one pair of encadreurs. With " as encadreur, the line "a";"b"
					// yields a, then b.
					pattern.append("(.*?)");
					pattern.append(Pattern.quote(encadreur));
					pattern.append("(.*?)");
					pattern.append(Pattern.quote(encadreur));
					pattern.append(".*?");
					Pattern p = Pattern.compile(pattern.toString(),
							Pattern.CASE_INSENSITIVE);
					ArrayList<Object> array = new ArrayList<Object>(50);
					String chaine = null;
					for (Champ champ : champs) {
						// ligne is not range-checked here. An out-of-range line is caught below
						// and reported as an invalid configuration.
						chaine = chaines[champ.getLigne()];
						if (chaine != null
								&& champ.getPositionNumerique() > -1
								&& chaine.length() > champ
										.getPositionNumerique()) {
							Matcher m = p.matcher(chaine);
							while (m.find()) {
								array.add(m.group(2));
							}
							// Fewer quoted values than the position requires throws here, and the
							// error is wrapped below.
							elements
									.add(array.get(champ.getPositionNumerique()) != null ? array
											.get(champ.getPositionNumerique())
											.toString() : "");
						} else {
							elements.add("");
						}
						chaine = null;
						// The list is reused for the next field, so it must be emptied.
						array.clear();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			// Any failure, including index errors, is printed to standard output and rethrown as a
			// generic configuration error.
			throw new Exception(
					"La configuration xml est invalide. Cause: " + ex);
		}
	}

	/**
	 * Les Enteteparametres (champs) definissent les index de
	 * position ou les donnees doivent etre recuperees.
	 * 
	 * @param champs
	 *            Liste des enteteparametres renseignes dans la configuration.
	 * @param chaines
	 *            Les chaines de caracteres a tokenizer
	 */
	public EducataStringTokenizer(final ArrayList<Champ> champs,
			final String[] chaines) throws Exception {
		// An empty delimiter selects fixed-width mode.
		this(champs, chaines, "");
	}
	
	/**
	 * 
	 * @param champs
	 * @param chaines
	 * @param delimiteur
	 * @throws Exception
	 */
	public EducataStringTokenizer(
			final ArrayList<Champ> champs, 
			final String[] chaines,
			final String delimiteur)
			throws Exception {
		// An empty encadreur selects plain split mode.
		this(champs, chaines, delimiteur, "");
	}

	@Override
	public boolean hasMoreElements() {
		if (elements != null && !elements.isEmpty() && index + 1 > -1
				&& index + 1 < elements.size()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object nextElement() {
		return elements.get(++index);
	}

	public static void main(final String[] args) {
		ArrayList<Champ> champs = new ArrayList<Champ>();
		champs.add(new Champ("1", "", "", "#0", null, "", 11, 0, false));
		champs.add(new Champ("2", "", "", "#1", null, "", 13, 0, false));
		champs.add(new Champ("3", "", "", "#2", null, "", 13, 0, false));
		champs.add(new Champ("4", "", "", "#2", null, "", 13, 1, false));
		champs.add(new Champ("5", "", "", "#3", null, "", 12, 0, false));
		champs.add(new Champ("6", "", "", "#4", null, "", 7, 0, false));
		champs.add(new Champ("7", "", "", "#5", null, "", 7, 0, false));
		champs.add(new Champ("7", "", "", "#5", null, "", 7, 1, false));

		String chaines1 = "0000000253 Durand    jn   Marine       03/01/2011  01.00  08.63  00.00";
		String chaines2 = "0000000253 Durand       Marine       03/01/2011  01.00  18.63  00.00";
		try {
			EducataStringTokenizer tokens = new EducataStringTokenizer(champs,
					new String[]{chaines1}, "", "");

			while (tokens.hasMoreElements()) {
				System.out.println(tokens.nextElement());
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
	}

}

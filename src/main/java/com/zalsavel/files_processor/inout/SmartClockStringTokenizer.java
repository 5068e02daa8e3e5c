package com.zalsavel.files_processor.inout;

import com.zalsavel.files_processor.inout.in.Champ;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Parcours d'element pour les donnees SmartClock spe.
 * 
 * 
 */
public class SmartClockStringTokenizer implements Enumeration {

	/**
	 * Values read by this tokenizer; none when donnees is blank.
	 */
	private ArrayList<String> elements;

	private int index = -1;

	private ArrayList<Position> positions;

	private boolean toBeSckiped;

	/**
	 * Calcule les positions debut et fin de chaque champ a partir de la
	 * ligne d'entete.
	 * 
	 * @param champs
	 * @param entete
	 */
	private void retrievePosition(ArrayList<Champ> champs, String entete) {
		// With a null or empty header, positions is left unset.
		if (entete != null && !entete.isEmpty()) {
			String vEntete = entete.toLowerCase();
			int i = 0;
			int start;
			int end;
			positions = new ArrayList<>();

			for (Champ champ : champs) {
				// Fields whose position starts with * get no column and produce no element.
				if (!champ.getPosition().startsWith("*")) {
					//position finale
					end = -1;
					// position debut
					start = -1;
					// "#3" gives 3. A blank position gives -1 and raises the exception below.
					int position = champ.getPosition() != null && !champ.getPosition().trim().isEmpty() ? Integer
							.parseInt(champ.getPosition().trim().replaceAll(
									"#", "")) : -1;
					if (position >= 0) {
						// Case-insensitive search of the field label in the header; -1 when
						// absent. Example: "Last Name" in "Employee#  Last Name..." starts at 11,
						// and taille 13 gives an end of 24.
						start = vEntete.indexOf(champ.getEnteteFichier()
								.toLowerCase());
						if (i <= champs.size() - 1) {
							end = start + champ.getTaille();
						} else {
							//Pour la derniere position pas de taille direct donc
							// aller se referer a la prochaine position dans le xml
							end = vEntete.indexOf(champs.get(i + 1)
									.getEnteteFichier().toLowerCase());
							if (end < 0) {
								//si n'existe pas (derniere position), alors forcer
								end = champ.getTaille();
							}
						}
						positions.add(new Position(start, end));
					} else {
						throw new IllegalArgumentException(
								"Invalid file configuration no position specified for field: "
										+ champ.getEnteteFichier());
					}
				}
				// Counts every field, including those starting with *.
				i++;
			}
		}
	}

	/**
	 * @return the toBeSckiped
	 */
	public boolean isToBeSckiped() {
		return toBeSckiped;
	}

	/**
	 * Constructeur d'une instance de tokenizer
	 * 
	 * @param champs -
	 *            liste des elements de la ligne d'entete contenant les
	 *            information sur la structure de donnees attendues
	 * @param entete -
	 *            ligne d'entete servant au calcul des positions.
	 * @param donnees -
	 *            chaine de caractere de donnees a extraire.
	 */
	public SmartClockStringTokenizer(ArrayList<Champ> champs, String entete,
			String donnees) {
		//Construction des positions et recuperation des elements
		this.retrievePosition(champs, entete);
		if (donnees != null && !donnees.trim().isEmpty()) {
			elements = new ArrayList<String>();
			for (Position position : positions) {
				String donnee = null;
				// Extraction stops at the first column that falls outside the data or was not
				// found in the header. Only earlier values are kept.
				if (position.getStart() > -1 && position.getEnd() > -1
						&& donnees.length() > position.getStart()
						&& donnees.length() >= position.getEnd()
						&& position.getStart() <= position.getEnd()) {
					donnee = donnees.substring(position.getStart(), position
							.getEnd());
					//Ignorer la ligne si la premiere sous chaine est null
					//air d'etre le cas d'une ligne entete
					if (position.getStart() == 0
							&& (donnee == null || donnee.trim().isEmpty())) {
						toBeSckiped = true;
						return;
					}

					//SI Premier element total:, ignorer la ligne
					if ((position.getStart() == 0 && "total:"
							.equalsIgnoreCase(donnee.trim()))) {
						toBeSckiped = true;
						return;
					}

					//Envoyer cette sous chaine.
					elements.add(donnee.trim());
				} else {
					break;
				}
			}
		} else {
			//Ignorer si la donnee est null
			toBeSckiped = true;
		}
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
		try {
			ArrayList<Champ> champs = new ArrayList<Champ>();
			champs.add(new Champ("1Employee#", "Employee#", "0", "#0", null, "", 
					11, 0, false));
			champs.add(new Champ("1Last Name","Last Name", "1", "#1", null, "", 
					13, 0, false));
			champs.add(new Champ("1First Name", "First Name", "2", "#2", null, "", 
					13, 0, false));
			champs.add(new Champ("1Date", "Date", "3", "#3", null, "", 
					13, 1, false));
			champs.add(new Champ("1Reg", "Reg", "4", "#4", null, "", 
					12, 0, false));
			champs.add(new Champ("1OT", "OT", "5", "#5", null, "", 
					7, 0, false));
			champs.add(new Champ("1Dbl", "Dbl", "6", "#6",  null, "", 
					7, 0, false));
			champs.add(new Champ("CREATION_DATE", null, "6", "*",  null, "", 
					7, 0, false));
			champs.add(new Champ("CREATION_USER", null, "6", "*",  null, "", 
					7, 0, false));
			champs.add(new Champ("ROWID", null, "6", "*",  null, "", 
					7, 0, false));
			SmartClockStringTokenizer s = new SmartClockStringTokenizer(champs, 
					"Employee#  Last Name    First Name   Date        Reg    OT     Dbl    Special  Sp                                                                   ",
					"0000000262 Morin        Jn Pascal    03/01/2011  01.00  09.13  00.00                                                                                ");
			
			if (!s.isToBeSckiped()) {
				while (s.hasMoreElements()) {
					System.out.println(s.nextElement());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}
	}
}

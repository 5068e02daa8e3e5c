/*
 * Reads a line-based text stream with settings that parse takes from a loading-param XML element.
 * Consecutive physical lines are grouped into records of multiLigne lines and kept together while
 * their key matches. The key is the text before separateurChamp, else the text between the first
 * two encadreurChamp, else the first Champ's fixed width. performAction drives processLoading,
 * which builds an INSERT text per record and collects failing records in a map, while
 * retrieveRecords drives performLoading, which turns each record into a SmartClockLigneDonnees and
 * throws on the first problem. Both paths skip exclusLigne leading lines once, may take the header
 * from them, and close the stream they are given.
 */
package com.zalsavel.files_processor.inout.in;

import com.zalsavel.files_processor.inout.ExtraParametre;
import com.zalsavel.files_processor.inout.PostOperation;
import com.zalsavel.files_processor.inout.PreOperation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SmartClockLoadingParam {

	/**
	 * Header handed to every SmartClockLigneDonnees; when it is null or empty, the first non-blank
	 * line among the skipped leading lines is used instead.
	 */
	private String enteteFichier;

	/**
	 * When true, a line starting with total: (any case) closes the record being gathered, and a
	 * line starting with employee# is dropped.
	 */
	private boolean exclusSommation;

	private String ID;

	private String description;

	/**
	 * When non-blank, it decides how lines are grouped: the text before its first occurrence in a
	 * line is the record key, and it takes precedence over encadreurChamp.
	 */
	private String separateurChamp;

	/**
	 * Used for grouping only when separateurChamp is blank; the key is then the text between its
	 * first two occurrences in a line.
	 */
	private String encadreurChamp;

	private String table;

	private String repertoire;

	private String archive;

	private String patternFichier;

	/**
	 * Only the value info, in any case, turns on the per-step and per-record logs; error and
	 * end-of-load messages are logged at any level.
	 */
	private String niveauLog;

	private PreOperation preOperation;

	private PostOperation postOperation;

	private ExtraParametre extraParametre;

	/**
	 * Field definitions in document order. Their order sets the column order of the INSERT text,
	 * the first one gives the fixed-width key, and the list is passed to each
	 * SmartClockLigneDonnees. Null until addChamp is first called.
	 */
	private ArrayList<Champ> champs;

	/**
	 * Filled by addExtraParametres; a second value for the same name replaces the first.
	 */
	private HashMap<String, String> extraParametres;

	/**
	 * Number of physical lines that form one record; parse sets 1 when the attribute is absent.
	 * With 0 or less the reading loops never run, so no line after the skipped ones is read.
	 */
	private Integer multiLigne;

	/**
	 * Number of leading lines skipped once per stream; parse gives -1 when absent, which skips
	 * none.
	 */
	private int exclusLigne;

	private StringBuilder pattern;

	/**
	 * Compiled only in the two constructors and matches case-insensitively; null when no
	 * encadreurChamp was given there, which turns off that way of grouping lines.
	 * setEncadreurChamp does not rebuild it.
	 */
	private Pattern p;

	private SmartClockLoadingParam() {
	}

	private SmartClockLoadingParam(String ID, Integer multiLigne, int exclusLigne, String description,
			String separateurChamp, String encadreurChamp, boolean exclusSommation, String table, String niveauLog) {
		this.ID = ID;
		this.description = description;
		this.separateurChamp = separateurChamp;
		this.encadreurChamp = encadreurChamp;
		this.table = table;
		this.niveauLog = niveauLog;
		this.exclusSommation = exclusSommation;
		this.multiLigne = multiLigne;
		this.exclusLigne = exclusLigne;
		if (encadreurChamp != null) {
			this.pattern = new StringBuilder();
			// Builds (.*?)Q(.*?)Q.*? where Q is encadreurChamp, taken literally, so group 2
			// is what sits between the first two Q. With Q a double quote, the line "E12";"x"
			// gives group 2 = E12. Matching ignores case.
			this.pattern.append("(.*?)");
			this.pattern.append(Pattern.quote(this.encadreurChamp));
			this.pattern.append("(.*?)");
			this.pattern.append(Pattern.quote(this.encadreurChamp));
			this.pattern.append(".*?");
			this.p = Pattern.compile(this.pattern.toString(), Pattern.CASE_INSENSITIVE);
		}
	}

	public SmartClockLoadingParam(String ID, String enteteFichier, Integer multiLigne, int exclusLigne,
			String description, String separateurChamp, String encadreurChamp, boolean exclusSommation, String table,
			String repertoire, String archive, String patternFichier, String niveauLog) {
		this.ID = ID;
		this.enteteFichier = enteteFichier;
		this.description = description;
		this.separateurChamp = separateurChamp;
		this.encadreurChamp = encadreurChamp;
		this.table = table;
		this.repertoire = repertoire;
		this.archive = archive;
		this.patternFichier = patternFichier;
		this.niveauLog = niveauLog;
		this.exclusSommation = exclusSommation;
		this.multiLigne = multiLigne;
		this.exclusLigne = exclusLigne;

		// Without an encadreurChamp, p stays null and grouping falls back to separateurChamp or to
		// the first Champ's width.
		if (encadreurChamp != null) {
			this.pattern = new StringBuilder();
			this.pattern.append("(.*?)");
			this.pattern.append(Pattern.quote(this.encadreurChamp));
			this.pattern.append("(.*?)");
			this.pattern.append(Pattern.quote(this.encadreurChamp));
			this.pattern.append(".*?");
			this.p = Pattern.compile(this.pattern.toString(), Pattern.CASE_INSENSITIVE);
		}

	}

	/**
	 * @return the enteteFichier
	 */
	public String getEnteteFichier() {
		return enteteFichier;
	}

	/**
	 * @param enteteFichier the enteteFichier to set
	 */
	public void setEnteteFichier(String enteteFichier) {
		this.enteteFichier = enteteFichier;
	}

	/**
	 * @return the exclusLigne
	 */
	public int getExclusLigne() {
		return exclusLigne;
	}

	/**
	 * @param exclusLigne the exclusLigne to set
	 */
	public void setExclusLigne(int exclusLigne) {
		this.exclusLigne = exclusLigne;
	}

	/**
	 * @return the multiLigne
	 */
	public Integer getmultiLigne() {
		return multiLigne;
	}

	/**
	 * @param multiLigne the multiLigne to set
	 */
	public void setmultiLigne(Integer multiLigne) {
		this.multiLigne = multiLigne;
	}

	/**
	 * @return the exclusSommation
	 */
	public boolean isExclusSommation() {
		return exclusSommation;
	}

	/**
	 * @param exclusSommation the exclusSommation to set
	 */
	public void setExclusSommation(boolean exclusSommation) {
		this.exclusSommation = exclusSommation;
	}

	/**
	 * @return the champ
	 */
	public ArrayList<Champ> getChamp() {
		return champs;
	}

	/**
	 * @param champ the champ to set
	 */
	public void setChamp(ArrayList<Champ> champ) {
		this.champs = champ;
	}

	/**
	 * @return the extraParametre
	 */
	public ExtraParametre getExtraParametre() {
		return extraParametre;
	}

	/**
	 * @param extraParametre the extraParametre to set
	 */
	public void setExtraParametre(ExtraParametre extraParametre) {
		this.extraParametre = extraParametre;
	}

	/**
	 * @return the postOperation
	 */
	public PostOperation getPostOperation() {
		return postOperation;
	}

	/**
	 * @param postOperation the postOperation to set
	 */
	public void setPostOperation(PostOperation postOperation) {
		this.postOperation = postOperation;
	}

	/**
	 * @return the preOperation
	 */
	public PreOperation getPreOperation() {
		return preOperation;
	}

	/**
	 * @param preOperation the preOperation to set
	 */
	public void setPreOperation(PreOperation preOperation) {
		this.preOperation = preOperation;
	}

	/**
	 * @return the table
	 */
	public String getTable() {
		return table;
	}

	/**
	 * @param table the table to set
	 */
	public void setTable(String table) {
		this.table = table;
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

	/**
	 * @return the patternFichier
	 */
	public String getPatternFichier() {
		return patternFichier;
	}

	public void setPatternFichier(String patternFichier) {
		this.patternFichier = patternFichier;
	}

	public String getArchive() {
		return archive;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}

	public String getRepertoire() {
		return repertoire;
	}

	public void setRepertoire(String repertoire) {
		this.repertoire = repertoire;
	}

	public void addChamp(Champ c) {
		// The list is created on first use, so a parameter without champ elements keeps champs
		// null and construireRequete then returns null.
		if (this.champs == null) {
			this.champs = new ArrayList<>();
		}
		this.champs.add(c);
	}

	public void setExtraParametres(HashMap<String, String> extraParametres) {
		this.extraParametres = extraParametres;
	}

	public void addExtraParametres(String nom, String valeur) {
		// Created on first use; put replaces an earlier value stored under the same name.
		if (extraParametres == null) {
			this.extraParametres = new HashMap<>();
		}
		this.extraParametres.put(nom, valeur);
	}

	/**
	 * @return the niveauLog
	 */
	public String getNiveauLog() {
		return niveauLog;
	}

	/**
	 * @param niveauLog the niveauLog to set
	 */
	public void setNiveauLog(String niveauLog) {
		this.niveauLog = niveauLog;
	}

	/**
	 * Replaces each #n token in fonction with element n of donnees, trimmed, with single quotes
	 * doubled and wrapped in single quotes. With fonction CONCAT(#1, #12) and element 1 equal to
	 * O'Neil, the first pass gives CONCAT('O''Neil', #12), then #12 is replaced from element 12.
	 * Null donnees or a blank fonction returns fonction unchanged.
	 */
	private String formatFonction(SmartClockLigneDonnees donnees, String fonction) {

		String value = fonction;
		if (donnees != null) {
			if (value != null && value.trim().length() > 0) {
				// A lone # matches too, and its empty digit text makes parseInt throw a
				// NumberFormatException, which the record handler of the caller catches.
				Pattern _p = Pattern.compile("#[0-9]*");
				Matcher m = _p.matcher(fonction);
				for (boolean result = m.find(); result; result = m.find()) {
					String group = m.group();
					String valeur = donnees.getElementAt(Integer.parseInt(group.substring(1)));
					// The lookahead (?![0-9]) stops #1 from also replacing the start of #12, and
					// quoteReplacement keeps $ and backslash in the data literal.
					value = value.replaceAll(group + "(?![0-9])",
							Matcher.quoteReplacement("'" + valeur.trim().replace("'", "''") + "'"));
				}
			}
		}

		return value;
	}

	/**
	 * Builds INSERT INTO table(cols)VALUES (...) text for one record, skipping excluded champs.
	 * Ordinary fields get a ? placeholder, while fonction-type fields put their valeur inline,
	 * with #n tokens filled from donnees. Returns null when champs is null or empty. The text is
	 * built, logged and checked for emptiness in processLoading.
	 */
	private String construireRequete(SmartClockLigneDonnees donnees) {

		StringBuilder requete = null;

		if (champs != null && champs.size() > 0) {
			requete = new StringBuilder("INSERT INTO ");
			requete.append(table);
			requete.append("(");
			for (int i = 0; i < champs.size(); i++) {
				if (!champs.get(i).isExclus()) {
					String nomChamp = champs.get(i).getNom();
					requete.append(nomChamp);
					if (i < champs.size() - 1) {
						requete.append(",");
					}
				}
			}
			// A comma is appended whenever a field is not last, so excluded trailing fields leave
			// one behind. With A, B and an excluded C the text ends A,B, and this step trims it to
			// A,B.
			if (requete.lastIndexOf(",") == requete.length() - 1) {
				requete.deleteCharAt(requete.lastIndexOf(","));
			}

			requete.append(")");
			requete.append("VALUES (");
			for (int i = 0; i < champs.size(); i++) {
				if (!champs.get(i).isExclus()) {
					// The type test ignores case, so Fonction or FONCTION also mark an inline
					// value.
					if (!"fonction".equalsIgnoreCase(champs.get(i).getType())) {
						if (i < champs.size() - 1) {
							requete.append("?, ");
						} else {
							requete.append("?");
						}
					} else {
						Champ c = champs.get(i);
						if (i < champs.size() - 1) {
							// Only values containing # go through formatFonction; others are
							// copied as they stand.
							if (c.getValeur().contains("#")) {
								requete.append(formatFonction(donnees, c.getValeur()));
								requete.append(", ");
							} else {
								requete.append(c.getValeur());
								requete.append(", ");
							}
						} else {
							if (c.getValeur().contains("#")) {
								requete.append(formatFonction(donnees, c.getValeur()));
							} else {
								requete.append(c.getValeur());
							}
						}
					}
				}
			}
			// Same trimming for the values part: ?, ?, left by an excluded last field becomes ?,
			// ?.
			if (requete.lastIndexOf(", ") == requete.length() - 2) {
				requete.setLength(requete.length() - 2);
			}
			requete.append(")");
		}

		return requete != null ? requete.toString() : null;
	}

	/**
	 * Reads the stream record by record and returns the error flag. Lines that break the key
	 * sequence are held in tempLine and open the next record. Each failing record adds its lines
	 * to badLines under filename. The stream and the reader are closed in the finally block in
	 * every case, so the caller must not use the stream afterwards.
	 */
	private boolean processLoading(String filename, String header, InputStream stream,
			HashMap<String, StringBuilder> badLines, int j, boolean ligneManquante) {
		BufferedReader br = null;
		boolean hasError = false;
		try {
			br = new BufferedReader(new InputStreamReader(stream));
			String l;
			// At least one slot, so ligne[0] exists for the loop condition even when multiLigne is
			// 0 or less.
			String[] ligne = new String[getmultiLigne() > 0 ? getmultiLigne() : 1];
			String tempLine = null;
			// The header handed in is kept; the first non-blank line among the skipped lines
			// becomes the header only when it is null or empty.
			boolean hasRow = true;
			// Makes the leading-line skip happen only on the first pass of the do loop.
			boolean exclusionFaite = false;
			do {
				ligne[0] = null;
				int exRowsCount = 0;
				hasRow = true;
				StringBuilder excludedLignes = new StringBuilder();

				// With exclusLigne 2, an empty header and lines Report then a blank one, header
				// becomes Report and both lines are consumed. End of stream during the skip sets
				// hasRow to false.
				while (!exclusionFaite && exRowsCount < exclusLigne) {

					String excludedLigne = br.readLine();
					// en cas de saut de ligne
					if (excludedLigne != null && !excludedLigne.trim().isEmpty()) {
						if (header == null || header.isEmpty()) {
							header = excludedLigne;
						}
					}
					if (excludedLigne != null) {
						excludedLignes.append(excludedLigne);
						excludedLignes.append("\n");
						exRowsCount++;
					} else {
						hasRow = false;
						break;
					}

				}

				exclusionFaite = true;

				// An empty stream is only logged here; the next readLine returns null, ligne[0]
				// stays null and the do loop ends.
				if (!hasRow) {
					Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
							"Le fichier est vide. Fichier:{0}:", filename);
				}

				try {

					int nbLigne = 0;
					for (int i = 0; i < ligne.length; i++) {
						ligne[i] = null;
					}

					// A line held back because its key differed from the previous record becomes
					// the first line of this one.
					if (tempLine != null) {
						ligne[0] = tempLine;
						nbLigne++;
					}
					tempLine = null;

					// Gathers up to multiLigne lines; it stops early at end of stream, at a blank
					// or total line once a record has started, or at a key change.
					while (nbLigne < getmultiLigne()) {
						l = br.readLine();
						if (l != null) {
							if (l.trim().length() > 0) {
								// A total: line fails this test and falls through to the
								// blank-line handling below; an employee# line passes here, fails
								// the next test and is dropped by the continue.
								if (!exclusSommation || (exclusSommation && !l.toLowerCase().startsWith("total:"))) {
									if (!exclusSommation || (exclusSommation && !l.toLowerCase().startsWith("employee#")))
									{
										// Controle de l'appartenance a la meme ligne
										// de la ligne precedente
										int previousRow = nbLigne - 1;
										// The first line of a record has nothing to compare with
										// and is taken as it is.
										if (nbLigne <= 0 || ligne[previousRow] == null) {
											ligne[nbLigne++] = l;
										} else {
											if (separateurChamp != null && separateurChamp.trim().length() > 0) {
												// Cas ou les donnees sont separees par un
												// separateur

												int ix;
												// The separator position found in the new line also
												// cuts the previous line. With ; and lines E12;08:00
												// then E12;17:00, ix is 3 and both keys are E12, so
												// the line joins; E13;08:00 is held back. When the
												// separator is absent or at position 0, the line
												// joins without a check.
												if ((ix = l.indexOf(separateurChamp)) > 0) {
													String code1 = ligne[previousRow].substring(0, ix).trim();
													String code2 = l.substring(0, ix).trim();

													if (code1.toLowerCase().equalsIgnoreCase(code2.toLowerCase())) {
														ligne[nbLigne++] = l;
													} else {

														tempLine = l;
														break;
													}
												} else {
													ligne[nbLigne++] = l;
												}

											} else if (p != null && encadreurChamp != null
													&& encadreurChamp.trim().length() > 0) {

												// en cas de champ compris entre deux separateurs

												String code1 = null;
												String code2 = null;

												Matcher m = p.matcher(ligne[previousRow]);
												if (m.find()) {
													code1 = m.group(2).trim();
												}

												m = p.matcher(l);
												if (m.find()) {
													code2 = m.group(2).trim();
												}

												// When either line lacks two encadreur marks, its
												// code stays null and the line joins the record.
												if (code1 == null || code2 == null
														|| code1.toLowerCase().equalsIgnoreCase(code2.toLowerCase())) {
													ligne[nbLigne++] = l;
												} else {

													tempLine = l;
													break;
												}

											} else {
												if (l != null) {
													// The first Champ's taille gives a fixed-width key:
													// with taille 5, 00012 08:00 and 00012 17:00 share
													// the key 00012. A line shorter than that width
													// makes substring throw, and the record handler
													// reports it as a bad record.
													Champ c = champs.get(0);

													if (c != null) {
														// test sur le premier champ
														String code1 = ligne[previousRow]
																.substring(0, c.getTaille().intValue()).trim();

														String code2 = l.substring(0, c.getTaille().intValue()).trim();

														if (code1.toLowerCase().equalsIgnoreCase(code2.toLowerCase())) {
															ligne[nbLigne++] = l;
														} else {
															tempLine = l;
															break;
														}
													} else {
														ligne[nbLigne++] = l;
													}

												} else {
													ligne[nbLigne++] = l;
												}
											}
										}
									}
									continue;
								}
							}
							// ligne vide ou de total: fin de l'enregistrement en cours
							if (ligne[0] != null) {
								break;
							}
						} else {
							break;
						}
					}

					if (ligne[0] != null) {

						// A record shorter than multiLigne stops reading the whole stream, not
						// just this record, and the load is reported as failed.
						if (nbLigne < getmultiLigne()) {
							ligneManquante = true;
							hasError = true;
							Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
									"Impossible de continue l''operation. Des lignes d''enregistrement sont manquantes.{0}:",
									filename);
							break;
						}

						// Counts accepted records for the log messages.
						j++;
						if ("info".equalsIgnoreCase(niveauLog)) {
							Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
									"Enregistrement {0}/Fichier:{1}:", new Object[] { j, filename });
							for (int i = 0; i < getmultiLigne(); i++) {
								Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO, ligne[i]);
							}
						}

						if (ligne[0].trim().length() > 0) {

							// Only ligne[0], the first physical line, is handed on with champs and
							// header; the record's later lines appear only in the logs and in
							// badLines.
							SmartClockLigneDonnees ligneDonnees = new SmartClockLigneDonnees(champs, header, ligne[0]);
							if ("info".equalsIgnoreCase(niveauLog)) {
								Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
										"Execution corps operation Requete:");
							}
							String requete = construireRequete(ligneDonnees);

							if ("info".equalsIgnoreCase(niveauLog)) {
								Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO, requete);
							}

							// Null or empty INSERT text, as when there are no champs, is turned
							// into an exception so the record goes to badLines.
							if (requete == null || requete.trim().length() == 0) {
								throw new Exception("Il n'y a pas de requete a executer");
							}

						}
					}

				} catch (Exception ex) {
					// A failure here affects only the current record; the loop goes on with the
					// next one.
					hasError = true;
					ex.printStackTrace(System.out);
					Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
							"Erreur lors de l''insertion a la ligne {0}. Cause:{1}", new Object[] { j, ex.toString() });
				}

				// The record's non-blank lines are joined with newlines and followed by a blank
				// line. A later bad record for the same filename adds a leading newline too: A and
				// B, then C and D, give A B, blank, blank, C D, blank.
				if (hasError) {

					if (badLines == null) {
						badLines = new HashMap<>();
					}

					if (!badLines.containsKey(filename)) {
						StringBuilder f = new StringBuilder();
						for (String ll : ligne) {
							if (ll != null)
								if (ll.trim().length() > 0) {
									f.append(ll);
									f.append("\n");
								}
						}
						f.append("\n");

						badLines.put(filename, f);
					} else {
						StringBuilder f = badLines.get(filename);
						f.append("\n");
						for (String ll : ligne) {
							if (ll != null)
								if (ll.trim().length() > 0) {
									f.append(ll);
									f.append("\n");
								}
						}
						f.append("\n");
						badLines.put(filename, f);
					}

				}
				// Cleared after each record, so the returned flag only reports a short record or a
				// failure caught by the outer handler. Per-record failures show only in badLines.
				hasError = false;
			} while (ligne[0] != null);

		} catch (Exception ex) {
			// Errors outside a record, such as a read failure during the skip, end the load with
			// the flag set.
			ex.printStackTrace(System.out);
			hasError = true;
			Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
					"Erreur lors de l''insertion  des donnees. Cause:{0}", ex.toString());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception exSt) {
				}
			}

			if (br != null) {
				try {
					br.close();
				} catch (Exception exBr) {

				}
			}
		}

		return hasError;
	}

	/**
	 * Returns null when the file was loaded whole, otherwise a message listing the rejected files.
	 * Only a NumberFormatException is wrapped into the thrown message.
	 */
	public String performAction(InputStream stream) throws Exception {
		String message = null;

		boolean ligneManquante = false;

		if ("info".equalsIgnoreCase(niveauLog)) {
			Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
					"SmartClockLoader intialise avec success");
		}

		// Holds the failed records keyed by file name; processLoading fills it.
		HashMap<String, StringBuilder> badLines = new HashMap<>();

		StringBuilder filesName = new StringBuilder();

		// Chargement des donnees

		String header = this.enteteFichier;

		boolean hasError = false;
		try {
			if ("info".equalsIgnoreCase(niveauLog)) {
				Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
						"Execution preoperation. Requete");
			}
			// The pre-operation query is only written to the log at info level.
			if (getPreOperation() != null && getPreOperation().getRequete() != null
					&& getPreOperation().getRequete().trim().length() > 0) {
				if ("info".equalsIgnoreCase(niveauLog)) {
					Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
							getPreOperation().getRequete().trim());
				}
				if ("info".equalsIgnoreCase(niveauLog)) {
					Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
							"Pre operation execute avec success");
				}
			}

			if (stream != null) {

				int j = 0;

				// processLoading gets an empty file name, so every rejected record is stored under
				// that one key.
				hasError = processLoading("", header, stream, badLines, j, ligneManquante);
			}

			if ("info".equalsIgnoreCase(niveauLog)) {
				Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO, "Execution post operation");
			}
			// As with the pre-operation, the post-operation only leads to a log line.
			if (getPostOperation() != null && getPostOperation().getRequete() != null
					&& getPostOperation().getRequete().trim().length() > 0) {
				if ("info".equalsIgnoreCase(niveauLog)) {
					Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
							"Post operation execute avec success");
				}
			}

			// The outcome is decided by badLines and by the flag from processLoading.
			hasError = hasError || !badLines.isEmpty();
		} catch (NumberFormatException ex) {
			ex.printStackTrace(System.out);
			throw new Exception(
					"Erreur lors du chargement des fichiers. Cause: " + ((ex.getMessage() != null) ? ex.getMessage()  : ex.toString() ));
		}

		Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO, "Fin chargement de fichier");

		if (hasError) {
			// Liste des fichiers en rejet
			for (Map.Entry entry : badLines.entrySet()) {
				if (filesName.length() > 0) {
					filesName.append(";");
					filesName.append(entry.getKey());
				} else {
					filesName.append(entry.getKey());
				}
			}
			message = "Chargement effectue mais les fichiers(" + filesName
					+ ") ne sont pas charges. Appelez votre administrateur";
		}

		return message;
	}

	/**
	 * Groups lines into records by the same rules as processLoading, but adds each full record to
	 * donnees as a SmartClockLigneDonnees. Any problem throws and ends the load: too few leading
	 * lines to skip, a short record, or an exception in a record. The stream is closed in every
	 * case.
	 */
	private void performLoading(ArrayList<SmartClockLigneDonnees> donnees, InputStream stream, String header, String filename, int j) throws Exception {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(stream));
			String l;
			String[] ligne = new String[getmultiLigne() > 0 ? getmultiLigne() : 1];
			String tempLine = null;
			// The header argument is replaced here, so the header is always enteteFichier or, when
			// that is null or empty, the first non-blank skipped line.
			header = this.enteteFichier;
			boolean exclusionFaite = false;
			do {
				ligne[0] = null;
				boolean hasRow = true;
				StringBuilder excludedLignes = new StringBuilder();

				for (int exRowsCount = 0; !exclusionFaite && exRowsCount < exclusLigne; exRowsCount++) {
					String excludedLigne = br.readLine();
					// en cas de saut de ligne
					if (excludedLigne != null && !excludedLigne.trim().isEmpty()) {
						if (header == null || header.isEmpty()) {
							header = excludedLigne;
						}
					}
					if (excludedLigne == null) {
						hasRow = false;
						break;
					}
					excludedLignes.append(excludedLigne);
					excludedLignes.append("\n");
				}

				exclusionFaite = true;

				if (!hasRow) {
					// This throw is outside the inner try, so only the outer handler wraps it:
					// Erreur lors de l'insertion  des donnees. Cause:java.lang.Exception: Le
					// fichier est vide. Fichier:
					throw new Exception("Le fichier est vide. Fichier:" + filename);
				}

				try {

					int nbLigne = 0;
					for (int i = 0; i < ligne.length; i++) {
						ligne[i] = null;
					}

					if (tempLine != null) {
						ligne[0] = tempLine;
						nbLigne++;
					}
					tempLine = null;

					while (nbLigne < getmultiLigne()) {
						l = br.readLine();
						if (l == null) {
							break;
						}
						if (l.trim().length() > 0
								&& (!exclusSommation || (exclusSommation && !l.toLowerCase().startsWith("total:")))) {
							// Equivalent to exclusSommation together with an employee# start; such
							// lines are dropped without ending the record.
							if (exclusSommation && (!exclusSommation || l.toLowerCase().startsWith("employee#"))) {
								continue;
							}
							// Controle de l'appartenance a la meme ligne
							// de la ligne precedente
							int previousRow = nbLigne - 1;
							// Each branch breaks with the line in tempLine when the keys differ;
							// otherwise control reaches the shared append below.
							if (nbLigne > 0 && ligne[previousRow] != null) {
								if (separateurChamp != null && separateurChamp.trim().length() > 0) {
									// Cas ou les donnees sont separees par un
									// separateur
									int ix = l.indexOf(separateurChamp);
									// An ix of 0 or -1 skips the comparison, so the line joins the
									// record.
									if (ix > 0) {
										String code1 = ligne[previousRow].substring(0, ix).trim();
										String code2 = l.substring(0, ix).trim();
										if (!code1.toLowerCase().equalsIgnoreCase(code2.toLowerCase())) {
											tempLine = l;
											break;
										}
									}
								} else if (p != null && encadreurChamp != null
										&& encadreurChamp.trim().length() > 0) {
									// en cas de champ compris entre deux separateurs
									String code1 = null;
									String code2 = null;

									Matcher m = p.matcher(ligne[previousRow]);
									if (m.find()) {
										code1 = m.group(2).trim();
									}

									m = p.matcher(l);
									if (m.find()) {
										code2 = m.group(2).trim();
									}

									// Only two found and differing codes end the record, as in
									// processLoading.
									if (code1 != null && code2 != null
											&& !code1.toLowerCase().equalsIgnoreCase(code2.toLowerCase())) {
										tempLine = l;
										break;
									}
								} else if (l != null) {
									Champ c = champs.get(0);
									if (c != null) {
										// test sur le premier champ
										String code1 = ligne[previousRow].substring(0, c.getTaille().intValue()).trim();
										String code2 = l.substring(0, c.getTaille().intValue()).trim();
										if (!code1.toLowerCase().equalsIgnoreCase(code2.toLowerCase())) {
											tempLine = l;
											break;
										}
									}
								}
							}
							ligne[nbLigne++] = l;
							continue;
						}
						// ligne vide ou de total: fin de l'enregistrement en cours
						if (ligne[0] != null) {
							break;
						}
					}

					if (ligne[0] != null) {

						// j has not yet counted this record, so a short third record is reported
						// as ligne 2.
						if (nbLigne < getmultiLigne()) {
							throw new Exception("Impossible de continue l'operation. Des lignes d'enregistrement sont manquantes."
									+ filename);
						}

						j++;
						if ("info".equalsIgnoreCase(niveauLog)) {
							Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO,
									"Enregistrement {0}/Fichier:{1}:", new Object[] { j, filename });
							for (int i = 0; i < getmultiLigne(); i++) {
								Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO, ligne[i]);
							}
						}

						if (ligne[0].trim().length() > 0) {
							// As in processLoading, only the first physical line of the record
							// becomes data.
							donnees.add(new SmartClockLigneDonnees(champs, header, ligne[0]));
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace(System.out);
					// Wrapped once here and again by the outer handler, so the message nests:
					// Erreur lors de l'insertion  des donnees. Cause:java.lang.Exception: Erreur
					// lors de l'insertion a la ligne 2. Cause:...
					throw new Exception("Erreur lors de l'insertion a la ligne " + j + ". Cause:" + ex.toString());
				}
			} while (ligne[0] != null);

		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			throw new Exception("Erreur lors de l'insertion  des donnees. Cause:" + ex.toString());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception exSt) {
				}
			}

			if (br != null) {
				try {
					br.close();
				} catch (Exception exBr) {

				}
			}
		}
	}
	
	public SmartClockDataWrapper retrieveRecords(InputStream data) throws Exception {
		if ("info".equalsIgnoreCase(niveauLog)) {
			Logger.getLogger(SmartClockLoadingParam.class.getName()).log(Level.INFO, "Chargement de fichier");
		}
		// The wrapper shares the champs list itself rather than a copy.
		SmartClockDataWrapper wrapper = new SmartClockDataWrapper();
		wrapper.setChamps(champs);
		String header = this.enteteFichier;
		ArrayList<SmartClockLigneDonnees> donnees;

		try {
			int j = 0;
			donnees = new ArrayList<>();
			performLoading(donnees, data, header, "", j);
		}catch (Exception ex) {
			ex.printStackTrace(System.out);
			// A third prefix is added, and the message of the nested exception is kept when
			// present.
			throw new Exception(
					"Erreur lors du chargement des fichiers. Cause: " + ((ex.getMessage() != null) ? ex.getMessage()  : ex.toString() ));
		}

		Comparator comparator = new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				if(o1 instanceof SmartClockLigneDonnees && o2 instanceof SmartClockLigneDonnees) {
					// TODO A terminer
				}
				return 0;
			}
		};
		Collections.sort(donnees, comparator);
		wrapper.setDatas(donnees);

		return wrapper;
	}

	/**
	 * Returns null when e is null or its tag is not loading-param; otherwise it builds the
	 * parameter from the attributes and the child elements.
	 */
	public static SmartClockLoadingParam parse(Element e) {
		SmartClockLoadingParam param = null;

		if (e != null) {
			if (e.getTagName().equals("loading-param")) {
				String id = e.getAttribute("id");
				String enteteFichier = e.getAttribute("entete-fichier");
				String description = e.getAttribute("description");
				String encadreurChamp = e.getAttribute("encadreur-champ");
				String separateurChamp = e.getAttribute("separateur-champ");
				String table = e.getAttribute("table");
				String repertoire = e.getAttribute("repertoire");
				String archive = e.getAttribute("archive");
				String patternFichier = e.getAttribute("pattern-fichier");
				String niveauLog = e.getAttribute("niveau-log");
				// DOM getAttribute returns an empty string for a missing attribute, which gives
				// the default 1; a non-numeric value throws NumberFormatException out of parse.
				Integer multiLigne = (e.getAttribute("multiligne") != null
						&& e.getAttribute("multiligne").trim().length() > 0)
								? Integer.parseInt(e.getAttribute("multiligne").trim())
								: 1;
				// The default -1 makes the skip loops' test exRowsCount < exclusLigne false from
				// the start.
				Integer exclusLigne = (e.getAttribute("exclus-lignes") != null
						&& e.getAttribute("exclus-lignes").trim().length() > 0)
								? Integer.parseInt(e.getAttribute("exclus-lignes").trim())
								: -1;

				// Any value other than N, absence included, turns the total and employee#
				// exclusion on.
				boolean exclusSommation = !"N".equalsIgnoreCase(e.getAttribute("exclus-sommation"));

				param = new SmartClockLoadingParam(id, enteteFichier, multiLigne, exclusLigne, description,
						separateurChamp, encadreurChamp, exclusSommation, table, repertoire, archive, patternFichier,
						niveauLog);

				NodeList children = e.getChildNodes();
				Element child;
				// Only element children count. A repeated pre-operation, post-operation or
				// extra-parametres replaces the earlier one, champ elements add up in document
				// order, and other tags are ignored.
				for (int i = 0; i < children.getLength(); i++) {
					if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
						child = (Element) children.item(i);
						switch (child.getTagName()) {
						case "pre-operation":
							param.setPreOperation(PreOperation.parse(child));
							break;
						case "post-operation":
							param.setPostOperation(PostOperation.parse(child));
							break;
						case "extra-parametres":
							param.setExtraParametre(ExtraParametre.parse(child));
							break;
						case "champ":
							param.addChamp(Champ.parse(child));
						}
					}
				}
			}
		}

		return param;
	}

	// To run test
	public static void main(String[] args) {
		// split takes a regex, and ~ has no special meaning in one, so this prints 34.
		System.out.println("8~34~56".split("~")[1]);
	}
}

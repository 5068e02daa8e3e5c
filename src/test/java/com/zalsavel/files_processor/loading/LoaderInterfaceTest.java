/*
 * Tests LoaderInterface end to end: each test builds an initialised loader from a generated
 * loading-param XML and feeds it newline-joined lines from memory. It then asserts on what the
 * in-memory DaoContext holds, and where one DaoContext is shared across loaders the counts add up.
 * The tests expect loadFiles to drop a faulty record quietly and loadFile to throw on the same
 * input.
 */
package com.zalsavel.files_processor.loading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalsavel.files_processor.Utilities;
import com.zalsavel.medicasoft.server.dao.DaoContext;
import com.zalsavel.medicasoft.shared.ModelBase;
import com.zalsavel.medicasoft.shared.model.Mesure;
import com.zalsavel.medicasoft.shared.model.Presence;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

public class LoaderInterfaceTest {

	/**
	 * Lines are joined by single newlines with no trailing one, and the bytes use the platform
	 * default charset.
	 */
	private static InputStream flux(String... lignes) {
		return new ByteArrayInputStream(String.join("\n", lignes).getBytes());
	}

	/**
	 * attributs goes inside the opening tag and champs become its children; initialiser is called
	 * before the loader is returned.
	 */
	private static LoaderInterface loader(DaoContext<ModelBase> dao, String attributs, String champs) throws Exception {
		LoaderInterface loader = new LoaderInterface(dao, "INST", "LOADING",
				"<loading-param " + attributs + ">" + champs + "</loading-param>");
		loader.initialiser();
		return loader;
	}

	/**
	 * Two-line records: the code and arrival come from a record's first line, and ligne="1" takes
	 * the departure from its second, so E01 08:00 then e01 17:00 form one Presence.
	 */
	private static final String DEUX_LIGNES = "<champ nom=\"codeEmploye\" position=\"#0\" field-position=\"0\" taille=\"6\" type=\"string\"/>"
			+ "<champ nom=\"heureArrivee\" position=\"#1\" field-position=\"1\" taille=\"5\" type=\"string\"/>"
			+ "<champ nom=\"heureDepart\" position=\"#1\" field-position=\"2\" taille=\"5\" ligne=\"1\" type=\"string\"/>";

	@Test
	public void loadFileEchoueAuPremierEnregistrementIncomplet() throws Exception {
		DaoContext<ModelBase> dao = new DaoContext<>();
		String attributs = "table=\"Presence\" separateur-champ=\";\" multiligne=\"2\" exclus-lignes=\"1\"";
		// The header is skipped by exclus-lignes, E01 and e01 complete one record, and the lone
		// E02 is expected to be dropped without an exception.
		loader(dao, attributs, DEUX_LIGNES).loadFiles(flux("code;heure", "E01;08:00", "e01;17:00", "E02;09:00"));
		assertEquals(1, dao.search().size());
		try {
			// loadFile must throw on this input, yet the count then reads 2, so the completed E01
			// record is expected to be stored before the failure.
			loader(dao, attributs, DEUX_LIGNES).loadFile(flux("code;heure", "E01;08:00", "e01;17:00", "E02;09:00"));
			fail();
		} catch (Exception attendu) {
			assertTrue(attendu.getMessage().contains("Des lignes d'enregistrement sont manquantes"));
		}
		assertEquals(2, dao.search().size());
		loader(dao, attributs, DEUX_LIGNES).loadFile(flux("code;heure", "E01;08:00", "e01;17:00"));
		assertEquals(3, dao.search().size());
	}

	@Test
	public void cleDEnregistrementParSeparateurEncadreurOuLargeurFixe() throws Exception {
		// The same six lines come in three layouts; in the fixed-width one, "E01   " fills taille
		// 6 and "08:00" fills 5. E01/e01 and E02/E02 pair while E03 and E04 differ, so 2 records
		// are expected.
		String[][] cas = {
				{ "table=\"Presence\" separateur-champ=\";\" multiligne=\"2\"", "E01;08:00", "e01;17:00", "E02;09:00", "E02;18:00", "E03;10:00", "E04;19:00" },
				{ "table=\"Presence\" encadreur-champ=\"|\" multiligne=\"2\"", "|E01| 08:00", "|e01| 17:00", "|E02| 09:00", "|E02| 18:00", "|E03| 10:00", "|E04| 19:00" },
				{ "table=\"Presence\" multiligne=\"2\"", "E01   08:00", "e01   17:00", "E02   09:00", "E02   18:00", "E03   10:00", "E04   19:00" } };
		for (String[] c : cas) {
			DaoContext<ModelBase> dao = new DaoContext<>();
			loader(dao, c[0], DEUX_LIGNES).loadFiles(flux(c[1], c[2], c[3], c[4], c[5], c[6]));
			assertEquals(c[0], 2, dao.search().size());
			// Index 1 is the E02 record, whose second line carries 18:00.
			Presence p = (Presence) dao.search().get(1);
			assertEquals(c[0], "18:00", p.getHeureDepart());
		}
	}

	@Test
	public void chaqueTypeDeChamp() throws Exception {
		DaoContext<ModelBase> dao = new DaoContext<>();
		String[] types = { "texte:char", "jour:date", "entier:int", "long:long", "court:short", "reel:float",
				"double:double", "grandEntier:biginteger", "decimal:bigdecimal", "nomFichier:meta", "libre:inconnu" };
		StringBuilder champs = new StringBuilder();
		// Field i reads column #i and goes through the Mesure setter of the same name into
		// valeurs[i].
		for (int i = 0; i < types.length; i++) {
			String[] t = types[i].split(":");
			champs.append("<champ nom=\"" + t[0] + "\" position=\"#" + i + "\" field-position=\"" + i + "\" type=\""
					+ t[1] + "\" format=\"dd.MM.yyyy\" remplacer=\",\" remplacer-par=\".\"/>");
		}
		loader(dao, "table=\"Mesure\" separateur-champ=\"~\"", champs.toString())
				.loadFiles(flux("a,b~17,12,2026~12~1234567890123~7~1.5~2.25~123456789012345678901~3.75~x~ libre "));
		Object[] valeurs = ((Mesure) dao.search().get(0)).valeurs;
		// Commas become dots before parsing, so "a,b" gives a.b and the day matches dd.MM.yyyy.
		// The meta field is expected to give "" and the unknown type the trimmed text.
		assertArrayEquals(new Object[] { "a.b", Utilities.toDate("17/12/2026"), 12, 1234567890123L, (short) 7, 1.5f, 2.25,
				new BigInteger("123456789012345678901"), new BigDecimal("3.75"), "", "libre" }, valeurs);
	}

	@Test
	public void extraParametreManquant() throws Exception {
		DaoContext<ModelBase> dao = new DaoContext<>();
		String champs = "<champ nom=\"codeEmploye\" position=\"#0\" field-position=\"0\" type=\"string\"/>"
				+ "<champ nom=\"idEleve\" position=\"*\" type=\"extra\"/>";
		// No extra parameter is given for the "*" field, so loadFiles is expected to store nothing
		// and loadFile to throw naming the field.
		loader(dao, "table=\"Presence\" separateur-champ=\";\"", champs).loadFiles(flux("E01", "E02"));
		assertTrue(dao.search().isEmpty());
		try {
			loader(dao, "table=\"Presence\" separateur-champ=\";\"", champs).loadFile(flux("E01"));
			fail();
		} catch (Exception attendu) {
			assertTrue(attendu.getMessage().contains("Pas d'extra parametre trouve pour le champ(idEleve)"));
		}
	}
}

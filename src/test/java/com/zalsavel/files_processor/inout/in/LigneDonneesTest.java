/*
 * Tests how LigneDonnees and SmartClockLigneDonnees split records: fixed-width multi-line records,
 * separated and enclosed values, and columns located from a header. It also tests the attributes
 * read by Champ.parse. The champ helper builds a string field named c with no field-position, and
 * element parses an xml snippet into its root.
 */
package com.zalsavel.files_processor.inout.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalsavel.files_processor.inout.EducataStringTokenizer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class LigneDonneesTest {

	private static Champ champ(String entete, String position, Integer taille, int ligne) {
		return new Champ("c", entete, "", position, null, "string", taille, ligne, false);
	}

	private static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	@Test
	public void largeurFixeAvecUnChampSurLaDeuxiemeLigne() throws Exception {
		ArrayList<Champ> champs = new ArrayList<>(Arrays.asList(champ("", "#0", 5, 0), champ("", "#1", 5, 0),
				champ("", "#1", 5, 1), champ("", "*", null, 0)));
		LigneDonnees premier = new LigneDonnees(champs, new String[] { "P01  08:00", "P01  17:00" }, "", "");
		LigneDonnees second = new LigneDonnees(champs, new String[] { "P02  09:00", "P02  18:00" }, "", "");
		assertEquals("P01", premier.getElementAt(0));
		assertEquals("08:00", premier.getElementAt(1));
		assertEquals("17:00", premier.getElementAt(2));
		// The * field yields no token, so index 3 is past the end and returns null, as does index
		// -1.
		assertNull(premier.getElementAt(3));
		assertNull(premier.getElementAt(-1));
		assertEquals("18:00", second.getElementAt(2));
		// The last field of each line keeps the characters beyond its taille of 5, giving
		// 08:00:30.
		LigneDonnees longue = new LigneDonnees(champs, new String[] { "P03  08:00:30", "P03  17:00:30" }, "", "");
		assertEquals("08:00:30", longue.getElementAt(1));
		assertEquals("17:00:30", longue.getElementAt(2));
	}

	@Test
	public void separateurEtEncadreur() throws Exception {
		ArrayList<Champ> champs = new ArrayList<>(Arrays.asList(champ("", "#0", null, 0), champ("", "#2", null, 0)));
		EducataStringTokenizer premier = new EducataStringTokenizer(champs, new String[] { "P01; Jean ;08:00" }, ";");
		LigneDonnees separee = new LigneDonnees(champs, new String[] { "P02;Paul;" }, ";", "");
		assertEquals("P01", premier.nextElement());
		assertEquals("08:00", premier.nextElement());
		assertEquals("P02", separee.getElementAt(0));
		// The trailing separator after Paul gives an empty value for #2, not null.
		assertEquals("", separee.getElementAt(1));

		champs.add(1, champ("", "#1", null, 0));
		// Inside the enclosers the separator belongs to the value. The next line shows that |
		// works as an encloser too.
		LigneDonnees encadree = new LigneDonnees(champs, new String[] { "\"P01\";\"Jean; Paul\";\"08:00\"" }, ";", "\"");
		assertEquals("P01", encadree.getElementAt(0));
		assertEquals("Jean; Paul", encadree.getElementAt(1));
		assertEquals("08:00", encadree.getElementAt(2));
		assertEquals("Jean; Paul", new LigneDonnees(champs, new String[] { "|P01|;|Jean; Paul|;|08:00|" }, ";", "|").getElementAt(1));
		try {
			// A line of 2000 fields, 8000 characters in all, must make the constructor throw.
			new LigneDonnees(champs, new String[] { "P01;".repeat(2000) }, ";", "\"");
			fail();
		} catch (Exception attendu) {
		}
	}

	@Test
	public void smartClockColonnesTrouveesDansLEntete() {
		ArrayList<Champ> champs = new ArrayList<>(Arrays.asList(champ("CODE", "#0", 10, 0), champ("nom", "#1", 10, 0),
				champ("heure", "#2", 5, 0), champ(null, "*", null, 0)));
		// The header labels match CODE, nom and heure regardless of case. The blank Nom column
		// gives an empty string, and the field with no header label gives no value.
		SmartClockLigneDonnees ligne = new SmartClockLigneDonnees(champs, "Code      Nom       Heure",
				"E001                08:00");
		assertEquals("E001", ligne.getElementAt(0));
		assertEquals("", ligne.getElementAt(1));
		assertEquals("08:00", ligne.getElementAt(2));
		assertNull(ligne.getElementAt(3));
		// A line holding a single space gives no value, even for the first column.
		assertNull(new SmartClockLigneDonnees(champs, "Code      Nom       Heure", " ").getElementAt(0));
	}

	@Test
	public void parseChamp() throws Exception {
		Champ c = Champ.parse(element("<champ nom=\"dateJour\" entete-fichier=\"Date\" position=\"#3\" field-position=\"2\""
				+ " taille=\"10\" ligne=\"1\" type=\"date\" format=\"dd/MM/yyyy\" remplacer=\".\" remplacer-par=\"/\""
				+ " valeur=\"v\" exclus=\"Y\"/>"));
		assertEquals("dateJour", c.getNom());
		assertEquals("Date", c.getEnteteFichier());
		assertEquals(3, c.getPositionNumerique());
		assertEquals(2, c.getFieldPositionNumerique());
		assertEquals(Integer.valueOf(10), c.getTaille());
		assertEquals(1, c.getLigne());
		assertEquals("date", c.getType());
		assertEquals("dd/MM/yyyy", c.getFormat());
		assertArrayEquals(new String[] { ".", "/" }, c.getRemplacer());
		assertEquals("v", c.getValeur());
		assertTrue(c.isExclus());

		// A * field with no taille, remplacer or format gives -1 for both positions and null for
		// the rest, and exclus is false when the attribute is absent.
		Champ meta = Champ.parse(element("<champ nom=\"rowid\" position=\"*\" type=\"meta\"/>"));
		assertEquals(-1, meta.getPositionNumerique());
		assertEquals(-1, meta.getFieldPositionNumerique());
		assertNull(meta.getTaille());
		assertNull(meta.getRemplacer());
		assertNull(meta.getFormat());
		assertFalse(meta.isExclus());

		// A null element and a tag other than champ both raise IllegalArgumentException.
		for (Element e : new Element[] { null, element("<param nom=\"x\"/>") }) {
			try {
				Champ.parse(e);
				fail();
			} catch (IllegalArgumentException attendu) {
			}
		}
	}
}

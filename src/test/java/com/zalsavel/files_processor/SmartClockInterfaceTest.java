/*
 * Drives SmartClockInterface through configurations built by smartClock, which wraps the given
 * attributes and fields in a loading-param element and initialises the interface. The tests cover
 * reading records and loading a file whose header comes either from the file or from the
 * entete-fichier attribute. They also cover the failure message and the INSERT logged for a
 * function field.
 */
package com.zalsavel.files_processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalsavel.files_processor.inout.in.SmartClockDataWrapper;
import com.zalsavel.files_processor.inout.in.SmartClockLoadingParam;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;

public class SmartClockInterfaceTest {

	private static final String CHAMPS = "<champ nom=\"codeEmploye\" entete-fichier=\"Code\" position=\"#0\" field-position=\"0\" taille=\"10\"/>"
			+ "<champ nom=\"heureArrivee\" entete-fichier=\"Heure\" position=\"#1\" field-position=\"1\" taille=\"5\"/>";

	private static SmartClockInterface smartClock(String attributs, String champs) throws Exception {
		SmartClockInterface smartClock = new SmartClockInterface("INST", "<loading-param " + attributs + ">" + champs + "</loading-param>");
		smartClock.initialiser();
		return smartClock;
	}

	@Test
	public void lectureEtChargementDUnFichierSmartClock() throws Exception {
		// exclus-lignes 1 drops the file's header, so getFileRecords returns two data lines, and
		// column 1 of the second line is 09:00.
		SmartClockInterface depuisFichier = smartClock("exclus-lignes=\"1\" archive=\"archives/pointage\"", CHAMPS);
		assertEquals("archives/pointage", depuisFichier.getArchiveFolder());
		SmartClockDataWrapper wrapper = depuisFichier.getFileRecords(ProcessorTest.flux("Code      Heure", "E001      08:00", "E002      09:00"));
		assertEquals(2, wrapper.getChamps().size());
		assertEquals("09:00", wrapper.getDatas().get(1).getElementAt(1));
		depuisFichier.loadFiles(ProcessorTest.flux("Code      Heure", "E001      08:00"));
		// Here the header comes from the entete-fichier attribute, so every line of the stream is
		// data.
		smartClock("entete-fichier=\"Code      Heure\"", CHAMPS).loadFiles(ProcessorTest.flux("E001      08:00", "E002      09:00"));
	}

	@Test
	public void enregistrementEnEchecDonneUnMessage() throws Exception {
		InputStream illisible = new InputStream() {
			public int read() throws IOException {
				throw new IOException("illisible");
			}
		};
		// Each case must fail with the same message prefix: a configuration with no fields, a
		// stream whose read throws, and three lines under multiligne 2.
		Object[][] cas = { { smartClock("entete-fichier=\"Code      Heure\"", ""), ProcessorTest.flux("E001      08:00") },
				{ smartClock("exclus-lignes=\"1\"", CHAMPS), illisible },
				{ smartClock("entete-fichier=\"Code      Heure\" multiligne=\"2\"", CHAMPS),
						ProcessorTest.flux("E001      08:00", "E002      09:00", "E002      18:00") } };
		for (Object[] c : cas) {
			try {
				((SmartClockInterface) c[0]).loadFiles((InputStream) c[1]);
				// fail throws an AssertionError, which catch (Exception) does not catch, so a
				// loadFiles call that returns normally fails the test.
				fail();
			} catch (Exception attendu) {
				assertTrue(attendu.getMessage().startsWith("Chargement effectue mais les fichiers("));
			}
		}
	}

	@Test
	public void requeteAvecFonctionEtDernierChampExclu() throws Exception {
		StringBuilder entete = new StringBuilder(), ligne = new StringBuilder(), champs = new StringBuilder();
		// This builds eleven 4-character columns, c0 to c10, with the values v0 to v10 at the same
		// offsets; c%-3d pads c0 to "c0  ".
		for (int i = 0; i <= 10; i++) {
			entete.append(String.format("c%-3d", i));
			ligne.append(String.format("v%-3d", i));
			champs.append("<champ nom=\"c" + i + "\" entete-fichier=\"c" + i + "\" position=\"#" + i + "\" taille=\"4\"/>");
		}
		// f(#1,#10) must become f('v1','v10'), so #10 must not be read as #1 followed by 0. The
		// excluded field x is left out of the column list.
		champs.append("<champ nom=\"f\" position=\"*\" type=\"fonction\" valeur=\"f(#1,#10)\"/><champ nom=\"x\" position=\"*\" exclus=\"Y\"/>");
		SmartClockInterface smartClock = smartClock("niveau-log=\"info\" table=\"T\" entete-fichier=\"" + entete + "\"", champs.toString());
		List<String> messages = ProcessorTest.messages(SmartClockLoadingParam.class,
				() -> smartClock.loadFiles(ProcessorTest.flux(ligne.toString())));
		assertTrue(messages.contains("INSERT INTO T(c0,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,f)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, f('v1','v10'))"));
	}
}

package com.zalsavel.files_processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalsavel.files_processor.inout.in.SmartClockDataWrapper;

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
		SmartClockInterface depuisFichier = smartClock("exclus-lignes=\"1\" archive=\"archives/pointage\"", CHAMPS);
		assertEquals("archives/pointage", depuisFichier.getArchiveFolder());
		SmartClockDataWrapper wrapper = depuisFichier.getFileRecords(ProcessorTest.flux("Code      Heure", "E001      08:00", "E002      09:00"));
		assertEquals(2, wrapper.getChamps().size());
		assertEquals("09:00", wrapper.getDatas().get(1).getElementAt(1));
		depuisFichier.loadFiles(ProcessorTest.flux("Code      Heure", "E001      08:00"));
		smartClock("entete-fichier=\"Code      Heure\"", CHAMPS).loadFiles(ProcessorTest.flux("E001      08:00", "E002      09:00"));
	}

	@Test
	public void enregistrementEnEchecDonneUnMessage() throws Exception {
		try {
			smartClock("entete-fichier=\"Code      Heure\"", "").loadFiles(ProcessorTest.flux("E001      08:00"));
			fail();
		} catch (Exception attendu) {
			assertTrue(attendu.getMessage().startsWith("Chargement effectue mais les fichiers("));
		}
	}
}

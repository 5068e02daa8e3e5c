/*
 * Runs Processor.process end to end against an in-memory DaoContext and checks the Presence rows
 * it stores. It covers clock readings under CLOCK_INOUT, and files that are separated, enclosed or
 * fixed-width under LOADING and PRESENCE_LOADING. It also checks how ClockEntry orders entries and
 * that PresenceUtils opens a new presence rather than closing an old one. messages captures log
 * output by attaching a handler to a class's logger for the duration of one action.
 */
package com.zalsavel.files_processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalsavel.files_processor.inout.in.Champ;
import com.zalsavel.files_processor.inout.in.SmartClockLigneDonnees;
import com.zalsavel.files_processor.utils.PresenceUtils;
import com.zalsavel.medicasoft.server.dao.DaoContext;
import com.zalsavel.medicasoft.shared.ModelBase;
import com.zalsavel.medicasoft.shared.model.Presence;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class ProcessorTest {

	/**
	 * This is a fixed-width layout: exclus-lignes 1 skips the header, and the columns are 10, 12
	 * and 5 characters wide. Dots in the date become slashes before it is read as dd/MM/yyyy.
	 */
	static final String POINTAGE_XML = "<loading-param exclus-lignes=\"1\" archive=\"archives/pointage\">"
			+ "<champ nom=\"codeEmploye\" entete-fichier=\"Code\" position=\"#0\" field-position=\"0\" taille=\"10\"/>"
			+ "<champ nom=\"dateJour\" entete-fichier=\"Date\" position=\"#1\" field-position=\"1\" taille=\"12\" format=\"dd/MM/yyyy\" remplacer=\".\" remplacer-par=\"/\"/>"
			+ "<champ nom=\"heureArrivee\" entete-fichier=\"Heure\" position=\"#2\" field-position=\"2\" taille=\"5\"/>"
			+ "</loading-param>";

	/**
	 * Lines are joined with \n and encoded in the platform default charset, so the test inputs
	 * stay ASCII.
	 */
	static InputStream flux(String... lignes) {
		return new ByteArrayInputStream(String.join("\n", lignes).getBytes());
	}

	/**
	 * This interface lets the capturing lambdas throw checked exceptions, which Runnable does not
	 * allow.
	 */
	interface Action {
		void executer() throws Exception;
	}

	/** Les messages journalises par source pendant l'action. */
	static List<String> messages(Class<?> source, Action action) throws Exception {
		List<String> messages = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				messages.add(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// Logger.getLogger returns the shared logger for that name.
		Logger logger = Logger.getLogger(source.getName());
		logger.addHandler(handler);
		try {
			action.executer();
		} finally {
			// The handler is removed in finally because a failing action would otherwise leave it
			// capturing messages for later tests.
			logger.removeHandler(handler);
		}
		return messages;
	}

	@Test
	public void pointageEnregistreUnePresenceParLecture() throws Exception {
		DaoContext<ModelBase> dao = new DaoContext<>();
		// Six data lines follow the header: E001 at 08:00 (date written with dots), E002 at 08:30
		// and E001 again at 17:05. E003 and E005 have a blank time and E004 has only its code, and
		// these three are the lines counted as failed.
		List<String> messages = messages(Processor.class, () -> assertTrue(Processor.process(dao, "INST", "CLOCK_INOUT", POINTAGE_XML, flux(
				"Code      Date        Heure",
				"E001      17.12.2026  08:00",
				"E002      17/12/2026  08:30",
				"E001      17/12/2026  17:05",
				"E003      17/12/2026  ",
				"E004",
				"E005      17/12/2026       "))));
		assertTrue(messages.contains("6 lignes de donnees traitees, 3 lignes reussies et 3 echouees."));
		// The second E001 reading on the same day closes the presence opened at 08:00 instead of
		// adding a row. This gives two rows in insertion order, and only E002's row is still open.
		List<ModelBase> presences = dao.search();
		assertEquals(2, presences.size());
		Presence fermee = (Presence) presences.get(0);
		assertEquals("E001", fermee.getCodeEmploye());
		assertEquals("17/12/2026", Utilities.formatDate(fermee.getDateJour()));
		assertEquals("08:00", fermee.getHeureArrivee());
		assertEquals("17:05", fermee.getHeureDepart());
		assertNotNull(fermee.getRowid());
		Presence ouverte = (Presence) presences.get(1);
		assertEquals("E002", ouverte.getCodeEmploye());
		assertEquals("08:30", ouverte.getHeureArrivee());
		assertNull(ouverte.getHeureDepart());
	}

	@Test
	public void nomInconnuOuConfigurationInvalideRendFalse() {
		DaoContext<ModelBase> dao = new DaoContext<>();
		// process returns false instead of throwing, both for a name it does not handle and for a
		// CLOCK_INOUT configuration whose root is extracting-param. Neither call stores anything.
		assertFalse(Processor.process(dao, "INST", "EXPORT", POINTAGE_XML, flux("x")));
		assertFalse(Processor.process(dao, "INST", "CLOCK_INOUT", "<extracting-param/>", flux("x")));
		assertTrue(dao.search().isEmpty());
	}

	@Test
	public void clockEntriesTrieesAvecLeurIndex() {
		ArrayList<Champ> champs = new ArrayList<>(Arrays.asList(
				new Champ("codeEmploye", "Code", "0", "#0", null, "string", 10, 0, false),
				new Champ("dateJour", "Date", "1", "#1", new String[] { ".", "/" }, "date", 12, 0, false),
				new Champ("heureArrivee", "Heure", "2", "#2", null, "string", 5, 0, false)));
		String entete = "Code      Date        Heure";
		ArrayList<SmartClockLigneDonnees> lignes = new ArrayList<>(Arrays.asList(
				new SmartClockLigneDonnees(champs, entete, "E002      17.12.2026  08:30"),
				new SmartClockLigneDonnees(champs, entete, "E001      17.12.2026  17:05"),
				new SmartClockLigneDonnees(champs, entete, "E001      17.12.2026  08:00")));
		// Entries are ordered by employee code and then by time, and each keeps its index in the
		// input list: E001 08:00 (index 2), E001 17:05 (index 1), E002 08:30 (index 0). The date
		// comes back with its dots already replaced.
		ArrayList<ClockEntry> entries = ClockEntry.toClockEntryArray(lignes, champs);
		assertEquals(Arrays.asList(2, 1, 0), Arrays.asList(entries.get(0).getIndex(), entries.get(1).getIndex(),
				entries.get(2).getIndex()));
		assertEquals("08:00", entries.get(0).getHeure());
		assertEquals("17/12/2026", entries.get(0).getDateJour());
		assertEquals("E002", entries.get(2).getCodeEmploye());
	}

	@Test
	public void presenceOuverteTropAncienneNestPasFermee() throws Exception {
		DaoContext<ModelBase> dao = new DaoContext<>();
		// The 09:00 reading on 17/12 does not close the presence opened on 14/12. A second open
		// presence is created instead, so both departures stay null.
		PresenceUtils.enregistrerInformationFromSmartClock(dao, "codeEmploye", "E001", Utilities.toDate("14/12/2026"), "08:00");
		PresenceUtils.enregistrerInformationFromSmartClock(dao, "codeEmploye", "E001", Utilities.toDate("17/12/2026"), "09:00");
		assertEquals(2, dao.search().size());
		assertNull(((Presence) dao.search().get(0)).getHeureDepart());
		assertNull(((Presence) dao.search().get(1)).getHeureDepart());
	}

	@Test
	public void chargementDUnFichierSepare() {
		DaoContext<ModelBase> dao = new DaoContext<>();
		// Here the file is ;-separated: the header is skipped, dates are read as yyyy-MM-dd and h
		// in times becomes a colon. The meta fields rowid and creationDate are filled on insert.
		// idProfesseur comes from the extra-parametres tag, while creationUser is absent from this
		// xml and is expected to be SYSTEM.
		String xml = "<loading-param table=\"Presence\" separateur-champ=\";\" exclus-lignes=\"1\">"
				+ "<extra-parametres><param nom=\"idProfesseur\" valeur=\"PROF-01\"/></extra-parametres>"
				+ "<champ nom=\"codeEmploye\" position=\"#0\" field-position=\"0\" type=\"string\"/>"
				+ "<champ nom=\"dateJour\" position=\"#1\" field-position=\"1\" type=\"date\" format=\"yyyy-MM-dd\"/>"
				+ "<champ nom=\"heureArrivee\" position=\"#2\" field-position=\"2\" type=\"string\" remplacer=\"h\" remplacer-par=\":\"/>"
				+ "<champ nom=\"rowid\" position=\"*\" type=\"meta\"/>"
				+ "<champ nom=\"creationDate\" position=\"*\" type=\"meta\"/>"
				+ "<champ nom=\"creationUser\" position=\"*\" type=\"extra\"/>"
				+ "<champ nom=\"idProfesseur\" position=\"*\" type=\"extra\"/>"
				+ "</loading-param>";
		assertTrue(Processor.process(dao, "INST", "LOADING", xml, flux("code;jour;arrivee",
				"E001;2026-12-15;08h00", "E002;2026-12-15;08h30", "E003;2026-12-16;09h15")));
		List<ModelBase> presences = dao.search();
		assertEquals(3, presences.size());
		// The third row checks the conversions: 2026-12-16 formats as 16/12/2026, and 09h15
		// becomes 09:15.
		Presence p = (Presence) presences.get(2);
		assertEquals("E003", p.getCodeEmploye());
		assertEquals("16/12/2026", Utilities.formatDate(p.getDateJour()));
		assertEquals("09:15", p.getHeureArrivee());
		assertNotNull(p.getRowid());
		assertNotNull(p.getCreationDate());
		assertEquals("SYSTEM", p.getCreationUser());
		assertEquals("PROF-01", p.getIdProfesseur());
	}

	@Test
	public void chargementParUnNomEnLoadingEncadreOuLargeurFixe() {
		DaoContext<ModelBase> dao = new DaoContext<>();
		// &quot; decodes to a double quote, so "A; B" stays a single value even though it contains
		// the separator.
		String encadre = "<loading-param table=\"Presence\" separateur-champ=\";\" encadreur-champ=\"&quot;\">"
				+ "<champ nom=\"codeEmploye\" position=\"#0\" field-position=\"0\" type=\"string\"/>"
				+ "<champ nom=\"idEleve\" position=\"#1\" field-position=\"1\" type=\"string\"/>"
				+ "<champ nom=\"rowid\" position=\"*\" type=\"meta\"/>"
				+ "</loading-param>";
		assertTrue(Processor.process(dao, "INST", "PRESENCE_LOADING", encadre, flux("\"E001\";\"A; B\"")));
		String fixe = "<loading-param table=\"Presence\" multiligne=\"2\">"
				+ "<champ nom=\"codeEmploye\" position=\"#0\" field-position=\"0\" taille=\"5\" type=\"string\"/>"
				+ "<champ nom=\"heureArrivee\" position=\"#1\" field-position=\"1\" taille=\"5\" type=\"string\"/>"
				+ "<champ nom=\"heureDepart\" position=\"#1\" field-position=\"2\" taille=\"5\" ligne=\"1\" type=\"string\"/>"
				+ "</loading-param>";
		assertTrue(Processor.process(dao, "INST", "PRESENCE_LOADING", fixe, flux("E002 08:00", "E002 17:00")));
		// Both loads write to the same DAO, so the enclosed record is row 0 and the fixed-width
		// record is row 1.
		Presence encadree = (Presence) dao.search().get(0);
		assertEquals("E001", encadree.getCodeEmploye());
		assertEquals("A; B", encadree.getIdEleve());
		assertNotNull(encadree.getRowid());
		Presence fixee = (Presence) dao.search().get(1);
		assertEquals("E002", fixee.getCodeEmploye());
		assertEquals("08:00", fixee.getHeureArrivee());
		assertEquals("17:00", fixee.getHeureDepart());
	}
}

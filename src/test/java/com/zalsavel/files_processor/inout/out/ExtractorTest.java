/*
 * Runs Extractor over an in-memory DaoContext. extractor builds an instance from an xml string and
 * initialises it with no extra parameters. The tests check the extracted text and the errors
 * raised for incomplete or wrong configurations.
 */
package com.zalsavel.files_processor.inout.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalsavel.medicasoft.server.dao.DaoContext;
import com.zalsavel.medicasoft.shared.ModelBase;
import com.zalsavel.medicasoft.shared.model.Presence;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.junit.Test;

public class ExtractorTest {

	private static Extractor extractor(DaoContext<ModelBase> dao, String xml) throws Exception {
		Extractor extractor = new Extractor(dao, new ByteArrayInputStream(xml.getBytes()));
		extractor.initialiser(new HashMap<String, String>());
		return extractor;
	}

	@Test
	public void extractionDesModelesEnCsv() throws Exception {
		DaoContext<ModelBase> dao = new DaoContext<>();
		for (String code : new String[] { "E001", "E002" }) {
			Presence p = new Presence();
			p.setCodeEmploye(code);
			p.setHeureArrivee("08:00");
			dao.setModel(p);
			dao.insert();
		}
		Extractor extractor = extractor(dao, "<extracting-param prefix_nom_fichier=\"presences\" repertoire=\"export\""
				+ " extension_fichier=\"csv\"><requete>presences</requete></extracting-param>");
		extractor.extractFiles();
		ExtractingParam param = extractor.getExtractingParam();
		// Each stored Presence becomes one line of ten ;-separated values ending in CRLF, with the
		// code first and the arrival time sixth. Empty properties give empty values.
		assertEquals("E001;;;;;08:00;;;;\r\nE002;;;;;08:00;;;;\r\n", param.getLoadedText());
		assertEquals("export", param.getRepertoire());
		assertEquals("presences", param.getPrefixNomFichier());
		assertEquals("csv", param.getExtensionFichier());
	}

	@Test
	public void configurationIncomplete() throws Exception {
		// A missing requete and a missing prefix_nom_fichier are each reported with these exact
		// messages.
		String[][] cas = { { "<extracting-param prefix_nom_fichier=\"p\"/>", "Queries not set for this descriptor" },
				{ "<extracting-param><requete>q</requete></extracting-param>", "Configuration file invalid. Field prefix fichier not defined" } };
		for (String[] c : cas) {
			try {
				extractor(new DaoContext<ModelBase>(), c[0]).extractFiles();
				fail();
			} catch (Exception attendu) {
				assertEquals(c[1], attendu.getMessage());
			}
		}
		try {
			// A loading-param root is already rejected while the extractor is built and
			// initialised, before any extraction.
			extractor(new DaoContext<ModelBase>(), "<loading-param/>");
			fail();
		} catch (Exception attendu) {
		}
	}
}

/*
 * Checks Utilities through round trips and worked values: date and time conversion, encryption,
 * time addition and compression. It also checks the lines printed by the example main methods.
 */
package com.zalsavel.files_processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalsavel.files_processor.inout.EducataStringTokenizer;
import com.zalsavel.files_processor.inout.SmartClockStringTokenizer;
import com.zalsavel.files_processor.inout.in.LoadingParam;
import com.zalsavel.files_processor.inout.in.SmartClockLoadingParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UtilitiesTest {

	private static String lire(InputStream in) throws Exception {
		return new String(in.readAllBytes(), "UTF-8");
	}

	@Test
	public void datesEtHeuresPlusCourtesQueLeFormat() {
		// Inputs shorter than their format still parse: "8" with k:mm reads as 8:00. formatTime
		// with no pattern gives 8:05, while HH:mm:ss pads the same time to 08:05:00.
		assertEquals("17/12/2026 8:00", Utilities.formatDateTime(Utilities.toDate("17/12/2026 8", "dd/MM/yyyy k:mm")));
		assertEquals("8:05", Utilities.formatTime(Utilities.toTime("8:05", "k:mm:ss")));
		assertEquals("08:05:00", Utilities.formatTime(Utilities.toTime("8:05", "k:mm:ss"), "HH:mm:ss"));
		assertNull(Utilities.toSQLDate(null, "dd/MM/yyyy"));
	}

	@Test
	public void chiffrementAllerRetourDansChaqueBande() {
		for (char seed : new char[] { 5, 20, 45 }) {
			for (String data : new String[] { "Presence-12 ab", "ab" }) {
				// When the flag is true the round trip restores the text exactly; when it is false
				// it restores the text in upper case.
				assertEquals(data, Utilities.decrypt(Utilities.encrypt(data, seed, true), true));
				assertEquals(data.toUpperCase(), Utilities.decrypt(Utilities.encrypt(data, seed, false), false));
			}
		}
	}

	@Test
	public void additionDHeuresAvecRetenues() {
		// The seconds carry over: 30+40=70 gives one extra minute, and 45+20+1=66 gives one extra
		// hour and 6 minutes, so the result is 13:06. 20:00 plus 5:30 is 25:30, which is expected
		// as P1:30.
		assertEquals("13:06", Utilities.addTimeInHours("10:45:30", "02:20:40"));
		assertEquals("P1:30", Utilities.addTimeInHours("20:00", "5:30"));
	}

	@Test
	public void compressionAllerRetour() throws Exception {
		InputStream compresse = Utilities.compress(new ByteArrayInputStream("presences du jour".getBytes("UTF-8")));
		assertEquals("presences du jour", lire(Utilities.decompress(compresse)));
		// Decompressing the same compressed stream a second time is expected to give the text
		// again.
		assertEquals("presences du jour", lire(Utilities.decompress(compresse)));
	}

	@Test
	public void lesMainsAffichentLeursExemples() throws Exception {
		PrintStream sortie = System.out;
		ByteArrayOutputStream texte = new ByteArrayOutputStream();
		// Standard output is captured as UTF-8 and restored in finally so that later tests print
		// normally.
		System.setOut(new PrintStream(texte, true, "UTF-8"));
		try {
			SmartClockStringTokenizer.main(new String[0]);
			EducataStringTokenizer.main(new String[0]);
			LoadingParam.main(new String[0]);
			SmartClockLoadingParam.main(new String[0]);
			Utilities.main(new String[0]);
		} finally {
			System.setOut(sortie);
		}
		// \\R matches any line break. The indexes below count printed lines across all five mains
		// in call order, so adding or removing a print shifts them.
		String[] lignes = texte.toString("UTF-8").split("\\R");
		assertEquals("0000000262", lignes[0]);
		assertEquals("Morin", lignes[1]);
		assertEquals("0000000253", lignes[7]);
		assertEquals("Durand    jn", lignes[8]);
		assertEquals("34", lignes[15]);
		assertEquals("34", lignes[16]);
		assertEquals("VENDREDI", lignes[17]);
	}
}

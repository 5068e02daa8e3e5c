package com.zalsavel.medicasoft.server;

import com.zalsavel.files_processor.Processor;
import com.zalsavel.files_processor.inout.out.Extractor;
import com.zalsavel.medicasoft.server.dao.DaoContext;
import com.zalsavel.medicasoft.shared.ModelBase;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Example that plays the host server's part: traite un fichier recu, puis extrait les modeles
 * enregistres en CSV.
 * Arguments: descripteur (CLOCK_INOUT, LOADING ou ...LOADING), configuration, fichier de donnees,
 * configuration d'extraction.
 */
public class ExempleServeur {

	public static void main(String[] args) throws Exception {
		DaoContext<ModelBase> dao = new DaoContext<ModelBase>();
		String configuration = new String(Files.readAllBytes(Paths.get(args[1])));
		try (InputStream donnees = new FileInputStream(args[2])) {
			System.out.println(Processor.process(dao, "INSTITUTION", args[0], configuration, donnees));
		}
		try (InputStream extraction = new FileInputStream(args[3])) {
			Extractor extractor = new Extractor(dao, extraction);
			extractor.initialiser(new HashMap<String, String>());
			extractor.extractFiles();
			System.out.print(extractor.getExtractingParam().getLoadedText());
		}
	}
}

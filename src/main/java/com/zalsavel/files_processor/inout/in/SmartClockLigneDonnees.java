package com.zalsavel.files_processor.inout.in;

import com.zalsavel.files_processor.inout.SmartClockStringTokenizer;

import java.util.ArrayList;

/**
 * Valeurs d'une ligne d'un fichier SmartClock, les colonnes etant trouvees dans l'entete.
 */
public class SmartClockLigneDonnees extends LigneDonnees {

	public SmartClockLigneDonnees(ArrayList<Champ> champs, String entete, String ligne) {
		super(new SmartClockStringTokenizer(champs, entete, ligne));
	}
}

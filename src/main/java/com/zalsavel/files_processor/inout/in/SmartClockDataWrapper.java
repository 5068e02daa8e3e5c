/*
 * Carries the result of SmartClockLoader.getFileRecords: the field definitions from the
 * configuration and one SmartClockLigneDonnees per data line. Both lists stay null until their
 * setters are called.
 */
package com.zalsavel.files_processor.inout.in;

import java.util.ArrayList;

/**
 * Champs configures et lignes lues d'un fichier SmartClock.
 */
public class SmartClockDataWrapper {

	private ArrayList<Champ> champs;

	private ArrayList<SmartClockLigneDonnees> datas;

	public ArrayList<Champ> getChamps() {
		return champs;
	}

	public void setChamps(ArrayList<Champ> champs) {
		this.champs = champs;
	}

	public ArrayList<SmartClockLigneDonnees> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<SmartClockLigneDonnees> datas) {
		this.datas = datas;
	}
}

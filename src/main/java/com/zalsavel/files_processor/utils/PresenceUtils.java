package com.zalsavel.files_processor.utils;

import com.zalsavel.files_processor.Utilities;
import com.zalsavel.medicasoft.shared.ModelBase;

import java.util.Date;

public class PresenceUtils<P> {
	public static int MAX_INTERVAL_DAY= -2;



	public static ModelBase getUnclosedEntry(String idIndividualName,String codeEmploye,String date) throws Exception{
		ModelBase presence = null;


		return presence;
	}


	private static String buildRowid(String entite, ModelBase presence)throws Exception{
		long hashCode = presence!= null? presence.hashCode():0;
		StringBuilder rowId = new StringBuilder();
		int rand = (int)(Math.random()*1000);
		if (entite != null){
			rowId.append(entite.length()>10?entite.substring(0,10):entite);
		}
		rowId.append(Long.toString(new java.util.Date().getTime()));
		rowId.append(Integer.toString(rand));
		rowId.append(Long.toString(hashCode));
		return Utilities.encrypt(rowId.toString(),true).toUpperCase();
	}

	/**
	 * 
	 * @param idIndividualName
	 * @param idIndividual
	 * @param date
	 * @param heure
	 * @throws Exception
	 */
	public static void enregistrerInformationFromSmartClock(String idIndividualName,String idIndividual,
			java.util.Date date, String heure) throws Exception{
		// The lookup key is the formatted date, one space, then heure.
		ModelBase presence = getUnclosedEntry(idIndividualName, idIndividual, Utilities.formatDate(date)+ " "+ heure);
		if (presence == null){
			//Nom du setter correspondant a idIndividualName
			String nomMethode = "set"+(""+idIndividualName.substring(0,1)).toUpperCase()+idIndividualName.substring(1);		
			presence.getClass().getMethod(nomMethode, String.class).invoke(presence, idIndividual);
		}		
	
	}
}

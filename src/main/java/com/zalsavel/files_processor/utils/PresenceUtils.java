package com.zalsavel.files_processor.utils;

import com.zalsavel.files_processor.Utilities;
import com.zalsavel.medicasoft.server.dao.DaoContext;
import com.zalsavel.medicasoft.shared.ModelBase;

import java.util.Date;

public class PresenceUtils<P> {
	public static int MAX_INTERVAL_DAY= -2;



	/**
	 * Presence de l'individu avec une arrivee et sans depart, dont le jour precede celui de la
	 * lecture d'au plus -MAX_INTERVAL_DAY jours; null s'il n'y en a pas.
	 */
	public static ModelBase getUnclosedEntry(DaoContext<ModelBase> _dao, String idIndividualName,String codeEmploye,String date) throws Exception{
		// date est le texte "jour heure": seul le jour en tete est lu.
		Date jour = Utilities.toDate(date);
		String getter = "get"+idIndividualName.substring(0,1).toUpperCase()+idIndividualName.substring(1);
		Class<?> presenceClass = Class.forName(Utilities.DEFAULT_PKGE_NAME + ".shared.model.Presence");
		for (ModelBase model : _dao.search()){
			if (presenceClass.isInstance(model) && codeEmploye.equals(presenceClass.getMethod(getter).invoke(model))
					&& presenceClass.getMethod("getHeureArrivee").invoke(model) != null
					&& presenceClass.getMethod("getHeureDepart").invoke(model) == null){
				long nbJours = Utilities.getNombreJoursEntreDeuxDates((Date) presenceClass.getMethod("getDateJour").invoke(model), jour);
				if (nbJours >= 0 && nbJours <= -MAX_INTERVAL_DAY){
					return model;
				}
			}
		}
		return null;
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
	public static void enregistrerInformationFromSmartClock(DaoContext<ModelBase> _dao, String idIndividualName,String idIndividual,
			java.util.Date date, String heure) throws Exception{
		// The lookup key is the formatted date, one space, then heure.
		ModelBase presence = getUnclosedEntry(_dao, idIndividualName, idIndividual, Utilities.formatDate(date)+ " "+ heure);
		if (presence == null){
			// Nouvelle presence: arrivee a l'heure lue
			presence = (ModelBase) Class.forName(Utilities.DEFAULT_PKGE_NAME + ".shared.model.Presence").getConstructor().newInstance();
			//Nom du setter correspondant a idIndividualName
			String nomMethode = "set"+idIndividualName.substring(0,1).toUpperCase()+idIndividualName.substring(1);		
			presence.getClass().getMethod(nomMethode, String.class).invoke(presence, idIndividual);
			presence.getClass().getMethod("setDateJour", Date.class).invoke(presence, date);
			presence.getClass().getMethod("setHeureArrivee", String.class).invoke(presence, heure);
			presence.getClass().getMethod("setRowid", String.class).invoke(presence, buildRowid(presence.getClass().getSimpleName(), presence));
			_dao.setModel(presence);
			_dao.insert();
		} else {
			// Presence ouverte: depart a l'heure lue
			presence.getClass().getMethod("setHeureDepart", String.class).invoke(presence, heure);
			_dao.setModel(presence);
			_dao.update();
		}
	}
}

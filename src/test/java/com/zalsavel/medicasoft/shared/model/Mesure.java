/*
 * Test model in which each setter stores its argument in a fixed slot of valeurs, so one
 * assertArrayEquals can check every converted field and its Java type.
 */
package com.zalsavel.medicasoft.shared.model;

import com.zalsavel.medicasoft.shared.ModelBase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Modele de test: un setter par type de champ.
 */
public class Mesure extends ModelBase {

	/**
	 * Slot i matches column #i in the test's types list; a setter that is never called leaves its
	 * slot null.
	 */
	public Object[] valeurs = new Object[11];

	public void setTexte(String v) { valeurs[0] = v; }
	public void setJour(Date v) { valeurs[1] = v; }
	public void setEntier(Integer v) { valeurs[2] = v; }
	public void setLong(Long v) { valeurs[3] = v; }
	public void setCourt(Short v) { valeurs[4] = v; }
	public void setReel(Float v) { valeurs[5] = v; }
	public void setDouble(Double v) { valeurs[6] = v; }
	public void setGrandEntier(BigInteger v) { valeurs[7] = v; }
	public void setDecimal(BigDecimal v) { valeurs[8] = v; }
	public void setNomFichier(String v) { valeurs[9] = v; }
	public void setLibre(String v) { valeurs[10] = v; }

	@Override
	public String toCSVString() {
		return null;
	}
}

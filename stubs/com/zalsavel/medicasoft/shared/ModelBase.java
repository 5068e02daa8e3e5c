package com.zalsavel.medicasoft.shared;

/**
 * Stand-in for the host's model base class.
 */
public abstract class ModelBase {

	/**
	 * @return les valeurs du modele en une ligne CSV
	 */
	public abstract String toCSVString();
}

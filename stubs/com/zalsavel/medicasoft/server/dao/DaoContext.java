package com.zalsavel.medicasoft.server.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's DAO: keeps its models in memory, in insertion order. No database.
 */
public class DaoContext<T> implements IDao<T> {

	private final List<T> models = new ArrayList<T>();

	private T model;

	public void setModel(T model) {
		this.model = model;
	}

	/**
	 * Enregistre le modele fourni par setModel.
	 */
	public void insert() {
		models.add(model);
	}

	/**
	 * Remplace le modele enregistre par celui fourni par setModel.
	 */
	public void update() {
		int index = models.indexOf(model);
		if (index > -1) {
			models.set(index, model);
		}
	}

	@Override
	public List<T> search() {
		return new ArrayList<T>(models);
	}
}

package com.zalsavel.medicasoft.server.dao;

import com.zalsavel.medicasoft.shared.PersistenceException;

import java.util.List;

/**
 * Stand-in for the host's DAO interface: only what this library calls.
 */
public interface IDao<T> {

	/**
	 * @return les modeles enregistres
	 */
	List<T> search() throws PersistenceException;
}

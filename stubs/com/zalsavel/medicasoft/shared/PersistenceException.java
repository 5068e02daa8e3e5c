package com.zalsavel.medicasoft.shared;

/**
 * Stand-in for the host's persistence error.
 */
public class PersistenceException extends Exception {
}

package com.zalsavel.files_processor.inout;

/**
 * Positions debut et fin d'un champ dans une ligne de donnees.
 */
public class Position {

	private int start;

	private int end;

	public Position(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}

package com.calvelia.animals360;

/**
 * A puzzle difficulty: the picture is cut into columns x rows pieces.
 */
public class Level {
	private String name;
	private int columns;
	private int rows;

	public Level(String name, int columns, int rows) {
		this.name = name;
		this.columns = columns;
		this.rows = rows;
	}

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}
}

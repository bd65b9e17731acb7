package com.brarario.jdt.j2ee.ui.wizards;

/**
 * A persistent field of a container managed entity bean: its name, Java type, database column,
 * SQL type and whether it is the primary key.
 */
public class FieldDescriptor {
	private String name;
	private String type;
	private String dbColumn;
	private String dbType;
	private boolean key;

	/**
	 * dbColumn and dbType stay null until their setters run; toString then prints them as "null".
	 */
	public FieldDescriptor(String name, String type, boolean key) {
		this.name = name;
		this.type = type;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDbColumn() {
		return dbColumn;
	}

	public void setDbColumn(String dbColumn) {
		this.dbColumn = dbColumn;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public boolean isKey() {
		return key;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	/** The row the CMP page shows, e.g. "id : java.lang.Integer (ID INTEGER)". */
	public String toString() {
		return name + " : " + type + " (" + dbColumn + " " + dbType + ")";
	}
}

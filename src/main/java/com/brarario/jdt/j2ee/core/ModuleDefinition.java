package com.brarario.jdt.j2ee.core;

/**
 * What a module's deployment descriptor defines; the type is one of EarDefinition's constants.
 */
public class ModuleDefinition {

	/**
	 * Zero until setType is called.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

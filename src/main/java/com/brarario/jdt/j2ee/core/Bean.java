package com.brarario.jdt.j2ee.core;

/**
 * A bean class and the module that holds it.
 */
public class Bean {

	private String className;

	private Module container;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Module getContainer() {
		return container;
	}

	public void setContainer(Module container) {
		this.container = container;
	}
}

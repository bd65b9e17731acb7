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

	/** the ejb-name of an EJB */
	private String name;

	/** the ejb-jar.xml element of an EJB: "session", "entity" or "message-driven" */
	private String kind;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	/* jsp:useBean: the bean's id and scope in a JSP page */

	private String id;

	private String scope;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/** How a jsp:useBean shows in a list: id, class and scope. */
	public String toString() {
		// A null id or scope shows as "null".
		return id + " - " + getClassName() + " (" + scope + ")";
	}
}

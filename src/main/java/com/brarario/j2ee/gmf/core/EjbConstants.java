package com.brarario.j2ee.gmf.core;

/**
 * Constants of the EJB deployment model.
 */
public class EjbConstants {

	/** The container transaction attributes a bean's methods can have (trans-attribute values). */
	public static final String[] LABEL_BEAN_TRANSACTIONS = {
		"Required", "RequiresNew", "Mandatory", "Supports", "NotSupported", "Never"
	};
}

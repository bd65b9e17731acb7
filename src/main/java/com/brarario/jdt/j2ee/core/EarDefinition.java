/*
 * Models an enterprise application descriptor and renders it as application.xml text. Modules and
 * security roles are Element objects whose type code selects their map keys from fields, while the
 * application's display name and description live in a separate EAR Element. toString writes the
 * header, then every module, then every role. The links Properties are only stored and returned.
 */
package com.brarario.jdt.j2ee.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class EarDefinition extends ModuleDefinition {
	
	/**
	 * Type codes WEB through ROLE double as row indexes into fields; NONE has no row.
	 */
	public static final int NONE = -1;
	public static final int WEB = 0;
	public static final int EJB = 1;
	public static final int JAVA = 2;
	public static final int EAR = 3;
	public static final int ROLE = 4;
	
	/**
	 * Each row holds the value-map keys for one type; column 0 is the module URI for WEB, EJB and
	 * JAVA, and the display name for EAR.
	 */
	public static final String[][] fields = {{"web-uri", "context-root"}, {"ejb-jar uri"}, {"application-client uri"}, {"display-name", "description"}, {"description", "role-name"}};
		
	public class Element {
		
		int type = WEB;
		HashMap values = new HashMap();
		
		Element(int typ) {
			type = typ;
		}
		
		public int getType() {
			return type;
		}
		
		public HashMap getValues() {
			return values;
		}
		
		public void setType(int type) {
			this.type = type;
		}

		public void setValues(HashMap map) {
			values = map;
		}
		
		/**
		 * Looks up column 0 of this type's row, so a ROLE element returns its description; an
		 * absent key gives null.
		 */
		public String getModuleFile() {
			return (String)getValues().get(fields[getType()][0]);
		}

		/**
		 * Cuts at the first .war or .jar, so shop.war gives shop and a name without it is kept
		 * whole; a null file throws NullPointerException.
		 */
		public String getModuleName() {
			String moduleFile = getModuleFile();
			if (getType() == WEB) {
				int len = moduleFile.indexOf(".war");
				len = len > -1 ? len : moduleFile.length();
				return moduleFile.substring(0, len);
			} else if (getType() == EJB) {
				int len = moduleFile.indexOf(".jar");
				len = len > -1 ? len : moduleFile.length();
				return moduleFile.substring(0, len);
			} else {
				return moduleFile;
			}
		}
		
		/**
		 * Descriptor folder: WEB-INF for web modules, META-INF for every other type.
		 */
		public String getINF() {
			if (getType() == WEB) {
				return "WEB-INF";
			} else {
				return "META-INF";
			}
		}
	}
	
	private Element earDefinition = new Element(EAR);
	
	private ArrayList modules = new ArrayList();
	
	private ArrayList roles = new ArrayList();
	
	private Properties links = new Properties();
	
	public EarDefinition() {
		super();
		setType(0);
		// Seeds the defaults that getDisplayName and getDescription read back.
		getEarDefinition().getValues().put(fields[EAR][0], "lomboz");
		getEarDefinition().getValues().put(fields[EAR][1], "A lomboz generated ear file");
	}
	
	public Element getEarDefinition() {
		return earDefinition;
	}
	
	public Element newElement(int type) {
		return new Element(type);
	}
	
	public String getDescription() {
		return (String)getEarDefinition().getValues().get(fields[EAR][1]);
	}
	
	public String getDisplayName() {
		return (String)getEarDefinition().getValues().get(fields[EAR][0]);
	}
	
	public String getName() {
		return getDisplayName();
	}
	
	public ArrayList getModules() {
		return modules;
	}
	
	public ArrayList getRoles() {
		return roles;
	}
	
	public void setEarDefinition(Element element) {
		earDefinition = element;
	}
	
	public void setModules(ArrayList list) {
		modules = list;
	}
	
	public void setRoles(ArrayList list) {
		roles = list;
	}
	
	public String toString() {
		// Builds the document by string concatenation against the J2EE 1.2 application DTD.
		String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN\" \"http://java.sun.com/j2ee/dtds/application_1_2.dtd\">\n\n";
		xml += "<application>\n";
		
		xml += "\t<display-name>" + this.getDisplayName() + "</display-name>\n";
		xml += "\t<description>" + this.getDescription() + "</description>\n";
		xml += "\n";
		
		Iterator i = getModules().iterator();
		
		while (i.hasNext()) {
			Element element = (Element) i.next();
			xml += "\t<module>\n";
			// Types other than WEB, EJB and JAVA produce an empty module element.
			switch (element.getType()) {
				case WEB:
					xml += "\t\t<web>\n";
					// Values are inserted without XML escaping, and a missing key prints as null.
					xml += "\t\t\t<web-uri>" + element.getValues().get(fields[WEB][0]) + "</web-uri>\n";
					xml += "\t\t\t<context-root>" + element.getValues().get(fields[WEB][1]) + "</context-root>\n";							
					xml += "\t\t</web>\n";							
					break;
				case EJB:
					xml += "\t\t<ejb>" + element.getValues().get(fields[EJB][0]) + "</ejb>\n";							
					break;
				case JAVA:
					xml += "\t\t<java>" + element.getValues().get(fields[JAVA][0]) + "</java>\n";							
					break;
			}
			xml += "\t</module>\n";
		}
		xml += "\n";
		
		// Roles are written after all modules, reusing the iterator variable.
		i = getRoles().iterator();
		while (i.hasNext()) {
			Element element = (Element)i.next();
			xml += "\t<security-role>\n";
			xml += "\t\t<description>" + element.getValues().get(fields[ROLE][0]) + "</description>\n";
			xml += "\t\t<role-name>" + element.getValues().get(fields[ROLE][1]) + "</role-name>\n";
			xml += "\t</security-role>\n";
		}
		xml += "</application>\n";
		
		return xml;
	}
	
	/**
	 * Links are not used when rendering the XML.
	 */
	public Properties getLinks() {
		return this.links;
	}
	
	public void setLinks(Properties properties) {
		this.links = properties;
	}
}

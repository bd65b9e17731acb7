/*
 * Builds an EarDefinition from the start and end tag callbacks of an application descriptor parse.
 * A start tag for web, ejb, java or security-role creates a new current element. End tags of child
 * values write their text into that element, and the module's or role's own end tag appends it to
 * the definition's modules or roles. getConfigObject returns the single definition that every
 * callback writes into.
 */
package com.brarario.jdt.j2ee.ui.ear;

import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.xml.BuildConfigInterface;

import org.xml.sax.Attributes;

public class ApplicationXMLConfiguration implements BuildConfigInterface {
    EarDefinition currentDefinition = new EarDefinition();
    EarDefinition.Element currentElement;
    /**
     * True between a security-role start and end, so a description found there belongs to the role
     * rather than to the application.
     */
    boolean inRole = false;
    
    
    public void assesTagEnd(String tagName, String content) {
        if ("web".equals(tagName)) {
            currentDefinition.getModules().add(currentElement);
        } else if ("ejb".equals(tagName)) {
            // For ejb and java, the tag's own text is the value and is stored under the type's
            // first field key; web carries its values in child tags instead.
            currentElement.getValues().put(EarDefinition.fields[EarDefinition.EJB][0], content);
            currentDefinition.getModules().add(currentElement);
        } else if ("java".equals(tagName)) {
            currentElement.getValues().put(EarDefinition.fields[EarDefinition.JAVA][0], content);
            currentDefinition.getModules().add(currentElement);
        } else if ("security-role".equals(tagName)) {
            currentDefinition.getRoles().add(currentElement);
            inRole = false;
        } else if ("web-uri".equals(tagName)) {
            currentElement.getValues().put("web-uri", content);
        } else if ("context-root".equals(tagName)) {
            currentElement.getValues().put("context-root", content);
        } else if ("display-name".equals(tagName)) {
            currentDefinition.getEarDefinition().getValues().put("display-name", content);
        } else if ("role-name".equals(tagName)) {
            currentElement.getValues().put("role-name", content);
        } else if ("description".equals(tagName)) {
            // Example: for a security-role containing description Admins and role-name admin, the
            // start tag sets inRole, both texts land on the new role element, and the end tag adds
            // it to roles and clears inRole.
            if (inRole) {
                currentElement.getValues().put("description", content);
            } else {
                currentDefinition.getEarDefinition().getValues().put("description", content);
            }
        }
    }
    
    public void assesTagStart(String tagName, Attributes attributes) {
        if ("application".equals(tagName) ) {
            ;
        } else if ("web".equals(tagName) ) {
            currentElement = currentDefinition.newElement(EarDefinition.WEB);
        } else if ("ejb".equals(tagName)) {
            currentElement = currentDefinition.newElement(EarDefinition.EJB);
        } else if ("java".equals(tagName) ) {
            currentElement = currentDefinition.newElement(EarDefinition.JAVA);
        } else if ("security-role".equals(tagName) ) {
            inRole = true;
            currentElement = currentDefinition.newElement(EarDefinition.ROLE);
        }
    }
    
    public Object getConfigObject() {
        return this.currentDefinition;
    }
}

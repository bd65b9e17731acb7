/*
 * Gives a viewer the text of each element: the name of a target server or server definition, and
 * the label provider's default text for anything else.
 */
package com.brarario.jdt.j2ee.ui;

import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.TargetServer;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels target servers and server definitions with the server's name.
 */
public class TargetServerLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof TargetServer)
			return ((TargetServer) element).getName();
		if (element instanceof ServerDefinition)
			return ((ServerDefinition) element).getName();
		return super.getText(element);
	}
}

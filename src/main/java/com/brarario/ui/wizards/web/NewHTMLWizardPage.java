/*
 * Wizard page that creates an HTML file: it fills the new file with a fixed HTML 4.0 transitional
 * skeleton and adds an HTML extension to the name before validating.
 */
package com.brarario.ui.wizards.web;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewHTMLWizardPage extends WizardNewFileCreationPage {

	private static final String DEFAULT_EXTENSION = ".html";
	public static final String PAGE_NAME = "html_wizard_page_one";

	public NewHTMLWizardPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
		setTitle("Create a new HTML file");
	}

	protected InputStream getInitialContents() {
		StringBuffer buf = new StringBuffer();

		buf.append("<!DOCTYPE HTML PUBLIC \"-//w3c//dtd html 4.0 transitional//en\">");
		buf.append("\n<html>");
		buf.append("\n<head>");
		buf.append("\n<title>Gantry HTML</title>");
		buf.append("\n</head>");
		buf.append("\n<body bgcolor=\"#FFFFFF\">\n");
		buf.append("\nWrite your content here\n");
		buf.append("\n</body>");
		buf.append("\n</html>");

		// getBytes() without an argument encodes with the platform default charset.
		return new ByteArrayInputStream(buf.toString().getBytes());
	}

	public boolean finish() {
		String fileName = getFileName();
		// accept both ".html" and ".htm"
		if (fileName != null && !fileName.endsWith(DEFAULT_EXTENSION) && !fileName.endsWith(DEFAULT_EXTENSION.substring(0, DEFAULT_EXTENSION.length() - 1)))
			setFileName(fileName + DEFAULT_EXTENSION);
		// Only the page's validation result is returned; this method does not create the file.
		return super.validatePage();
	}
}

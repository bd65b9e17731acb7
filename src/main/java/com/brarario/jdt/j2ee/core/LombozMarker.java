package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The <code>LombozMarker</code> class holds information for each error marker.
 */

public class LombozMarker {

	int lineNo;
	boolean marked = false;
	String fileLocation;
	String detail;
	IFile file;
	int severity = IMarker.SEVERITY_ERROR;	

	/**
	 *  Create a LombozMarker with a given line number, file location and detail message
	 */
	public LombozMarker(int lineNo, String file, String detail) {
		// Markers default to error severity.
		this(lineNo, file, detail, IMarker.SEVERITY_ERROR);
	}
	
	public LombozMarker(int lineNo, String file, String detail, int severity) {
		this.lineNo = lineNo;
		this.fileLocation = file;
		this.detail = detail;
		this.marked = false;
		this.severity = severity;
	}

	protected LombozMarker() {
		this.marked = false;
	}

	public boolean isMarked() {
		return marked;
	}

	/**
	 * Searches the resources recursively for a file whose location contains
	 * the part of fileLocation after "./", without its last character.
	 */
	public static IFile getFile(IResource[] resources, String fileLocation) {

		// fileLocation must not be null, since this runs before the try. If "./" is absent,
		// indexOf gives -1 and the match text starts at index 1. The last character is always
		// dropped, so "x/./web/a.jsp'" gives "web/a.jsp".
		int start = fileLocation.indexOf("./");
		int length = fileLocation.length();
		String match = fileLocation.substring(start + 2, length -1);
		// An exception ends the loop for this level only and returns null; a calling level then
		// goes on with its next resource.
		try {
			for (int j = 0; j < resources.length; j++) {
				if (resources[j].getType() == IResource.FILE)
					{
						if(resources[j].exists()){
							IFile file = (IFile) resources[j];
							// This is a plain substring test on the OS path. The first match in
							// depth-first, array order wins, even inside a longer name.
							if (file.getLocation().toOSString().indexOf(match) >= 0)
								return file;				
					
						}
					}
				else if (resources[j].getType() == IResource.FOLDER) {
					IFile result =
						getFile(((IFolder) resources[j]).members(), fileLocation);
					if (result != null)
						return result;
				}
			}
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}

		return null;
	}
	public int getLineNo() {
		return lineNo;
	}

	/**
	 * Sets the line no.
	 * @param lineNo The lineNo to set
	 */
	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	/**
	 * Returns the file location.
	 * @return String
	 */
	public String getFileLocation() {
		return fileLocation;
	}

	/**
	 * Sets the file location.
	 * @param fileLocation The fileLocation to set
	 */
	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	/**
	 * Returns the error message.
	 * @return String
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * Sets the error message.
	 * @param detail The detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Returns string representation of the marker.
	 * @return String
	 */
	public String toString() {
		return detail
			+ "Jsp:["
			+ fileLocation
			+ "] Line:["
			+ lineNo
			+ "]";
	}

	/**
	 * Returns a handle to the file indicated by the marker
	 * @return IFile
	 */
	public IFile getFile() {
		return file;
	}

	/**
	 * Sets a handle to the file indicated by the marker.
	 * @param newFile The IFile handle of the file in which the error resides.
	 */
	public void setFile(IFile newFile) {		
		this.file = newFile;
	}
	
	/**
	 * Creates Problem marker in the file with the error story
	 */
	public void createMarker()
	{
		try
		{
			// setFile must have been called first; otherwise the failure is only logged and no
			// marker is created.
			IMarker marker = getFile().createMarker(IMarker.PROBLEM);
			Map markmap = new HashMap();
			markmap.put(IMarker.LINE_NUMBER, new Integer(getLineNo()));
			markmap.put(IMarker.SEVERITY, new Integer(severity));
			markmap.put(IMarker.MESSAGE, getDetail());
			markmap.put(IMarker.LOCATION, getFile().getFullPath().toString());
			marker.setAttributes(markmap);
			
		}
		catch(Exception e)
		{
			J2EEPlugin.log(e);
		}
	}
	
	public void goToIncludedFile() throws Exception
	{
		goToFile();
	}

	public void goToFile() throws Exception
	{		
			ITextEditor textEditor = Util.openInEditor(getFile());	
			if (textEditor == null)
				return;

			IDocument doc =
			textEditor.getDocumentProvider().getDocument(
			textEditor.getEditorInput());
			// Marker lines are 1-based and IDocument lines are 0-based, so line 1 selects from
			// offset 0. A line number out of range throws to the caller.
			textEditor.selectAndReveal(
			doc.getLineOffset(getLineNo() - 1),
			doc.getLineLength(getLineNo() - 1));	
	}

}

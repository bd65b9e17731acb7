/*
 * Extends the file document provider so that each document it creates gets a JSP partitioner
 * driven by a partition scanner bound to the edited file. createDocument builds a new scanner and
 * partitioner for every document and keeps only the latest pair in the fields the getters return,
 * which stay null until a document has been created.
 */
package com.brarario.jdt.j2ee.ui.editor;

import com.brarario.jdt.j2ee.ui.editor.partitioner.JSPPartitioner;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspPartitionScanner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;

public class JSPDocumentProvider extends FileDocumentProvider {

	private JspPartitionScanner scanner;

	private JSPPartitioner partitioner;

	
	public JSPDocumentProvider() {
		super();
	}

	public IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			IFile file = null;
			if (element instanceof FileEditorInput) {
				FileEditorInput input = (FileEditorInput) element;
				if (input != null) {
					file = input.getFile();
				}
			}
			// A fresh scanner is made per document; file stays null when the input is not a
			// FileEditorInput and is still passed on.
			scanner = new JspPartitionScanner();
			// assign the current File
			scanner.setFile(file);

			// The partitioner gets the same content type list the viewer configuration reports, so
			// both agree on partition names.
			partitioner = new JSPPartitioner(scanner, JSPSourceViewerConfiguration.getContentTypes());

			if (partitioner != null) {
				partitioner.connect(document);
				document.setDocumentPartitioner(partitioner);
			}
		}
		return document;
	}

	protected ElementInfo createElementInfo(Object element) throws CoreException {
		if (element instanceof FileEditorInput) {
			FileEditorInput input = (FileEditorInput) element;
			if (input != null) {
				input.getFile();
			}
		}
		return super.createElementInfo(element);
	}


	public JspPartitionScanner getScanner() {
		return scanner;
	}


	public JSPPartitioner getPartitioner() {
		return partitioner;
	}



}

/*
 * Builds the ruler hover text for one line by walking every annotation of the viewer's model and
 * joining, newline-separated, the texts of those whose start offset lies on that line.
 */
package com.brarario.jdt.j2ee.ui.editor;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * The ruler hover of the JSP editor: the messages of the annotations (problem markers among them)
 * on the line, one per line.
 */
public class JSPEditorAnnotationHover implements IAnnotationHover {

	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		IAnnotationModel model = sourceViewer.getAnnotationModel();
		IDocument document = sourceViewer.getDocument();
		if (model == null || document == null)
			return null;
		StringBuffer info = new StringBuffer();
		Iterator i = model.getAnnotationIterator();
		while (i.hasNext()) {
			Annotation annotation = (Annotation) i.next();
			Position position = model.getPosition(annotation);
			if (position == null || annotation.getText() == null)
				continue;
			try {
				// Only the start offset counts, so an annotation spanning several lines shows on
				// its first line only; a position outside the document is skipped.
				if (document.getLineOfOffset(position.getOffset()) != lineNumber)
					continue;
			} catch (BadLocationException e) {
				continue;
			}
			if (info.length() > 0)
				info.append('\n');
			info.append(annotation.getText());
		}
		// Null rather than an empty string when no annotation matched.
		return info.length() > 0 ? info.toString() : null;
	}
}

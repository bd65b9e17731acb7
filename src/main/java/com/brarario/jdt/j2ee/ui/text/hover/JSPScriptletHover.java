/*
 * Supplies hover text for JSP scriptlets by mapping the hovered page offset into a Java source
 * built from the page text, running JDT's codeSelect on a working copy of that source, and joining
 * each resolved element's label with its Javadoc. getHoverRegion first widens the mouse offset to
 * the surrounding run of Java identifier characters, and getHoverInfo then works on that region.
 * The editor must be set through setEditor before any hover text appears, because the working copy
 * is bound to the editor's file.
 */
package com.brarario.jdt.j2ee.ui.text.hover;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.editor.assist.JspJavaSource;

import java.io.BufferedReader;
import java.io.Reader;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.jdt.ui.JavadocContentAccess;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IFileEditorInput;

/**
 * Hover over a scriptlet: describes the Java element under the mouse (its full signature, and its
 * Javadoc when the source is at hand), resolved by JDT in the class the page stands for.
 */
public class JSPScriptletHover implements ITextHover {

	private JSPEditor editor;

	public void setEditor(JSPEditor editor) {
		this.editor = editor;
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// An empty region, which getHoverRegion returns when the mouse is not on an identifier,
		// yields no hover, as does an input that is not a workspace file.
		if (editor == null || !(editor.getEditorInput() instanceof IFileEditorInput) || hoverRegion.getLength() == 0)
			return null;
		JspJavaSource java = new JspJavaSource(textViewer.getDocument().get());
		// toJava gives a negative offset for page positions it does not map into the Java source,
		// and then there is nothing to select.
		int offset = java.toJava(hoverRegion.getOffset());
		if (offset < 0)
			return null;
		try {
			ICompilationUnit unit = java.getWorkingCopy(((IFileEditorInput) editor.getEditorInput()).getFile());
			if (unit == null)
				return null;
			try {
				// codeSelect can resolve one selection to several elements; each gets its own
				// label, and a blank line separates them.
				IJavaElement[] elements = unit.codeSelect(offset, hoverRegion.getLength());
				StringBuffer info = new StringBuffer();
				for (int i = 0; i < elements.length; i++) {
					if (info.length() > 0)
						info.append("\n\n");
					// a local variable of the page without the generated method it lives in
					info.append(JavaElementLabels.getElementLabel(elements[i], elements[i].getElementType() == IJavaElement.LOCAL_VARIABLE
							? JavaElementLabels.F_PRE_TYPE_SIGNATURE : JavaElementLabels.ALL_FULLY_QUALIFIED
							| JavaElementLabels.M_PRE_RETURNTYPE | JavaElementLabels.M_PARAMETER_TYPES
							| JavaElementLabels.M_PARAMETER_NAMES | JavaElementLabels.F_PRE_TYPE_SIGNATURE));
					// Only members have Javadoc to fetch; the true argument lets JDT fall back to
					// inherited Javadoc.
					if (elements[i] instanceof IMember) {
						Reader javadoc = JavadocContentAccess.getContentReader((IMember) elements[i], true);
						if (javadoc != null)
							info.append("\n").append(read(javadoc));
					}
				}
				// Null rather than an empty string, so an unresolved identifier shows no hover box
				// at all.
				return info.length() > 0 ? info.toString() : null;
			} finally {
				// The working copy is discarded in finally, so it is released whether labelling
				// returns or throws.
				unit.discardWorkingCopy();
			}
		} catch (Exception e) {
			// Any failure, including a Javadoc read error, is logged and shows as no hover.
			J2EEPlugin.log(e);
			return null;
		}
	}

	/**
	 * Trims each Javadoc line and joins the lines with newlines, then trims the whole text, which
	 * drops leading and trailing blank lines.
	 */
	private static String read(Reader reader) throws Exception {
		StringBuffer text = new StringBuffer();
		BufferedReader lines = new BufferedReader(reader);
		for (String line = lines.readLine(); line != null; line = lines.readLine())
			text.append(line.trim()).append('\n');
		return text.toString().trim();
	}

	/**
	 * The Java identifier around the offset.
	 */
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		IDocument document = textViewer.getDocument();
		int start = offset;
		int end = offset;
		try {
			// Example: in "a.getFoo()" with the offset on F (index 5), start walks back to 2 and
			// stops at the dot, end walks forward to 8 and stops at the parenthesis, giving
			// Region(2, 6), which is "getFoo".
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1)))
				start--;
			while (end < document.getLength() && Character.isJavaIdentifierPart(document.getChar(end)))
				end++;
		} catch (BadLocationException e) {
			// An unreadable position gives an empty region, which getHoverInfo treats as no hover.
			return new Region(offset, 0);
		}
		return new Region(start, end - start);
	}
}

/*
 * Exercises the plugin's JSP editor and its preference pages inside a running workbench, with
 * every UI step run on the display thread through Fixture.ui. open stores the editor and its
 * document in fields, and type and style then read from them. type reports the document partition
 * at the first occurrence of a snippet. style first flushes pending events, then asks the text
 * widget for the style range at that snippet. The first test checks partitions and colours on
 * open, after an edit and after a colour preference change. The second opens both preference
 * pages, then checks that Restore Defaults followed by OK resets values that were set beforehand.
 */
package com.brarario.jdt.j2ee.tests;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.preferences.EditorPreferencePage;
import com.brarario.jdt.j2ee.ui.preferences.IJSPColorConstants;
import com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage;

public class EditorTest {

	/**
	 * Each snippet the tests look up ("<%@ page", "<% int", "<c:out", "<html>") occurs once, so
	 * indexOf finds exactly the intended spot.
	 */
	static final String JSP = "<%@ page import=\"java.util.*\" %>\n"
			+ "<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>\n"
			+ "<html><body>\n<% int i = 0; %>\n<c:out value=\"${i}\"/>\n</body></html>\n";

	/**
	 * Set by open and read by type and style, so both helpers always refer to the most recently
	 * opened editor.
	 */
	ITextEditor editor;

	/**
	 * The document of that editor; edits made to it show up in the partitioning and colouring that
	 * the helpers read.
	 */
	IDocument document;

	/**
	 * The offset is the first occurrence of text plus ahead. For example, ahead 1 on "<c:out"
	 * lands on 'c', the tag name, rather than on the '<' bracket. The viewer is reached through
	 * the editor's ITextOperationTarget adapter, cast to ITextViewer.
	 */
	StyleRange style(String text, int ahead) {
		ITextViewer viewer = (ITextViewer) editor.getAdapter(ITextOperationTarget.class);
		// Drains the event queue so that presentation work queued by an open or an edit has been
		// applied before styles are read. Display.getCurrent is null off the UI thread, so callers
		// must run on it.
		while (Display.getCurrent().readAndDispatch())
			;
		return viewer.getTextWidget().getStyleRangeAtOffset(document.get().indexOf(text) + ahead);
	}

	/**
	 * Only the part after the first '$' of the content type id is compared. For example, an id
	 * "x$Scriptlet" yields "Scriptlet"; with no '$', indexOf gives -1 and substring(0) keeps the
	 * whole id.
	 */
	String type(String text) throws Exception {
		String type = document.getContentType(document.get().indexOf(text));
		return type.substring(type.indexOf('$') + 1);
	}

	/**
	 * Closing every editor without saving first makes openEditor build a fresh editor instance,
	 * which reads the current preferences and the saved file contents.
	 */
	void open(IFile file) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.closeAllEditors(false);
		editor = (ITextEditor) IDE.openEditor(page, file);
		document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
	}

	/** A .jsp opens in the JSP editor, partitioned and coloured; a changed colour shows in the next one. */
	@Test
	public void opensPartitionsAndColoursAJsp() throws Exception {
		// Fixture.javaProject deletes any earlier project of this name, so each run starts from an
		// empty project.
		IProject project = Fixture.javaProject("editortest").getProject();
		// The page lives in a web module folder named "web", which Fixture gives a web.xml and a
		// targets.xml.
		final IFile file = Fixture.file(Fixture.module(project, "web", "web"), "index.jsp", JSP);
		Fixture.ui(new Runnable() {
			public void run() {
				try {
					IPreferenceStore store = J2EEPlugin.getDefault().getPreferenceStore();
					open(file);
					assertTrue(editor instanceof JSPEditor);
					assertEquals("PageDirective", type("<%@ page"));
					assertEquals("Scriptlet", type("<% int"));
					assertEquals("CustomTag", type("<c:out"));
					// Offset 0 is the '<' of the bracket, which gets the brackets colour.
					assertEquals(IJSPColorConstants.JSP_BRACKETS_COLOR, style("<%@ page", 0).foreground.getRGB());
					assertEquals(IJSPColorConstants.JSP_BRACKETS_COLOR, style("<% int", 0).foreground.getRGB());
					assertEquals(IJSPColorConstants.JSP_BACKGROUND_COLOR, style("<% int", 0).background.getRGB());
					assertEquals(IJSPColorConstants.JSP_KEYWORDS_COLOR, style("<c:out", 1).foreground.getRGB());
					// Template text has no background, unlike the scriptlet checked two lines
					// above.
					assertNull(style("<html>", 1).background);
					// typing keeps the parts right
					document.replace(document.get().indexOf("<html>"), 0, "<%= i %>");
					assertEquals("Expression", type("<%= i"));
					assertEquals("TemplateText", type("<html>"));
					assertEquals(IJSPColorConstants.JSP_BRACKETS_COLOR, style("<%= i", 0).foreground.getRGB());
					assertEquals(IJSPColorConstants.JSP_KEYWORDS_COLOR, style("<c:out", 1).foreground.getRGB());

					// Stores the brackets colour as RGB(1, 2, 3), a value that differs from the
					// default constant checked above.
					PreferenceConverter.setValue(store, "jsp_brackets", new RGB(1, 2, 3));
					// Reverting drops the inserted expression, so the reopened editor shows the
					// saved file again.
					editor.doRevertToSaved();
					open(file);
					// The new editor instance picks up the changed preference.
					assertEquals(new RGB(1, 2, 3), style("<% int", 0).foreground.getRGB());
					// Restores the default so that later tests see the standard colour.
					store.setToDefault("jsp_brackets");
				} catch (Exception e) {
					// Runnable.run cannot throw checked exceptions; Fixture.ui rethrows a
					// RuntimeException unchanged, so the original cause stays attached.
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Window > Preferences shows the J2EE page and the JSP editor page under it, defaults in place; Restore Defaults puts them back. */
	@Test
	public void preferencePagesOpen() {
		Fixture.ui(new Runnable() {
			public void run() {
				// ids[i] pairs with pages[i], the class expected to be selected when the dialog
				// opens on that id.
				String[] ids = { "com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage",
						"com.brarario.jdt.j2ee.ui.preferences.EditorPreferencePage" };
				Class[] pages = { J2EEPreferencePage.class, EditorPreferencePage.class };
				for (int i = 0; i < ids.length; i++) {
					PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, ids[i], null, null);
					// Without this, open would block in the dialog's own event loop and the test
					// could not go on.
					dialog.setBlockOnOpen(false);
					dialog.open();
					assertEquals(pages[i], dialog.getSelectedPage().getClass());
					while (Display.getCurrent().readAndDispatch())
						;
					dialog.close();
				}
				// The tab width setting must resolve to 4 in the plugin store.
				assertEquals(4, J2EEPlugin.getDefault().getPreferenceStore().getInt("gantry_tab_width"));
				// Restore Defaults puts back the colours set before, on the page and once saved
				IPreferenceStore store = J2EEPlugin.getDefault().getPreferenceStore();
				// Puts non-default values in place: bold on for the string colour and the system
				// default background off, so that Restore Defaults has something to undo.
				store.setValue("jsp_string" + EditorPreferencePage.BOLD, true);
				store.setValue(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT, false);
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, ids[1], null, null);
				dialog.setBlockOnOpen(false);
				dialog.open();
				while (Display.getCurrent().readAndDispatch())
					;
				PreferencePage page = (PreferencePage) dialog.getSelectedPage();
				// The page first shows the stored false.
				assertFalse(button(page.getControl(), "System Default").getSelection());
				try {
					// performDefaults is protected in PreferencePage, so it is called through
					// reflection, with the same effect as pressing Restore Defaults.
					Method defaults = PreferencePage.class.getDeclaredMethod("performDefaults", new Class[0]);
					defaults.setAccessible(true);
					defaults.invoke(page, new Object[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				assertTrue(button(page.getControl(), "System Default").getSelection());
				// performOk writes the page's restored values back to the store, which the two
				// final assertions then read.
				page.performOk();
				dialog.close();
				assertFalse(store.getBoolean("jsp_string" + EditorPreferencePage.BOLD));
				assertTrue(store.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT));
			}
		});
	}

	/** The first button with the text in the control or under it, or null. */
	static Button button(Control control, String text) {
		// Depth-first search: the control itself is tested before its children, in child order. A
		// matching child subtree is searched twice, and the second search returns the same button.
		// A control that is not a Composite has no children, so the search ends there with null.
		if (control instanceof Button && text.equals(((Button) control).getText()))
			return (Button) control;
		Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++)
			if (button(children[i], text) != null)
				return button(children[i], text);
		return null;
	}
}

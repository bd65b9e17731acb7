package com.brarario.jdt.j2ee.ui.editor;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditorPreferenceConstants;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.ContentAssistAction;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

/**
 * The JSP editor: a text editor with the JSP document provider (which partitions the page) and the
 * JSP source viewer configuration (which colours the partitions and offers code assist). The
 * plug-in's preferences come before the editors' ones; its line number and tab width keys apply.
 */
public class JSPEditor extends TextEditor {

	private ColorManager colorManager;

	public JSPEditor() {
		super();
		colorManager = new ColorManager();
		setSourceViewerConfiguration(new JSPSourceViewerConfiguration(this, colorManager));
		setDocumentProvider(new JSPDocumentProvider());
		// The plug-in's store is asked first, so its values win over the shared editor ones.
		setPreferenceStore(new ChainedPreferenceStore(new IPreferenceStore[] {
				J2EEPlugin.getDefault().getPreferenceStore(), EditorsUI.getPreferenceStore() }));
	}

	protected void createActions() {
		super.createActions();
		// The prefix picks the action's label keys in the bundle. The definition id binds the
		// action to the content assist key.
		IAction action = new ContentAssistAction(JSPEditorMessages.getResourceBundle(), "ContentAssistProposal.", this);
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", action);
		// Being state dependent, the action is enabled only while the editor is editable.
		markAsStateDependentAction("ContentAssistProposal", true);
	}

	protected boolean isLineNumberRulerVisible() {
		return getPreferenceStore().getBoolean(JSPSourceViewerConfiguration.GANTRY_LINE_NUMBER);
	}

	protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		String property = event.getProperty();
		if (JSPSourceViewerConfiguration.GANTRY_LINE_NUMBER.equals(property)) {
			// shows or hides the ruler as isLineNumberRulerVisible() says
			super.handlePreferenceStoreChanged(new PropertyChangeEvent(this,
					AbstractDecoratedTextEditorPreferenceConstants.EDITOR_LINE_NUMBER_RULER, null, null));
		} else if (JSPSourceViewerConfiguration.GANTRY_TAB_WIDTH.equals(property) && getSourceViewer() != null) {
			// The viewer exists only once the part control is made. Tabs are set straight on the
			// widget from the configuration's width.
			getSourceViewer().getTextWidget().setTabs(getSourceViewerConfiguration().getTabWidth(getSourceViewer()));
		} else {
			super.handlePreferenceStoreChanged(event);
		}
	}

	public void dispose() {
		// The editor's widgets go first, then the colours they used.
		super.dispose();
		colorManager.dispose();
	}
}

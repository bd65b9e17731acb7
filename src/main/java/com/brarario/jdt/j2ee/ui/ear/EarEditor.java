package com.brarario.jdt.j2ee.ui.ear;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.templates.EarCreater;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor of an EAR module's META-INF/application.xml: an EarView on the definition read from the
 * file and its links.properties. Save writes both back through the view's EarCreater.
 */
public class EarEditor extends EditorPart implements IEarEditor {

	EarView view;

	IFile file;

	EarDefinition definition;

	Composite parent;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Only a workspace file gives the IFile that save writes back to.
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("The EAR editor edits files of the workspace only.");
		}
		setSite(site);
		setInput(input);
		file = ((IFileEditorInput) input).getFile();
		setPartName(input.getName());
		// A failing read becomes a PartInitException, so the editor never opens without a
		// definition.
		try {
			definition = EarCreater.read(file);
		} catch (Exception e) {
			throw new PartInitException("Unable to read " + file.getFullPath() + ": " + e.getMessage());
		}
	}

	public void createPartControl(Composite parent) {
		this.parent = parent;
		view = new EarView(parent, definition);
		view.setParentEditor(this);
		view.setProject(Project.findProject(file.getProject()));
	}

	public void doSave(IProgressMonitor monitor) {
		try {
			// The creater writes into the file's folder. The dirty flag is cleared only after that
			// succeeds, so a failed save leaves the editor dirty.
			view.getCreater().create(file.getParent(), monitor);
			view.setDirty(false);
			firePropertyChange(PROP_DIRTY);
		} catch (CoreException e) {
			J2EEPlugin.log(e);
			ErrorDialog.openError(getSite().getShell(), "Error", "Unable to save " + file.getName(), e.getStatus());
		}
	}

	/**
	 * Empty, because isSaveAsAllowed is always false.
	 */
	public void doSaveAs() {
	}

	public boolean isDirty() {
		// Returns false until createPartControl has built the view.
		return view != null && view.isDirty();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
		parent.setFocus();
	}

	/**
	 * EarView calls this with its own number whenever an edit makes it dirty; the workbench is told
	 * the dirty state changed.
	 */
	public void firePropertyChange(int property) {
		super.firePropertyChange(PROP_DIRTY);
	}
}

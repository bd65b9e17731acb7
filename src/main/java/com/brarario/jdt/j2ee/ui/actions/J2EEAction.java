package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the popup actions: keeps the selection, enables the action through isEnabled on every
 * selection change, and runs long operations in a progress dialog.
 */
public abstract class J2EEAction implements IObjectActionDelegate {

	private IWorkbenchPart part;

	private ISelection selection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	/**
	 * A failing isEnabled disables the action.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		boolean enabled;
		try {
			enabled = isEnabled();
		} catch (Exception e) {
			enabled = false;
		}
		action.setEnabled(enabled);
	}

	/**
	 * Called on every selection change, with the new selection already stored. Throwing counts as
	 * disabled.
	 */
	protected abstract boolean isEnabled() throws Exception;

	/**
	 * The selected elements that are or adapt to resources.
	 */
	protected IResource[] getSelectedResources() {
		// A selection that is not structured, or holds nothing resource-like, gives an empty array
		// and never null.
		ArrayList resources = new ArrayList();
		if (selection instanceof IStructuredSelection) {
			for (Iterator i = ((IStructuredSelection) selection).iterator(); i.hasNext();) {
				Object o = i.next();
				if (!(o instanceof IResource) && o instanceof IAdaptable) {
					o = ((IAdaptable) o).getAdapter(IResource.class);
				}
				if (o instanceof IResource) {
					resources.add(o);
				}
			}
		}
		return (IResource[]) resources.toArray(new IResource[resources.size()]);
	}

	/**
	 * Returns the part's shell while the action is attached to a part, otherwise the plug-in's
	 * active shell.
	 */
	protected Shell getShell() {
		if (part != null) {
			return part.getSite().getShell();
		}
		return J2EEPlugin.getActiveShell();
	}

	/**
	 * Runs the operation in the UI thread under a progress dialog; a failure is logged and shown in
	 * a message dialog of the given kind (MessageDialog.ERROR, ...) with the given title.
	 */
	protected void run(IRunnableWithProgress runnable, String title, int kind) {
		try {
			// With fork false the operation runs in the UI thread, and with cancelable false the
			// dialog offers no cancel button. An interruption is ignored.
			new ProgressMonitorDialog(getShell()).run(false, false, runnable);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			J2EEPlugin.log(t);
			// String.valueOf shows a failure without a message as "null" instead of throwing.
			new MessageDialog(getShell(), title, null, String.valueOf(t.getMessage()), kind,
					new String[] { IDialogConstants.OK_LABEL }, 0).open();
		} catch (InterruptedException e) {
		}
	}
}

/*
 * A wizard page that lets the user pick one open Java project from the workspace. The table's
 * content provider builds the candidate list lazily on its first request and keeps it for the
 * page's lifetime. The selection listener stores the raw table selection and marks the page
 * complete only when something is selected. getSelectedProject returns a project given through
 * setSelectedProject in preference to the table selection, and wraps the result as a Java project.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WizardProjectPage extends WizardPage {
	private Label selectedLabel;

	/**
	 * Pairs a project with a checked flag.
	 */
	public class CheckedProject {
		IProject p;
		boolean checked;

		public CheckedProject(IProject p) {
			this.p = p;
		}
	};

	public class ProjectContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * The parent input is ignored; elements always come from the cached candidates, so
		 * projects opened after the first call do not appear.
		 */
		public Object[] getElements(Object parent) {
			if (candidates == null)
				createCandidates();
			// The Vector is copied into a fresh array because the viewer expects Object[].
			Object[] obs = new Object[candidates.size()];
			candidates.copyInto(obs);
			return obs;
		}
	}

	public static class ProjectLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		final WizardProjectPage page;

		public ProjectLabelProvider(WizardProjectPage page) {
			super();
			this.page = page;

		}

		/**
		 * Elements are the IProject instances from the content provider; only the first column has
		 * text, and any other column gets an empty string.
		 */
		public String getColumnText(Object obj, int index) {
			if (index == 0) {
				IProject p = (IProject) obj;
				return p.getName();
			}
			return "";
		}

		/**
		 * The overloads that take a Viewer delegate to the two-argument forms, so both paths give
		 * the same text and image.
		 */
		public String getColumnText(Viewer v, Object obj, int index) {
			return getColumnText(obj, index);
		}

		public Image getColumnImage(Object obj, int index) {
			return null;
		}

		public Image getColumnImage(Viewer v, Object obj, int index) {
			return getColumnImage(obj, index);
		}
	}

	private TableViewer projectViewer;
	private Vector candidates;
	private Object selected = null;
	private IProject selectedProject = null;

	public WizardProjectPage() {
		super("SelectProjects");
		setTitle("Select Projects");
		setDescription("Select Projects");
		selected = null;
		setPageComplete(false);
	}

	static class NameSorter extends ViewerSorter {
		/**
		 * Sorting uses the inherited label comparison; this only tells the viewer to re-sort when
		 * an update touches this one property id.
		 */
		public boolean isSorterProperty(Object element, Object propertyId) {
			return propertyId.equals("org.eclipse.jface.text");
		}
	};

	/**
	 * A single stateless sorter instance shared by every page.
	 */
	static public final ViewerSorter NAME_SORTER = new NameSorter();

	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 5;
		container.setLayout(layout);

		// Without SWT.MULTI the table allows one selection at a time, so getFirstElement is the
		// whole choice.
		projectViewer = new TableViewer(container, SWT.BORDER);
		projectViewer.setContentProvider(new ProjectContentProvider());
		projectViewer.setLabelProvider(new ProjectLabelProvider(this));
		projectViewer.setSorter(NAME_SORTER);
		projectViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// Only a selection that holds a project marks the page complete.
						selected = event.getSelection();
						if (!event.getSelection().isEmpty())
							setPageComplete(true);
						else
							setPageComplete(false);
					}
				});
		// The table fills the grid cell and asks for about 200 pixels of height.
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 200;
		projectViewer.getTable().setLayoutData(gd);

		// This label spans both grid columns below the table.
		selectedLabel = new Label(container, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		selectedLabel.setLayoutData(gd);

		// The workspace is set as input only to trigger the content provider; the rows come from
		// createCandidates.
		projectViewer.setInput(ResourcesPlugin.getWorkspace());

		setControl(container);
	}

	private void createCandidates() {
		candidates = new Vector();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = root.getProjects();
		for (int i = 0; i < projects.length; i++) {
			IProject p = projects[i];
			// hasNature throws CoreException for a closed project, so closed projects are skipped
			// before the check.
			if (p.isOpen()) {
				try {
					if(p.hasNature(JavaCore.NATURE_ID))
						candidates.add(p);
				} catch (CoreException e) {
					// A project whose nature cannot be read is logged and left out, and the loop
					// goes on to the next one.
					J2EEPlugin.log(e);
				}
			}
		}
	}

	/**
	 * A project set through setSelectedProject wins even if the user later picks another row; only
	 * when none was set is the first element of the stored table selection used.
	 */
	public IJavaProject getSelectedProject() {
		IProject p = selectedProject;
		if (selectedProject == null) {
			IStructuredSelection sel = (IStructuredSelection) selected;
			p = (IProject) sel.getFirstElement();
		}
		return JavaCore.create(p);
	}

	public void setSelectedProject(IProject p) {
		selectedProject = p;
		// Before createControl the viewer is null, so only the field is stored; afterwards the row
		// is selected and scrolled into view, and the resulting selection event completes the
		// page.
		if (projectViewer != null) {
			StructuredSelection s = new StructuredSelection(p);
			projectViewer.setSelection(s, true);
		}
	}
}

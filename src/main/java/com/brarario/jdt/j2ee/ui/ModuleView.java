/*
 * Builds its tree anew on every refresh. The content provider calls Project.getWorkspaceProjects,
 * getContainers, getTargetServers and getBeans, so each expand or refresh rescans folders and
 * rereads targets.xml. Workspace changes queue a refresh on the UI thread. The selected field
 * follows the first selected element and drives the context menu. Icons are loaded once per path
 * and disposed with the view.
 */
package com.brarario.jdt.j2ee.ui;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.EJBModule;
import com.brarario.jdt.j2ee.core.EarModule;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the J2EE projects, their modules, each module's target servers and each EJB module's
 * beans. It is the selection provider of its site, so a selected target server shows its server
 * definition in the Properties view.
 */
public class ModuleView extends ViewPart {

	TreeViewer viewer;

	Tree tree;

	/** the element selected in the tree */
	Object selected;

	/** icon path -> Image */
	private HashMap images = new HashMap();

	/**
	 * The workspace may report changes on any thread, so asyncExec moves the refresh onto the UI
	 * thread.
	 */
	private IResourceChangeListener listener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The view may be closed before the queued runnable runs.
					if (!tree.isDisposed())
						refreshModules();
				}
			});
		}
	};

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		tree = viewer.getTree();
		viewer.setContentProvider(new ModuleContentProvider());
		viewer.setLabelProvider(new ModuleLabelProvider());
		// Elements in the same category are still ordered by their label text, as ViewerSorter
		// does by default.
		viewer.setSorter(new ViewerSorter() {
			// target servers before beans
			public int category(Object element) {
				return element instanceof Bean ? 1 : 0;
			}
		});
		// The input only needs to be non-null; getElements ignores it and asks Project for the
		// workspace projects.
		viewer.setInput(ResourcesPlugin.getWorkspace());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
			}
		});
		MenuManager menu = new MenuManager();
		// The menu is rebuilt each time it opens, so Remove appears only while a Bean is selected.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				if (selected instanceof Bean)
					manager.add(new RemoveBeanAction(ModuleView.this, "Remove"));
			}
		});
		tree.setMenu(menu.createContextMenu(tree));
		getSite().setSelectionProvider(viewer);
		// Removed again in dispose.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
	}

	/** Reads the projects, their modules, target servers and beans again. */
	public void refreshModules() {
		viewer.refresh();
		// A refresh can remove the selected element, so the field is read again from the viewer's
		// current selection.
		selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	public void setFocus() {
		tree.setFocus();
	}

	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		// The label provider creates these images and the view owns them, so they are disposed
		// here together with the view.
		for (Iterator i = images.values().iterator(); i.hasNext();)
			((Image) i.next()).dispose();
		super.dispose();
	}

	class ModuleContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object input) {
			return Project.getWorkspaceProjects().toArray();
		}

		/**
		 * A project's children are the modules from a fresh scan. A module's children are the
		 * servers of every Targets plus, for an EJB module, its beans.
		 */
		public Object[] getChildren(Object parent) {
			if (parent instanceof Project)
				return ((Project) parent).getContainers().values().toArray();
			ArrayList children = new ArrayList();
			if (parent instanceof Module) {
				// getTargetServers holds at most one Targets. Its servers are added directly, so
				// they appear right under the module.
				for (Iterator i = ((Module) parent).getTargetServers().iterator(); i.hasNext();)
					children.addAll(((Targets) i.next()).getTargetServers());
				if (parent instanceof EJBModule)
					children.addAll(((EJBModule) parent).getBeans());
			}
			return children.toArray();
		}

		/**
		 * A TargetServer has no parent here, so null is returned for it.
		 */
		public Object getParent(Object element) {
			if (element instanceof Module)
				return ((Module) element).getProject();
			if (element instanceof Bean)
				return ((Bean) element).getContainer();
			return null;
		}

		public boolean hasChildren(Object element) {
			// A project always gets an expand arrow, even with no modules. A module is checked
			// through getChildren, which reads targets.xml.
			return element instanceof Project || element instanceof Module && getChildren(element).length > 0;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}
	}

	class ModuleLabelProvider extends LabelProvider {

		public String getText(Object element) {
			if (element instanceof Project)
				return ((Project) element).getProject().getName();
			// The project-relative path, such as "src/web", tells apart folders that have the same
			// name.
			if (element instanceof Module)
				return ((Module) element).getRootFolder().getProjectRelativePath().toString();
			if (element instanceof TargetServer)
				return ((TargetServer) element).getName();
			if (element instanceof Bean)
				return ((Bean) element).getName() + " (" + ((Bean) element).getClassName() + ")";
			return String.valueOf(element);
		}

		public Image getImage(Object element) {
			String path = null;
			if (element instanceof Project)
				path = "icons/projects.gif";
			else if (element instanceof WebModule)
				path = "icons/war.gif";
			else if (element instanceof EJBModule)
				path = "icons/ejbjar.gif";
			else if (element instanceof EarModule)
				path = "icons/jar_pack_wiz.gif";
			else if (element instanceof TargetServer)
				path = "icons/role.gif";
			else if (element instanceof Bean)
				path = "icons/java.gif";
			if (path == null)
				return null;
			// Images are cached by path, so every element with the same icon shares one Image.
			Image image = (Image) images.get(path);
			if (image == null) {
				image = Util.createImage(path, getClass());
				images.put(path, image);
			}
			return image;
		}
	}
}

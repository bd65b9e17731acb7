/*
 * Collects a project, a module kind, a name and target servers over two pages, then builds the
 * module through createModule. createModule creates the folder and writes the descriptor for the
 * kind. It then looks up the new module through Project and writes its target servers. ModulePage
 * checks the name against the workspace rules and against the selected project's members. It
 * re-checks on every name edit and, through IStatusUpdater, on every change to the server checks.
 * The chosen kind lives in the page and is updated by the radio listeners, with web preselected.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.EJBModule;
import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.j2ee.core.EarModule;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a web, EJB or EAR module: a folder of a Java project with its deployment descriptor and
 * a targets.xml naming its servers.
 */
public class NewModuleWizard extends Wizard implements INewWizard {

	/**
	 * Kind values for createModule; any value other than WEB or EJB is built as an EAR module.
	 */
	public static final String WEB = "web";

	public static final String EJB = "ejb";

	public static final String EAR = "ear";

	private WizardProjectPage projectPage;

	private ModulePage modulePage;

	public NewModuleWizard() {
		setWindowTitle("New J2EE Module");
		// The wizard shares the plug-in's dialog settings.
		setDialogSettings(J2EEPlugin.getDefault().getDialogSettings());
	}

	/**
	 * The selection is not used; the project comes from projectPage.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public void addPages() {
		projectPage = new WizardProjectPage();
		modulePage = new ModulePage();
		// ModulePage.handleFieldChanged reads the project chosen on projectPage.
		addPage(projectPage);
		addPage(modulePage);
	}

	public boolean performFinish() {
		// On a CoreException the message shows on the module page, and returning false keeps the
		// wizard open.
		try {
			// The class path choice is read straight from the server panel's checkbox widget.
			createModule(projectPage.getSelectedProject().getProject(), modulePage.kind, modulePage.nameText.getText(),
					modulePage.serverPanel.getServers(), modulePage.serverPanel.fPathCheck.getSelection());
			return true;
		} catch (CoreException e) {
			J2EEPlugin.log(e);
			modulePage.setErrorMessage(e.getMessage());
			return false;
		}
	}

	/**
	 * Creates the module folder with the descriptor of the kind (WEB, EJB or EAR) and a targets.xml
	 * naming the servers (ServerDefinitions).
	 */
	public static Module createModule(IProject project, String kind, String name, ArrayList servers, boolean fixPath)
			throws CoreException {
		IFolder folder = project.getFolder(name);
		// Creating a folder that already exists fails with a CoreException; ModulePage rejects
		// names the project already holds before the page can complete.
		folder.create(true, true, null);
		if (WEB.equals(kind)) {
			write(folder, WebModule.DESCRIPTOR, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
					+ "\txsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd\" version=\"2.4\">\n"
					+ "\t<display-name>" + name + "</display-name>\n</web-app>\n");
		} else if (EJB.equals(kind)) {
			write(folder, EJBModule.DESCRIPTOR, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<ejb-jar xmlns=\"http://java.sun.com/xml/ns/j2ee\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
					+ "\txsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/ejb-jar_2_1.xsd\" version=\"2.1\">\n"
					+ "\t<display-name>" + name + "</display-name>\n\t<enterprise-beans>\n\t</enterprise-beans>\n</ejb-jar>\n");
		} else {
			EarDefinition definition = new EarDefinition();
			// The module name goes into the first field of the EAR section, and the definition's
			// text form becomes the descriptor.
			definition.getEarDefinition().getValues().put(EarDefinition.fields[EarDefinition.EAR][0], name);
			write(folder, EarModule.DESCRIPTOR, definition.toString());
		}
		// The module is found among the project's containers by its new folder; the cast and the
		// call below assume that this lookup yields a Module.
		Module module = (Module) Project.findProject(project).getContainers().get(folder);
		// Target servers are written only after the folder and the descriptor exist.
		module.changeTargetedServers(servers, fixPath);
		return module;
	}

	private static void write(IFolder folder, String path, String text) throws CoreException {
		IFile file = folder.getFile(path);
		((IFolder) file.getParent()).create(true, true, null);
		try {
			// The bytes are UTF-8, matching the encoding the XML headers declare; Java always
			// supports UTF-8, so the catch below is not reached in practice.
			file.create(new ByteArrayInputStream(text.getBytes("UTF-8")), true, null);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The module's kind, name and target servers.
	 */
	class ModulePage extends WizardPage implements IStatusUpdater {

		/**
		 * WEB matches the radio button preselected in createControl.
		 */
		String kind = WEB;

		Text nameText;

		ServerPanel serverPanel;

		ModulePage() {
			super("Module");
			setTitle("J2EE Module");
			setDescription("Choose the kind, name and target servers of the module");
			// The page stays incomplete until handleFieldChanged accepts a name.
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());
			Composite kinds = new Composite(composite, SWT.NONE);
			kinds.setLayout(new GridLayout(4, false));
			new Label(kinds, SWT.NONE).setText("Kind:");
			// A programmatic setSelection sends no Selection event in SWT, so the initial value of
			// kind must agree with this button.
			kindButton(kinds, "Web module", WEB).setSelection(true);
			kindButton(kinds, "EJB module", EJB);
			kindButton(kinds, "EAR module", EAR);
			new Label(composite, SWT.NONE).setText("Module name (the folder created in the project):");
			nameText = new Text(composite, SWT.BORDER);
			nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			nameText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					handleFieldChanged("name");
				}
			});
			// The panel reports check changes back to this page, which re-runs the validation.
			serverPanel = new ServerPanel(this);
			// Every known server definition starts out checked.
			serverPanel.setServers(new ArrayList(J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitions()));
			serverPanel.setParentControl(composite);
			serverPanel.createContents("Target servers:", composite);
			setControl(composite);
		}

		private Button kindButton(Composite parent, String label, final String value) {
			final Button button = new Button(parent, SWT.RADIO);
			button.setText(label);
			button.addListener(SWT.Selection, new org.eclipse.swt.widgets.Listener() {
				public void handleEvent(org.eclipse.swt.widgets.Event event) {
					// Switching radios fires Selection on both the old and the new button; only
					// the button now selected updates kind.
					if (button.getSelection())
						kind = value;
				}
			});
			return button;
		}

		/**
		 * The checks run in order and the first failure wins; for example, an empty name reports
		 * "Enter the module name" even when no server is checked.
		 */
		public void handleFieldChanged(String fieldName) {
			String name = nameText.getText();
			IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.FOLDER);
			String error = null;
			if (name.length() == 0)
				error = "Enter the module name";
			else if (!status.isOK())
				error = status.getMessage();
			else if (projectPage.getSelectedProject().getProject().findMember(name) != null)
				error = "The project already holds " + name;
			else if (serverPanel.getServers().isEmpty())
				error = "Check at least one target server";
			setErrorMessage(error);
			// The page is complete exactly when no check has failed.
			setPageComplete(error == null);
		}
	}
}

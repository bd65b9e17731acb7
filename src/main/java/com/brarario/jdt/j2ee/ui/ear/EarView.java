/*
 * Edits an EAR definition in a two-pane SWT view, with an EarList of modules on the left and a tab
 * folder on the right that has one tab of text fields per element type. Selecting an element goes
 * through treeItemSelected, which loads that element's values into its type's fields, enables them
 * and brings its tab forward. Typing in a field writes back into the selected element's value map,
 * updates the list label and marks the view dirty, which notifies the parent editor. Web and EJB
 * tabs also hold a link box whose text is stored in the definition's links table, keyed by the
 * module's first field. tabControls, indexed by element type, maps field order to Text controls,
 * and both the loading and the writing side rely on that order.
 */
package com.brarario.jdt.j2ee.ui.ear;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.EJBModule;
import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.j2ee.templates.EarCreater;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * The SelectionListener methods here are empty; the tab folder and the buttons use their own
 * anonymous listeners.
 */
public class EarView implements SelectionListener {

    Composite main;

    Composite moduleListComp;

    Composite buttonBarComp;

    Composite moduleDeftnComp;

    CTabFolder tabFolder;

    EarDefinition earDefinition;

    EarCreater creater;
    EarList list;

    /**
     * Each row belongs to one element type constant and lists that tab's Text controls in the
     * order of EarDefinition.fields for the type, as filled by fillTab.
     */
    Text[][] tabControls = new Text[6][]; // map fields to controls
    /**
     * Set through setDirty; it goes back to false only when a caller passes false.
     */
    boolean isDirty = false;

    /**
     * The element whose values the text fields edit; listeners reload it from the list before each
     * write.
     */
    EarDefinition.Element selectedElement;

    /**
     * Must be set through setProject before the link buttons are used, because the link dialogs
     * read its containers.
     */
    Project project = null;

    /**
     * Optional; when it is null, setDirty only records the flag.
     */
    IEarEditor parentEditor = null;

    /**
     * Indexed by element type; the modify listener reads the entry for the edited type to update
     * the list's selected label.
     */
    public static final String[] labelKeys = { "web-uri", "ejb-jar uri",
										  "application-client uri",
										  "display-name", "role-name" };


    // element type shown on each tab, by tab index
    public static final int[] tabPositions = new int[]{ EarDefinition.EAR, EarDefinition.WEB, EarDefinition.EJB, EarDefinition.JAVA, EarDefinition.ROLE }; 
										

	private Shell shell = null;

	/**
	 * Tab icons are loaded relative to this class.
	 */
	protected final Image fFolderIcon = Util.createImage("icons/projects.gif", getClass());
	protected final Image fWModuleIcon = Util.createImage("icons/war.gif", getClass());
	protected final Image fEModuleIcon = Util.createImage("icons/ejbjar.gif", getClass());
	protected final Image fRoleIcon = Util.createImage("icons/role.gif", getClass());
	protected final Image fJavaIcon = Util.createImage("icons/java.gif", getClass());

	/**
	 * Starts with an empty EarDefinition.
	 */
	public EarView(Composite parent) {

		this(parent, new EarDefinition());

	}

	/**
	 * Builds a two-column grid with the bordered module list on the left, stretched vertically,
	 * and a bordered pane on the right whose tab folder fills the remaining space.
	 */
	public EarView(Composite parent, EarDefinition def) {
			
		this.earDefinition = def;

		Composite main = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		main.setLayout(layout);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		main.setLayoutData(gridData);

		moduleListComp = new Composite(main, SWT.BORDER);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		moduleListComp.setLayout(layout);
		gridData = new GridData(GridData.FILL_VERTICAL);
		moduleListComp.setLayoutData(gridData);

		// The list receives this view; the tab listeners later read it through getSelectedElement
		// and write its selectedLabel.
		list = new EarList(this, moduleListComp);

		moduleDeftnComp = new Composite(main, SWT.BORDER);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		moduleDeftnComp.setLayout(layout);
		gridData = new GridData(GridData.FILL_BOTH);
		moduleDeftnComp.setLayoutData(gridData);

		tabFolder = new CTabFolder(moduleDeftnComp, SWT.TOP | SWT.BORDER);
		gridData = new GridData();
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Only the Ear tab is filled from the definition's own element; the module tabs start
		// empty until an element is selected.
		resetTabs(def, tabFolder);
		
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
			}
		});

	}

	/**
	 * Creates the five tabs in the order given by tabPositions, so tab index n shows type
	 * tabPositions[n]; the setSelection indexes in treeItemSelected rely on this order.
	 */
	private void resetTabs(EarDefinition def, CTabFolder tabFolder) {

        CTabItem earTab = new CTabItem(tabFolder, SWT.NONE);
        earTab.setText("Ear");
		fFolderIcon.setBackground(tabFolder.getBackground());
		earTab.setImage(fFolderIcon);
		fillTab(EarDefinition.EAR, earTab, def.getEarDefinition());

		CTabItem webTab = new CTabItem(tabFolder, SWT.NONE);
        webTab.setText("Web Module");
		fFolderIcon.setBackground(tabFolder.getBackground());
		webTab.setImage(fWModuleIcon);
		fillTab(EarDefinition.WEB, webTab, null);

		CTabItem ejbTab = new CTabItem(tabFolder, SWT.NONE);
        ejbTab.setText("EJB Module");
		fFolderIcon.setBackground(tabFolder.getBackground());
		ejbTab.setImage(fEModuleIcon);
		fillTab(EarDefinition.EJB, ejbTab, null);

		CTabItem javaTab = new CTabItem(tabFolder, SWT.NONE);
        javaTab.setText("Client Module");
		fFolderIcon.setBackground(tabFolder.getBackground());
		javaTab.setImage(fJavaIcon);
		fillTab(EarDefinition.JAVA, javaTab, null);

		CTabItem roleTab = new CTabItem(tabFolder, SWT.NONE);
        roleTab.setText("Role");
		fFolderIcon.setBackground(tabFolder.getBackground());
		roleTab.setImage(fRoleIcon);
		fillTab(EarDefinition.ROLE, roleTab, null);

		tabFolder.setSelection(0);


		// When the user switches tab, the fields stay usable only if the list's selected element
		// has the type that tab shows; otherwise they are disabled so typing cannot write into an
		// element of another type. For example, with a web module selected, clicking the Role tab
		// disables the role fields.
		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				CTabItem item = (CTabItem) e.item;
				CTabItem items[] = tabFolder.getItems();
                // The clicked tab is found by identity; if no item matches, the index stays 0,
                // which is the Ear tab.
                int itemIndex = 0;
				for (int i = 0; i < items.length; i++) {
					CTabItem item2 = items[i];
					if (item == item2) {
                        itemIndex = i;
						break;
					}
				}

				selectedElement = list.getSelectedElement();
				if (selectedElement != null 
					&& selectedElement.getType() == tabPositions[itemIndex]) {
				} else {
					for (int l = 0; l < tabControls[tabPositions[itemIndex]].length; l++) {
						Text t = tabControls[tabPositions[itemIndex]][l];
						t.setEnabled(false);
					}
				}
			}
		});

	}

	/**
	 * Builds one tab's form: a Group with three grid columns in which each field is a label plus a
	 * text spanning two columns, and web and EJB tabs add a link row of label, text and browse
	 * button. Field values come from def, or are empty when def is null.
	 */
	private void fillTab(final int i, CTabItem tab, 
		EarDefinition.Element def) {

		Composite composite = new Composite(tab.getParent(), SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);

		Group defPanel = new Group(composite, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		defPanel.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		defPanel.setLayoutData(gridData);


		String[] properties = EarDefinition.fields[i];
		// The texts are collected in the order of EarDefinition.fields[i], so index j matches
		// field j in treeItemSelected.
		ArrayList selectedControls = new ArrayList();
		for (int j = 0; j < properties.length; j++) {
			final String item = properties[j];
			final Text text =
				createLabeledText(item, def != null ? (String) 
											def.getValues().get(item) : "", 
											defPanel);
			selectedControls.add(text);
			// Writes each edit straight into the selected element's value map; with no selection,
			// nothing is stored.
			text.addModifyListener(new ModifyListener() {
				int type = i;
				String key = item;
	
				public void modifyText(ModifyEvent e) {

					// Read again on each edit, since the list selection can change between edits.
					selectedElement = list.getSelectedElement();
					if (selectedElement != null) {
						String oldText = 
							(String) selectedElement.getValues().get(key);
						String newText = text.getText();
						// A missing value counts as empty, as treeItemSelected shows it. An unchanged
						// text does nothing, so its setText calls do not mark the view dirty.
						if (!newText.equals(oldText == null ? "" : oldText)) {
							// The first field of a web or EJB module names it in the links table,
							// so a rename moves the link entry: the old key is dropped and the new
							// key maps to the current link box text. For example, renaming a war
							// from a.war to b.war moves its link from key a.war to key b.war.
							if ((i == EarDefinition.WEB || i==EarDefinition.EJB) 
								&& key.equals(EarDefinition.fields[i][0])) {
								earDefinition.getLinks().remove(oldText);
								earDefinition.getLinks().put(
										newText, 
										i == EarDefinition.WEB
											? webLinkText.getText()
											: ejbLinkText.getText()
										);
							}
							selectedElement.getValues().put(key, newText);
							// Keeps the list's shown label in step with the edited label field
							// before refresh redraws the list.
							list.selectedLabel = (String) selectedElement.getValues().get(labelKeys[i]);
							refresh();
							setDirty(true);
						}
					}
				}
			});
		}

		tabControls[i] = (Text[]) selectedControls.toArray(
												new Text[selectedControls.size()]);

		// Only the web and EJB tabs get a link row; their Text controls are kept in webLinkText
		// and ejbLinkText, not in tabControls.
		switch( i ){
		case EarDefinition.WEB :
			webLinkText = linkWebModuleButton(defPanel);
			webLinkText.addModifyListener( new ModifyListener(){
				int type = i;
				public void modifyText(ModifyEvent e) {
					// Only a web module takes a web link; the box stays enabled on the other types.
					if (selectedElement != null && selectedElement.getType() == EarDefinition.WEB) {
						String war = (String) selectedElement.getValues().get(EarDefinition.fields[EarDefinition.WEB][0]);
						// Marks dirty only when the box is non-empty and replaces a different
						// stored link; a first link or a cleared box is stored without marking
						// dirty.
						if( webLinkText.getText().length() > 0 ){
							String lnk = (String) earDefinition.getLinks().get(war);
							if( lnk != null && !lnk.equals(webLinkText.getText()) ){
								setDirty(true);
							}
						}
						// Stored under the war's first field even when the text is empty.
						earDefinition.getLinks().put(war, webLinkText.getText());
					}
				}
			});
			break;
		case EarDefinition.EJB :
			ejbLinkText = linkEjbModuleButton(defPanel);
			ejbLinkText.addModifyListener( new ModifyListener(){
				int type = i;
				public void modifyText(ModifyEvent e) {
					if (selectedElement != null && selectedElement.getType() == EarDefinition.EJB) {
						String jar = (String) selectedElement.getValues().get(EarDefinition.fields[EarDefinition.EJB][0]);
						// Dirty when the link changes, so treeItemSelected's setText leaves it clean.
						if (!ejbLinkText.getText().equals(earDefinition.getLinks().getProperty(jar, "")))
							setDirty(true);
						earDefinition.getLinks().put(jar, ejbLinkText.getText());
					}
				}
			});
			break;
		default : break;
		}
		
		// The finished form becomes the tab's content.
		tab.setControl(composite);

	}

	private Text webLinkText;

	/**
	 * Adds a label, a link Text and a browse button to the Group's three columns and returns the
	 * Text. The button fills the box with the chosen web module's root folder path relative to its
	 * project, and that setText fires the web link listener.
	 */
	private Text linkWebModuleButton(
		final Group defPanel) {

		final Label label = new Label(defPanel, SWT.WRAP);
		GridData gridData = new GridData();
		label.setLayoutData(gridData);
		label.setText("Linked web module");

		final Text fText = new Text(defPanel, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		fText.setLayoutData(gridData);
		fText.setText("");

		final Button fButton = new Button(defPanel, SWT.PUSH);
		fButton.setText("...");
		fButton.setLayoutData(new GridData());
		fButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				Object[] result = linkWebModule();
				if( result != null && result.length > 0 ){
					fText.setText( 
							((WebModule)result[0])
									.getRootFolder().getProjectRelativePath().toString() );
					project.getProject().
							findMember(fText.getText());
				}
			}
		});

		return fText;
	}

	private Text ejbLinkText;

	/**
	 * Works like the web link row, but fills in the chosen EJB module's root folder name rather
	 * than a project-relative path.
	 */
	private Text linkEjbModuleButton(
		final Group defPanel) {

		final Label label = new Label(defPanel, SWT.WRAP);
		GridData gridData = new GridData();
		label.setLayoutData(gridData);
		label.setText("Linked ejb module");

		final Text fText = new Text(defPanel, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		fText.setLayoutData(gridData);
		fText.setText("");

		final Button fButton = new Button(defPanel, SWT.PUSH);
		fButton.setText("...");
		fButton.setLayoutData(new GridData());
		fButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				Object[] result = linkEjbModule();
				if( result != null && result.length > 0 ){
					fText.setText( 
						( (EJBModule)result[0]).
								getRootFolder().getName() 
					);
				}
			}
		});

		return fText;
	}

	public EarDefinition getEarDefinition() {

		return this.earDefinition;

	}

	/**
	 * Replaces the definition, redraws the list and reloads the fields from the list's current
	 * selection; when that selection is null, the fields keep their old text.
	 */
	public void setEarDefinition(EarDefinition definition) {

		this.earDefinition = definition;
		refresh();
        treeItemSelected(list.getSelectedElement());

	}

	public void widgetSelected(SelectionEvent e) {
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Redraws only the module list; the text fields are reloaded by treeItemSelected.
	 */
	public void refresh() {
		list.refreshModules();
	}

	/**
	 * Adds a label and a single-line Text that spans two columns, filling one row of the
	 * three-column group.
	 */
	protected Text createLabeledText(String title, 
							String value,
							Composite defPanel) {

		final Label label = new Label(defPanel, SWT.WRAP);
		GridData gridData = new GridData();
		label.setLayoutData(gridData);
		label.setText(title);
		final Text fText = new Text(defPanel, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fText.setLayoutData(gridData);
		fText.setText(value);
		return fText;
	}

	/**
	 * Uses the same row layout, with a check box in place of the text.
	 */
	protected Button createLabeledCheck(String title, 
							boolean value, 
							Composite defPanel) {

		final Label label = new Label(defPanel, SWT.WRAP);
		GridData gridData = new GridData();
		label.setLayoutData(gridData);
		label.setText(title);
		final Button fButton = new Button(defPanel, SWT.CHECK);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fButton.setLayoutData(gridData);
		fButton.setSelection(value);
		return fButton;
	}

	/**
	 * Adds a label, a one-column Text and a button that opens a directory chooser starting at the
	 * current text; cancelling leaves the text unchanged.
	 */
	protected Text createLabeledPath(
												String title, 
												String value,
												Composite defPanel) {

		final Label label = new Label(defPanel, SWT.WRAP);
		GridData gridData = new GridData();
		label.setLayoutData(gridData);
		label.setText(title);
		final Text fText = new Text(defPanel, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		fText.setLayoutData(gridData);
		fText.setText(value);

		final Button fButton = new Button(defPanel, SWT.PUSH);
		fButton.setText("...");
		fButton.setLayoutData(new GridData());
		fButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(main.getShell());
				dlg.setFilterPath(fText.getText());
				String res = dlg.open();
				if (res != null) {
					fText.setText(res);
				}
			}
		});

		return fText;
	}

	/**
	 * Loads the element's values into its type's fields in the order of EarDefinition.fields,
	 * blanking missing values, then enables the fields and selects the matching tab.
	 * selectedElement is set first, so the modify listeners fired by setText see this element;
	 * because each new text equals the stored value, they leave the view clean. A null item only
	 * clears selectedElement.
	 */
	public void treeItemSelected(EarDefinition.Element item) {

		selectedElement = item;
		if (item != null) {
			Text[] textItems = tabControls[item.getType()];
			for (int i = 0; i < textItems.length; i++) {
				Text text = textItems[i];
				String value = (String) item.getValues().get(EarDefinition.fields[item.getType()][i]);
				text.setText( value == null ? "" : value );
				text.setEnabled(true);
			}

			// The tab indexes here follow the order in which resetTabs created the tabs; for web
			// and EJB elements, the link box is filled from the links table keyed by the element's
			// first field.
			switch (item.getType()) {
			case EarDefinition.WEB: 
				tabFolder.setSelection(1);
				String linkw = 
					earDefinition.getLinks().getProperty(
							(String) item.getValues().get(
							EarDefinition.fields[item.getType()][0]));
				webLinkText.setText( linkw == null ? "" : linkw );
				break;
			case EarDefinition.EJB: 
				tabFolder.setSelection(2); 
				String linke = 
					earDefinition.getLinks().getProperty(
							(String) item.getValues().get(
							EarDefinition.fields[item.getType()][0]));

				ejbLinkText.setText( linke == null ? "" : linke );
				break;
			case EarDefinition.JAVA: 
				tabFolder.setSelection(3); 
				break;
			case EarDefinition.EAR: 
				tabFolder.setSelection(0);
				break;
			case EarDefinition.ROLE: 
				tabFolder.setSelection(4); 
				break;
			}
		}
	}

	/**
	 * Works like createLabeledPath, but opens a file chooser preset to the current text.
	 */
	protected Text createLabeledFile(String title, 
						   String value,
						   Composite defPanel) {

		final Label label = new Label(defPanel, SWT.WRAP);
		GridData gridData = new GridData();
		label.setLayoutData(gridData);
		label.setText(title);
		final Text fText = new Text(defPanel, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 1;
		fText.setLayoutData(gridData);
		fText.setText(value);

		final Button fButton = new Button(defPanel, SWT.PUSH);
		fButton.setText("...");
		fButton.setLayoutData(new GridData());
		fButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(main.getShell());
				dlg.setFileName(fText.getText());
				String res = dlg.open();
				if (res != null) {
					fText.setText(res);
				}
			}
		});

		return fText;
	}

	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * Notifies the parent editor only when marking the view dirty; clearing the flag sends
	 * nothing.
	 */
	public void setDirty(boolean b) {
		isDirty = b;
		if( parentEditor != null && b )
			parentEditor.firePropertyChange(77788);
	}

	/**
	 * Shows a checklist of the project's EJB containers and returns the ticked ones; project must
	 * be set first.
	 */
	public Object[] linkEjbModule() {

		// The dialog input is a plain Object because the content provider ignores it and always
		// returns this array. getResult is null when the dialog is cancelled and empty when nothing
		// is ticked, and callers use only the first entry.
		Object[] containers = project.getEjbContainers().toArray();
		ListSelectionDialog dlg = new ListSelectionDialog(
				moduleDeftnComp.getShell(),
				new Object(),
				new IStructuredContentProvider()
				{
					public Object[] getElements(Object inputElement) {
					return containers;
					}
					public void dispose(){};
					public void inputChanged(Viewer viewer, Object oldInput, Object newInput){};
				}, 
				new LabelProvider(),
				"Select the ejb container.");

		dlg.setTitle("Select EJB Module");
		dlg.open();
		return dlg.getResult();

	}
	/**
	 * Shows the same kind of dialog over the project's web containers.
	 */
	public Object[] linkWebModule() {

		Object[] containers = project.getWebContainers().toArray();
		ListSelectionDialog dlg = new ListSelectionDialog(
				moduleDeftnComp.getShell(),
				new Object(),
				new IStructuredContentProvider()
				{
					public Object[] getElements(Object inputElement) {
					return containers;
					}
					public void dispose(){};
					public void inputChanged(Viewer viewer, Object oldInput, Object newInput){};
				}, 
				new LabelProvider(),
				"Select the web container.");

		dlg.setTitle("Select Web Module");
		dlg.open();
		return dlg.getResult();

	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public IEarEditor getParentEditor() {
		return parentEditor;
	}

	public void setParentEditor(IEarEditor part) {
		this.parentEditor = part;
	}

	/**
	 * Creates the EarCreater once, then hands it the current definition on every call, so a
	 * definition swapped in by setEarDefinition is used.
	 */
	public EarCreater getCreater() {
		if( creater == null ){
			creater = new EarCreater(getEarDefinition(), null, getProject());
		}
		creater.setModuleDefinition( getEarDefinition() );
		return creater;
	}

}

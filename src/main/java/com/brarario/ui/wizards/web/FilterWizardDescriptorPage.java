/*
 * Collects a filter's name, display name, description, URL mapping and init parameters. When the
 * wizard finishes, it writes them as a filter and a filter mapping into the deployment descriptor
 * of the chosen web module. The name and mapping are checked again whenever they change, and with
 * the inherited web-module status they decide the page message. The inherited add-to-descriptor
 * toggle enables or disables these fields, and registerFilter writes nothing while do-not-add is
 * selected. Init parameters are entered through a modal name/value dialog and listed in a
 * two-column table.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.WebModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField.ColumnsDescription;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class FilterWizardDescriptorPage extends WizardDescriptorPage {

    
  private ListDialogField paramsField;
  private StringDialogField mappingField;
  private StringDialogField descriptionField;
  private StringDialogField displayNameField;
  private StringDialogField filterNameField;
  /**
   * These keys tell handleFieldChanged which field changed, and they are also passed on to the
   * superclass handler.
   */
  private static final String FILTER_NAME = "filter_name";
  private static final String FILTER_MAPPING = "filter_mapping";
  /**
   * These hold the results of the last checks, which doStatusUpdate combines; they start as OK
   * until createControl runs the checks.
   */
  private IStatus fFilterNameStatus;
  private IStatus fFilterMappingStatus;

  /**
   * Dialog for name and value of init parameter
   */
  private static class InitParameterInputDialog
    extends StatusDialog
    implements IDialogFieldListener {

    private StringDialogField fNameField;
    private StringDialogField fValueField;
    private DialogField fMessageField;

    /**
     * The static dialog keeps the page because InitParameter is an inner class of the page and
     * needs an enclosing instance to be created.
     */
    final FilterWizardDescriptorPage page;

    public InitParameterInputDialog(FilterWizardDescriptorPage page, Shell parent) {
      super(parent);
      this.page = page;
      setTitle("Add initialization parameter");
      
      fMessageField = new DialogField();
      fMessageField.setLabelText("Enter the name value pair for initialization parameter");
      
      // input for name
      fNameField = new StringDialogField();
      fNameField.setLabelText("Name:");
      fNameField.setDialogFieldListener(this);
      
      // input for value
      fValueField = new StringDialogField();
      fValueField.setLabelText("Value:");
      fValueField.setDialogFieldListener(this);

    }

    /**
     * Returns the init parameter
     */
    public InitParameter getResult() {
      // The text is taken as typed, so an empty name or value is accepted.
      return page.new InitParameter(
        fNameField.getText(),
        fValueField.getText());
    }

    protected Control createDialogArea(Composite parent) {
      Composite composite = (Composite) super.createDialogArea(parent);

      Composite inner = new Composite(composite, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      layout.numColumns = 2;
      inner.setLayout(layout);

      fMessageField.doFillIntoGrid(inner, 2);
      fNameField.doFillIntoGrid(inner, 2);
      fValueField.doFillIntoGrid(inner, 2);

      // Both text fields get a width hint of 45 characters, and only the name field grows
      // horizontally.
      LayoutUtil.setHorizontalGrabbing(fNameField.getTextControl(null));
      LayoutUtil.setWidthHint(fNameField.getTextControl(null), convertWidthInCharsToPixels(45));
      LayoutUtil.setWidthHint(fValueField.getTextControl(null), convertWidthInCharsToPixels(45));

      // Focus is placed on the name field once the dialog is shown.
      fNameField.postSetFocusOnDialogField(parent.getDisplay());

      return composite;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener#dialogFieldChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField)
     */
    public void dialogFieldChanged(DialogField field) {
    }

    /*(non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
    }

  }
  
  /**
   * Adapter for buttons
   */
  private class InitParameterListAdapter implements IListAdapter {

    InitParameterListAdapter() {
    }

    /** Button pressed
     * (non-Javadoc)
     * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter#customButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField, int)
     */
    public void customButtonPressed(ListDialogField field, int index) {
      // A new dialog is built for each press, so its fields start empty.
      InitParameterInputDialog dialog = new InitParameterInputDialog(FilterWizardDescriptorPage.this, getShell());
      int result = dialog.open();
      // Only OK adds the pair; Cancel discards it.
      if (result == Window.OK) {
        // Duplicate names are allowed here; registerFilter later folds them into a map.
        field.addElement(dialog.getResult());
      }
    }

    public void selectionChanged(ListDialogField field) {
    }

    public void doubleClicked(ListDialogField field) {
    }
  }

  /**
   * Name and value of an initialization parameter.
   */
  private class InitParameter {

    /**
     * The label provider and registerFilter read these fields directly.
     */
    public String name;
    public String value;
    public InitParameter(String name, String value) { 
    	this.name = name;
    	this.value = value;
    }
  }
  /**
   * LabelProvider
   */
  private static class InitParameterLabelProvider
    extends LabelProvider
    implements ITableLabelProvider {

    final FilterWizardDescriptorPage page;

    InitParameterLabelProvider(FilterWizardDescriptorPage page) {
      this.page = page;
    }

    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    public String getColumnText(Object element, int columnIndex) {
     // Column 0 shows the name, and any other index shows the value, which matches the two column
     // heads.
     InitParameter currentParameter = (InitParameter)element;
      if (columnIndex == 0) {
        return currentParameter.name;
      } else {
        return currentParameter.value;
      }
    }
  }


  public FilterWizardDescriptorPage(String name) {
    super(name);
    setTitle("Create a new Servlet Filter");
    
    // The statuses start as OK so that doStatusUpdate never reads null before the first check.
    fFilterNameStatus = new StatusInfo();
    fFilterMappingStatus = new StatusInfo();

  }
  
  public void createControl(Composite parent) {
    initializeDialogUnits(parent);

    Composite composite = new Composite(parent, SWT.NONE);
    // All sections share a grid of three columns and are laid out top to bottom in the order they
    // are created.
    int nColumns = 3;
    GridLayout layout = new GridLayout();
    layout.numColumns = nColumns;
    composite.setLayout(layout);

    createAddToDDescriptorControls(composite, nColumns);
    createChooseWebModuleControls(composite, nColumns);
    createFilterNameMappingControls(composite, nColumns);
    createInitParamControls(composite, nColumns);
    
    setControl(composite);
    
	// The checks run once when the page is built, so an empty name or mapping is flagged at once;
	// checkStatus has to run before doStatusUpdate, which only reads the stored results.
	checkStatus();
	doStatusUpdate();
  }
  


  protected void toggleEditDD(boolean addToDD){
    paramsField.setEnabled(addToDD);
    mappingField.setEnabled(addToDD);
    descriptionField.setEnabled(addToDD);
    displayNameField.setEnabled(addToDD);
    filterNameField.setEnabled(addToDD);
    webModuleField.setEnabled(addToDD);
    
    // When re-enabled, every status is recomputed from the current field text instead of reusing
    // stale results.
    if (addToDD) {
    	checkStatus();
        doStatusUpdate();
    } else {
    	// While disabled, this informational message replaces the combined status.
    	updateStatus(new StatusInfo(IStatus.INFO, "Deployment details wil not be added to deployment descriptor"));
    }

  }

  private void createFilterNameMappingControls(Composite composite, int nColumns) {
    filterNameField = new StringDialogField();
    filterNameField.setLabelText("Filter name:");
    filterNameField.doFillIntoGrid(composite, nColumns);
    // Only the filter name and mapping fields have listeners; display name and description are
    // never checked.
    filterNameField.setDialogFieldListener(new IDialogFieldListener(){
    	public void dialogFieldChanged(DialogField field){
    		handleFieldChanged(FILTER_NAME);
    	}	
    });

    displayNameField = new StringDialogField();
    displayNameField.setLabelText("Display name:");
    displayNameField.doFillIntoGrid(composite, nColumns);
    
    descriptionField = new StringDialogField();
    descriptionField.setLabelText("Description:");
    descriptionField.doFillIntoGrid(composite, nColumns);
    
    
    mappingField =  new StringDialogField();
    mappingField.setLabelText("Mapping URL:");
    mappingField.doFillIntoGrid(composite, nColumns);
    mappingField.setDialogFieldListener(new IDialogFieldListener(){
    	public void dialogFieldChanged(DialogField field){
    		handleFieldChanged(FILTER_MAPPING);
    	}	
    });
  }

  protected NewTypeWizardPage getTypeCreatePage() {
    // The cast result depends on the wizard registering the class page under exactly this name.
    return (NewTypeWizardPage) getWizard().getPage("filterClassDetails");
  }  

  protected void handleFieldChanged(String field) {
    // The superclass handles its own fields first. Then only the changed field is checked again,
    // while doStatusUpdate still reports all three stored results.
    super.handleFieldChanged(field);

    if (field.equals(FILTER_NAME)) {
    	
    	fFilterNameStatus = checkFilterNameStatus();
    }
    if (field.equals(FILTER_MAPPING)) {
    	
    	fFilterMappingStatus = checkFilterMappingStatus();
    }
    
    doStatusUpdate();
  }

  private IStatus checkFilterMappingStatus() {
  		String mapping = mappingField.getText();
  		// Only emptiness is checked, so a single space (length 1) passes.
  		if (mapping == null || mapping.length() < 1) {
  			return new StatusInfo(IStatus.ERROR, "Mapping URL is empty");
  		} else {
  			return new StatusInfo();
  		}
  }

  private IStatus checkFilterNameStatus() {

	  	String name = filterNameField.getText();
	  	if (name == null || name.length() < 1) {
	  		return new StatusInfo(IStatus.ERROR, "Filter name is empty");
	  	} else {
  			return new StatusInfo();
	  	}
  }

  private void createInitParamControls(Composite composite, int nColumns) {
    String[] labels = { "Add..", "Remove" };
    String[] columnHeads = { "name", "value" };

    // Pressing Add.. (button 0) opens the input dialog through the adapter. Index 1 is set as the
    // list's built-in remove button.
    paramsField =
      new ListDialogField(
        new InitParameterListAdapter(),
        labels,
        new InitParameterLabelProvider(this));
    paramsField.setLabelText("Initialization parameters:");
    paramsField.setRemoveButtonIndex(1);
    paramsField.setTableColumns(
      new ColumnsDescription(columnHeads, true));
    paramsField.doFillIntoGrid(composite, nColumns);
  }
  
  private void checkStatus() {
		// The web-module check is inherited; all three results are refreshed together here.
		fWebModuleNameStatus = checkWebModuleStatus();
		fFilterMappingStatus = checkFilterMappingStatus();
		fFilterNameStatus = checkFilterNameStatus();
  }

  private void doStatusUpdate() {
			
		// Web module, filter name and mapping are combined, and the most severe status wins.
		IStatus[] status =
			new IStatus[] { fWebModuleNameStatus, fFilterNameStatus, fFilterMappingStatus };
		
		// the most severe status will be displayed and the ok button enabled/disabled.
		updateStatus(status);
	}
  

  /**
   * Adds the created filter, its mapping and init parameters to the
   * deployment descriptor of the selected web module.
   */
  public void registerFilter(IProgressMonitor monitor) throws CoreException {
  	// Returns as soon as the do-not-add button is selected, so nothing is written in that
  	// state.
  	if (fDoNotAddToDDButton.getSelection())
  	  return;
    
    // The module is found from the web module field's text, and its descriptor file is the one
    // rewritten.
    WebModule selectedModule = findWebModule(webModuleField.getText());
    IFile webxml = selectedModule.getDeploymentDescriptorFile();
    WebModuleDDHandler handler = new WebModuleDDHandler(webxml);
    String filterClass = getCreatedTypeName();
    // The entry is built from the filter name, the created class name and the mapping URL;
    // description and display name are added afterwards.
    WebModuleDDHandler.FilterDescription filter = handler.new FilterDescription(filterNameField.getText(), filterClass, mappingField.getText());
    filter.description = descriptionField.getText();
    filter.displayName = displayNameField.getText();

	List paramList = paramsField.getElements();
	// Parameters are keyed by name. For example, (a,1) then (a,2) leave the single entry a=2.
	Map paramMap = new HashMap();
	for (int i = 0; i < paramList.size(); i++) {
	InitParameter parameter = (InitParameter)paramList.get(i);
	  paramMap.put(parameter.name, parameter.value);
	}
	filter.initParams = paramMap;
	// The filter and its mapping both come from the same description, so they share the filter
	// name.
	handler.addFilter(filter);
	handler.addFilterMapping(filter);
    try {
        // A write or refresh failure goes to the wizard, which shows it; the class is already
        // created.
        handler.write();
        // DEPTH_ZERO refreshes just this file, so the workspace picks up the newly written
        // content.
        webxml.refreshLocal(IResource.DEPTH_ZERO, monitor);
    } catch (Exception e) {
    	// Any write or refresh failure is wrapped as an error CoreException for the wizard.
    	// String.valueOf turns a null message into the text "null".
    	throw new CoreException(new Status(IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, String.valueOf(e.getMessage()), e));
    }
  } 
  
  

}

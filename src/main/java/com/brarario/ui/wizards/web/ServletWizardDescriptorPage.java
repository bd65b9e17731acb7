/*
 * Wizard page that collects a servlet's deployment details and writes them into the chosen web
 * module's deployment descriptor file. The details are the servlet name, display name,
 * description, mapping URL, load-on-startup order and initialization parameters. Each checked
 * input keeps its own IStatus field, refreshed by handleFieldChanged or by the check box listener.
 * doStatusUpdate combines these fields with the inherited web module status into the page status.
 * Init parameters are entered through a small name/value dialog opened by the list's Add button
 * and are held in the list as InitParameter objects. registerServlet, called by the wizard once
 * the type exists, builds a ServletDescription from the fields, adds the servlet and its mapping,
 * writes the file and refreshes it.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.WebModule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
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
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ServletWizardDescriptorPage extends WizardDescriptorPage {
    /**
     * These keys are passed to handleFieldChanged to say which input changed; this class compares
     * them with equals to choose which check to rerun.
     */
    private static final String SERVLET_MAPPING = "Servlet Mapping";
    private static final String SERVLET_NAME = "Servlet_name";
    private static final String LOAD_ORDER = "load_order";
    private ListDialogField paramsField;
    private Button startLoadButton;
    private StringDialogField orderField;
    private StringDialogField servletNameField;
    private StringDialogField displayNameField;
    private StringDialogField descriptionField;
    private StringDialogField mappingField;
    /**
     * Latest result of each field check. doStatusUpdate reports all of them together, so an error
     * stays shown until that field's own check runs again.
     */
    private IStatus fServletNameStatus;
    private IStatus fMappingURLStatus;
    private IStatus fLoadOrderStatus;
    /**
     * Non-static, so an instance can only be made through an enclosing page, which is why
     * getResult uses owner.new.
     */
    private class InitParameter {
        public String name;
        public String value;
        public InitParameter(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
    private static class InitParameterLabelProvider extends LabelProvider implements
            ITableLabelProvider {
        final ServletWizardDescriptorPage owner;
        InitParameterLabelProvider(ServletWizardDescriptorPage page) {
            owner = page;
        }
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
        /**
         * Columns follow the heads set in createInitParamControls: index 0 shows the name, and any
         * other index shows the value.
         */
        public String getColumnText(Object element, int columnIndex) {
            InitParameter currentParameter = (InitParameter) element;
            if (columnIndex == 0)
                return currentParameter.name;
            else
                return currentParameter.value;
        }
    }
    /**
     * Dialog that asks for one name/value pair. Its text fields report changes to this dialog, but
     * dialogFieldChanged does nothing, so the typed text is not checked.
     */
    private static class InitParameterInputDialog extends StatusDialog implements
            IDialogFieldListener {
        private StringDialogField fNameField;
        private StringDialogField fValueField;
        private DialogField fMessageField;
        final ServletWizardDescriptorPage owner;
        public InitParameterInputDialog(ServletWizardDescriptorPage page, Shell parent) {
            super(parent);
            owner = page;
            setTitle("Add initialization parameter");
            fMessageField = new DialogField();
            fMessageField.setLabelText("Enter the name value pair for initialization parameter");
            fNameField = new StringDialogField();
            fNameField.setLabelText("Name:");
            fNameField.setDialogFieldListener(this);
            fValueField = new StringDialogField();
            fValueField.setLabelText("Value:");
            fValueField.setDialogFieldListener(this);
        }
        public InitParameter getResult() {
            // Reads the text fields at call time, so it is meant to be called after open has
            // returned OK.
            return owner.new InitParameter(fNameField.getText(), fValueField.getText());
        }
        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);
            Composite inner = new Composite(composite, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            layout.numColumns = 2;
            inner.setLayout(layout);
            // Each field spans both columns of the borderless inner grid, and both text boxes get
            // a width hint of 45 average characters.
            fMessageField.doFillIntoGrid(inner, 2);
            fNameField.doFillIntoGrid(inner, 2);
            fValueField.doFillIntoGrid(inner, 2);
            LayoutUtil.setHorizontalGrabbing(fNameField.getTextControl(null));
            LayoutUtil.setWidthHint(fNameField.getTextControl(null), convertWidthInCharsToPixels(45));
            LayoutUtil.setWidthHint(fValueField.getTextControl(null),
                    convertWidthInCharsToPixels(45));
            // Focus is posted to the name field so typing starts there once the dialog shows.
            fNameField.postSetFocusOnDialogField(parent.getDisplay());
            return composite;
        }
        public void dialogFieldChanged(DialogField field) {}
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
        }
    }
    private class InitParameterListAdapter implements IListAdapter {
        InitParameterListAdapter() {}
        /**
         * Reached for the Add button at index 0; button 1 was made the remove button in
         * createInitParamControls.
         */
        public void customButtonPressed(ListDialogField field, int index) {
            InitParameterInputDialog dialog = new InitParameterInputDialog(
                    ServletWizardDescriptorPage.this, getShell());
            // Cancelling adds nothing. Duplicate names are accepted here; in registerServlet, the
            // later entry with the same name wins in the map.
            if (dialog.open() == Window.OK) {
                field.addElement(dialog.getResult());
            }
        }
        public void selectionChanged(ListDialogField field) {}
        public void doubleClicked(ListDialogField field) {}
    }
    public ServletWizardDescriptorPage(String name) {
        super(name);
        setTitle("Create a new Servlet");
        // Each status starts as an OK StatusInfo, so doStatusUpdate has no null entry before the
        // checks run.
        fWebModuleNameStatus = new StatusInfo();
        fServletNameStatus = new StatusInfo();
        fMappingURLStatus = new StatusInfo();
        fLoadOrderStatus = new StatusInfo();
    }
    private void doStatusUpdate() {
        IStatus[] status = new IStatus[] { fWebModuleNameStatus, fServletNameStatus,
                fMappingURLStatus, fLoadOrderStatus };
        updateStatus(status);
    }
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        int nColumns = 3;
        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        composite.setLayout(layout);
        //Button field
        createAddToDDescriptorControls(composite, nColumns);
        createChooseWebModuleControls(composite, nColumns);
        createSeparator(composite, nColumns);
        createServletNameMappingControls(composite, nColumns);
        createLoadOnStartControls(composite, nColumns);
        createInitParamControls(composite, nColumns);
        setControl(composite);
        // The checks run only after all controls exist because they read the text fields. Load
        // order is not rechecked here, since its field starts disabled and its status starts OK.
        checkAllStatus();
        doStatusUpdate();
    }
    private void createInitParamControls(Composite composite, int nColumns) {
        String[] labels = new String[] { "Add..", "Remove" };
        String[] columnHeads = new String[] { "name", "value" };
        paramsField = new ListDialogField(new InitParameterListAdapter(), labels,
                new InitParameterLabelProvider(this));
        paramsField.setLabelText("Initialization parameters:");
        // With button 1 handled as Remove, only the Add button reaches
        // InitParameterListAdapter.customButtonPressed.
        paramsField.setRemoveButtonIndex(1);
        paramsField.setTableColumns(new ColumnsDescription(columnHeads, true));
        paramsField.doFillIntoGrid(composite, nColumns);
    }
    private void createLoadOnStartControls(Composite composite, int nColumns) {
        startLoadButton = new Button(composite, SWT.CHECK);
        startLoadButton.setText("Load on Startup");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // The check box takes one of the three grid columns, and the order composite below takes
        // the other two.
        gd.horizontalSpan = 1;
        startLoadButton.setLayoutData(gd);
        startLoadButton.addSelectionListener(new SelectionListener() {
            /* non-Javadoc
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                Button source = (Button) e.getSource();
                if (source.getSelection()) {
                    orderField.setEnabled(true);
                    // The order check is kept in fLoadOrderStatus until the order or the check box
                    // changes; the page shows it with the other fields' checks.
                    fLoadOrderStatus = checkLoadOrderStatus();
                } else {
                    orderField.setEnabled(false);
                    // Unchecking clears any order error, since the order is then not written by
                    // registerServlet.
                    fLoadOrderStatus = new StatusInfo();
                }
                doStatusUpdate();
            }
            /* non Java-doc
             * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        Composite c = new Composite(composite, SWT.NONE);
        GridData d = new GridData(GridData.FILL_HORIZONTAL);
        d.horizontalSpan = 2;
        c.setLayoutData(d);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        c.setLayout(layout);
        orderField = new StringDialogField();
        orderField.setLabelText("Order:");
        orderField.doFillIntoGrid(c, 2);
        // The order field stays disabled until load on startup is checked.
        orderField.setEnabled(false);
        orderField.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                handleFieldChanged(LOAD_ORDER);
            }
        });
    }
    private void createServletNameMappingControls(Composite composite, int nColumns) {
        servletNameField = new StringDialogField();
        servletNameField.setLabelText("Servlet name:");
        servletNameField.doFillIntoGrid(composite, nColumns);
        servletNameField.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                handleFieldChanged(SERVLET_NAME);
            }
        });
        displayNameField = new StringDialogField();
        displayNameField.setLabelText("Display name:");
        displayNameField.doFillIntoGrid(composite, nColumns);
        descriptionField = new StringDialogField();
        descriptionField.setLabelText("Description:");
        descriptionField.doFillIntoGrid(composite, nColumns);
        mappingField = new StringDialogField();
        mappingField.setLabelText("Mapping URL:");
        mappingField.doFillIntoGrid(composite, nColumns);
        mappingField.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                handleFieldChanged(SERVLET_MAPPING);
            }
        });
    }
    protected void handleFieldChanged(String field) {
        // The inherited handling runs first; then only the named field's check reruns, and the
        // combined status is refreshed on every change.
        super.handleFieldChanged(field);
        if (field.equals(SERVLET_NAME)) {
            fServletNameStatus = checkServletNameStatus();
        }
        if (field.equals(SERVLET_MAPPING)) {
            fMappingURLStatus = checkMappingURLStatus();
        }
        if (field.equals(LOAD_ORDER)) {
            fLoadOrderStatus = checkLoadOrderStatus();
        }
        doStatusUpdate();
    }
    private IStatus checkLoadOrderStatus() {
        // Any text that Integer.parseInt accepts passes, so "2" or "-1" is valid while "" or "two"
        // gives an error. With the box unchecked, the order is not checked at all.
        if (startLoadButton.getSelection()) {
            try {
                Integer.parseInt(orderField.getText());
            } catch (NumberFormatException e) {
                return new StatusInfo(IStatus.ERROR, "Invalid load order value");
            }
        }
        return new StatusInfo();
    }
    /**
     * With false, every deployment input is disabled and a single INFO status replaces the
     * combined one. With true, the inputs are enabled, the name, mapping and module checks rerun,
     * and the combined status returns.
     */
    protected void toggleEditDD(boolean addToDD) {
        webModuleField.setEnabled(addToDD);
        paramsField.setEnabled(addToDD);
        // The order field is enabled only while load on startup is checked too.
        orderField.setEnabled(addToDD && startLoadButton.getSelection());
        startLoadButton.setEnabled(addToDD);
        servletNameField.setEnabled(addToDD);
        displayNameField.setEnabled(addToDD);
        webModuleField.setEnabled(addToDD);
        mappingField.setEnabled(addToDD);
        descriptionField.setEnabled(addToDD);
        if (addToDD) {
            checkAllStatus();
            doStatusUpdate();
        } else {
            updateStatus(new StatusInfo(IStatus.INFO,
                    "Deployment details wil not be added to deployment descriptor"));
        }
    }
    protected void createSeparator(Composite composite, int nColumns) {
        Separator separator = new Separator(SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.doFillIntoGrid(composite, nColumns, convertHeightInCharsToPixels(1));
    }
    private void checkAllStatus() {
        fWebModuleNameStatus = checkWebModuleStatus();
        fServletNameStatus = checkServletNameStatus();
        fMappingURLStatus = checkMappingURLStatus();
    }
    private IStatus checkMappingURLStatus() {
        StatusInfo status = new StatusInfo();
        // Any mapping of one character or more passes; no URL pattern syntax is checked.
        if ((mappingField.getText() == null) || (mappingField.getText().length() < 1)) {
            status.setError("URL mapping can not be empty");
        }
        return status;
    }
    private IStatus checkServletNameStatus() {
        StatusInfo status = new StatusInfo();
        // For example, "" gives the error and " " passes, since only the length is tested.
        if ((servletNameField.getText() == null) || (servletNameField.getText().length() < 1)) {
            status.setError("Servlet name can not be empty");
        }
        return status;
    }
    /**
     * Called by ServletWizard.finishPage after createType, with the same progress monitor, inside
     * the display-thread runnable.
     */
    public void registerServlet(IProgressMonitor monitor) throws CoreException {
        // Nothing is written when the do-not-add button is selected.
        if (fDoNotAddToDDButton.getSelection())
            return;
        // The web module is found by the text of the inherited web module field, and its
        // descriptor file is what the handler edits.
        WebModule selectedModule = findWebModule(webModuleField.getText());
        IFile webxml = selectedModule.getDeploymentDescriptorFile();
        WebModuleDDHandler handler = new WebModuleDDHandler(webxml);
        String servletClass = getCreatedTypeName();
        WebModuleDDHandler.ServletDescription servlet = handler.new ServletDescription(
                servletNameField.getText(), servletClass, mappingField.getText());
        servlet.description = descriptionField.getText();
        servlet.displayName = displayNameField.getText();
        if (startLoadButton.getSelection()) {
            // The order text is parsed the same way checkLoadOrderStatus validates it, and only
            // while load on startup is checked.
            servlet.loadOnStartUpOrder = Integer.parseInt(orderField.getText());
        }
        servlet.mappingURL = mappingField.getText();
        List paramList = paramsField.getElements();
        // A HashMap keeps one value per name and does not keep the list's order of parameters.
        Map paramMap = new HashMap();
        for (int i = 0; i < paramList.size(); i++) {
            InitParameter parameter = (InitParameter) paramList.get(i);
            paramMap.put(parameter.name, parameter.value);
        }
        servlet.initParams = paramMap;
        // The servlet entry and its mapping are both added in memory first, then saved by the
        // single write below.
        handler.addServlet(servlet);
        handler.addServletMapping(servlet);
        try {
            handler.write();
            // The refresh makes the workspace aware of the content that write changed; DEPTH_ZERO
            // refreshes only that file.
            webxml.refreshLocal(IFile.DEPTH_ZERO, monitor);
        } catch (Exception e) {
            // the wizard shows the failure
            throw new CoreException(new Status(IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, String.valueOf(e.getMessage()), e));
        }
    }
    protected NewTypeWizardPage getTypeCreatePage() {
        // Finds the type page by the name ServletWizard gave it in addPages; the cast needs that
        // page to be a NewTypeWizardPage.
        return (NewTypeWizardPage) getWizard().getPage("servletDetailsPage");
    }
}

/*
 * Collects the settings for a container-managed persistence entity: schema, table and datasource
 * names, plus a list of persistent fields, each with a name, Java type, database column and SQL
 * type, one of which is the primary key. Text listeners on the page-level boxes call
 * handleFieldChanged, which merges updateTextStatus and fieldTypeChanged into the page status. The
 * field-entry widgets call enableAddButton, which gates the Add button. The fields list only
 * exists once createControl has run, and type lookups go through the owning CreateEJBWizard's
 * fPage, so the page must live inside that wizard.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CreateCMPWizardPage extends NewElementWizardPage {

	/**
	 * Created in the constructor and released in dispose; refreshList puts it on the row of the
	 * primary-key field.
	 */
	private final Image fDefaultIcon;
	 
	private Text tableFieldText;
	private Text datasourceFieldText;
	private Text schemaNameText;
	private Text fieldNameText;
	private StringButtonDialogField fieldTypeText;
	private Text fieldDBColText;
	private Text fieldDBTypeText;
	private Button addButton;
	private Button removeButton;
	private Button primaryKeyButton;
	private Table table;
	/**
	 * FieldDescriptor entries in the same order as the table rows, so a table selection index is
	 * also a list index.
	 */
	private ArrayList fields;
	/**
	 * Kept in step with the text boxes by their modify listeners; the schema default is copied
	 * into its box in createControl.
	 */
	String schemaName="mySchema";
	String tableName="";
	String dataSource="";
	/**
	 * Forwards the type field's browse-button press and text changes to the page's typePage
	 * methods.
	 */
	private class TypeFieldsAdapter implements IStringButtonAdapter, IDialogFieldListener, IListAdapter {
	
		TypeFieldsAdapter() 
		{}
		
		// -------- IStringButtonAdapter
		public void changeControlPressed(DialogField field) 
		{
			typePageChangeControlPressed(field);
		}
		
		// -------- IListAdapter
		public void customButtonPressed(ListDialogField field, int index) 
		{
			typePageCustomButtonPressed(field, index);
		}
		public void selectionChanged(ListDialogField field) 
		{
			
		}
		public void doubleClicked(ListDialogField field) 
		{
		}
		
		// ---------- IDialogFieldListener
		public void dialogFieldChanged(DialogField field) {
			typePageDialogFieldChanged(field);
		}
	}
	/**
	 * On a confirmed choice, writes the chosen type's fully qualified name into the field; a
	 * cancelled dialog or a missing package root leaves the text unchanged.
	 */
	private void typePageChangeControlPressed(DialogField field) {
		IType type= chooseType();
		if (type != null) {
			String fQ=JavaModelUtil.getFullyQualifiedName(type);
			((StringDialogField)field).setText(fQ);
			this.fieldTypeText.setText(fQ);
		}
	}
	private void typePageCustomButtonPressed(DialogField field, int index) {
	}
	/**
	 * Only edits to the type field re-run the Add-button check; the other field boxes have their
	 * own modify listeners.
	 */
	private void typePageDialogFieldChanged(DialogField field) {
		if(field==fieldTypeText)
		{
			this.enableAddButton();
		}
	}
	private static IStatus STATUS_NOTYET = new Status(IStatus.ERROR, J2EEPlugin.getPluginId(),IStatus.ERROR, "Please provide CMP Information", null);
	/**
	 * Shared OK status with an empty message, returned by updateTextStatus when both names pass.
	 */
	private static IStatus STATUS_OK = new Status(IStatus.OK, J2EEPlugin.getPluginId(),IStatus.OK, "", null);
	
	public CreateCMPWizardPage() {
		super("CMP settings");
		fDefaultIcon=Util.createImage("icons/key.gif",getClass());
		setTitle("Container Managed Persistence");
		super.setDescription("Container Managed Persistence");
		// Starts the page in the OK state, so nothing blocks the wizard before any validation has
		// run.
		this.updateStatus(STATUS_OK);
	}

	public void dispose() {
		fDefaultIcon.dispose();
		super.dispose();
	}

	public String getSchemaName()
	{
		return schemaName;
	}
	public String getTableName()
	{
		return tableName;
	}
	public String getDataSourceName()
	{
		return dataSource;
	}
	public ArrayList getFields()
	{
		return fields;
	}
	/**
	 * Scans every field and keeps the last one flagged as key, or returns null when none is
	 * flagged; the primary-key button leaves at most one flagged.
	 */
	public FieldDescriptor getPrimaryKeyField()
	{
		Iterator it= fields.iterator();
		FieldDescriptor fd=null;
		while(it.hasNext())
		{	
			FieldDescriptor fd2=(FieldDescriptor)it.next();
			if(fd2.isKey()){
				fd=fd2;
			}
		}
		return fd;
	}

	/**
	 * Checks the schema name before the table name and returns the first failure. For example,
	 * "my-schema" fails because '-' cannot be part of a Java identifier; the datasource name is
	 * not checked here.
	 */
	private IStatus updateTextStatus() {
		IStatus status = STATUS_OK;
		String text=schemaNameText.getText();
		if (!isJavaToken(text)) {
			status = new Status(IStatus.ERROR, J2EEPlugin.getPluginId(),IStatus.ERROR, "schema name must conform to java naming standards", null);
			return status;
		}
		text=tableFieldText.getText();
		if (!isJavaToken(text)) {
			status = new Status(IStatus.ERROR, J2EEPlugin.getPluginId(),IStatus.ERROR, "table name must conform to java naming standards", null);
			return status;
		}
		return status;
	}
	/**
	 * Resolves the name in the Java project of the wizard's package root and then checks that it
	 * is visible from the chosen package. A null root counts as invalid. Each failure also sets a
	 * warning message on the page, except a JavaModelException, which just yields false.
	 */
	private boolean isValidFieldType(String type){
		IPackageFragmentRoot root=((CreateEJBWizard)this.getWizard()).fPage.getPackageFragmentRoot();
		IPackageFragment frag=((CreateEJBWizard)this.getWizard()).fPage.getPackageFragment();
		try{
			IType t=root==null ? null : root.getJavaProject().findType(type);
			if(t==null){
				super.setMessage("Not a valid type: "+type,DialogPage.WARNING );
				return false;
			}
			if(!JavaModelUtil.isVisible(t,frag)){
				super.setMessage("Not a visible type: "+type,DialogPage.WARNING);
				return false;
			}
		}catch(JavaModelException jme){
			return false;
		}
		
		return true;
	}
	/**
	 * Null or empty text fails. Otherwise the first character must be able to start a Java
	 * identifier and every character must be able to continue one, so "1col" fails and "col_1"
	 * passes.
	 */
	private boolean isJavaToken(String text) {
		if (text == null || text.length() == 0) {
			return false;
		}
		final char[] buf = text.toCharArray();
		if (!Character.isJavaIdentifierStart(buf[0])) {
			return false;
		}
		for (int i= 0; i < buf.length; i++) {
			if (!Character.isJavaIdentifierPart(buf[i])) {
				return false;
			}
		}
		return true;
	}
	/**
	 * All four checks run first, so the type lookup's own warning can be replaced by the message
	 * below. Only the first failure, in order name, type, column, SQL type, is shown. Example:
	 * "id", a resolvable "java.lang.Integer", "ID" and "INTEGER" enable Add and clear the message.
	 */
	public void enableAddButton(){
		String fieldName=this.fieldNameText.getText();
		String fieldType=this.fieldTypeText.getText();
		String dbField=this.fieldDBColText.getText();
		String dbType=this.fieldDBTypeText.getText();
		boolean testName=this.isJavaToken(fieldName);
		boolean testType=this.isValidFieldType(fieldType);
		boolean testCol=this.isJavaToken(dbField);
		boolean testDBType=this.isJavaToken(dbType);
		if(!testName){
			super.setMessage("Not a valid field name: "+fieldName,DialogPage.WARNING);
		}else if(!testType){
			super.setMessage("Not a valid field type: "+fieldType,DialogPage.WARNING);
			
		}else if(!testCol){
			super.setMessage("Not a valid db column: "+dbField, DialogPage.WARNING);
			
		}else if(!testDBType){
			super.setMessage("Not a valid sql type: "+dbType,DialogPage.WARNING );
			
		}
		if( testCol&& testName&&testType &&testDBType) {
			this.addButton.setEnabled(true);
			super.setMessage("", DialogPage.NONE);
		}else 
			this.addButton.setEnabled(false);
	  
	}
	/**
	 * When the page is needed, revalidates everything; when it is not, forces OK so this page
	 * cannot block finishing.
	 */
	public void needed(boolean need){
		if(need)
			this.handleFieldChanged("all");
		else
			this.updateStatus(STATUS_OK);
	}
	public void createControl(Composite parent) {
		// Built before any widget, so the listeners and refreshList always find a list.
		fields=new ArrayList();
		initializeDialogUnits(parent);		
		Composite cmpPanel= new Composite(parent,SWT.NONE );
		GridLayout gridLayout= new GridLayout(3, false);
		gridLayout.marginHeight =0;
		gridLayout.marginWidth = 0;
		cmpPanel.setLayout(gridLayout);	
		GridData gridData = new GridData(GridData.FILL_BOTH);
		cmpPanel.setLayoutData(gridData);
				
		
		Label schemaLabel= new Label(cmpPanel,SWT.WRAP);
		schemaLabel.setText("Schema name:");
		schemaNameText=new Text(cmpPanel,SWT.BORDER);
		schemaNameText.setEditable(true);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		schemaNameText.setLayoutData(gridData);
		this.schemaNameText.setText(this.schemaName);
		// Registered after the default text is set, so filling in the initial schema name does not
		// trigger validation.
		this.schemaNameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				// Validation reads the widget text directly, so updating schemaName after
				// handleFieldChanged does not affect the status computed here.
				handleFieldChanged("schema");	
				schemaName=schemaNameText.getText();		
			}
		});
		 
		Label tableLabel= new Label(cmpPanel,SWT.WRAP);
		tableLabel.setText("Table name:");
		tableFieldText=new Text(cmpPanel,SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		tableFieldText.setLayoutData(gridData);
		this.tableFieldText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				handleFieldChanged("table");	
				tableName=tableFieldText.getText();
			}
		});
		Label datasourceLabel= new Label(cmpPanel,SWT.WRAP);
		datasourceLabel.setText("Datasource:");
		datasourceFieldText=new Text(cmpPanel,SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		datasourceFieldText.setLayoutData(gridData);
		this.datasourceFieldText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				handleFieldChanged("datasource");
				dataSource= datasourceFieldText.getText();
			}
		});
		// Spans all three columns of the outer grid and uses its own three-column grid for the
		// field rows.
		Group group=new Group(cmpPanel,SWT.SHADOW_IN);
		gridLayout= new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		group.setLayout(gridLayout);
		group.setText("Persistent fields");
		gridData = new GridData(GridData.FILL_HORIZONTAL|GridData.GRAB_VERTICAL);
		gridData.horizontalSpan = 3;
		group.setLayoutData(gridData);
		
		this.createFieldsPanel(group);
		this.setControl(cmpPanel);

	}
	/**
	 * Each row is a label plus a text box spanning two columns; the type field fills all three
	 * columns itself: label, text and browse button.
	 */
	protected void createFieldsPanel(Composite defPanel){
		// Field name
		Label label= new Label(defPanel, SWT.WRAP);
		label.setText("Field:");
		fieldNameText=new Text(defPanel,SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fieldNameText.setLayoutData(gridData);
		this.fieldNameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				enableAddButton();
				
			}
		});
		
		//Field type
		TypeFieldsAdapter adapter = new TypeFieldsAdapter();
		fieldTypeText = new StringButtonDialogField(adapter);
		fieldTypeText.setDialogFieldListener(adapter);
		fieldTypeText.setLabelText("Field type:");
		fieldTypeText.setButtonLabel("...");
		fieldTypeText.doFillIntoGrid(defPanel,3);
		// Gives the type text a width of about 40 average characters.
		LayoutUtil.setWidthHint(fieldTypeText.getTextControl(null), convertWidthInCharsToPixels(40));
		
		//Database column
		label= new Label(defPanel, SWT.WRAP);
		label.setText("Database column:");
		fieldDBColText=new Text(defPanel,SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fieldDBColText.setLayoutData(gridData);
		this.fieldDBColText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				enableAddButton();
				
			}
		});
		
		// dB Type
		label= new Label(defPanel, SWT.WRAP);
		label.setText("SQL type:");
		fieldDBTypeText=new Text(defPanel,SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fieldDBTypeText.setLayoutData(gridData);
		this.fieldDBTypeText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				enableAddButton();
				
			}
		});
		//Add button
		createAddButton(defPanel);
		//field table
		addFieldPanel(defPanel);
	}
	/**
	 * Single selection makes getSelectionIndex name exactly one row for the Remove and primary-key
	 * buttons.
	 */
	private Table addFieldPanel(Composite composite) {
		
		Group fieldsGroup= new Group(composite, SWT.NONE);
		fieldsGroup.setText("Fields");
		GridLayout layout = new GridLayout(2, false);
		fieldsGroup.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 3;
		fieldsGroup.setLayoutData(gridData);
		table= new Table(fieldsGroup,SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);  
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		table.setLayoutData(gridData);
		// Sizes the table to about five text lines high.
		LayoutUtil.setHeightHint(table, convertHeightInCharsToPixels(5));
		createRemoveButton(fieldsGroup);
		createPrimaryKeyButton(fieldsGroup);
		return table;
	}
	/**
	 * Limits the search to the project that owns the wizard's package root. Returns null when
	 * there is no root or the dialog is not confirmed with OK.
	 */
	private IType chooseType() {
		
		IPackageFragmentRoot root=((CreateEJBWizard)this.getWizard()).fPage.getPackageFragmentRoot();
		if (root == null) {
			return null;
		}
		IJavaElement[] elems= new IJavaElement[] {  root.getJavaProject() };
		IJavaSearchScope scope= SearchEngine.createJavaSearchScope(elems);

		TypeSelectionDialog2 dialog= new TypeSelectionDialog2(this.getShell(), false, this.getWizard().getContainer(), scope, IJavaSearchConstants.TYPE); 
		dialog.setTitle("Please choose");
		dialog.setMessage("Please choose the field type");
		if (dialog.open() == Window.OK)
			return (IType)dialog.getFirstResult();
		else 
			return null;

	}
	
	protected void createAddButton(Composite buttonPanel) {
		addButton= new Button(buttonPanel,SWT.PUSH);
		addButton.setText("&Add...");
		GridData data= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 3;
		addButton.setLayoutData(data); 
		addButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
			// A name already in the list makes the click do nothing: with fields [id], adding "id"
			// again changes nothing. A new field is never the key. The table is rebuilt and then
			// the page revalidated, so adding to a list with no key raises the primary-key error.
			public void widgetSelected(SelectionEvent e) {
				String name=fieldNameText.getText();
				for( int j=0;j<fields.size();j++){
					FieldDescriptor des=(FieldDescriptor)fields.get(j);
					if(des.getName().equals(name))
						return;
				}
				FieldDescriptor des= new FieldDescriptor(name,fieldTypeText.getText() ,false);
				des.setDbColumn(fieldDBColText.getText());
				des.setDbType(fieldDBTypeText.getText());
				fields.add(des);
				refreshList();
				handleFieldChanged("primarykey");
			}
		});
	}


	protected void createRemoveButton(Composite buttonPanel) {
		removeButton= new Button(buttonPanel,SWT.PUSH);
		removeButton.setText("Remove");
		GridData data= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 1;
		removeButton.setLayoutData(data); 
		removeButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				// With no selection the index is -1 and the list is untouched, but the table is
				// still rebuilt and the status rechecked.
				int i=table.getSelectionIndex();	
				if(i>=0)
					fields.remove(i);
				refreshList();
				handleFieldChanged("primarykey");
			}
		});
	}
	
	protected void createPrimaryKeyButton(Composite buttonPanel) {
		primaryKeyButton= new Button(buttonPanel,SWT.PUSH);
		primaryKeyButton.setText("Make primary key");
		GridData data= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 1;
		primaryKeyButton.setLayoutData(data); 
		primaryKeyButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
			// Clears the key flag on every field and then sets it only on the selected row. With
			// three fields and row 1 selected, only fields.get(1) is key. With no selection (-1),
			// no field ends up key, which fieldTypeChanged then reports as an error.
			public void widgetSelected(SelectionEvent e) {
				int i=table.getSelectionIndex();	
				for(int j=0;j<fields.size();j++){
					FieldDescriptor des=(FieldDescriptor)fields.get(j);
					des.setKey(false);
					if(i==j)
						des.setKey(true);
				}
				refreshList();
				handleFieldChanged("primarykey");
			}
		});
	}
	/**
	 * Walks every field. The first type that cannot be resolved or is not visible from the package
	 * returns at once. A JavaModelException is logged and recorded, but the loop goes on, so a
	 * later error replaces it. After the loop, a non-empty list with no key field is an error. An
	 * empty list passes.
	 */
	protected IStatus fieldTypeChanged(){
		StatusInfo status = new StatusInfo();
		boolean thereiskey=false;
		IPackageFragmentRoot root=((CreateEJBWizard)this.getWizard()).fPage.getPackageFragmentRoot();
		IPackageFragment frag=((CreateEJBWizard)this.getWizard()).fPage.getPackageFragment();
		Iterator it=fields.iterator();
		while(it.hasNext()){
			FieldDescriptor fd=(FieldDescriptor)it.next();
			if(fd.isKey())
				thereiskey=true;
			try{
				IType t=root==null ? null : root.getJavaProject().findType(fd.getType());
				if(t==null){
					status.setError("Not a valid type for a field["+fd.getType()+"]");
					return status;
				}
				if(!JavaModelUtil.isVisible(t,frag)){
					status.setError("Selected type is not visible from this package "+ fd.getType());
					return status;
				}
			}catch(JavaModelException jme){
				J2EEPlugin.log( jme);
				status.setError("Field is not acceptable "+jme.getMessage());
			}
		}
		if(this.fields.size()>0 && thereiskey==false)
			status.setError("One of the fields musts be the primary key");
		return status;
	}
	/**
	 * Both checks run on every call; StatusUtil.getMostSevere keeps the one with the higher
	 * severity.
	 */
	private IStatus findMostSevereStatus() {
		return StatusUtil.getMostSevere(new IStatus[] {
			this.updateTextStatus(),
			this.fieldTypeChanged()
		});
	}
	/**
	 * The argument is not consulted: every change revalidates the whole page.
	 */
	protected void handleFieldChanged(String fieldName) {
		updateStatus(findMostSevereStatus());
	}
	/**
	 * Rebuilds every row from the list in order, keeping row index equal to list index. Before
	 * createControl the list is null and nothing happens.
	 */
	private void refreshList(){
		if(fields!=null){
			table.removeAll();
			Iterator it= fields.iterator();
			while(it.hasNext()){
				FieldDescriptor des=(FieldDescriptor)it.next();			
				TableItem item=new TableItem(table,SWT.NONE );
				item.setData(des);
				item.setText(des.toString());
				if(des.isKey()){
					item.setImage(this.fDefaultIcon);
				}
			}
		}
	}
}

/*
 * Builds the first page of a wizard that creates an EJB bean class, adding JNDI names, a
 * transaction type and a bean-kind choice to the standard new-type controls. Each radio button's
 * listener records the chosen kind in EJBType, tells the wizard's CMP page whether it is needed
 * and enables the destination field for message-driven kinds. getNextPage, getSuperInterfaces and
 * getTypeName then read that state, so the generated class implements the interfaces for that kind
 * and is named with a "Bean" suffix. The widget getters work only after createControl has built
 * the fields.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.j2ee.gmf.core.EjbConstants;

import java.util.List;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CreateEJBTypePage extends NewTypeWizardPage {
  /**
   * One instance per radio button, each bound to the kind code that button stands for.
   */
  private class TypeSelectionListener implements SelectionListener {
    private String type;

    public TypeSelectionListener(String newType) {
      type = newType;
    }

    public void widgetSelected(SelectionEvent e) {
      widgetDefaultSelected(e);
    }

    /**
     * Runs the same steps for normal and default selection, so both events update the page.
     */
    public void widgetDefaultSelected(SelectionEvent e) {

      // only container managed entity beans need the CMP page
      if ("CMP".equals(type))
        nextPage = true;
      else
        nextPage = false;
      ((CreateEJBWizard)getWizard()).fCMPPage.needed(nextPage);
      // Must be set before handleFieldChanged so any status check it triggers sees the new kind.
      EJBType = type;
      handleFieldChanged("beanType");
      // Only the queue and topic kinds have a destination; every other kind greys the field out.
      if ("JMSQUEUE".equals(type) || "JMSTOPIC".equals(type))
        mdbDestinationName.setEnabled(true);
      else
        mdbDestinationName.setEnabled(false);
    }
  }

  /**
   * Set only by the type listeners; while false the wizard ends here, because getNextPage returns
   * null.
   */
  boolean nextPage = false;
  private static final String PAGE_NAME = "CreateEJBTypePage";

  private SelectionButtonDialogFieldGroup fMethodStubsButtons;

  /**
   * Stays null until a type button is clicked, because setSelection on the default button sends no
   * event; getSuperInterfaces treats null as a session bean.
   */
  public String EJBType;

  private Combo transactionType;
  private Text ejbLocalJNDIName, ejbJNDIName, mdbDestinationName;

  public CreateEJBTypePage(IWorkspaceRoot root) {
    // The true argument makes the page create a class rather than an interface.
    super(true, PAGE_NAME);
    setTitle("Create EJB ");
    setDescription("Create a new EJB");

    String[] buttonNames= new String[] {
      "CreateEJBTypePage.methods.main", 
      "CreateEJBTypePage.methods.constructors", 
      "CreateEJBTypePage.methods.inherited"
    };
    
    
    // Builds one column of checkboxes; their indexes 0 to 2 follow the order of buttonNames.
    fMethodStubsButtons= new SelectionButtonDialogFieldGroup(SWT.CHECK, buttonNames, 1);
    fMethodStubsButtons.setLabelText("CreateEJBTypePage.methods.label");
  }

  public IWizardPage getNextPage() {
    if (nextPage)
      return super.getNextPage();
    else
      return null;
  }

  /**
   * Initializes the page. The selection is usually passed to <code>initTypePage</code>.
   * @param selection The current selection
   */
  public void init(IStructuredSelection selection) {
    // Fills the source folder and package from the selection, then shows any error before the user
    // types.
    IJavaElement jelem= getInitialJavaElement(selection);
    initContainerPage(jelem);
    initTypePage(jelem);

    updateStatus(findMostSevereStatus());

    // Only the inherited method stubs start checked; indexes follow the order of buttonNames.
    fMethodStubsButtons.setSelection(0, false);
    fMethodStubsButtons.setSelection(1, false);
    fMethodStubsButtons.setSelection(2, true);
  }

  private IStatus findMostSevereStatus() {
    // Uses the enclosing-type status when that box is checked and the package status otherwise,
    // since only one of the two fields applies.
    return StatusUtil.getMostSevere(new IStatus[] {
      fContainerStatus, isEnclosingTypeSelected() ? fEnclosingTypeStatus : fPackageStatus, fTypeNameStatus, fModifierStatus, fSuperClassStatus, fSuperInterfacesStatus
    });
  }

  /*
   * @see NewTypeWizardPage#handleFieldChanged(String)
   */
  protected void handleFieldChanged(String fieldName) {
    // Each change recomputes the combined status, so the page's message and Finish button follow
    // the latest field.
    super.handleFieldChanged(fieldName);
    updateStatus(findMostSevereStatus());
  }

  /*
   * @see WizardPage#createControl(Composite)
   */
  public void createControl(Composite parent) {
    initializeDialogUnits(parent);

    Composite composite= new Composite(parent, SWT.NONE);
    // Each added row is a label plus a control spanning three cells, which fills these four
    // columns.
    int nColumns= 4;

    GridLayout layout= new GridLayout();
    layout.numColumns= nColumns;
    composite.setLayout(layout);

    // pick & choose the wanted UI components
    createContainerControls(composite, nColumns);
    createPackageControls(composite, nColumns);
    createSeparator(composite, nColumns);
    createTypeNameControls(composite, nColumns);
    createSeparator(composite, nColumns);
    // The modifier and superclass controls are left out, so those come only from the page's
    // defaults.
    createEJBTypeSelectionControls(composite, nColumns);

    setControl(composite);

    setFocus();
  }

  protected void createEJBTypeSelectionControls(Composite composite, int nColumns) {

    Label label = new Label(composite, SWT.NONE);
    label.setText("JNDI Name:");
    ejbJNDIName = new Text(composite, SWT.BORDER);
    ejbJNDIName.setText("SampleEjb");
    GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
    gdata.horizontalSpan = 3;
    ejbJNDIName.setLayoutData(gdata);

    label = new Label(composite, SWT.NONE);
    label.setText("Local JNDI Name:");
    ejbLocalJNDIName = new Text(composite, SWT.BORDER);
    ejbLocalJNDIName.setText("SampleEjb");
    gdata = new GridData(GridData.FILL_HORIZONTAL);
    gdata.horizontalSpan = 3;
    ejbLocalJNDIName.setLayoutData(gdata);

    label = new Label(composite, SWT.NONE);
    label.setText("Transaction Type:");
    transactionType = new Combo(composite, SWT.READ_ONLY);
    transactionType.setItems(EjbConstants.LABEL_BEAN_TRANSACTIONS);
    gdata = new GridData(GridData.FILL_HORIZONTAL);
    gdata.horizontalSpan = 3;
    transactionType.setLayoutData(gdata);
    // Starts on the first transaction label so getTransactionType always has an index.
    transactionType.select(0);

    Group ejbType = new Group(composite, SWT.NONE);
    ejbType.setLayout(new GridLayout());
    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    gd.horizontalSpan = nColumns;
    ejbType.setLayoutData(gd);
    ejbType.setText("Select EJB Type");
    Button slsEJBButton = new Button(ejbType, SWT.RADIO);
    slsEJBButton.setText("Stateless Session EJB");
    slsEJBButton.addSelectionListener(new TypeSelectionListener("SL"));
    Button sfsEJBButton = new Button(ejbType, SWT.RADIO);
    sfsEJBButton.setText("Statefull Session EJB");
    sfsEJBButton.addSelectionListener(new TypeSelectionListener("SF"));
    Button bmeEJBButton = new Button(ejbType, SWT.RADIO);
    bmeEJBButton.setText("Bean Managed Entity EJB");
    bmeEJBButton.addSelectionListener(new TypeSelectionListener("BMP"));
    Button cmeEJBButton = new Button(ejbType, SWT.RADIO);
    cmeEJBButton.setText("Container Managed Entity EJB");
    cmeEJBButton.addSelectionListener(new TypeSelectionListener("CMP"));
    Button jmsqEJBButton = new Button(ejbType, SWT.RADIO);
    jmsqEJBButton.setText("Message Driven Bean[Queue]");
    jmsqEJBButton.addSelectionListener(new TypeSelectionListener("JMSQUEUE"));
    Button jmstEJBButton = new Button(ejbType, SWT.RADIO);
    jmstEJBButton.setText("Message Driven Beans[Topic]");
    jmstEJBButton.addSelectionListener(new TypeSelectionListener("JMSTOPIC"));
    Group mdbGroup = new Group(ejbType, SWT.NONE);
    mdbGroup.setText("Destination JNDI Name");
    mdbGroup.setLayout(new GridLayout(1, false));
    mdbDestinationName = new Text(mdbGroup, SWT.BORDER);
    mdbDestinationName.setText("sample-dest");
    // Starts disabled because the default choice, stateless session, has no destination.
    mdbDestinationName.setEnabled(false);

    // Only marks the button; no event fires, so EJBType and nextPage keep their initial values.
    slsEJBButton.setSelection(true);

  }

  public List getSuperInterfaces() {
    // Adds the bean interfaces to whatever the base page returns: "BMP" or "CMP" adds EntityBean,
    // "JMSQUEUE" or "JMSTOPIC" adds MessageDrivenBean and MessageListener, and anything else, null
    // included, adds SessionBean.
    List returnList = super.getSuperInterfaces();

    if ("BMP".equals(EJBType) || "CMP".equals(EJBType))
      returnList.add("javax.ejb.EntityBean");
    else
      if ("JMSQUEUE".equals(EJBType) || "JMSTOPIC".equals(EJBType)) {
        returnList.add("javax.ejb.MessageDrivenBean");
        returnList.add("javax.jms.MessageListener");

      }
      else
        returnList.add("javax.ejb.SessionBean");
    return returnList;
  }

  public String getTypeName() {
    // The class name is the entered name plus "Bean", e.g. "Account" gives "AccountBean";
    // getRealTypeName returns the name without the suffix. Interned: 3.2.1's typeNameChanged
    // compares two results by reference and else takes the name for one with type parameters.
    // An empty name stays empty, so the type name check reports it.
    String name = super.getTypeName();
    return (name.length() == 0 ? name : name + "Bean").intern();
  }

  /*
   * @see NewTypeWizardPage#createTypeMembers(IType, ImportsManager, IProgressMonitor)
   */
  protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor) throws CoreException {
    // Passes the constructors and inherited checkboxes; with the defaults from init that gives
    // false and true, so only inherited abstract methods get stubs.
    createInheritedMethods(type, fMethodStubsButtons.isSelected(1), fMethodStubsButtons.isSelected(2), imports, monitor);
  }

  public String getRealTypeName() {
    // Gives the entered name without the "Bean" suffix that getTypeName adds.
    return super.getTypeName();
  }

  public String getMdbDestinationName() {
    // Reads live widget text, so it must be called before the page's controls are disposed.
    return mdbDestinationName.getText();
  }

  public String getEjbJNDIName() {
    return ejbJNDIName.getText();
  }

  public String getEjbLocalJNDIName() {
    return ejbLocalJNDIName.getText();
  }

  public String getTransactionType() {
    // getSelectionIndex returns -1 when nothing is selected, which would throw; select(0) in
    // createControl and the read-only combo keep an item selected.
    return EjbConstants.LABEL_BEAN_TRANSACTIONS[transactionType.getSelectionIndex()];
  }
}

package com.brarario.jdt.j2ee.ui.wizards;

import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;

/**
 * File > New > J2EE > EJB: creates <Name>Bean with the XDoclet tags of the chosen bean type and,
 * for a container managed entity bean, the abstract accessors of its persistent fields.
 */
public class CreateEJBWizard extends NewElementWizard {

	public CreateEJBTypePage fPage;

	public CreateCMPWizardPage fCMPPage;

	public CreateEJBWizard() {
		setWindowTitle("New EJB");
	}

	public void addPages() {
		fPage = new CreateEJBTypePage(ResourcesPlugin.getWorkspace().getRoot());
		addPage(fPage);
		fPage.init(getSelection());
		fCMPPage = new CreateCMPWizardPage();
		addPage(fCMPPage);
	}

	/** The pages' values are read from their widgets while finishing, so on the UI thread. */
	protected boolean canRunForked() {
		return false;
	}

	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		// a null type is the page's stateless default
		String kind = fPage.EJBType == null ? "SL" : fPage.EJBType;
		boolean cmp = kind.equals("CMP");
		// The class must be abstract to hold the abstract CMP accessors, and the modifier has to
		// be set before createType.
		if (cmp)
			fPage.setModifiers(fPage.getModifiers() | Flags.AccAbstract, true);
		fPage.createType(monitor);
		IType type = fPage.getCreatedType();

		// The template of the bean kind; the calls that follow fill in its parameters one by one.
		String tags = XDocletTemplates.getStringReplacingParameter(kind, "name", fPage.getRealTypeName());
		tags = XDocletTemplates.setParameterValue(tags, "jndi", fPage.getEjbJNDIName());
		tags = XDocletTemplates.setParameterValue(tags, "localjndi", fPage.getEjbLocalJNDIName());
		tags = XDocletTemplates.setParameterValue(tags, "transaction", fPage.getTransactionType());
		tags = XDocletTemplates.setParameterValue(tags, "destination", fPage.getMdbDestinationName());
		if (cmp) {
			FieldDescriptor key = fCMPPage.getPrimaryKeyField();
			tags = XDocletTemplates.setParameterValue(tags, "schema", fCMPPage.getSchemaName());
			tags = XDocletTemplates.setParameterValue(tags, "table", fCMPPage.getTableName());
			tags = XDocletTemplates.setParameterValue(tags, "datasource", fCMPPage.getDataSourceName());
			// With no primary key field the primkey value is empty.
			tags = XDocletTemplates.setParameterValue(tags, "primkey", key == null ? "" : key.getName());
			// The accessors are created before the buffer is read, so the inserted comment lands
			// in the final source.
			for (Iterator it = fCMPPage.getFields().iterator(); it.hasNext();)
				createAccessors(type, (FieldDescriptor) it.next(), monitor);
		}

		ICompilationUnit cu = type.getCompilationUnit();
		IBuffer buffer = cu.getBuffer();
		ISourceRange range = type.getJavadocRange();
		String comment = javadoc(tags, "");
		// With no Javadoc on the type, the whole comment goes before its declaration.
		if (range == null)
			buffer.replace(type.getSourceRange().getOffset(), 0, comment);
		else // the tag lines go first in the comment the code templates gave the type
			buffer.replace(range.getOffset() + 3, 0, comment.substring(3, comment.length() - 5));
		// Saved with force, so the edits are written even if the file is out of sync with the
		// disk.
		cu.save(monitor, true);
	}

	/** An abstract getter carrying the field's column, SQL type and key mark, and its setter. */
	private void createAccessors(IType type, FieldDescriptor field, IProgressMonitor monitor) throws CoreException {
		String name = field.getName();
		// The first letter is upper-cased for the accessor names, e.g. "id" gives getId and setId.
		String property = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		String tags = XDocletTemplates.getStringReplacingParameter("cmp.field", "column", field.getDbColumn());
		tags = XDocletTemplates.setParameterValue(tags, "sqltype", field.getDbType());
		// Only the getter carries the tags, and the key mark goes there too.
		if (field.isKey())
			tags += "\n" + XDocletTemplates.getString("cmp.pkfield");
		type.createMethod(javadoc(tags, "\t") + "\tpublic abstract " + field.getType() + " get" + property + "();\n", null, false, monitor);
		type.createMethod("\tpublic abstract void set" + property + "(" + field.getType() + " " + name + ");\n", null, false, monitor);
	}

	/** A javadoc comment holding the tags, one a line, each line starting with indent. */
	private static String javadoc(String tags, String indent) {
		StringBuffer sb = new StringBuffer(indent).append("/**\n");
		for (StringTokenizer st = new StringTokenizer(tags, "\n"); st.hasMoreTokens();)
			sb.append(indent).append(" * ").append(st.nextToken()).append('\n');
		return sb.append(indent).append(" */\n").toString();
	}

	public boolean performFinish() {
		boolean res = super.performFinish();
		// The created file is opened only when finishing succeeded and a resource was changed.
		if (res) {
			IResource resource = fPage.getModifiedResource();
			if (resource != null) {
				selectAndReveal(resource);
				openResource((IFile) resource);
			}
		}
		return res;
	}

	public IJavaElement getCreatedElement() {
		return fPage.getCreatedType();
	}
}

/*
 * Two-page wizard that creates a servlet class and then records it in a web module's deployment
 * descriptor. addPages builds the type-details page and the descriptor page, then seeds the
 * details page from the current selection. finishPage runs both steps in order on the display
 * thread: it creates the type, reveals and opens its primary compilation unit, then has the
 * descriptor page register the servlet. Failures inside the runnable travel out through a
 * one-element array and are rethrown with their own type once the run returns.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.swt.widgets.Display;

public class ServletWizard extends NewElementWizard {
    private ServletWizardPage servletPage = null;
    private ServletWizardDescriptorPage descriptorPage = null;
    public ServletWizard() {
        super();
        setDefaultPageImageDescriptor(Util.createImageDescriptor("icons/full/ctool16/servlet_wizbanner.jpg"));
    }
    public void addPages() {
        super.addPages();
        servletPage = new ServletWizardPage(true, "servletDetailsPage");
        descriptorPage = new ServletWizardDescriptorPage("servletDescriptorPage");
        addPage(servletPage);
        addPage(descriptorPage);
        // The descriptor page later looks up the details page by the name "servletDetailsPage"
        // given here, so the two must match.
        servletPage.init(getSelection());
    }
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jdt.internal.ui.wizards.NewElementWizard#finishPage(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void finishPage(final IProgressMonitor monitor) throws InterruptedException,
            CoreException {
        // Runnable.run cannot throw checked exceptions, so this slot carries the failure out of
        // the runnable; each catch ends the run, so at most one failure is stored.
        final Exception[] failure = new Exception[1];
        final Runnable op = new Runnable() {
            /* non Java-doc
             * @see java.lang.Runnable#run()
             */
            public void run() {
                try {
                    servletPage.createType(monitor); // use the full progress monitor
                    ICompilationUnit cu = servletPage.getCreatedType().getCompilationUnit();
                    cu = cu.getPrimary();
                    if (cu != null) {
                        IResource resource = cu.getResource();
                        selectAndReveal(resource);
                        openResource((IFile) resource);
                    }
                    // Registering comes after createType because registerServlet takes the servlet
                    // class from getCreatedTypeName.
                    descriptorPage.registerServlet(monitor);
                } catch (CoreException ce) {
                    failure[0] = ce;
                } catch (InterruptedException ie) {
                    failure[0] = ie;
                }
            }
        };
        // syncExec blocks until the work is done, so finishPage returns only after the servlet is
        // created and registered, or throws what failed.
        Display.getDefault().syncExec(op);
        if (failure[0] instanceof CoreException)
            throw (CoreException) failure[0];
        // run catches only CoreException and InterruptedException, so any other non-null failure
        // is an InterruptedException and the cast holds.
        if (failure[0] != null)
            throw (InterruptedException) failure[0];
    }
    protected ISchedulingRule getSchedulingRule() {
        return null;
    }
    public IJavaElement getCreatedElement() {
        return servletPage.getCreatedType();
    }
}

/*
 * Runs a two-page wizard that creates a servlet filter class and then registers that filter in a
 * web module's deployment descriptor. addPages builds the class page from the current selection
 * and adds the descriptor page, which finds the class page by its page name. On finish, the
 * display thread creates the type, reveals and opens its source, and then writes the descriptor
 * entry, in that order. A failure from that thread is stored and rethrown to the wizard.
 */
package com.brarario.ui.wizards.web;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;
import org.eclipse.swt.widgets.Display;

/**
 * @see org.eclipse.jdt.internal.ui.wizards.NewElementWizard
 */
public class FilterWizard extends NewElementWizard {

	private FilterWizardPage filterPage = null;
	private FilterWizardDescriptorPage descriptorPage = null;
	
    public FilterWizard() {
	}

	public void addPages() {
        filterPage =
		    new FilterWizardPage(true, "filterClassDetails");
		filterPage.init(getSelection());
        descriptorPage =new FilterWizardDescriptorPage("Filter Descriptor");
		addPage(filterPage);
		addPage(descriptorPage);
        
	}

	protected void finishPage(final IProgressMonitor monitor) throws InterruptedException, CoreException {
		    // The Runnable cannot throw checked exceptions, so this one-slot array carries a
		    // failure back out of run.
		    final Exception[] failure = new Exception[1];
		    // create the type, open it and register the filter on the UI thread
		    Runnable op = new Runnable() {
				   public void run() {
						   try {
								  filterPage.createType(monitor);
                                  
                                  // The resource of the primary compilation unit of the new type
                                  // is the file that gets revealed and opened.
                                  ICompilationUnit cu = filterPage.getCreatedType().getCompilationUnit().getPrimary();
                                  if (cu != null) {
        
                                    IResource resource = cu.getResource();
        
                                    selectAndReveal(resource);
                                    openResource((IFile) resource);
                                  }
                                  
                                  // Registration comes last, so an exception from type creation
                                  // skips it.
                                  descriptorPage.registerFilter(monitor);
                                  
							   } catch (CoreException e) { failure[0] = e; }
						   catch (InterruptedException e) { failure[0] = e; }
				   }
			  };
		 // Runs synchronously on the display thread because the pages read widget text and open
		 // editors; finishPage returns only after it completes, and throws what failed there.
		 Display.getDefault().syncExec(op);
		 if (failure[0] instanceof CoreException)
			 throw (CoreException) failure[0];
		 // Only CoreException and InterruptedException are ever stored, so any other non-null
		 // value here is an InterruptedException.
		 if (failure[0] != null)
			 throw (InterruptedException) failure[0];
		}

     /**
      * Returning null applies no scheduling rule to the finish operation.
      */
     protected ISchedulingRule getSchedulingRule() {
     return null;
    }

	/**
	 * This gives a result only after finishPage has created the type.
	 */
	public IJavaElement getCreatedElement() {
		return filterPage.getCreatedType();
	}

}

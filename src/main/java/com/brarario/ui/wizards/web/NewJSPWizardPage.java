/*
 * Wizard page that creates a JSP file whose text comes from a JSPPage model set by the caller.
 * setPage must be called before finish, which returns false while no model is set. It adds the
 * .jsp extension when the typed name lacks it and then validates the page. The Java search scope
 * covers the Java project of the chosen container's project.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.core.JSPPage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jface.viewers.IStructuredSelection;

public class NewJSPWizardPage extends NewHTMLWizardPage {
    public static final String PAGE_NAME = "jsp_wizard_first_page";
    private static final String DEFAULT_EXTENSION = ".jsp";
    private JSPPage page = null;
    public NewJSPWizardPage(IStructuredSelection selection) {
        super(PAGE_NAME, selection);
        setTitle("Create a new JSP file ");
    }
    /**
     * @see com.brarario.ui.wizards.web.NewHTMLWizardPage#finish()
     */
    public boolean finish() {
        // Without a JSPPage, getInitialContents has no content to write, so finishing is refused.
        if (page == null)
            return false;
        String fileName = getFileName();
        // For example "index" becomes "index.jsp" and "index.jsp" is kept; a null name is left
        // unchanged for validation to judge.
        if (fileName != null && !fileName.endsWith(DEFAULT_EXTENSION)) {
            setFileName(fileName + DEFAULT_EXTENSION);
        }
        return super.validatePage();
    }
    protected InputStream getInitialContents() {
        // getBytes encodes the page content with the platform default charset.
        return new ByteArrayInputStream(page.getContent().getBytes());
    }
    /**
     * @param page
     *            The page to set.
     */
    public void setPage(JSPPage page) {
        this.page = page;
    }
    protected IJavaSearchScope getJavaSearchScope() {
        IProject project = getProject();
        return SearchEngine
                .createJavaSearchScope(new IJavaElement[] { JavaCore.create(project) });
    }
    /**
     * Method getProject.
     * 
     * @return IProject
     */
    protected IProject getProject() {
        // The container path is resolved through the workspace root to its resource, whose project
        // then gives the Java element for the search scope.
        IPath path = this.getContainerFullPath();
        IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
        return res.getProject();
    }
}

package com.brarario.jdt.j2ee.resourcemanagement;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * In general, resource decorators use an ImageProvider to place the decoration marker on an icon.
 * Uses a nested WorkbenchLabelProvider to provide the base images.
 */
public class ImageProvider extends LabelProvider implements ILabelDecorator {

	protected Image ebean = null;
	protected Image sbean = null;
	protected Image ejbjar = null;
	protected Image war = null;
	protected Image runserver =null;
	

	protected WorkbenchLabelProvider delegate = null;
	
	protected HashMap imageTable = null;
	protected HashMap resourceTable = null;
	

	public ImageProvider() {
		super();
	
		//Load the decorator images
		loadImages();
		
		setDelegate(new WorkbenchLabelProvider());
		setImageTable(new HashMap());
		setResourceTable(new HashMap());
	}
	
	protected Image createImage(Image icon, int state, IResource res) {
		String iconkey= "uncontrolled";
		// State codes map to cache keys: 8 checkedIn, 32 checkedOut, 16 uncontrolled, 4 unknown;
		// any other value falls back to uncontrolled.
		if (state == 8)
			iconkey = "checkedIn";
		else if (state == 32)
			iconkey = "checkedOut";
		else if (state == 16)
			iconkey = "uncontrolled";
		else if (state == 4)
			iconkey = "unknown";			

		Image baseimg = null;
		String resFullPath = (res.getFullPath().toString());
		//remember the given icon as the base image of this resource if it changed
		baseimg = (Image) getResourceTable().get(resFullPath);
		// The comparison is by reference, so a different Image instance for the same path replaces
		// the stored one, while the derived icons cached under the old instance stay in the image
		// table.
		if(baseimg == null || baseimg != icon){
			getResourceTable().put(resFullPath, icon);
			baseimg = icon;
		}

		
		
		// Derived icons are cached in two levels, first by base image and then by state key, so
		// one base icon can carry one variant per state.
		HashMap keysIcons = (HashMap)getImageTable().get(baseimg);
		
		//if keysIcons is null this is a new image
		if(keysIcons ==  null){
			keysIcons = new HashMap();
			getImageTable().put(baseimg, keysIcons);
		}
			
		Image finalIcon = (Image)keysIcons.get(iconkey);
		
		//return the cached decorated icon if there is one
		if(finalIcon != null){
			// Only icons found in this cache are returned as decorated variants; the method itself
			// adds none.
			return finalIcon;
		}
	
		
		//no overlay is created, the base icon is used
		return baseimg;
	}
	
	/**
	 * 
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image, java.lang.Object)
	 */
	public Image decorateImage(Image image, Object element) {

		IResource liveResource = null;
		IProject project = null;
		Integer isEnabledInteger = new Integer(4);
		boolean isEnabled =(isEnabledInteger.intValue() != 1);
		if (!isEnabled)
			return image;
		
		if (element == null)
			return image;
			
		// getUnderlyingResource can yield null for Java elements without their own workspace
		// resource, which the null check below handles.
		if (element instanceof IJavaElement) {
			try {
				liveResource = ((IJavaElement) element).getUnderlyingResource();
			} catch (JavaModelException e) {
				return image;	//couldn't get resource 
			}
		}
		else if (element instanceof IResource) {
			liveResource = (IResource) element;
		}
		else
			return image;
			
		if (liveResource == null)
			return image;
			
		// A closed project is left undecorated; for other resources the owning project is looked
		// up instead.
		if (liveResource instanceof IProject){
			project = (IProject) liveResource;
			if(!project.isOpen())
				return image;
		}
		else{
			project = liveResource.getProject();
		}
		
		int state = 16;
			
		// If file is uncontrolled don't change its image
		if (state == 16)
			return image;
		
		if (project == null)
			return image;

		return createImage(image, state, liveResource);
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String, java.lang.Object)
	 */
	public String decorateText(String text, Object element) {
		IResource liveResource = null;
		IProject project = null;
        Integer isEnabledInteger = new Integer(4);
        boolean isEnabled = (isEnabledInteger.intValue() != 0);

		if (!isEnabled)
			return text;
			
		if (element == null)
			return text;
			
		if (element instanceof IJavaElement) {
			try {
				liveResource = ((IJavaElement) element).getUnderlyingResource();
			} catch (JavaModelException e) {
				return text;	//couldn't get resource 
			}
		}
		else if (element instanceof IResource) {
			liveResource = (IResource) element;
		}
		else
			return text;
			
		if (liveResource == null)
			return text;
			
		if (liveResource instanceof IProject){
			project = (IProject) liveResource;
			if(!project.isOpen())
				return text;
		}
		else{
			project = liveResource.getProject();
		}
		
	    int state = 16;
			
		// If file is uncontrolled don't change its text
		if (state == 16)
			return text;
		
		if (project == null)
			return text;

		return createText(text,state,liveResource);
	}
	
	protected String createText(String text, int state, IResource liveResource){
		return text;
	}
	
	
	public void dispose() {
		// The delegate is disposed before this provider's own images; both must still be set,
		// since there is no null guard here.
		getDelegate().dispose();
		disposeImages();
		
	}

	/**
	 * Only derived icons are disposed. Base icons belong to whoever supplied them and are left
	 * alone.
	 */
	protected void disposeCache(){
		Iterator keysIterator;
		Iterator iconsIterator;
		HashMap keysForResource;

	
		for(keysIterator = getImageTable().values().iterator(); keysIterator.hasNext();){
			//keysForResource contains the derived icons of one base icon
			keysForResource = (HashMap)keysIterator.next();
			for(iconsIterator = keysForResource.values().iterator(); iconsIterator.hasNext();){
				Image img = (Image)iconsIterator.next();
				if(!img.isDisposed()){
					img.dispose();
				}
			}	
		}
	}
			

	protected void disposeImages(){
		// Each decorator image must have loaded at construction, or disposing it throws a
		// NullPointerException.
		ebean.dispose();
		sbean.dispose();
		ejbjar.dispose();
		war.dispose();
		runserver.dispose();
		disposeCache();
	}

	/**
	 * Return the LabelProvider
	 * @return WorkbenchLabelProvider
	 */
	public WorkbenchLabelProvider getDelegate() {
		return delegate;
	}

	public Image getImageFromUnit(IResource javaElement) {
		Image  image = null;
		if(javaElement != null){
			String error = "test";
			if (null != error && "" != error && error.compareTo("") !=0){
				 image = null;
				 if(image != null)
					return image;
				}
		}
		return getImage(javaElement);
		
	}
	private Image loadImage(String fileName) {
		
		// The icons are read from the plugin's install folder under icons/decorators.
		Path installLocation = J2EEPlugin.getInstallLocation();
		String iconPath =
			installLocation.append(
				"/icons/decorators/" + fileName).toOSString();
		// A null location class makes the descriptor treat the name as a plain file path.
		ImageDescriptor descriptor =
			ImageDescriptor.createFromFile(
				null,
				iconPath);
		// The created Image is owned by this provider and released in disposeImages.
		return descriptor.createImage();
	}
	private void loadImages(){
		
		
			this.ebean = loadImage("ebean.gif");
			this.sbean= loadImage("sbean.gif");
			this.ejbjar= loadImage("ejbjar.gif");
			this.war=loadImage("war.gif");
			this.runserver=loadImage("run_exc.gif");
		
		
	}

	/**
	 * The table is used to hold mapping from icon to keys-->icons.  For each
	 * icon an HashTable is stored which contains pairs (key, icon) of icons
	 * associated to that icon.  The icons associated to a base icon can be
	 * disposed when the base icon is disposed, using the mapping inside this
	 * table.
	 * 
	 * @return hashtable of hashtables containing icons associated to base icons
	 */
	public HashMap getImageTable() {
		return imageTable;
	}
	
	/**
	 * The table is used to hold a mapping from project resources to the icon currently
	 * being decorated.
	 * @return hashtable containing mapping resource -->icon
	 */
	public HashMap getResourceTable() {
		return resourceTable;
	}

    Image overlayImage(Image baseImage, Image overlayImage) {

        // The result is a new Image the caller must dispose.
        OverlayImage overlay =
            new OverlayImage(baseImage.getImageData(), overlayImage.getImageData());
        return (overlay.createImage());
    }

	/**
	 * Set the LabelProvider
	 */
	public void setDelegate(WorkbenchLabelProvider delegate) {
		this.delegate = delegate;
	}
	/**
	 * Set the hashtable of icons associated to an icon
	 */
	public void setImageTable(HashMap table) {
		imageTable = table;
	}
	
	/**
	 * Set the Hashtable of mappings from IResource to icons
	 */
	public void setResourceTable(HashMap table) {	
		resourceTable = table;
	}


	public void update() {
		fireLabelProviderChanged(new LabelProviderChangedEvent(this));
	}


	/**
	 * Refreshes the decoration maker asynchronously on the current display.
	 * The flag is not used.
	 */
	public void update(boolean disposeImages) {
		// Display.getCurrent is null off the UI thread, so this must be called from the UI thread;
		// listeners are notified later on that thread.
		Display.getCurrent().asyncExec(new Runnable(){
			public void run() {
				update();
			}
		});
		
	}
	
	public Image getImage(Object element) {
		// The delegate supplies the base image even when no decoration applies.
		Image image = getDelegate().getImage(element);
		

		if (element == null)
			return image;
		
		if (element instanceof IResource) {
			
			
			if (element instanceof IProject){
				IProject project = (IProject) element;
				if(!project.isOpen())
					return image;
			}
				
			IResource liveResource = (IResource) element;

			if (liveResource == null)
				return image;

			int state = 16;
				
			// If file is uncontrolled don't change its image
			if (state == 16) {
				return image;
			}
					
			//.Else create this icon
			return createImage(image, state, liveResource);		
		}
		return image;
	}
	
}

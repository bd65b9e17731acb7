/*
 * Shows an EarDefinition as an SWT tree with a context menu for editing it. The tree has one root
 * for the EAR element, with a child for each module followed by each security role, and each item
 * holds its Element as data. Selecting an item records the element and its label and notifies the
 * EarView. Menu actions change the definition, mark the view dirty and rebuild the whole tree,
 * which then reselects the item whose label matches the last selection. Images come from the
 * EarView, and three of them are disposed together with the tree.
 */
package com.brarario.jdt.j2ee.ui.ear;

import com.brarario.jdt.j2ee.core.EarDefinition;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class EarList {
    private  Shell shell;
    private  Tree tree;
    
    EarView earView = null;
    /**
     * Element of the item the user last selected; it is null until the first selection, and it
     * decides which context menu is shown.
     */
    EarDefinition.Element selected = null;
    /**
     * Label of the last selected item, used once by resetTree to reselect an item after a rebuild
     * and then cleared.
     */
    String selectedLabel ;
    
    
    public  EarList(EarView earView, Composite parent) {
        this.earView = earView;
        init(parent);
    }

    private  void init( Composite composite) {
        tree = new Tree(composite, SWT.BORDER);
        shell = composite.getShell();
        GridData data = new GridData(GridData.FILL_BOTH);
        // Size hints for the layout; FILL_BOTH still lets the tree grow beyond them.
        data.widthHint = 150;
        data.heightHint = 250;
        tree.setLayoutData(data);
        
        resetTree();
        
    
        SelectionListener sellist = new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {  
                selected = (EarDefinition.Element) e.item.getData();
                selectedLabel = ((TreeItem)e.item).getText();
                handleSelection(selected);
            }
            public void widgetDefaultSelected(SelectionEvent e) {}   
        };
        tree.addSelectionListener(sellist);
        initMenu();
                
        // Disposes the web, EJB and folder images held by the view once the tree is disposed; the
        // isDisposed checks skip any image that was already released.
        DisposeListener displist = new DisposeListener() {
            public void widgetDisposed(DisposeEvent ev) {
                if (!earView.fWModuleIcon.isDisposed()){
                    earView.fWModuleIcon.dispose();
                }
                if (!earView.fEModuleIcon.isDisposed()){
                    earView.fEModuleIcon.dispose();
                }
                if (!earView.fFolderIcon.isDisposed()){
                    earView.fFolderIcon.dispose();
                }
            }
        };
        
        tree.addDisposeListener(displist);
    }
    
    private void resetTree(){
        TreeItem pnode = new TreeItem(tree, SWT.NULL);
        TreeItem selItem = null;
        pnode.setText(earView.getEarDefinition().getDisplayName());
        // Matching is by label text, so any item whose label equals selectedLabel can be picked; a
        // later match overwrites an earlier one, and roles are scanned after modules.
        if (pnode.getText().equals(selectedLabel)){
            selItem = pnode;
        }
        pnode.setImage(earView.fFolderIcon);
        pnode.setData(earView.getEarDefinition().getEarDefinition());
        
        Iterator modules = earView.getEarDefinition().getModules().iterator();
        while (modules.hasNext()){
            EarDefinition.Element e = (EarDefinition.Element) modules.next();
            TreeItem sel  = initModuleTree(pnode, e, selectedLabel );
            if (sel!=null) selItem = sel;
        }
        Iterator roles = earView.getEarDefinition().getRoles().iterator();
        while (roles.hasNext()){
            EarDefinition.Element e = (EarDefinition.Element) roles.next();
            TreeItem sel  = initModuleTree(pnode, e, selectedLabel );
            if (sel!=null) selItem = sel;
        }
        
        // With no label match, for example on the first build when selectedLabel is null, the root
        // is selected.
        if (selItem==null){
            selItem=pnode;
        }
        pnode.setExpanded(true);
        // SWT's setSelection fires no selection event, so selected and the EarView are not updated
        // here; removeModule updates them itself afterwards.
        tree.setSelection(new TreeItem[]{selItem});  
        // Cleared so that a later rebuild without a new user selection falls back to the root.
        this.selectedLabel = null;
    }

    protected  void handleSelection(EarDefinition.Element selected) {
        earView.treeItemSelected(selected);
    }
    
    
    private  void initMenu() {
        IMenuListener menuListener = new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // Because setRemoveAllWhenShown empties the menu each time it opens, this listener
                // rebuilds it from the current selection: the add actions for no selection or the
                // EAR root, otherwise a single Remove.
                if (selected==null || selected.getType()==EarDefinition.EAR) setEarMenu(manager);
                else  setModuleMenu(manager);
            }};

        MenuManager menuMgr = new MenuManager();
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(menuListener);

        Menu menu = menuMgr.createContextMenu(tree);
        
        tree.setMenu(menu);            
    }
    
    
    
    protected  void setEarMenu(IMenuManager manager) {
        manager.add(new Action("Add web module") {
            public void run() {
                addWebModule();
                earView.setDirty(true);
            }});
        manager.add(new Action("Add ejb module") {
            public void run() {
                addEjbModule();
                earView.setDirty(true);
            }});
        manager.add(new Action("Add client module") {
            public void run() {
                addClientModule();
                earView.setDirty(true);
            }});
        manager.add(new Action("Add security role") {
            public void run() {
                addSecurityRole();
                earView.setDirty(true);
            }});
    }
    
    final void addWebModule() {
        EarDefinition.Element webModule = earView.getEarDefinition().newElement(EarDefinition.WEB);

        // Placeholder values go under the first and second WEB field keys, and the first one
        // becomes the tree label.
        webModule.getValues().put(EarDefinition.fields[EarDefinition.WEB][0], "myapp.war");
        webModule.getValues().put(EarDefinition.fields[EarDefinition.WEB][1], "/myapp");
        earView.getEarDefinition().getModules().add(webModule);
        refreshModules();
    }
    
   
    protected void addEjbModule() {
        EarDefinition.Element module = earView.getEarDefinition().newElement(EarDefinition.EJB);
        module.getValues().put(EarDefinition.fields[EarDefinition.EJB][0], "myBean.jar");
        earView.getEarDefinition().getModules().add(module);
        refreshModules();
    }
    
    protected void addClientModule() {
        EarDefinition.Element module = earView.getEarDefinition().newElement(EarDefinition.JAVA);
        module.getValues().put(EarDefinition.fields[EarDefinition.JAVA][0], "app-client.jar");
        earView.getEarDefinition().getModules().add(module);
        refreshModules();
    }
    
    protected void addSecurityRole() {
        EarDefinition.Element role = earView.getEarDefinition().newElement(EarDefinition.ROLE);
        // For roles, the second field key supplies the tree label, so the new item shows as guest.
        role.getValues().put(EarDefinition.fields[EarDefinition.ROLE][0], "A security role...");
        role.getValues().put(EarDefinition.fields[EarDefinition.ROLE][1], "guest");
        earView.getEarDefinition().getRoles().add(role);
        refreshModules();
    }
    
    
    protected  void setModuleMenu(IMenuManager manager) {    
        manager.add(new Action("Remove") {
            public void run() {
                removeModule();
                earView.setDirty(true);
            }
        });
    }
    
    protected void removeModule() {
        // This is reached only for a non-null, non-EAR selection, because Remove is offered only
        // then; roles and each module type are removed from their own list.
        if (selected.getType()==EarDefinition.ROLE)  earView.getEarDefinition().getRoles().remove(selected);
        else if (selected.getType()==EarDefinition.WEB) earView.getEarDefinition().getModules().remove(selected);
        else if (selected.getType()==EarDefinition.EJB) earView.getEarDefinition().getModules().remove(selected);
        else if (selected.getType()==EarDefinition.JAVA) earView.getEarDefinition().getModules().remove(selected);

        refreshModules();
        // The rebuilt tree selects the root; the menu and the view follow it.
        selected = getSelectedElement();
        handleSelection(selected);
    }
    /*
        * Initialize the module tree
        */
    private  TreeItem initModuleTree(TreeItem pnode, EarDefinition.Element c, String sel) {
        // Item label: the first field value for web, EJB and client modules, and the second for
        // roles; for example, a new web module shows myapp.war.
        TreeItem fnode = new TreeItem(pnode, SWT.NULL); 
        if (c.getType()==EarDefinition.WEB) {
            fnode.setImage(earView.fWModuleIcon);
            fnode.setText((String)c.getValues().get(EarDefinition.fields[c.getType()][0]));
        }    
        else if (c.getType()==EarDefinition.EJB) {
            fnode.setImage(earView.fEModuleIcon);
            fnode.setText((String)c.getValues().get(EarDefinition.fields[c.getType()][0]));
        }
        else if (c.getType()==EarDefinition.JAVA) {
            fnode.setImage(earView.fJavaIcon);
            fnode.setText((String)c.getValues().get(EarDefinition.fields[c.getType()][0]));
        }
        else if (c.getType()==EarDefinition.ROLE) {
            fnode.setImage(earView.fRoleIcon);
            fnode.setText((String)c.getValues().get(EarDefinition.fields[c.getType()][1]));
        }
        fnode.setData(c);
        
        // Returns the item when its label matches the remembered selection, so resetTree can
        // reselect it; otherwise returns null.
        if (fnode.getText().equals(sel)){
            return fnode;
        }
        return null;
    }
    
    public EarDefinition.Element getSelectedElement(){
        // Returns the data of the first selected item, or null before the tree exists or when
        // nothing is selected.
        if (tree==null) return null;
        TreeItem[]  item = tree.getSelection();
        if (item==null || item.length==0) return null;
        return (EarDefinition.Element) item[0].getData();
    }

        
    public  void refreshModules() {
        // Every item is disposed and recreated from the definition, so the tree mirrors the
        // current modules and roles.
        tree.removeAll();
        resetTree();
    }
}

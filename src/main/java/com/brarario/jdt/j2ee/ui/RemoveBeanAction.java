/*
 * Removes the bean selected in a ModuleView from its EJB module, moves the tree selection up to
 * the selected item's parent, then refreshes the view's modules.
 */
package com.brarario.jdt.j2ee.ui;

import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.EJBModule;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.TreeItem;

final class RemoveBeanAction extends Action
{
    final ModuleView view;

    RemoveBeanAction(ModuleView view, String text)
    {
        super(text);
        this.view = view;
    }

    public void run()
    {
        // Assumes the view's current selection is a Bean; any other kind of selection fails this
        // cast.
        Bean b = (Bean) view.selected;
        EJBModule mod = (EJBModule) b.getContainer();
        mod.removeBean(b, true);

        TreeItem[] sels = view.tree.getSelection();
        if (sels != null && sels.length > 0)
        {
            // Only the first selected item's parent is selected, so a multi-selection collapses to
            // a single item.
            TreeItem newSel[] = new TreeItem[1];
            newSel[0] = sels[0].getParentItem();
            view.tree.setSelection(newSel);
        }
        view.refreshModules();
    }
}

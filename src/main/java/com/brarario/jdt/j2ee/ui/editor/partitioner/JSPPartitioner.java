/*
 * Rule-based default partitioner that swaps in a JspPositionUpdater for its first managed position
 * category, with shift mode off; getScanner casts the scanner, so it must be built with a
 * JspPartitionScanner.
 */
package com.brarario.jdt.j2ee.ui.editor.partitioner;

import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;

public class JSPPartitioner extends DefaultPartitioner
{
	private String fDeletedText = "";	
	private boolean refreshing = false;
	
	public JSPPartitioner(IPartitionTokenScanner scanner, String[] legalContentTypes) {
		super(scanner, legalContentTypes);
		
		this.fPositionUpdater = new JspPositionUpdater(getManagingPositionCategories()[0]);
		((JspPositionUpdater)fPositionUpdater).enableShiftMode(false);
		
	}
	
	
  public JspPartitionScanner getScanner() {
    return (JspPartitionScanner)fScanner;
  }
}

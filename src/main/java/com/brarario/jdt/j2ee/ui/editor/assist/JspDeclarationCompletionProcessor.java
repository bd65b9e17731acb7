/*
 * Declaration assist reuses JspScriptCompletionProcessor unchanged, passing the editor to its
 * constructor.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jdt.j2ee.ui.editor.JSPEditor;

public class JspDeclarationCompletionProcessor extends JspScriptCompletionProcessor {

	public JspDeclarationCompletionProcessor(JSPEditor editor) {
		super(editor);
	}

}

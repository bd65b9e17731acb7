/*
 * Offers Java completion inside the JSP script elements of a file-backed editor. Each request
 * rebuilds a JspJavaSource from the whole document and maps the caret into its Java text. It then
 * has JDT complete in a working copy and maps each proposal's replace range back to document
 * offsets. Proposals are sorted by relevance and then by label, and errorMessage tells the content
 * assistant why a request gave null or nothing.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.CompletionRequestor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.text.java.CompletionProposalLabelProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;

/**
 * Java completion in scriptlets, expressions and declarations: JDT completes in the class the page
 * stands for (JspJavaSource), in the page's Java project, and the proposals are moved back to the
 * page's offsets.
 */
public class JspScriptCompletionProcessor implements IContentAssistProcessor {

	private JSPEditor editor;

	/**
	 * Null until set; handed back exactly as given.
	 */
	private char[] completionProposalAutoActivationCharacters = null;

	/**
	 * Cleared at the start of each request and set whenever the request returns null or an empty
	 * array.
	 */
	private String errorMessage = null;

	public JspScriptCompletionProcessor(JSPEditor editor) {
		this.editor = editor;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
		errorMessage = null;
		// The working copy is built from the IFile, so an editor input without a workspace file
		// cannot be completed.
		if (!(editor.getEditorInput() instanceof IFileEditorInput)) {
			errorMessage = "Java completion needs a file of a Java project";
			return null;
		}
		IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
		// Rebuilt from the full document text on every request, so the mapping always matches what
		// is on screen.
		final JspJavaSource java = new JspJavaSource(viewer.getDocument().get());
		int javaOffset = java.toJava(documentOffset);
		final ArrayList result = new ArrayList();
		try {
			// A negative mapped offset means the caret is outside any Java text, and
			// getWorkingCopy is then never called.
			ICompilationUnit unit = javaOffset < 0 ? null : java.getWorkingCopy(file);
			if (unit == null) {
				errorMessage = "No Java context here";
				return null;
			}
			final CompletionProposalLabelProvider labels = new CompletionProposalLabelProvider();
			try {
				// Each accepted proposal has its replace range mapped back to the page. Proposals
				// are dropped when the start does not map, when the end lies before the start, or
				// when the completion text is empty.
				unit.codeComplete(javaOffset, new CompletionRequestor() {
					public void accept(CompletionProposal proposal) {
						int start = java.toJsp(proposal.getReplaceStart());
						int end = java.toJsp(proposal.getReplaceEnd());
						String completion = new String(proposal.getCompletion());
						if (start < 0 || end < start || completion.length() == 0)
							return;
						// The relevance rides alongside the proposal because the jface proposal
						// built here does not carry it and the sort needs it.
						result.add(new Object[] {new Integer(proposal.getRelevance()),
								new org.eclipse.jface.text.contentassist.CompletionProposal(completion, start, end - start,
										cursor(proposal, completion), image(labels.createImageDescriptor(proposal)),
										labels.createLabel(proposal), null, null)});
					}
				});
			} finally {
				// Runs even when codeComplete throws, so the working copy is released before the
				// exception reaches the catch below.
				unit.discardWorkingCopy();
			}
		} catch (Exception e) {
			// Any failure, JDT's included, is logged and its message shown, and no proposals are
			// returned.
			J2EEPlugin.log(e);
			errorMessage = e.getMessage();
			return null;
		}
		Collections.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object[] p1 = (Object[]) o1;
				Object[] p2 = (Object[]) o2;
				// Sorts by descending relevance: with p1 at 10 and p2 at 30 the result is 20, so
				// p2 comes first; ties fall back to the label, ignoring case.
				int relevance = ((Integer) p2[0]).intValue() - ((Integer) p1[0]).intValue();
				if (relevance != 0)
					return relevance;
				return ((ICompletionProposal) p1[1]).getDisplayString().compareToIgnoreCase(
						((ICompletionProposal) p2[1]).getDisplayString());
			}
		});
		// An empty array is still returned, but the message explains it.
		if (result.isEmpty())
			errorMessage = "No completions found";
		ICompletionProposal[] proposals = new ICompletionProposal[result.size()];
		for (int i = 0; i < proposals.length; i++)
			proposals[i] = (ICompletionProposal) ((Object[]) result.get(i))[1];
		return proposals;
	}

	/** The caret goes between the parentheses of a method that takes arguments. */
	private static int cursor(CompletionProposal proposal, String completion) {
		// Puts the caret inside the parentheses only for methods with parameters: "put()" with two
		// parameters gives 5 - 1 = 4, between the parentheses, while a no-argument "size()" gives
		// 6, after them.
		if (proposal.getKind() == CompletionProposal.METHOD_REF && completion.endsWith("()")
				&& Signature.getParameterCount(proposal.getSignature()) > 0)
			return completion.length() - 1;
		return completion.length();
	}

	private static Image image(ImageDescriptor descriptor) {
		// Images come from JDT's shared descriptor registry rather than being created here, and a
		// null descriptor leaves the proposal without an image.
		return descriptor == null ? null : JavaPlugin.getImageDescriptorRegistry().get(descriptor);
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return completionProposalAutoActivationCharacters;
	}

	public void setCompletionProposalAutoActivationCharacters(char[] chars) {
		completionProposalAutoActivationCharacters = chars;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

/*
 * Supplies the JSP editor's source viewer with its content types, syntax colouring, content
 * assist, hovers and information presenter. Partition types come from JspPartitionScanner's token
 * type arrays plus four XML types, and each group of types is mapped to a lazily created
 * rule-based scanner that shares the color manager passed to the constructor. Content assist picks
 * a completion processor per partition type, with trigger characters, auto activation and popup
 * colours read from the plugin preference store on each call. Scriptlet partitions also get a Java
 * information provider and, when the hover preference allows, a scriptlet hover bound to the
 * editor.
 */
package com.brarario.jdt.j2ee.ui.editor;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.ColorManager;
import com.brarario.jdt.j2ee.ui.editor.assist.CustomTagCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.assist.HTMLCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.assist.JspActionCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.assist.JspDirectiveCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.assist.JspScriptCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspPartitionScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.ELExpressionScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.HTMLCommentScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.HTMLScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JSPActionScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JSPCustomTagScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JSPDirectiveScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JSPScriptletScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JspCommentScanner;
import com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage;
import com.brarario.jdt.j2ee.ui.text.hover.JSPScriptletHover;

import org.eclipse.jdt.internal.ui.text.HTMLTextPresenter;
import org.eclipse.jdt.internal.ui.text.java.hover.JavaInformationProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * This class has controlled configurations for Source viewer(Highlight, auto
 * assist, annotation etc) Highlight, AutoAssist, annotation of HTML and Java are
 * controlled from the same class
 *
 *
 */
public class JSPSourceViewerConfiguration extends SourceViewerConfiguration {

	/**
	 * Preference key read by getTabWidth.
	 */
	public static final String GANTRY_TAB_WIDTH = "gantry_tab_width";

	public static final String GANTRY_LINE_NUMBER = "gantry_line_number";

	/**
	 * Preference key for the boolean that turns content assist auto activation on or off.
	 */
	public static final String PREFERENCE_AUTO_COMPLETE_ENABLE = "autoCompleteEnable";

	/**
	 * Preference key for the auto activation delay, passed to ContentAssistant as an int number of
	 * milliseconds.
	 */
	public static final String PREFERENCE_AUTO_COMPLETE_DELAY = "autoCompleteDelay";

	/**
	 * Preference key whose string becomes the auto activation characters of every scriptlet
	 * processor, one trigger per character; an empty string gives no triggers.
	 */
	public static final String PREFERENCE_SCRIPTLET_TRIGGER = "scriptletTriggerChars";

	/**
	 * Preference key whose characters trigger the HTML and custom tag processors.
	 */
	public static final String PREFERENCE_TAG_TRIGGER = "tagTriggerCharacters";

	/**
	 * Preference key for an RGB value read through PreferenceConverter and mapped to a Color by
	 * the color manager.
	 */
	public static final String PREFERENCE_BGCOLOR_PROPOSAL = "completionProposalBgcolor";

	public static final String PREFERENCE_FGCOLOR_PROPOSAL = "completionProposalFgcolor";

	public static final String PREFERENCE_TAB_CONVERT = "tabToSpaceConvert";

	/**
	 * Built once by getContentTypes and shared by every instance; callers receive this same array.
	 */
	private static String[] allContentTypes = null;

	// Scanner of JSP
	private RuleBasedScanner jspScriptletScanner;

	/**
	 * Each scanner field is created on first use by its getter and then reused, so one scanner may
	 * back several damager-repairers.
	 */
	private RuleBasedScanner jspDirectiveScanner;

	private RuleBasedScanner jspActionScanner;

	// Scanner of HTML
	private RuleBasedScanner htmlScanner;

	/**
	 * Colours both __xml_comment and __xml_decleration partitions.
	 */
	private RuleBasedScanner commentScanner;

	private RuleBasedScanner jspCommentScanner;

	/**
	 * Colours every TAGTOKENTYPES partition.
	 */
	private RuleBasedScanner jspCustomTagScanner;

	/**
	 * Colours ELEXPRESSION partitions.
	 */
	private RuleBasedScanner elExpressionScanner;

	/**
	 * Given to every scanner and used to turn preference RGB values into popup colours.
	 */
	private ColorManager cManager;

	/**
	 * Handed to the HTML, scriptlet and custom tag completion processors, the Java information
	 * provider and the scriptlet hover.
	 */
	private JSPEditor editor;

	public JSPSourceViewerConfiguration(JSPEditor jspEditor,
			ColorManager colorManager) {
		this.cManager = colorManager;
		this.editor = jspEditor;
	}

	/**
	 * Fills the array on the first call: every TOKENTYPES entry in order, then four XML types.
	 * With 10 token types, for example, the array has 14 slots and indices 10 to 13 hold
	 * __xml_default, __xml_comment, __xml_tag and __xml_decleration.
	 */
	public static String[] getContentTypes() {
		if (allContentTypes == null) {
			String[] jspTypes = JspPartitionScanner.TOKENTYPES;
			allContentTypes = new String[jspTypes.length + 4];
			for (int i = 0; i < jspTypes.length; i++) {
				allContentTypes[i] = jspTypes[i];
			}

			allContentTypes[jspTypes.length] = "__xml_default";
			allContentTypes[jspTypes.length + 1] = "__xml_comment";
			allContentTypes[jspTypes.length + 2] = "__xml_tag";
			// This exact spelling has to match the key registered in getPresentationReconciler.
			allContentTypes[jspTypes.length + 3] = "__xml_decleration";
		}
		return allContentTypes;
	}

	/**
	 * Ignores the viewer and returns the shared static list.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return getContentTypes();
	}

	/**
	 * Also serves __xml_tag partitions, so one HTMLScanner instance sits behind two
	 * damager-repairers.
	 */
	protected RuleBasedScanner getHtmlScanner() {
		if (htmlScanner == null) {
			htmlScanner = new HTMLScanner(cManager);
		}
		return htmlScanner;
	}

	protected RuleBasedScanner getCommentScanner() {
		if (commentScanner == null) {
			commentScanner = new HTMLCommentScanner(cManager);
		}
		return commentScanner;
	}

	protected RuleBasedScanner getJspCommentScanner() {
		if (jspCommentScanner == null) {
			jspCommentScanner = new JspCommentScanner(cManager);
		}
		return jspCommentScanner;
	}

	/**
	 * The comment, HTML and scriptlet getters are protected so a subclass can swap the scanner;
	 * the others are private.
	 */
	protected RuleBasedScanner getJSPScriptletScanner() {
		if (jspScriptletScanner == null) {
			jspScriptletScanner = new JSPScriptletScanner(cManager);
		}
		return jspScriptletScanner;
	}

	private RuleBasedScanner getJSPActionScanner() {
		if (jspActionScanner == null) {
			jspActionScanner = new JSPActionScanner(cManager);
		}
		return jspActionScanner;
	}

	private RuleBasedScanner getJSPCustomTagScanner() {
		if (jspCustomTagScanner == null) {
			jspCustomTagScanner = new JSPCustomTagScanner(cManager);

		}
		return jspCustomTagScanner;
	}

	private RuleBasedScanner getELExpressionScanner() {
		if (elExpressionScanner == null) {
			elExpressionScanner = new ELExpressionScanner(cManager);

		}
		return elExpressionScanner;
	}

	private RuleBasedScanner getJSPDirectiveScanner() {
		if (jspDirectiveScanner == null) {
			jspDirectiveScanner = new JSPDirectiveScanner(cManager);

		}
		return jspDirectiveScanner;
	}

	/**
	 * Builds a new reconciler on each call and registers one DefaultDamagerRepairer per content
	 * type, using the same object as damager and repairer. Types within a group share one cached
	 * scanner but each get their own DefaultDamagerRepairer. __xml_default gets no damager or
	 * repairer here.
	 */
	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		DefaultDamagerRepairer dr;

		// A new DefaultDamagerRepairer per action type, all wrapping the single action scanner.
		for (int i = 0; i < JspPartitionScanner.ACTIONTOKENTYPES.length; i++) {
			dr = new DefaultDamagerRepairer(getJSPActionScanner());
			reconciler.setDamager(dr, JspPartitionScanner.ACTIONTOKENTYPES[i]);
			reconciler
					.setRepairer(dr, JspPartitionScanner.ACTIONTOKENTYPES[i]);
		}

		for (int i = 0; i < JspPartitionScanner.DIRECTIVETOKENTYPES.length; i++) {
			dr = new DefaultDamagerRepairer(getJSPDirectiveScanner());
			reconciler.setDamager(dr,
					JspPartitionScanner.DIRECTIVETOKENTYPES[i]);
			reconciler.setRepairer(dr,
					JspPartitionScanner.DIRECTIVETOKENTYPES[i]);
		}

		for (int i = 0; i < JspPartitionScanner.SCRIPTLETTOKENTYPES.length; i++) {
			dr = new DefaultDamagerRepairer(getJSPScriptletScanner());
			reconciler.setDamager(dr,
					JspPartitionScanner.SCRIPTLETTOKENTYPES[i]);
			reconciler.setRepairer(dr,
					JspPartitionScanner.SCRIPTLETTOKENTYPES[i]);
		}
		for (int i = 0; i < JspPartitionScanner.TAGTOKENTYPES.length; i++) {
			dr = new DefaultDamagerRepairer(getJSPCustomTagScanner());
			reconciler.setDamager(dr, JspPartitionScanner.TAGTOKENTYPES[i]);
			reconciler.setRepairer(dr, JspPartitionScanner.TAGTOKENTYPES[i]);
		}

		// JSPCOMMENT, ELEXPRESSION and TEMPLATETEXT are single constants, so each gets exactly one
		// registration.
		dr = new DefaultDamagerRepairer(getJspCommentScanner());
		reconciler.setDamager(dr, JspPartitionScanner.JSPCOMMENT);
		reconciler.setRepairer(dr, JspPartitionScanner.JSPCOMMENT);

		dr = new DefaultDamagerRepairer(getELExpressionScanner());
		reconciler.setDamager(dr, JspPartitionScanner.ELEXPRESSION);
		reconciler.setRepairer(dr, JspPartitionScanner.ELEXPRESSION);

		dr = new DefaultDamagerRepairer(getHtmlScanner());
		reconciler.setDamager(dr, JspPartitionScanner.TEMPLATETEXT);
		reconciler.setRepairer(dr, JspPartitionScanner.TEMPLATETEXT);

		// The HTML comment scanner is reused for the XML declaration type below.
		dr = new DefaultDamagerRepairer(getCommentScanner());
		reconciler.setDamager(dr, "__xml_comment");
		reconciler.setRepairer(dr, "__xml_comment");

		dr = new DefaultDamagerRepairer(getHtmlScanner());
		reconciler.setDamager(dr, "__xml_tag");
		reconciler.setRepairer(dr, "__xml_tag");

		dr = new DefaultDamagerRepairer(getCommentScanner());
		reconciler.setDamager(dr, "__xml_decleration");
		reconciler.setRepairer(dr, "__xml_decleration");

		return reconciler;
	}

	/**
	 * Popup for additional proposal information; it passes true to HTMLTextPresenter, where the
	 * information presenter's control passes false.
	 */
	private IInformationControlCreator getInformationControlCreator() {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, SWT.NONE,
						new HTMLTextPresenter(true));
			}
		};
	}

	/**
	 * Builds a new assistant on each call, so preference changes reach the next assistant created.
	 * Action and directive processors receive only their partition type and get no trigger
	 * characters here, while each scriptlet and custom tag type gets its own processor instance
	 * bound to the editor.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {

		ContentAssistant assistant = new ContentAssistant();
		// An unset key yields an empty string from the preference store and so an empty trigger
		// array.
		char[] scriptletChars = getPreferenceStore().getString(
				PREFERENCE_SCRIPTLET_TRIGGER).toCharArray();
		char[] tagChars = getPreferenceStore()
				.getString(PREFERENCE_TAG_TRIGGER).toCharArray();

		assistant.setInformationControlCreator(getInformationControlCreator());

		HTMLCompletionProcessor htmlProcessor = new HTMLCompletionProcessor(
				editor);
		// HTML template text shares the tag trigger characters with the custom tag processors.
		htmlProcessor.setCompletionProposalAutoActivationCharacters(tagChars);
		assistant.setContentAssistProcessor(htmlProcessor,
				JspPartitionScanner.TEMPLATETEXT);

		for (int i = 0; i < JspPartitionScanner.ACTIONTOKENTYPES.length; i++) {
			assistant.setContentAssistProcessor(
					new JspActionCompletionProcessor(
							JspPartitionScanner.ACTIONTOKENTYPES[i]),
					JspPartitionScanner.ACTIONTOKENTYPES[i]);
		}

		for (int i = 0; i < JspPartitionScanner.DIRECTIVETOKENTYPES.length; i++) {
			assistant.setContentAssistProcessor(
					new JspDirectiveCompletionProcessor(
							JspPartitionScanner.DIRECTIVETOKENTYPES[i]),
					JspPartitionScanner.DIRECTIVETOKENTYPES[i]);
		}

		// One processor per scriptlet type, each with the same scriptlet trigger characters.
		for (int i = 0; i < JspPartitionScanner.SCRIPTLETTOKENTYPES.length; i++) {
			JspScriptCompletionProcessor jspScriptProcessor = new JspScriptCompletionProcessor(
					editor);
			jspScriptProcessor
					.setCompletionProposalAutoActivationCharacters(scriptletChars);
			assistant.setContentAssistProcessor(jspScriptProcessor,
					JspPartitionScanner.SCRIPTLETTOKENTYPES[i]);
		}

		for (int i = 0; i < JspPartitionScanner.TAGTOKENTYPES.length; i++) {
			CustomTagCompletionProcessor customTagProcessor = new CustomTagCompletionProcessor(
					editor);
			customTagProcessor
					.setCompletionProposalAutoActivationCharacters(tagChars);
			assistant.setContentAssistProcessor(customTagProcessor,
					JspPartitionScanner.TAGTOKENTYPES[i]);
		}

		// An unset boolean or int key reads as false or 0, turning auto activation off or making
		// it immediate.
		assistant.enableAutoActivation(getPreferenceStore().getBoolean(
				PREFERENCE_AUTO_COMPLETE_ENABLE));
		assistant
				.setAutoActivationDelay(getPreferenceStore().getInt(
						PREFERENCE_AUTO_COMPLETE_DELAY));
		// Proposals overlay the text and context information appears above the line.
		assistant
				.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		assistant
				.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);

		// Background and foreground colours are read as RGB and mapped through the shared color
		// manager.
		assistant
				.setProposalSelectorBackground(cManager
						.getColor(PreferenceConverter.getColor(
								getPreferenceStore(),
								PREFERENCE_BGCOLOR_PROPOSAL)));
		assistant
				.setProposalSelectorForeground(cManager
						.getColor(PreferenceConverter.getColor(
								getPreferenceStore(),
								PREFERENCE_FGCOLOR_PROPOSAL)));

		return assistant;
	}

	/**
	 * Tab width comes from the plugin preference rather than the superclass default.
	 */
	public int getTabWidth(ISourceViewer sourceViewer) {
		return getPreferenceStore().getInt(GANTRY_TAB_WIDTH);
	}

	/**
	 * Every preference read in this class goes to the J2EE plugin's store.
	 */
	private IPreferenceStore getPreferenceStore() {
		return J2EEPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * A fresh JSPEditorAnnotationHover is returned for each call.
	 */
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new JSPEditorAnnotationHover();
	}

	/**
	 * @see SourceViewerConfiguration#getInformationPresenter(ISourceViewer)
	 */
	public IInformationPresenter getInformationPresenter(
			ISourceViewer sourceViewer) {
		// One JavaInformationProvider bound to the editor serves both the default content type and
		// SCRIPTLET; other types get no provider.
		InformationPresenter presenter = new InformationPresenter(
				getInformationPresenterControlCreator(sourceViewer));
		IInformationProvider provider = new JavaInformationProvider(editor);
		presenter.setInformationProvider(provider,
				IDocument.DEFAULT_CONTENT_TYPE);
		presenter.setInformationProvider(provider, JspPartitionScanner.SCRIPTLET);
		// Requests 60 characters by 10 lines, with both enforcement flags on.
		presenter.setSizeConstraints(60, 10, true, true);
		return presenter;
	}

	private IInformationControlCreator getInformationPresenterControlCreator(
			ISourceViewer sourceViewer) {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {

				// Resizable shell with both scrollbars, unlike the content assist popup, which
				// uses SWT.NONE.
				int shellStyle = SWT.RESIZE;
				int style = SWT.V_SCROLL | SWT.H_SCROLL;
				return new DefaultInformationControl(parent, shellStyle, style,
						new HTMLTextPresenter(false));
			}
		};
	}

	/**
	 * @see SourceViewerConfiguration#getTextHover(ISourceViewer, String, int)
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer,
			String contentType, int stateMask) {

		return super.getTextHover(sourceViewer, contentType, stateMask);
	}

	/**
	 * @see SourceViewerConfiguration#getTextHover(ISourceViewer, String)
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer,
			String contentType) {
		// A new hover is built per call, only for SCRIPTLET partitions while the hover preference
		// is on; other types, and SCRIPTLET with hovers off, fall back to the superclass hover.
		if (contentType.equals(JspPartitionScanner.SCRIPTLET)
				&& J2EEPreferencePage.isHoverEnabled()) {
			JSPScriptletHover hover = new JSPScriptletHover();
			hover.setEditor(editor);
			return hover;
		}

		else
			return super.getTextHover(sourceViewer, contentType);
	}

}

/*
 * Builds a three-tab preference page (General, Color, Code Assist) for a JSP and XML editor, and
 * writes the default values for its keys. The General and Code Assist tabs use JFace field editors
 * bound straight to the plugin preference store. The Color tab instead edits an
 * OverlayPreferenceStore over the keys in fKeys, so color, bold and system-default choices reach
 * the plugin store only when performOk calls propagate. The constructor and init build and start
 * the overlay, then createContents lays out the tabs and has initialize fill and select the syntax
 * list. Restore Defaults resets the overlay and every field editor; OK and Apply write both back
 * and save the plugin preferences, while field editor validity decides whether OK is allowed.
 */
package com.brarario.jdt.j2ee.ui.preferences;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.TabFolderLayout;

import java.util.ArrayList;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jdt.internal.ui.preferences.OverlayPreferenceStore;
import org.eclipse.jdt.internal.ui.text.JavaColorManager;
import org.eclipse.jdt.ui.text.IJavaColorConstants;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * The page registers itself as the property change listener of every field editor, so it can
 * follow their validity in propertyChange.
 */
public class EditorPreferencePage extends J2EEPreferencePage implements IPropertyChangeListener {
	/**
	 * Suffix that turns a color key into its bold flag key, for example "jsp_tag" becomes
	 * "jsp_tag_bold"; the list handlers, the defaults and fKeys all build bold keys this way.
	 */
	public static final String BOLD= "_bold"; //$NON-NLS-1$
	
	/**
	 * The overlay store covers only these keys, so any key that a syntax list row or a background
	 * selector writes must appear here: STRING for the color, stored as text by
	 * PreferenceConverter, and BOOLEAN for its _bold or default flag. Each row of
	 * fSyntaxColorListModel has both its color key and its _bold key listed.
	 */
	public final OverlayPreferenceStore.OverlayKey[] fKeys= new OverlayPreferenceStore.OverlayKey[] {

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.INT, "tabWidth"),

			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND +BOLD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT),


			
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, IJavaColorConstants.JAVA_MULTI_LINE_COMMENT),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN,IJavaColorConstants.JAVA_MULTI_LINE_COMMENT +BOLD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, IJavaColorConstants.JAVA_SINGLE_LINE_COMMENT),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN,IJavaColorConstants.JAVA_SINGLE_LINE_COMMENT +BOLD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, IJavaColorConstants.JAVA_KEYWORD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN,IJavaColorConstants.JAVA_KEYWORD +BOLD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, IJavaColorConstants.JAVA_STRING),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN,IJavaColorConstants.JAVA_STRING +BOLD),
			
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_brackets"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_brackets"+BOLD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_tag"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_tag"+BOLD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_string"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_string"+BOLD),		
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_keywords"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_keywords"+BOLD),		
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_variables"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_variables"+BOLD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_comments"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_comments"+BOLD),		
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "jsp_background"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "jsp_background_default"),	
			
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_brackets"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_brackets"+BOLD),
			
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_tag"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_tag"+BOLD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_string"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_string"+BOLD),		
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_entity"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_entity"+BOLD),		
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_processing"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_processing"+BOLD),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_comment"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_comment"+BOLD),		
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.STRING, "xml_background"),
			new OverlayPreferenceStore.OverlayKey(OverlayPreferenceStore.BOOLEAN, "xml_background_default")
			
	};


	/** The model (content) of Syntax color list */
	private final String[][] fSyntaxColorListModel= new String[][] {
										{ "Text",  AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND	},
										{ "Strings",   "jsp_string" 					},
										{ "Comments",  "xml_comment"					},
										{ "Html Keywords",   "xml_tag"					},
										{ "Jsp Keywords", IJavaColorConstants.JAVA_KEYWORD 					},
										{ "Java Comments",	"jsp_comments"				},
										{ "Jsp Brackets",		"jsp_brackets" 				}
	};

	/**
	 * Buffer for the Color tab: its widgets read and write here, and the plugin store changes only
	 * when propagate runs in performOk.
	 */
	private OverlayPreferenceStore fOverlayStore;
	/**
	 * Single-selection list whose row index picks a row of fSyntaxColorListModel in every handler.
	 */
	private List fSyntaxColorList;
	/**
	 * Shows and edits the color of the selected syntax row.
	 */
	private ColorSelector fSyntaxForegroundColorEditor;
	/**
	 * Shows and edits the _bold flag of the selected syntax row.
	 */
	private Button fBoldCheckBox;
	private JavaColorManager javaColorManager;
	
	/**
	 * The list of all appearence based editors, i.e.
	 * field editors that control the appearance of
	 * the editor
	 */
	private ArrayList appearenceFields = new ArrayList(10);
	/**
	 * Like appearenceFields, but for the Code Assist tab; performDefaults, performOk and
	 * fieldEditors walk both lists, so an editor added to a tab must also be added to its list.
	 */
	private ArrayList codeAssistFields = new ArrayList(10);

	/**
	 * Creates the overlay before any widget exists, so every color widget built later can read
	 * from it.
	 */
	public EditorPreferencePage() {
		this.setDescription("JSP Editor Preferences");
		// set preference store
		this.setPreferenceStore(J2EEPlugin.getDefault().getPreferenceStore());
		
		// load copies the current plugin store values of the fKeys entries into the overlay, and
		// start hooks the overlay to the plugin store, a link that dispose later removes.
		fOverlayStore= new OverlayPreferenceStore(this.getPreferenceStore(), fKeys);
		fOverlayStore.load();
		fOverlayStore.start();
		this.javaColorManager = new JavaColorManager();
		
	}
	
	/**
	 * The tabs are built first and initialize runs next, because initialize fills the list that
	 * the Color tab creates.
	 */
	protected Control createContents(Composite parent) {

		// Reloads the overlay from the plugin store so the Color tab starts from the saved values.
		fOverlayStore.load();
		fOverlayStore.start();

		TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		// Uses the plugin's own TabFolderLayout rather than an SWT layout to size the tab folder.
		tabFolder.setLayout(new TabFolderLayout());
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		TabItem tabItem = new TabItem(tabFolder,SWT.NULL);
		tabItem.setText("General");
		tabItem.setControl(createAppearancePage(tabFolder));
		
		tabItem = new TabItem(tabFolder,SWT.NULL);
		tabItem.setText("Color");
		tabItem.setControl(createColorPreferencePage(tabFolder));


		tabItem = new TabItem(tabFolder,SWT.NULL);
		tabItem.setText("Code Assist");
		tabItem.setControl(createCodeAssistPage(tabFolder));

		// initialize only queues the first-row selection; it runs after this method returns.
		initialize();
		// Registration happens after all three tabs exist, because fieldEditors only returns
		// editors that are already in the lists; each FieldEditor holds a single listener, so this
		// replaces any earlier one.
		ArrayList fields = fieldEditors();
		for (int i = 0; i < fields.size(); i++)
			((FieldEditor) fields.get(i)).setPropertyChangeListener(this);
		return tabFolder;

	}
	
	
	/**
	 * Builds the Code Assist tab, giving each field editor its own composite and recording each
	 * one in codeAssistFields.
	 */
	private Control createCodeAssistPage(Composite parent){
		Composite codeAssistComposite = new Composite(parent,SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		codeAssistComposite.setLayout(layout);
		codeAssistComposite.setLayoutData(new GridData(
		GridData.FILL_BOTH));

		//code assist auto activation enable and disable
		Composite autoActivationEnableComposite = createFieldComposite(codeAssistComposite,2,false);
		// Each editor follows the same order: store, page, load, grid. load does nothing while no
		// preference store is set, so setPreferenceStore must come first, and setPreferencePage
		// lets the editor show its error text on this page.
		BooleanFieldEditor autoActivationEnableField = new BooleanFieldEditor("autoCompleteEnable","Enable auto-activation",autoActivationEnableComposite);
		autoActivationEnableField.setPreferenceStore(this.getPreferenceStore());
		autoActivationEnableField.setPreferencePage(this);
		autoActivationEnableField.load();
		autoActivationEnableField.fillIntoGrid(autoActivationEnableComposite,2);
		this.codeAssistFields.add(autoActivationEnableField);

		//code assist auto activation delay
		Composite autoActivationDelayComposite = createFieldComposite(codeAssistComposite,2,false);
		// IntegerFieldEditor accepts only whole numbers from 0 up to Integer.MAX_VALUE by default,
		// so text such as "-5" or "abc" marks it invalid and propertyChange then turns the page
		// invalid.
		IntegerFieldEditor autoActivationDelayField = new IntegerFieldEditor("autoCompleteDelay","Auto activation delay:",autoActivationDelayComposite);
		autoActivationDelayField.setPreferenceStore(this.getPreferenceStore());
		autoActivationDelayField.setPreferencePage(this);
		autoActivationDelayField.load();
		autoActivationDelayField.fillIntoGrid(autoActivationDelayComposite,2);
		this.codeAssistFields.add(autoActivationDelayField);
		
		//code assist scriplet auto activation trigger characters
		Composite scriptletTriggerComp = this.createFieldComposite(codeAssistComposite,2,false);
		// The default is ".", set in initCodeAssistPreferences; a StringFieldEditor accepts empty
		// text by default.
		StringFieldEditor scriptletTriggerField = new StringFieldEditor("scriptletTriggerChars","Auto activation triggers for scriplets:",scriptletTriggerComp);
		scriptletTriggerField.setPreferenceStore(this.getPreferenceStore());
		scriptletTriggerField.setPreferencePage(this);
		scriptletTriggerField.load();
		scriptletTriggerField.fillIntoGrid(scriptletTriggerComp,2);
		this.codeAssistFields.add(scriptletTriggerField);

		//code assist tag auto activation trigger characters
		Composite tagTriggerComp = this.createFieldComposite(codeAssistComposite,2,false);
		// The default is "</", set in initCodeAssistPreferences.
		StringFieldEditor tagTriggerField = new StringFieldEditor("tagTriggerCharacters","Auto activation triggers for tags:",tagTriggerComp);
		tagTriggerField.setPreferenceStore(this.getPreferenceStore());
		tagTriggerField.setPreferencePage(this);
		tagTriggerField.load();
		tagTriggerField.fillIntoGrid(tagTriggerComp,2);
		this.codeAssistFields.add(tagTriggerField);
		
		//code assist proposal background color
		Composite bgcolorComp = this.createFieldComposite(codeAssistComposite,2,false);
		// ColorFieldEditor stores the color as text through PreferenceConverter; its default comes
		// from IJSPColorConstants.JSP_BACKGROUND_COLOR.
		ColorFieldEditor bgcolorField = new ColorFieldEditor("completionProposalBgcolor","Background color for proposals:",bgcolorComp);
		bgcolorField.setPreferenceStore(this.getPreferenceStore());
		bgcolorField.setPreferencePage(this);
		bgcolorField.load();
		bgcolorField.fillIntoGrid(bgcolorComp,2);
		this.codeAssistFields.add(bgcolorField);
		
		//code assist proposal foreground color
		Composite fgcolorComp = this.createFieldComposite(codeAssistComposite,2,false);
		// initCodeAssistPreferences gives this key no default, so Restore Defaults loads
		// PreferenceConverter's fallback color.
		ColorFieldEditor fgcolorField = new ColorFieldEditor("completionProposalFgcolor","Foreground color for proposals:",fgcolorComp);
		fgcolorField.setPreferenceStore(this.getPreferenceStore());
		fgcolorField.setPreferencePage(this);
		fgcolorField.load();
		fgcolorField.fillIntoGrid(fgcolorComp,2);
		this.codeAssistFields.add(fgcolorField);
		
		Composite hoverEnableComposite = this.createFieldComposite(codeAssistComposite,2,false);
		// HOVER_ENABLE has no default set in initDefaults, so Restore Defaults clears this check
		// box.
		BooleanFieldEditor hoverEnableField = new BooleanFieldEditor(HOVER_ENABLE,"Enable auto-hover",hoverEnableComposite);
		hoverEnableField.setPreferenceStore(this.getPreferenceStore());
		hoverEnableField.setPreferencePage(this);
		hoverEnableField.load();
		hoverEnableField.fillIntoGrid(hoverEnableComposite,2);
		this.codeAssistFields.add(hoverEnableField);

		return codeAssistComposite;
	}
	/**
	 * Builds the General tab in the same way as the Code Assist tab, but records its editors in
	 * appearenceFields.
	 */
	private Control createAppearancePage(Composite parent) {
		
		Composite appearenceComposite = new Composite(parent,SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.numColumns = 1;
		appearenceComposite.setLayout(layout);
		appearenceComposite.setLayoutData(new GridData(
		GridData.FILL_BOTH));


		//line numbering
		Composite lineNumberComposite = createFieldComposite(appearenceComposite,2,false);
		// The default is false, set in initAppearencePreferences.
		BooleanFieldEditor lineNumbersField = new BooleanFieldEditor(
				"gantry_line_number",
				"Show line numbers",
				lineNumberComposite);
		lineNumbersField.setPreferenceStore(this.getPreferenceStore());
		lineNumbersField.setPreferencePage(this);
		lineNumbersField.load();
		lineNumbersField.fillIntoGrid(lineNumberComposite,2);
		this.appearenceFields.add(lineNumbersField);
		
		// Three columns and horizontal fill because a font editor lays out a label, a preview and
		// a change button, and the preview should stretch.
		Composite fontComposite = createFieldComposite(appearenceComposite,3,true);
		// The font is stored under this key in the plugin store, not in the workbench font
		// registry, and initDefaults gives it no default.
		FontFieldEditor fontField = new FontFieldEditor(
				"org.eclipse.jface.textfont",
				"Text Font:",fontComposite);
		fontField.setPreferencePage(this);
		fontField.setPreferenceStore(this.getPreferenceStore());
		fontField.load();
		fontField.fillIntoGrid(fontComposite,3);
		this.appearenceFields.add(fontField);



		
		// tab width
		Composite tabWithComposite = createFieldComposite(appearenceComposite,2,false);
		// The default is 4; the same integer range rule as the delay field applies here.
		IntegerFieldEditor tabWidthField = new IntegerFieldEditor(
				"gantry_tab_width",
				"Displayed tab width:",tabWithComposite);
		tabWidthField.setPreferenceStore(this.getPreferenceStore());
		tabWidthField.setPreferencePage(this);
		tabWidthField.load();
		tabWidthField.fillIntoGrid(tabWithComposite,2);
		this.appearenceFields.add(tabWidthField);

		// tab convertion
		Composite tabConversionComposite = createFieldComposite(appearenceComposite,2,false);
		// The default is false, set in initAppearencePreferences.
		BooleanFieldEditor tabConversionField = new BooleanFieldEditor("tabToSpaceConvert","Convert tabs to spaces",tabConversionComposite);
		tabConversionField.setPreferenceStore(this.getPreferenceStore());
		tabConversionField.setPreferencePage(this);
		tabConversionField.load();
		tabConversionField.fillIntoGrid(tabConversionComposite,2);
		this.appearenceFields.add(tabConversionField);
		
		return appearenceComposite;
	}

	/**
	 * Field editors need a parent with a GridLayout, and columns must match the count passed to
	 * fillIntoGrid: 2 for a label and control, 3 for the font editor.
	 */
	private Composite createFieldComposite(Composite parent,int columns,boolean fill) {
		Composite composite = new Composite(parent,SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		composite.setLayout(layout);
		if(fill) composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;
		
	}

	
	/**
	 * Builds the Color tab from two background groups, each handled by createColorSelectorFor,
	 * then the syntax list with its color selector and bold check box; all of these write only to
	 * fOverlayStore.
	 */
	protected Control createColorPreferencePage(Composite parent) {
		Composite colorComposite = new Composite(parent, SWT.NULL);
		colorComposite.setLayout(new GridLayout());

		createColorSelectorFor(colorComposite,
				"Background color",
				AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND,
				AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT);

		createColorSelectorFor(colorComposite,
				"Jsp Background color",
				"jsp_background",
				"jsp_background_default");
		
		
		Label label = new Label(colorComposite,SWT.LEFT);
		label.setText("Foreground");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Composite editorComposite = new Composite(colorComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		editorComposite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		editorComposite.setLayoutData(gd);

		fSyntaxColorList = new List(
				editorComposite,
				SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		// Makes the list about five text lines tall, measured in the page's font.
		gd.heightHint = convertHeightInCharsToPixels(5);
		fSyntaxColorList.setLayoutData(gd);

		Composite stylesComposite = new Composite(editorComposite, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		stylesComposite.setLayout(layout);
		stylesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		label = new Label(stylesComposite, SWT.LEFT);
		label.setText("Color");
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);

		fSyntaxForegroundColorEditor =
				new ColorSelector(stylesComposite);
		// The selector is driven through its button, so the layout data and the listener go on
		// that button.
		Button foregroundColorButton = fSyntaxForegroundColorEditor.getButton();
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		foregroundColorButton.setLayoutData(gd);

		label = new Label(stylesComposite, SWT.LEFT);
		label.setText("Bold");
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);

		fBoldCheckBox = new Button(stylesComposite, SWT.CHECK);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.BEGINNING;
		fBoldCheckBox.setLayoutData(gd);

		// Add listener
		fSyntaxColorList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				handleSyntaxColorListSelection();
			}
		});

		foregroundColorButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// Example: with "Strings" selected the index is 1, so the key is "jsp_string" and
				// the chosen RGB is written to that key in the overlay.
				int i = fSyntaxColorList.getSelectionIndex();
				String key = fSyntaxColorListModel[i][1];
				PreferenceConverter.setValue(fOverlayStore, key, fSyntaxForegroundColorEditor.getColorValue());
			}
		});

		fBoldCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// Writes the flag under the row's key plus BOLD, for example "xml_tag_bold" when
				// "Html Keywords" is selected.
				int i = fSyntaxColorList.getSelectionIndex();
				String key = fSyntaxColorListModel[i][1];
				fOverlayStore.setValue(key + BOLD, fBoldCheckBox.getSelection());
			}
		});


		return colorComposite;
	}
	
	/**
	 * Adds a group with System Default and Custom radio buttons and a color button, tied to
	 * colorKey and its boolean isDefaultColorKey in the overlay store. The parameters are final
	 * because the listeners capture them.
	 */
	protected void createColorSelectorFor(
			Composite colorComposite,
			final String groupLabel,
			final String colorKey,
			final String isDefaultColorKey) {
			Group backgroundComposite = new Group(colorComposite, SWT.SHADOW_ETCHED_IN);
			backgroundComposite.setLayout(new RowLayout());
			backgroundComposite.setText(groupLabel);
	
			final Button fBackgroundDefaultRadioButton =
				new Button(backgroundComposite, SWT.RADIO | SWT.LEFT);
			fBackgroundDefaultRadioButton.setText("System Default");
	
			final Button fBackgroundCustomRadioButton =
				new Button(backgroundComposite, SWT.RADIO | SWT.LEFT);
			fBackgroundCustomRadioButton.setText("Custom");
	
			final ColorSelector fBackgroundColorEditor =
				new ColorSelector(backgroundComposite);
			final Button fBackgroundColorButton =
				fBackgroundColorEditor.getButton();
			
			fBackgroundColorButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
		}
		public void widgetSelected(SelectionEvent e) {
			// Copies whatever color the selector holds when its button fires into colorKey; the
			// default flag is left alone.
			PreferenceConverter.setValue(
				fOverlayStore,
				colorKey,
				fBackgroundColorEditor.getColorValue());
		}
			});
	
			// Both radio buttons share this listener; SWT also notifies the button that loses its
			// selection, so it reads the Custom button's state and not the event source. Example:
			// picking Custom enables the color button and stores false under isDefaultColorKey.
			SelectionListener backgroundSelectionListener = new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				boolean custom = fBackgroundCustomRadioButton.getSelection();
				fBackgroundColorButton.setEnabled(custom);
				fOverlayStore.setValue(isDefaultColorKey, !custom);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		};
	
		fBackgroundDefaultRadioButton.addSelectionListener(backgroundSelectionListener);
		fBackgroundCustomRadioButton.addSelectionListener(backgroundSelectionListener);
	
		// set initial values, and again when Restore Defaults resets the keys in the overlay store
		IPropertyChangeListener showValues = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Events for other keys are ignored, because every selector group adds its own
				// listener to the same overlay store.
				if (!event.getProperty().equals(colorKey) && !event.getProperty().equals(isDefaultColorKey))
					return;
				RGB rgb = PreferenceConverter.getColor(fOverlayStore, colorKey);
				fBackgroundColorEditor.setColorValue(rgb);
				// Example: "jsp_background_default" defaults to false, so the JSP group starts on
				// Custom with its color button enabled, while the editor background flag defaults
				// to true and starts on System Default with the button disabled.
				boolean default_ = fOverlayStore.getBoolean(isDefaultColorKey);
				fBackgroundDefaultRadioButton.setSelection(default_);
				fBackgroundCustomRadioButton.setSelection(!default_);
				fBackgroundColorButton.setEnabled(!default_);
			}
		};
		// A synthetic event for colorKey passes the filter, so the widgets show the stored values
		// at once; the old and new values are null because the listener never reads them.
		showValues.propertyChange(new PropertyChangeEvent(fOverlayStore, colorKey, null, null));
		fOverlayStore.addPropertyChangeListener(showValues);
	}
	
	/**
	 * Handles a selection in the syntax coloring list.
	 */
	private void handleSyntaxColorListSelection() {
		// A row must be selected: the index is used straight into fSyntaxColorListModel.
		// initialize selects row 0 before this first runs.
		int i = fSyntaxColorList.getSelectionIndex();
		String key = fSyntaxColorListModel[i][1];

		RGB rgb = PreferenceConverter.getColor(fOverlayStore, key);
		fSyntaxForegroundColorEditor.setColorValue(rgb);

		fBoldCheckBox.setSelection(fOverlayStore.getBoolean(key + BOLD));
	}

	/**
	 * Static, so the defaults can be written into any store without building a page; only defaults
	 * are set, never current values.
	 */
	public static void initDefaults(IPreferenceStore store) {
		initColorPreferences(store);
		initAppearencePreferences(store);
		initCodeAssistPreferences(store);
	}
	
	/**
	 * Only these code assist keys get defaults here; the foreground proposal color and the hover
	 * flag get none.
	 */
	private static void initCodeAssistPreferences(IPreferenceStore store){
		store.setDefault("autoCompleteEnable",true);
		store.setDefault("autoCompleteDelay",500);
		store.setDefault("scriptletTriggerChars",".");
		store.setDefault("tagTriggerCharacters","</");
		PreferenceConverter.setDefault(store,"completionProposalBgcolor",IJSPColorConstants.JSP_BACKGROUND_COLOR);
		
	}

	/**
	 * The overview ruler and indication keys get defaults here even though no widget on this page
	 * edits them.
	 */
	private static void initAppearencePreferences(IPreferenceStore store){
		store.setDefault("gantry_tab_width",4);
		store.setDefault("gantry_line_number",false);
		store.setDefault("overviewRuler", true);
		store.setDefault("tabToSpaceConvert",false);
		
        store.setDefault("errorIndicationInOverviewRuler", true);          //$NON-NLS-1$
        store.setDefault("warningIndicationInOverviewRuler", true);        //$NON-NLS-1$
        store.setDefault("searchResultIndicationInOverviewRuler", true);  //$NON-NLS-1$

        PreferenceConverter.setDefault(store, "errorIndicationColor", new RGB(255, 0, 0));          //$NON-NLS-1$
        PreferenceConverter.setDefault(store, "warningIndicationColor", new RGB(255, 255, 0));      //$NON-NLS-1$
        PreferenceConverter.setDefault(store, "searchResultIndicationColor", new RGB(128, 128, 128)); //$NON-NLS-1$
		
	}
	
	/**
	 * Also called on the overlay store by initializeFields, so Restore Defaults on the Color tab
	 * uses these same values.
	 */
	private static void initColorPreferences(IPreferenceStore store){
		//editor color preferences
		PreferenceConverter.setDefault(store, AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND, Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB());
		store.setDefault(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT, true);
		PreferenceConverter.setDefault(store, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND, Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
		store.setDefault(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT, true);
		
		// java keyword color preferences
		PreferenceConverter.setDefault(store, IJavaColorConstants.JAVA_MULTI_LINE_COMMENT, new RGB(63, 127, 95));
		store.setDefault(IJavaColorConstants.JAVA_MULTI_LINE_COMMENT	 +BOLD, false);
		
		PreferenceConverter.setDefault(store, IJavaColorConstants.JAVA_SINGLE_LINE_COMMENT, new RGB(63, 127, 95));
		store.setDefault(IJavaColorConstants.JAVA_SINGLE_LINE_COMMENT	 +BOLD, false);
		
		PreferenceConverter.setDefault(store, IJavaColorConstants.JAVA_KEYWORD, new RGB(127, 0, 85));
		store.setDefault(IJavaColorConstants.JAVA_KEYWORD	 +BOLD, true);
		
		PreferenceConverter.setDefault(store, IJavaColorConstants.JAVA_STRING, new RGB(42, 0, 255));
		store.setDefault(IJavaColorConstants.JAVA_STRING	 +BOLD, false);

		PreferenceConverter.setDefault(store, "jsp_tag", IJSPColorConstants.JSP_TAG_COLOR);
		store.setDefault("jsp_tag" 	+BOLD, false);
		
		PreferenceConverter.setDefault(store, "jsp_brackets", IJSPColorConstants.JSP_BRACKETS_COLOR);
		store.setDefault("jsp_brackets" 	+BOLD, false);
		
		PreferenceConverter.setDefault(store, "jsp_invalid_background", IJSPColorConstants.JSP_INVALID_BACKGROUND_COLOR);
		store.setDefault("jsp_invalid_background"+BOLD,false);
		
		PreferenceConverter.setDefault(store, "jsp_background", IJSPColorConstants.JSP_BACKGROUND_COLOR);
		store.setDefault("jsp_background_default",false);

		PreferenceConverter.setDefault(store, "jsp_string", IJSPColorConstants.JSP_STRING_COLOR);
		store.setDefault("jsp_string"+BOLD,false);
		
		PreferenceConverter.setDefault(store, "jsp_variables", IJSPColorConstants.JSP_VARIABLES_COLOR);
		store.setDefault("jsp_variables"+BOLD,false);

		PreferenceConverter.setDefault(store, "jsp_comments", IJSPColorConstants.JSP_COMMENTS_COLOR);
		store.setDefault("jsp_comments"+BOLD,false);

		PreferenceConverter.setDefault(store, "jsp_keywords", IJSPColorConstants.JSP_KEYWORDS_COLOR);
		store.setDefault("jsp_keywords"	+BOLD,true);
		
		PreferenceConverter.setDefault(store, "xml_background", IJSPColorConstants.XML_BACKGROUND_COLOR);
		store.setDefault("xml_background_default",true);

		PreferenceConverter.setDefault(store, "xml_brackets", IJSPColorConstants.XML_BRACKETS_COLOR);
		store.setDefault("xml_brackets"+BOLD,false);

		PreferenceConverter.setDefault(store, "xml_processing", IJSPColorConstants.XML_PROCESSING_COLOR);
		store.setDefault("xml_processing"+BOLD,false);

		PreferenceConverter.setDefault(store, "xml_comment", IJSPColorConstants.XML_COMMENT_COLOR);
		store.setDefault("xml_comment"+BOLD,false);

		PreferenceConverter.setDefault(store, "xml_tag", IJSPColorConstants.XML_TAG_COLOR);
		store.setDefault("xml_tag" 	+BOLD, false);
		
		PreferenceConverter.setDefault(store, "xml_string", IJSPColorConstants.XML_STRING_COLOR);
		store.setDefault("xml_string"+BOLD,false);
		
		PreferenceConverter.setDefault(store, "xml_entity", IJSPColorConstants.XML_ENTITY_COLOR);
		store.setDefault("xml_entity"+BOLD,false);
		
	}


	/**
	 * Fills the list in model order, so a list index is also a model row index.
	 */
	private void initialize(){

		for (int i= 0; i < fSyntaxColorListModel.length; i++)
			fSyntaxColorList.add(fSyntaxColorListModel[i][0]);

		// Queued with asyncExec so it runs on the UI thread after createContents returns; it
		// selects row 0, which the handlers' index lookups need, and loads that row's color and
		// bold state.
		Runnable backgroundColorInitializer= new Runnable() {
			public void run() {
				fSyntaxColorList.select(0);
				EditorPreferencePage.this.handleSyntaxColorListSelection();
			}
		};
		fSyntaxColorList.getDisplay().asyncExec(backgroundColorInitializer);
	}
	
	/**
	 * Writes the color defaults into the overlay store as its defaults, then sets every overlay key
	 * to its default.
	 */
	private void initializeFields() {
		initColorPreferences(fOverlayStore);
		// Resetting every overlay key fires change events, through which each background group's
		// listener refreshes its widgets.
		fOverlayStore.loadDefaults();
	}
	
	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Unhooks the overlay built in the constructor from the plugin store before replacing it
		// with a fresh, loaded and started one.
		fOverlayStore.stop();
		fOverlayStore= new OverlayPreferenceStore( this.getPreferenceStore(), fKeys);
		fOverlayStore.load();
		fOverlayStore.start();
	}
	
	
	/*
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// Colors are reset in the overlay only and reach the plugin store on OK; the field editors
		// load their plugin store defaults into their widgets without storing them.
		initializeFields();
		for(int i=0; i<this.appearenceFields.size();i++){
			((FieldEditor)this.appearenceFields.get(i)).loadDefault();
		}
		for(int i=0; i<this.codeAssistFields.size();i++){
			((FieldEditor)this.codeAssistFields.get(i)).loadDefault();
		}
		
		
		// The syntax list widgets have no store listener, so they are refreshed here by hand; this
		// needs a selected row.
		handleSyntaxColorListSelection();
		super.performDefaults();
	}
	
	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Order: overlay values go to the plugin store, then each field editor writes its value,
		// then the plugin store is saved.
		fOverlayStore.propagate();
		for(int i=0; i<this.appearenceFields.size();i++){
			((FieldEditor)this.appearenceFields.get(i)).store();
		}

		for(int i=0; i<this.codeAssistFields.size();i++){
			((FieldEditor)this.codeAssistFields.get(i)).store();
		}
		
		
		J2EEPlugin.getDefault().savePluginPreferences();
		// Always true, so the dialog may close; validity is enforced through setValid in
		// propertyChange.
		return true;
	}
	
	/**
	 * The page is valid while all its field editors are, as a field editor page is, so OK and Apply
	 * are refused while one holds an invalid value.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Other events, such as value changes, do not affect validity. Example: typing "abc" in
		// the delay field makes that editor invalid, valid becomes false, and OK is refused until
		// the text is corrected.
		if (!event.getProperty().equals(FieldEditor.IS_VALID))
			return;
		ArrayList fields = fieldEditors();
		boolean valid = true;
		for (int i = 0; i < fields.size(); i++)
			valid = valid && ((FieldEditor) fields.get(i)).isValid();
		setValid(valid);
	}

	/** The field editors of the General and Code Assist tabs. */
	private ArrayList fieldEditors() {
		// A new list each call, so the caller may change it freely without touching the page's own
		// lists.
		ArrayList fields = new ArrayList(appearenceFields);
		fields.addAll(codeAssistFields);
		return fields;
	}

	protected void performApply(){
		// Apply does the same work as OK; the returned true is not used.
		performOk();
	}

	/**
	 * Takes the overlay store's listener off the plugin store.
	 */
	public void dispose() {
		fOverlayStore.stop();
		super.dispose();
	}



}

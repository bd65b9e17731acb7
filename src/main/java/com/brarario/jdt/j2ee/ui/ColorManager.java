package com.brarario.jdt.j2ee.ui;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The colours of one JSP editor: one Color per RGB, disposed with the editor.
 */
public class ColorManager {

	/** The background of JSP elements, unless "jsp_background_default" is set. */
	public static final String JSP_BACKGROUND = "jsp_background";

	/**
	 * RGB -> Color. RGB compares by value, so each colour gets a single Color however often it is
	 * asked for.
	 */
	private Map colors = new HashMap(10);

	public Color getColor(RGB rgb) {
		Color color = (Color) colors.get(rgb);
		if (color == null) {
			// Must run on the UI thread, since Display.getCurrent is null on other threads.
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	/**
	 * A token coloured as the preferences say: the colour stored under colorKey, bold when
	 * colorKey + "_bold" is set, and on the JSP background when jspBackground is true.
	 */
	public IToken getToken(String colorKey, boolean jspBackground) {
		IPreferenceStore store = J2EEPlugin.getDefault().getPreferenceStore();
		// A null colorKey gives no foreground and is never bold.
		Color foreground = colorKey == null ? null : getColor(PreferenceConverter.getColor(store, colorKey));
		Color background = null;
		// The JSP background applies only when it is asked for and its "_default" flag is off.
		// Otherwise the editor's background shows.
		if (jspBackground && !store.getBoolean(JSP_BACKGROUND + "_default"))
			background = getColor(PreferenceConverter.getColor(store, JSP_BACKGROUND));
		int style = colorKey != null && store.getBoolean(colorKey + "_bold") ? SWT.BOLD : SWT.NORMAL;
		return new Token(new TextAttribute(foreground, background, style));
	}

	/**
	 * Colors already handed out in tokens are invalid after this. Later calls make new ones, which
	 * need another dispose.
	 */
	public void dispose() {
		for (Iterator i = colors.values().iterator(); i.hasNext();)
			((Color) i.next()).dispose();
		colors.clear();
	}
}

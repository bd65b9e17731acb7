/*
 * Fixed RGB defaults for the colours of JSP and XML syntax in the editor. The JSP entries include
 * a pale yellow background, and XML text sits on white.
 */
package com.brarario.jdt.j2ee.ui.preferences;

import org.eclipse.swt.graphics.RGB;

/**
 * Default colours of the JSP editor (EditorPreferencePage.initDefaults).
 */
public interface IJSPColorConstants {

	/**
	 * A pale yellow, unlike the white XML background, so JSP elements stand out.
	 */
	RGB JSP_BACKGROUND_COLOR = new RGB(255, 255, 225);

	/**
	 * A light red background, kept apart from the normal JSP background.
	 */
	RGB JSP_INVALID_BACKGROUND_COLOR = new RGB(255, 220, 220);

	RGB JSP_BRACKETS_COLOR = new RGB(160, 0, 0);

	RGB JSP_TAG_COLOR = new RGB(0, 128, 128);

	RGB JSP_STRING_COLOR = new RGB(42, 0, 255);

	RGB JSP_KEYWORDS_COLOR = new RGB(128, 64, 0);

	RGB JSP_VARIABLES_COLOR = new RGB(0, 128, 0);

	RGB JSP_COMMENTS_COLOR = new RGB(63, 95, 191);

	RGB XML_BACKGROUND_COLOR = new RGB(255, 255, 255);

	RGB XML_BRACKETS_COLOR = new RGB(0, 0, 128);

	RGB XML_TAG_COLOR = new RGB(0, 0, 128);

	RGB XML_STRING_COLOR = new RGB(42, 0, 255);

	RGB XML_ENTITY_COLOR = new RGB(128, 0, 128);

	RGB XML_PROCESSING_COLOR = new RGB(128, 128, 0);

	RGB XML_COMMENT_COLOR = new RGB(128, 128, 128);
}

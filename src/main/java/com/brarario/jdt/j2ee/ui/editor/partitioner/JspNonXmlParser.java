package com.brarario.jdt.j2ee.ui.editor.partitioner;

import org.apache.jasper.JasperException;
import org.apache.jasper.compiler.Mark;
import org.apache.jasper.compiler.Node;

/**
 * Parses JSP syntax (not the XML syntax) from the reader's cursor. Each parse() reads one element
 * (template text, a JSP comment, a directive, a scripting element, an EL expression, or a start or
 * closing tag) into the body of a new root and leaves the reader behind it, so the partition
 * scanner gets one node per call. Start tags of standard actions and custom tags are nodes of their
 * own, their bodies follow as further elements and their closing tags are Node.EndTag. A custom
 * tag is a tag whose prefix a taglib directive of the page declares. Text it cannot parse (an
 * unterminated element, an unknown action) throws a JasperException.
 */
public class JspNonXmlParser {

	/**
	 * Maps the name after "jsp:" to the node class. Each class is built reflectively through a
	 * (String, Mark, Node) constructor.
	 */
	private static final Object[][] ACTIONS = {
			{ "useBean", Node.UseBean.class }, { "setProperty", Node.SetProperty.class },
			{ "getProperty", Node.GetProperty.class }, { "include", Node.IncludeAction.class },
			{ "forward", Node.ForwardAction.class }, { "param", Node.ParamAction.class },
			{ "params", Node.ParamsAction.class }, { "plugin", Node.PlugIn.class },
			{ "fallback", Node.FallBackAction.class }, { "attribute", Node.NamedAttribute.class },
			{ "body", Node.JspBody.class }, { "element", Node.JspElement.class },
			{ "text", Node.JspText.class }, { "invoke", Node.InvokeAction.class },
			{ "doBody", Node.DoBodyAction.class } };

	private JspReader reader;

	private Mark start;

	public JspNonXmlParser(JspReader reader, Mark start) {
		this.reader = reader;
		this.start = start;
	}

	/**
	 * With no input left, the root comes back with no children.
	 */
	public Node.Root parse() throws JasperException {
		Node.Root root = new Node.Root(start, null, false);
		if (reader.hasMoreInput())
			parseElement(root);
		return root;
	}

	private void parseElement(Node parent) throws JasperException {
		int begin = reader.getCursor();
		Mark mark = reader.mark();
		// Checks run longest prefix first: "<%--", "<%@", "<%!" and "<%=" all begin with "<%", so
		// "<%" must be tried last.
		if (reader.matches("<%--")) {
			skip("--%>", "comment");
			new Node.Comment(source(begin), mark, parent);
		} else if (reader.matches("<%@")) {
			parseDirective(begin, mark, parent);
		} else if (reader.matches("<%!")) {
			// The mark is taken again after the delimiter, so the node's mark points at the Java
			// body, not at "<%".
			mark = reader.mark();
			new Node.Declaration(scripting(), mark, parent);
		} else if (reader.matches("<%=")) {
			mark = reader.mark();
			new Node.Expression(scripting(), mark, parent);
		} else if (reader.matches("<%")) {
			mark = reader.mark();
			new Node.Scriptlet(scripting(), mark, parent);
		} else if (reader.matches("${")) {
			parseEL(reader.mark(), parent);
		} else if (reader.startsWith("</") && tagPrefix(2) != null) {
			skipTag();
			new Node.EndTag(source(begin), mark, parent);
		} else if (reader.startsWith("<jsp:")) {
			parseAction(begin, mark, parent);
		} else if (reader.startsWith("<") && tagPrefix(1) != null) {
			skipTag();
			new Node.CustomTag(source(begin), mark, parent);
		} else {
			parseTemplateText(begin, mark, parent);
		}
	}

	private void parseDirective(int begin, Mark mark, Node parent) throws JasperException {
		// "<%@  page import=..." yields the name "page". Leading whitespace is skipped and the
		// name stops at the first non-letter.
		while (Character.isWhitespace((char) reader.peekChar(0)))
			reader.nextChar();
		int nameStart = reader.getCursor();
		while (Character.isLetter((char) reader.peekChar(0)))
			reader.nextChar();
		String name = source(nameStart);
		skipAttributes("%>", "directive");
		String text = source(begin);
		if (name.equals("page"))
			new Node.PageDirective(text, mark, parent);
		else if (name.equals("include"))
			new Node.IncludeDirective(text, mark, parent);
		else if (name.equals("taglib"))
			new Node.TaglibDirective(text, mark, parent);
		else if (name.equals("tag"))
			new Node.TagDirective(text, mark, parent);
		else if (name.equals("attribute"))
			new Node.AttributeDirective(text, mark, parent);
		else if (name.equals("variable"))
			new Node.VariableDirective(text, mark, parent);
		else
			// an empty or unknown name (maybe half typed) is a directive too; JspParseInfo reports it
			new Node.PageDirective(text, mark, parent);
	}

	private void parseAction(int begin, Mark mark, Node parent) throws JasperException {
		// Position 5 is just past "<jsp:", so "<jsp:useBean id=..." gives "useBean".
		String name = tagName(5);
		skipTag();
		String text = source(begin);
		for (int i = 0; i < ACTIONS.length; i++) {
			if (ACTIONS[i][0].equals(name)) {
				try {
					((Class) ACTIONS[i][1]).getConstructor(new Class[] { String.class, Mark.class, Node.class })
							.newInstance(new Object[] { text, mark, parent });
					return;
				} catch (Exception e) {
					// Reflection failures are wrapped so callers see only JasperException.
					throw new JasperException(e);
				}
			}
		}
		throw new JasperException("Invalid standard action jsp:" + name + " at " + begin);
	}

	/** Everything up to the matching '}'; quoted strings may hold braces. */
	private void parseEL(Mark mark, Node parent) throws JasperException {
		// begin is just past "${". The error message reports begin - 2, the offset of "$".
		int begin = mark.getCursor();
		int quote = 0;
		while (reader.hasMoreInput()) {
			int c = reader.nextChar();
			if (quote != 0) {
				// A backslash inside a string skips the next character, so an escaped quote does
				// not end the string.
				if (c == '\\')
					reader.nextChar();
				else if (c == quote)
					quote = 0;
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '}') {
				// The text ends before the closing "}", which is excluded.
				new Node.ELExpression(reader.getText(begin, reader.getCursor() - 1), mark, parent);
				return;
			}
		}
		throw new JasperException("Unterminated ${ at " + (begin - 2));
	}

	/**
	 * Text up to the next element: "<%", "${", a standard action or a custom tag, or their closing
	 * tags. "\$" is an escape and stays text.
	 */
	private void parseTemplateText(int begin, Mark mark, Node parent) {
		while (reader.hasMoreInput()) {
			// The element check is skipped on the first character, so each call consumes at least
			// one character and always makes progress.
			if (reader.getCursor() > begin && atElement())
				break;
			// "\$" is consumed as a pair, so "\${" never starts an EL expression.
			if (reader.peekChar(0) == '\\' && reader.peekChar(1) == '$')
				reader.nextChar();
			reader.nextChar();
		}
		new Node.TemplateText(source(begin), mark, parent);
	}

	private boolean atElement() {
		if (reader.startsWith("${"))
			return true;
		// The '<' test avoids the tag-name scan for most characters.
		return reader.peekChar(0) == '<' && (reader.startsWith("<%") || tagPrefix(1) != null
				|| reader.startsWith("</") && tagPrefix(2) != null);
	}

	/** The body of a scriptlet, expression or declaration, up to "%>". */
	private String scripting() throws JasperException {
		int from = reader.getCursor();
		skip("%>", "scripting element");
		// Ends 2 before the cursor to drop the "%>".
		return reader.getText(from, reader.getCursor() - 2);
	}

	/** The prefix of a tag name starting ahead of the cursor: "jsp" or a declared taglib prefix. */
	private String tagPrefix(int ahead) {
		String name = tagName(ahead);
		int colon = name.indexOf(':');
		// Rejects names with no colon or an empty prefix, such as "div" or ":x".
		if (colon < 1)
			return null;
		String prefix = name.substring(0, colon);
		// Undeclared prefixes return null, so "<c:out>" without a taglib directive for "c" stays
		// template text.
		if (prefix.equals("jsp") || reader.getTaglibPrefixes().contains(prefix))
			return prefix;
		return null;
	}

	private String tagName(int ahead) {
		StringBuffer name = new StringBuffer();
		int c;
		while ((c = reader.peekChar(ahead++)) != -1
				&& (Character.isLetterOrDigit((char) c) || c == ':' || c == '_' || c == '-' || c == '.'))
			name.append((char) c);
		return name.toString();
	}

	private void skipTag() throws JasperException {
		skipAttributes(">", "tag");
	}

	/**
	 * Moves past end, outside quoted attribute values; a value may hold a "<%= ... %>" expression
	 * with quotes of its own.
	 */
	private void skipAttributes(String end, String what) throws JasperException {
		int begin = reader.getCursor();
		int quote = 0;
		while (reader.hasMoreInput()) {
			// The end string counts only outside quotes, so a ">" inside an attribute value does
			// not end the tag.
			if (quote == 0 && reader.matches(end))
				return;
			// An embedded expression is skipped whole, even inside quotes, so the inner quotes in
			// value="<%= m.get("k") %>" do not change the quote state.
			if (reader.matches("<%=")) {
				skip("%>", what);
				continue;
			}
			int c = reader.nextChar();
			if (quote != 0 && c == quote)
				quote = 0;
			else if (quote == 0 && (c == '"' || c == '\''))
				quote = c;
		}
		throw new JasperException("Unterminated " + what + " at " + begin);
	}

	private void skip(String end, String what) throws JasperException {
		int begin = reader.getCursor();
		// On failure the cursor is left at the end. The message reports where the search began.
		if (!reader.skipUntil(end))
			throw new JasperException("Unterminated " + what + " at " + begin);
	}

	private String source(int begin) {
		return reader.getText(begin, reader.getCursor());
	}
}

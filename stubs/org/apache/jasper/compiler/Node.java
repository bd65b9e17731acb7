/*
 * Stand-in for the modified Jasper's org.apache.jasper.compiler.Node, which no registry serves
 * (stock Jasper keeps it package-private, without begin/end offsets and without Node$EndTag). The
 * node classes are those the plug-in's JSP parser (JspNonXmlParser) creates; their class names are
 * the partition types of the JSP editor. Only the members the plug-in calls.
 */
package org.apache.jasper.compiler;

import java.util.ArrayList;
import java.util.List;

import org.apache.jasper.JasperException;

public abstract class Node {

	private Mark startMark;

	private String text;

	private Nodes body;

	private int beginOffset;

	private int endOffset;

	/**
	 * Unlike Jasper's Node, which records its parent, this stub only appends the node to the
	 * parent's body and keeps no link back to the parent.
	 */
	public Node(String text, Mark start, Node parent) {
		this.text = text;
		this.startMark = start;
		if (parent != null) {
			if (parent.body == null)
				parent.body = new Nodes();
			parent.body.add(this);
		}
	}

	public Mark getStart() {
		return startMark;
	}

	public String getText() {
		return text;
	}

	public Nodes getBody() {
		return body;
	}

	public int getBeginOffset() {
		return beginOffset;
	}

	public void setBeginOffset(int beginOffset) {
		this.beginOffset = beginOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public void accept(Visitor v) throws JasperException {
		v.doVisit(this);
		if (body != null)
			body.visit(v);
	}

	/** A list of nodes: the body of a node. */
	public static class Nodes {

		private List list = new ArrayList();

		public void add(Node n) {
			list.add(n);
		}

		public int size() {
			return list.size();
		}

		public Node getNode(int index) {
			return (Node) list.get(index);
		}

		public void visit(Visitor v) throws JasperException {
			for (int i = 0; i < list.size(); i++)
				getNode(i).accept(v);
		}
	}

	/** Visits a node and then its body; subclasses override doVisit. */
	public static class Visitor {

		protected void doVisit(Node n) throws JasperException {
		}
	}

	/** The root of a parsed page; its body holds the parsed nodes. */
	public static class Root extends Node {

		/**
		 * The isXmlSyntax argument is ignored in this stub, whereas Jasper's Root stores it.
		 */
		public Root(Mark start, Node parent, boolean isXmlSyntax) {
			super(null, start, parent);
		}
	}

	/*
	 * The parsed elements. Scripting elements and EL expressions start after their opening
	 * delimiter and hold the text between the delimiters; all others start at their '<' and hold
	 * their whole source.
	 */

	public static class TemplateText extends Node {
		public TemplateText(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class Comment extends Node {
		public Comment(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class PageDirective extends Node {
		public PageDirective(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class IncludeDirective extends Node {
		public IncludeDirective(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class TaglibDirective extends Node {
		public TaglibDirective(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class TagDirective extends Node {
		public TagDirective(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class AttributeDirective extends Node {
		public AttributeDirective(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class VariableDirective extends Node {
		public VariableDirective(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class Declaration extends Node {
		public Declaration(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class Expression extends Node {
		public Expression(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class Scriptlet extends Node {
		public Scriptlet(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class ELExpression extends Node {
		public ELExpression(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class CustomTag extends Node {
		public CustomTag(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	/** The closing tag of a standard action or a custom tag. */
	public static class EndTag extends Node {
		public EndTag(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class UseBean extends Node {
		public UseBean(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class SetProperty extends Node {
		public SetProperty(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class GetProperty extends Node {
		public GetProperty(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class IncludeAction extends Node {
		public IncludeAction(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class ForwardAction extends Node {
		public ForwardAction(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class ParamAction extends Node {
		public ParamAction(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class ParamsAction extends Node {
		public ParamsAction(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class PlugIn extends Node {
		public PlugIn(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class FallBackAction extends Node {
		public FallBackAction(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class NamedAttribute extends Node {
		public NamedAttribute(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class JspBody extends Node {
		public JspBody(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class JspElement extends Node {
		public JspElement(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class JspText extends Node {
		public JspText(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class InvokeAction extends Node {
		public InvokeAction(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}

	public static class DoBodyAction extends Node {
		public DoBodyAction(String text, Mark start, Node parent) {
			super(text, start, parent);
		}
	}
}

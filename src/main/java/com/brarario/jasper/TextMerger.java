package com.brarario.jasper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.jasper.compiler.Node;

/**
 * Merges runs of template text in a parse tree: of consecutive template text nodes in one body
 * the first stands for the whole run, the others are marked merged into it (and the partition
 * mapper skips them, so the first one's span reaches the next node).
 */
public class TextMerger {

	/**
	 * Weak keys let the marks go with the parse tree; the map is synchronized so marking and
	 * reading may happen on different threads.
	 */
	private static Map merged = Collections.synchronizedMap(new WeakHashMap());

	/**
	 * Marks every template text node of the tree under node that follows another one in its body.
	 */
	public static void merge(Node node) {
		Node.Nodes body = node.getBody();
		for (int i = 0; body != null && i < body.size(); i++) {
			Node n = body.getNode(i);
			// Of three consecutive text nodes, the second and third are marked and the first is
			// not; every child is visited recursively.
			if (i > 0 && n instanceof Node.TemplateText && body.getNode(i - 1) instanceof Node.TemplateText)
				merged.put(n, Boolean.TRUE);
			merge(n);
		}
	}

	public static boolean isMergedTemplateTextNode(Node n) {
		return merged.containsKey(n);
	}
}

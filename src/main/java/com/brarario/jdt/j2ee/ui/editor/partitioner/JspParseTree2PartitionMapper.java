/*
 * Walks a Jasper parse tree and sets each node's begin and end offsets in the source from its
 * start mark and text length. Nodes with no start, merged template text and nodes whose start lies
 * in another file are skipped. Scripting and EL nodes are widened by their delimiters, and each
 * node's predecessor is stretched to end where it begins, so consecutive nodes leave no gaps; a
 * Root node breaks that chain.
 */
package com.brarario.jdt.j2ee.ui.editor.partitioner;

import com.brarario.jasper.TextMerger;

import org.apache.jasper.compiler.Node;

public class JspParseTree2PartitionMapper extends Node.Visitor {
  
  private String src;
  private Node previos=null;
  
  public JspParseTree2PartitionMapper(String jsp) {
    src = jsp;
  }
    
  public void doVisit(Node n) {

    if (n.getStart()==null)
      return;
    if (TextMerger.isMergedTemplateTextNode(n))
      return;
    if (!n.getStart().getFile().equals(src))
      return;
    int start = n.getStart().getCursor();
    int textlen = 0;
    if (n.getText()!=null)
      textlen = n.getText().length();
    if (n instanceof Node.TemplateText) {      
      n.setBeginOffset(start);
      n.setEndOffset(start+textlen);
    } else if (n instanceof Node.Expression) {
        // The 3 and 2 match the lengths of <%= and %>; scriptlets use 2 for <%, declarations 3 for
        // <%!, and EL uses 2 for ${ and 1 for }.
        n.setBeginOffset(start-3);
        n.setEndOffset(start+textlen+2);
    } else if (n instanceof Node.Scriptlet) {
      n.setBeginOffset(start-2);
      n.setEndOffset(start+textlen+2);
    } else if (n instanceof Node.Declaration) {
      n.setBeginOffset(start-3);
      n.setEndOffset(start+textlen+2);        
    } else if (n instanceof Node.PageDirective) {
      n.setBeginOffset(start);
      n.setEndOffset(start+textlen);        
    } else if (n instanceof Node.IncludeDirective) {
      n.setBeginOffset(start);
      n.setEndOffset(start+textlen);        
    }else if (n instanceof Node.ELExpression) {
      n.setBeginOffset(start-2);
      n.setEndOffset(start+textlen+1);        
    } else {
      n.setBeginOffset(start);
      n.setEndOffset(start+textlen);
    }    
    if (previos != null && previos.getEndOffset() != n.getBeginOffset()) {
      previos.setEndOffset(n.getBeginOffset());
    }
    if (n instanceof Node.Root)
    	previos = null;
    else
    	previos = n;
  }
}

/*
 * Feeds the Eclipse partitioner with JSP partitions by parsing the document text with a non-XML
 * JSP parser. setRange or setPartialRange creates a JspReader over the document; each nextToken
 * parses from the reader's cursor, takes the first body node and reports its range. The node's
 * class name is the token type, so the partition content types are the Jasper node class names.
 * Text that cannot be parsed becomes one template-text partition. getParseInfo separately parses
 * the whole file through the project once and caches the result.
 */
package com.brarario.jdt.j2ee.ui.editor.partitioner;

import com.brarario.jasper.JspParseInfo;
import com.brarario.jdt.j2ee.core.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.jasper.JasperException;
import org.apache.jasper.compiler.Mark;
import org.apache.jasper.compiler.Node;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class JspPartitionScanner implements IPartitionTokenScanner {
  
  /**
   * Flattens a parse tree in visit order and sets each collected node's end offset to the start
   * cursor of the next node; the last node's end is left as it was.
   */
  static class NodeCollector extends Node.Visitor {
    
    Node.Root root; // root of the jsp parse tree
    final JspPartitionScanner scanner;
    ArrayList nodes;

    NodeCollector(JspPartitionScanner scanner, Node.Root root) {
      this.scanner = scanner;
      this.root = root;
      this.nodes = new ArrayList();
    }

    public ArrayList collect() {
      try {
        // If the visit throws, the nodes gathered up to that point are still returned.
        root.accept(this);
      } catch (JasperException e) {
        // TODO handle error correctly
        e.printStackTrace();
      }
      return nodes;
    }

    protected void doVisit(Node n) throws JasperException {
      if (n instanceof Node.Root)
        return;
      Node prev = null;
      if (nodes.size() > 0)
        prev = (Node)nodes.get(nodes.size()-1);
      if (prev != null)
        prev.setEndOffset(n.getStart().getCursor());
      nodes.add(n);
    }    
  }
  
  /**
   * These strings must equal what getClass().getName() returns for the Jasper nodes, because
   * nextToken uses that name as the token type.
   */
  public static String TEMPLATETEXT = "org.apache.jasper.compiler.Node$TemplateText";  
  public static String SCRIPTLET = "org.apache.jasper.compiler.Node$Scriptlet";
  public static String JSPCOMMENT = "org.apache.jasper.compiler.Node$Comment";
  public static String ELEXPRESSION = "org.apache.jasper.compiler.Node$ELExpression";

  public static String[] TOKENTYPES = {
     "org.apache.jasper.compiler.Node$AttributeDirective",
     "org.apache.jasper.compiler.Node$AttributeGenerator",
     "org.apache.jasper.compiler.Node$Comment", 
     "org.apache.jasper.compiler.Node$CustomTag",  
     "org.apache.jasper.compiler.Node$DoBodyAction",  
     "org.apache.jasper.compiler.Node$ELExpression",  
     "org.apache.jasper.compiler.Node$EndTag",  
     "org.apache.jasper.compiler.Node$FallBackAction",  
     "org.apache.jasper.compiler.Node$ForwardAction",  
     "org.apache.jasper.compiler.Node$GetProperty",  
     "org.apache.jasper.compiler.Node$IncludeAction",  
     "org.apache.jasper.compiler.Node$IncludeDirective",  
     "org.apache.jasper.compiler.Node$InvokeAction",  
     "org.apache.jasper.compiler.Node$JspBody", 
     "org.apache.jasper.compiler.Node$JspElement",  
     "org.apache.jasper.compiler.Node$JspRoot", 
     "org.apache.jasper.compiler.Node$JspText",
     "org.apache.jasper.compiler.Node$NamedAttribute",
     "org.apache.jasper.compiler.Node$PageDirective",
     "org.apache.jasper.compiler.Node$ParamAction",
     "org.apache.jasper.compiler.Node$ParamsAction",
     "org.apache.jasper.compiler.Node$PlugIn",
     "org.apache.jasper.compiler.Node$Declaration", 
     "org.apache.jasper.compiler.Node$Expression",
     SCRIPTLET,
     "org.apache.jasper.compiler.Node$SetProperty",
     "org.apache.jasper.compiler.Node$TagDirective",
     "org.apache.jasper.compiler.Node$TaglibDirective",
     TEMPLATETEXT,
     "org.apache.jasper.compiler.Node$UninterpretedTag",
     "org.apache.jasper.compiler.Node$UseBean",
     "org.apache.jasper.compiler.Node$VariableDirective",
  }; 
  
  /**
   * Subsets of TOKENTYPES that group scripting elements, custom tags, directives and standard
   * actions.
   */
  public static String[] SCRIPTLETTOKENTYPES = {
    "org.apache.jasper.compiler.Node$Declaration", 
    "org.apache.jasper.compiler.Node$Expression",
    SCRIPTLET,
	 };

  public static String[] TAGTOKENTYPES = {
		 "org.apache.jasper.compiler.Node$CustomTag",
  };

  public static String[] DIRECTIVETOKENTYPES = {
	     "org.apache.jasper.compiler.Node$AttributeDirective",
	     "org.apache.jasper.compiler.Node$IncludeDirective",  
	     "org.apache.jasper.compiler.Node$PageDirective",
	     "org.apache.jasper.compiler.Node$TagDirective",
	     "org.apache.jasper.compiler.Node$TaglibDirective",
	     "org.apache.jasper.compiler.Node$VariableDirective",
  };

  public static String[] ACTIONTOKENTYPES = {
	     "org.apache.jasper.compiler.Node$DoBodyAction",  	   	    
	     "org.apache.jasper.compiler.Node$FallBackAction",  
	     "org.apache.jasper.compiler.Node$ForwardAction",  
	     "org.apache.jasper.compiler.Node$GetProperty",  
	     "org.apache.jasper.compiler.Node$IncludeAction",  
	     "org.apache.jasper.compiler.Node$InvokeAction", 
	     "org.apache.jasper.compiler.Node$NamedAttribute",
	     "org.apache.jasper.compiler.Node$ParamAction",
	     "org.apache.jasper.compiler.Node$ParamsAction",
	     "org.apache.jasper.compiler.Node$PlugIn",
	     "org.apache.jasper.compiler.Node$SetProperty",
	     "org.apache.jasper.compiler.Node$UseBean",
	     "org.apache.jasper.compiler.Node$EndTag", 	    
  };
	  
  /**
   * Cached whole-file parse result, filled in by getParseInfo.
   */
  JspParseInfo jspParseInfo = null;

  JspReader jspReader;  
  
  IFile file; 
  
  private IDocument document;
  
  private int end;
  /** current token offset */
  private int offset;
  /** current token length */
  private int length;
  private int position;
  /** maps Strings to Tokens */
  private Map tokens = new HashMap();
  
  private ArrayList nodesInQueue;
   
  public JspPartitionScanner() {
    super();  
  }

  /**
	 * Returns the next token in the document. The partition offset and length represent
	 * the next partition. The semantics are the same as <code>ITokenScanner.nextToken</code>.
	 *
	 * @return the next token in the partition
	 * @see ITokenScanner#nextToken()
	 */
  public IToken nextToken() {
		
    if (!jspReader.hasMoreInput())
      return Token.EOF;

    // get parse tree
    JspNonXmlParser parser = new JspNonXmlParser(jspReader, jspReader.mark());
    Node.Root root = null;     
    Node node = null;
    // The node's range runs from the reader cursor before parsing to the cursor after it.
    int begin = jspReader.getCursor();   
    try {        
      root = parser.parse();
      // Only the first node of the root's body becomes this token; the root itself is not used.
      node = root.getBody().getNode(0); // do not use root node
      node.setBeginOffset(begin);
      node.setEndOffset(jspReader.getCursor());
    } catch (Exception e ) {
      // TODO Error Handling 
      System.out.println("Parsing error: "+e);
    }
    
    // If parsing failed, everything left becomes one template-text token. The reader restarts at
    // its end. For text of length 100 and begin 40, the token covers 40 to 100, which is length 60.
    if (root == null) {
      // JspNonXmlParser not able to parse the rest: treat it as template text
      root = new Node.Root(new Mark("xx",0,0),null,false);
      node = new Node.TemplateText(jspReader.getText().substring(begin), new Mark("xx", 0, 0), root);
      node.setBeginOffset(begin);
      node.setEndOffset(jspReader.getText().length());
      jspReader = new JspReader(jspReader.getText(),node.getEndOffset(),node.getEndOffset());
    }
    
    offset = node.getBeginOffset();
    length = node.getEndOffset()-node.getBeginOffset();

     // A zero-length node yields EOF, which ends the scan.
     return getToken(node.getClass().getName());
  }
    
  public void setFile(IFile file) {
    this.file = file;
  }
 
  /**
   * Tokens are cached per type string, so each node class maps to one Token instance whose data is
   * the class name; a null type gives UNDEFINED.
   */
  private IToken getToken(String type) {
    if (length == 0)
      return Token.EOF;
    if (type == null)
      return Token.UNDEFINED;
            
    IToken token = (IToken) tokens.get(type);
    if (token == null) {
      token = new Token(type);
      tokens.put(type, token);
    }    
    return token;
  }

  /*
   * @see ITokenScanner#getTokenOffset()
   */
  public int getTokenOffset() {
    return offset;
  }

  /*
   * @see ITokenScanner#getTokenLength()
   */
  public int getTokenLength() {
    return length;
  }

  public void setRange(IDocument document, int offset, int length)	{
		this.document= document;
    
    // The reader spans from offset to the end of the document, and length stays zero until
    // nextToken sets a token.
    jspReader = new JspReader(document.get(), offset, document.getLength());
    this.offset = offset;
    this.length = 0;
	}

  /** 
   * Set the range of the scanner but start reading at offset.
   */
  public void setPartialRange(IDocument document, int offset, int length, String contentType, int partitionOffset) {  
    
  	  // When the region starts inside a partition, scanning restarts at that partition's start and
  	  // the length grows by the gap. For offset 50 and partitionOffset 40, d is 10 and the range
  	  // becomes 40 with length plus 10. A negative partitionOffset, or a d of 0 or less, keeps the
  	  // given offset.
  	  if (partitionOffset > -1) {
  		int d = offset - partitionOffset;
  		if (d > 0) {
  			setRange(document, partitionOffset, length + d);
  			return;
  		}
  	  }

  	setRange(document, offset, length);
  }

  /**
   * Needs setFile and setRange to have run, since it reads file and document. A non-null result is
   * kept for all later calls; if parsing throws, it stays null and the next call tries again.
   */
  public JspParseInfo getParseInfo() {
    if (jspParseInfo == null) {
      Project project = Project.findProject(file.getProject());
      try {
        jspParseInfo = project.parseJSP(file,document.get());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return jspParseInfo;
  }
}

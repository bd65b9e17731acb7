package com.brarario.jdt.j2ee.ui.editor.assist;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.WorkingCopyOwner;

/**
 * The Java class a JSP page stands for, as far as code assist and hovers need it: the page's
 * imports, its declarations as members, and its scriptlets and expressions in a service method
 * that declares the implicit objects. Each piece of JSP Java is copied unchanged, so an offset maps
 * between the page and the class by the piece it falls in.
 */
public class JspJavaSource {

	public static final String CLASS_NAME = "_JspPage";

	private static final Pattern IMPORT = Pattern.compile("\\simport\\s*=\\s*\"([^\"]*)\"");

	private StringBuffer source = new StringBuffer();

	/** {jsp offset, java offset, length} of each copied piece */
	private ArrayList pieces = new ArrayList();

	public JspJavaSource(String jsp) {
		ArrayList declarations = new ArrayList();
		ArrayList code = new ArrayList();
		// The servlet and JSP packages are imported so the implicit objects resolve.
		source.append("import javax.servlet.*;\nimport javax.servlet.http.*;\nimport javax.servlet.jsp.*;\n");
		int i = jsp.indexOf("<%");
		while (i >= 0) {
			// A JSP comment is skipped whole. An unclosed one ends the scan.
			if (jsp.startsWith("<%--", i)) {
				int end = jsp.indexOf("--%>", i);
				i = end < 0 ? -1 : jsp.indexOf("<%", end + 4);
				continue;
			}
			int start = i + 2;
			// Directives, declarations and expressions have a third mark, so "<%= x %>" at 10
			// gives start 13 and kind '='. A plain scriptlet gives kind '%'.
			if (jsp.startsWith("<%@", i) || jsp.startsWith("<%!", i) || jsp.startsWith("<%=", i))
				start++;
			int end = jsp.indexOf("%>", start);
			// An unclosed block runs to the end of the page.
			if (end < 0)
				end = jsp.length();
			char kind = jsp.charAt(start - 1);
			if (kind == '@') {
				String directive = jsp.substring(start, end);
				// Only page directives carry imports. A comma list such as "java.util.*,
				// java.io.*" gives one import line for each name.
				if (directive.trim().startsWith("page")) {
					Matcher m = IMPORT.matcher(directive);
					while (m.find()) {
						String[] names = m.group(1).split(",");
						for (int n = 0; n < names.length; n++) {
							if (names[n].trim().length() > 0)
								source.append("import ").append(names[n].trim()).append(";\n");
						}
					}
				}
			} else if (kind == '!')
				declarations.add(new int[] {start, end});
			else
				code.add(new int[] {start, end, kind == '=' ? 1 : 0});
			// Scanning resumes at the block's end, so a "<%" inside it is not taken as a new
			// block.
			i = jsp.indexOf("<%", end);
		}
		source.append("public class " + CLASS_NAME + " {\n");
		// Declarations go first as members, so pieces are not kept in page order, and the lookups
		// scan all of them.
		for (int d = 0; d < declarations.size(); d++) {
			copy(jsp, (int[]) declarations.get(d));
			source.append('\n');
		}
		source.append("public void _jspService(HttpServletRequest request, HttpServletResponse response) throws Throwable {\n"
				+ "PageContext pageContext = null; HttpSession session = null; ServletContext application = null;\n"
				+ "ServletConfig config = null; JspWriter out = null; Object page = this;\n");
		for (int c = 0; c < code.size(); c++) {
			int[] piece = (int[]) code.get(c);
			// An expression becomes the argument of out.print.
			if (piece[2] == 1) {
				source.append("out.print(");
				copy(jsp, piece);
				source.append(");\n");
			} else {
				copy(jsp, piece);
				source.append('\n');
			}
		}
		source.append("}\n}\n");
	}

	private void copy(String jsp, int[] piece) {
		// Recorded before appending, so the class offset is where the piece starts.
		pieces.add(new int[] {piece[0], source.length(), piece[1] - piece[0]});
		source.append(jsp.substring(piece[0], piece[1]));
	}

	public String getSource() {
		return source.toString();
	}

	/**
	 * The offset in the class of a page offset inside Java code (its ends included), or -1.
	 */
	public int toJava(int jspOffset) {
		for (int i = 0; i < pieces.size(); i++) {
			int[] piece = (int[]) pieces.get(i);
			// Both ends count. Pieces are kept apart by added characters in the class and by the
			// block marks in the page, so no offset matches two pieces.
			if (jspOffset >= piece[0] && jspOffset <= piece[0] + piece[2])
				return piece[1] + jspOffset - piece[0];
		}
		return -1;
	}

	/**
	 * The page offset of an offset in the class that lies in copied Java code, or -1.
	 */
	public int toJsp(int javaOffset) {
		for (int i = 0; i < pieces.size(); i++) {
			int[] piece = (int[]) pieces.get(i);
			if (javaOffset >= piece[1] && javaOffset <= piece[1] + piece[2])
				return piece[0] + javaOffset - piece[1];
		}
		return -1;
	}

	/**
	 * A working copy holding the class, in the default package of the first source folder of the
	 * file's Java project; null when the project has no source folder. The caller discards it.
	 */
	public ICompilationUnit getWorkingCopy(IFile file) throws JavaModelException {
		IJavaProject project = JavaCore.create(file.getProject());
		IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
		for (int i = 0; i < roots.length; i++) {
			if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
				ICompilationUnit unit = roots[i].getPackageFragment("").getCompilationUnit(CLASS_NAME + ".java");
				// A private owner keeps this copy apart from other working copies of the same
				// unit.
				ICompilationUnit copy = unit.getWorkingCopy(new WorkingCopyOwner() {
				}, null, null);
				copy.getBuffer().setContents(getSource());
				// its elements (locals, members) as the class now is
				copy.makeConsistent(null);
				return copy;
			}
		}
		return null;
	}
}

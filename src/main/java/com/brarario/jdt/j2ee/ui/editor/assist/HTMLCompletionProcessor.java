package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jdt.j2ee.ui.DocumentReader;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.editor.assist.taglib.TagLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import javax.servlet.jsp.tagext.TagAttributeInfo;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.IFileEditorInput;

/**
 * Completion processor for code completion for HTML
 */
public class HTMLCompletionProcessor implements IContentAssistProcessor
{

    /**
     * Stays null until a setter fills it, so by default no character triggers completion.
     */
    private char[] completionProposalAutoActivationCharacters = null;

    private String errorMessage = null;

    private IFile jspFile = null;

    /**
     * jspFile stays null for inputs that are not workspace files; tag libraries are then built
     * without a file.
     */
    public HTMLCompletionProcessor(JSPEditor editor)
    {
        if (editor.getEditorInput() instanceof IFileEditorInput)
            this.jspFile = ((IFileEditorInput) editor.getEditorInput()).getFile();
    }

    /**
     * @see IContentAssistProcessor#computeCompletionProposals(ITextViewer, int)
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset)
    {
        List customTagList = new ArrayList();
        // Cleared each time so an error from an earlier request isn't reported again.
        errorMessage = null;
        IDocument doc = viewer.getDocument();
        DocumentReader reader = new DocumentReader(doc, documentOffset);
        char c = reader.readBackward();
        ICompletionProposal[] result = new ICompletionProposal[0];
        if (c != '<' && c != '/')
        {
            // we are already writing without an inital '<' or '/'

            // don't assist for whitespace, nor at the start of the document
            boolean partialTag = !Character.isWhitespace(c) && c != DocumentReader.EOF;

            String[] hints = getTagHint(reader, c);
            // A colon in the first token marks a prefixed custom tag, for example "c:out".
            if (isCustomTag(hints)) // we can be writing a chunk of a custom
            // defined tag
            {
                if (hints.length == 1 && partialTag)
                {
                    customTagList = prepareTagList(partialTag, hints[0], viewer, documentOffset);

                }
                else
                {
                    // if more than 1 chunk of hint - the last one is the
                    // attribute hint
                    String attribute = (hints.length < 2) ? null : hints[hints.length - 1];
                    result = getCustomTagAttributeCompletionProposals(partialTag, viewer, documentOffset, hints[0],
                            attribute, hints);
                }
            }
            else
            // not custom tag
            {
                // Stays null when there is no token at all, which makes
                // getAttributeCompletionProposals set an error and return null.
                String[] words = null;
                if (hints.length == 1 && partialTag)
                {
                    // A name typed right after "</" is that of a closing tag.
                    boolean closing = new DocumentReader(doc, documentOffset - hints[0].length())
                            .readBackward() == '/';
                    if (!closing)
                        customTagList = prepareTagList(partialTag, hints[0], viewer, documentOffset);

                    // A partial plain-HTML name can still match a custom tag, so both lists are
                    // built, unless the tag is a closing one.
                    result = getHTMLTagCompletionProposals(hints[0], closing, documentOffset);
                }
                else
                {
                    // if more than 1 chunk of hint - the last one is the
                    // attribute
                    // hint
                    String attribute = (hints.length < 2) ? null : hints[hints.length - 1];
                    // get HTML tags - attribute specific keywords
                    if (partialTag)
                        words = HTMLKeywords.getAllWordsForTagWithPrefix(attribute, hints[0]);
                    else if (hints.length > 0)
                        words = HTMLKeywords.getTagKeywords(hints[0]);
                    result = getAttributeCompletionProposals(partialTag, attribute, words, documentOffset);
                }
            }

        }
        else
        // if ( c == '<' || c == '/' ) beginning of a new tag - this may be a
        // custom one as well; after '/' only closing HTML tags are offered
        {
            if (c == '<')
                customTagList = prepareTagList(false, null, viewer, documentOffset);
            result = getHTMLTagCompletionProposals(null, c == '/', documentOffset);
        }

        // combine results
        ICompletionProposal[] combinedResults = null;

        // result may be null after getAttributeCompletionProposals; it is then used alone and
        // swapped for an empty array below.
        if (customTagList != null && result != null)
        {
            combinedResults = new ICompletionProposal[customTagList.size() + result.length];

            ICompletionProposal[] tags = (ICompletionProposal[]) customTagList
                    .toArray(new ICompletionProposal[customTagList.size()]);

            System.arraycopy(tags, 0, combinedResults, 0, tags.length);
            System.arraycopy(result, 0, combinedResults, tags.length, result.length);
        }
        else
            combinedResults = result;
        if (combinedResults == null)
            // nothing to return
            combinedResults = new ICompletionProposal[0];

        sortProposals(combinedResults);
        return combinedResults;
    }

    /**
     * With a null hint every tag is offered; otherwise the typed hint is left out of the inserted
     * text. A closing tag inserts only the name and '>', for example "table>" after "</".
     */
    protected ICompletionProposal[] getHTMLTagCompletionProposals(String hint, boolean closing, int documentOffset)
    {
        String[] tagWords = null;
        if (hint == null)
            tagWords = HTMLKeywords.getTags();
        else
            tagWords = HTMLKeywords.getAllWordsWithPrefix(hint);

        ICompletionProposal[] proposals = new ICompletionProposal[tagWords.length];
        for (int k = 0; k < tagWords.length; k++)
        {
            // Example: hint "ta" and tag "table" insert "ble></table>", 12 characters.
            String replacementString = (hint == null) ? tagWords[k] + "></" + tagWords[k] + ">"
                    : tagWords[k].substring(hint.length()) + "></" + tagWords[k] + ">";
            // A closing tag keeps the name and its '>' only, for example "ble>" for hint "ta".
            if (closing)
                replacementString = replacementString.substring(0, replacementString.indexOf('>') + 1);
            // Subtracting the closing tag "</table>" (5 + 3) gives 4, which puts the cursor
            // between the open and close tags. A closing tag puts it after the '>'.
            int cursorPosition = closing ? replacementString.length()
                    : replacementString.length() - (tagWords[k].length() + 3);
            proposals[k] = new CompletionProposal(replacementString, // replacementString
                    documentOffset, // replacementOffset
                    0, // replacementLength
                    cursorPosition, // cursorPosition
                    null, // image
                    (closing ? "</" : "<") + tagWords[k] + ">", // displayString
                    null, // contextInformation
                    null); // additionalProposalInfo

        }
        return proposals;
    }

    private boolean isCustomTag(String[] hints)
    {
        if (hints == null || hints.length == 0)
            return false;
        if (hints[0].indexOf(':') > -1)
            return true;
        else
            return false;
    }

    /**
     * Reads backward to the nearest '<', then splits the text after it into tokens at whitespace,
     * '<' and '/'. Example: "<c:out val" gives ["c:out", "val"].
     */
    protected String[] getTagHint(DocumentReader reader, char c)
    {
        char currChar = c;
        Stack stack = new Stack();

        // Reads back to the '<' before the offset, or to the start of the document.
        while (currChar != '<' && currChar != DocumentReader.EOF)
        {
            stack.push(new Character(currChar));
            currChar = reader.readBackward();
        }

        StringBuffer hint = new StringBuffer();
        ArrayList hints = new ArrayList();
        boolean added = false;
        while (!stack.isEmpty())
        {
            currChar = ((Character) stack.pop()).charValue();

            if (!Character.isWhitespace(currChar) && currChar != '<' && currChar != '/')
            {
                hint.append(currChar);
                if (!added)
                {
                    // The buffer is added as soon as it starts and is then appended to in place,
                    // so the list holds whole tokens.
                    hints.add(hint);
                    added = true;
                }
                continue;
            }
            hint = new StringBuffer();
            added = false;
        }

        String[] result = new String[hints.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = hints.get(i).toString();
        }
        return result;
    }

    /**
     * Like the custom tag version in the subclass, but also appends JSP action attributes for the
     * tag.
     */
    private ICompletionProposal[] getCustomTagAttributeCompletionProposals(boolean partialTag, ITextViewer viewer,
            int documentOffset, String tagString, String prefix, String[] hints)
    {

        TagLibrary library = createTagLibrary(viewer, documentOffset);
        TagAttributeInfo[] attribs = library.getTagAttributes(tagString.trim());

        List result = new ArrayList();

        int plen = (prefix != null) ? prefix.length() : 0;
        for (int i = 0; attribs != null && i < attribs.length; i++)
        {
            if (prefix != null && partialTag)
            {
                if (attribs[i].getName().startsWith(prefix))
                {
                    String attribute = attribs[i].getName();
                    int alen = attribute.length();
                    result.add(new CompletionProposal(attribute.substring(plen, alen) + "=\"\"", // replacementString
                            documentOffset, // replacementOffset
                            0, // replacementLength
                            alen - plen + 2, // cursorPosition
                            null, // image
                            attribs[i].getName(), // displayString
                            null, // contextInformation
                            getAttributeAdditionalInfoString(attribs[i])));
                }
            }
            else
                // add all
                result.add(new CompletionProposal(attribs[i].getName() + "=\"\"", // replacementString
                        documentOffset, // replacementOffset
                        0, // replacementLength
                        attribs[i].getName().length() + 2, // cursorPosition
                        null, // image
                        attribs[i].getName(), // displayString
                        null, // contextInformation
                        getAttributeAdditionalInfoString(attribs[i])));
        }

        // add JSP action attributes
        List proposals = JSPActionCompletionProposal.getAttributeCompletionProposalsForPrefix(tagString, prefix,
                partialTag, hints, documentOffset);
        if (proposals != null && !proposals.isEmpty())
        {
            result.addAll(proposals);
        }

        return (ICompletionProposal[]) result.toArray(new ICompletionProposal[result.size()]);
    }

    private String getAttributeAdditionalInfoString(TagAttributeInfo info)
    {
        StringBuffer infoString = new StringBuffer();

        if (info != null)
        {
            infoString.append((info.isRequired()) ? "This is a required attribute. " : "This is NOT a required attribute. ");

            infoString.append((info.canBeRequestTime()) ? "This attribute can hold a request-time value. "
                    : "This attribute can NOT hold a request-time value. ");

            if (info.getTypeName() != null)
            {
                infoString.append("Use type: ");
                infoString.append(info.getTypeName());
            }

            return infoString.toString();
        }

        return null;
    }

    /**
     * Collects tag proposals for every taglib prefix in scope, then for every JSP action tag,
     * filtered by the hint.
     */
    protected List prepareTagList(boolean partialTag, String hint, ITextViewer viewer, int documentOffset)
    {
        TagLibrary library = createTagLibrary(viewer, documentOffset);
        String[] tagPrefixes = library.getTagPrefixes();
        List proposals;
        List taglist = new ArrayList();
        for (int i = 0; i < tagPrefixes.length; i++)
        {
            proposals = library.getCompletionProposalsForPrefix(tagPrefixes[i], hint, documentOffset);
            if (proposals != null && !proposals.isEmpty())
                taglist.addAll(proposals);

        }
        // add JSP actions
        tagPrefixes = JspActionKeywords.getTags();
        for (int i = 0; i < tagPrefixes.length; i++)
        {
            proposals = JSPActionCompletionProposal.getCompletionProposalsForPrefix(tagPrefixes[i], hint, documentOffset);
            if (proposals != null && !proposals.isEmpty())
                taglist.addAll(proposals);

        }


        return taglist;
    }

    protected TagLibrary createTagLibrary(ITextViewer viewer, int offset)
    {
        return new TagLibrary(viewer, jspFile, offset);
    }

    protected void sortProposals(ICompletionProposal[] result)
    {

        // Orders by display string one character at a time, with no locale rules.
        Arrays.sort(result, new Comparator()
        {

            public int compare(Object o1, Object o2)
            {
                String s1 = ((ICompletionProposal) o1).getDisplayString();
                String s2 = ((ICompletionProposal) o2).getDisplayString();
                int i;
                for (i = 0; i < s1.length() && i < s2.length(); i++)
                {
                    if (s1.charAt(i) > s2.charAt(i))
                        return 1;
                    if (s1.charAt(i) < s2.charAt(i))
                        return -1;
                }
                // When one string is a prefix of the other, the longer one sorts first.
                if (s1.length() > s2.length())
                    return -1;
                if (s1.length() < s2.length())
                    return 1;
                return 0;
            }
        });
    }

    /**
     * Returns null and sets the error message when no keyword list is known for the tag.
     */
    private ICompletionProposal[] getAttributeCompletionProposals(boolean partialTag, String prefix,
            String[] nonTagWords, int documentOffset)
    {
        if (nonTagWords == null)
        {
            errorMessage = "No completions found";
            return null;
        }

        int plen = (prefix == null) ? 0 : prefix.length();

        ICompletionProposal[] result = new ICompletionProposal[nonTagWords.length];
        for (int i = 0; i < nonTagWords.length; i++)
        {
            if (prefix != null && partialTag)
                result[i] = new CompletionProposal(nonTagWords[i].substring(plen) + "=''", // replacementString
                        documentOffset, // replacementOffset
                        0, // replacementLength
                        nonTagWords[i].length() - plen + 2, // cursorPosition
                        null, // image
                        nonTagWords[i], // displayString
                        null, // contextInformation
                        null); // additionalProposalInfo
            else
                result[i] = new CompletionProposal(nonTagWords[i] + "=''", // replacementString
                        documentOffset, // replacementOffset
                        0, // replacementLength
                        nonTagWords[i].length() + 2, // cursorPosition
                        null, // image
                        nonTagWords[i], // displayString
                        null, // contextInformation
                        null); // additionalProposalInfo

        }
        return result;
    }

    /**
     * @see IContentAssistProcessor#computeContextInformation(ITextViewer, int)
     */
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset)
    {
        return null;
    }

    /**
     * @see IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    public char[] getCompletionProposalAutoActivationCharacters()
    {
        return completionProposalAutoActivationCharacters;
    }

    /**
     * @see IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    public char[] getContextInformationAutoActivationCharacters()
    {
        return null;
    }

    /**
     * @see IContentAssistProcessor#getContextInformationValidator()
     */
    public IContextInformationValidator getContextInformationValidator()
    {
        return null;
    }

    public void setCompletionProposalAutoActivationCharacters(char[] chars)
    {
        completionProposalAutoActivationCharacters = chars;
    }

    /**
     * @see IContentAssistProcessor#getErrorMessage()
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

}

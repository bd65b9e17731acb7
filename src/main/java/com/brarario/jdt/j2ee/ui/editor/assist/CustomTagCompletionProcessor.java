/*
 * Computes JSP-editor completions in which any single partial word after '<' may be a custom tag
 * name, merging custom-tag proposals with HTML tag or tag-attribute proposals. The parent
 * processor supplies the backward hint reading, tag-list building, tag-library creation, HTML tag
 * proposals and sorting. This class overrides only the top-level choice and the attribute
 * proposals. The character before the caret picks the path: after '<' or '/' whole tags are
 * offered, and otherwise the hints before the caret choose between tag names and attributes.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jdt.j2ee.ui.DocumentReader;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.editor.assist.taglib.TagLibrary;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.TagAttributeInfo;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Completion processor for custom tag codeassist for HTML
 */
public class CustomTagCompletionProcessor extends HTMLCompletionProcessor
{
    public CustomTagCompletionProcessor(JSPEditor editor)
    {
        super(editor);

    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset)
    {
        List customTagList = new ArrayList();
        IDocument doc = viewer.getDocument();
        DocumentReader reader = new DocumentReader(doc, documentOffset);
        // Reads the character just before the caret. The reader is left one position further back,
        // so getTagHint continues from there.
        char c = reader.readBackward();
        ICompletionProposal[] result = new ICompletionProposal[0];
        if (c != '<' && c != '/')
        {

            // don't assist for whitespace
            boolean partialTag = !Character.isWhitespace(c);

            String[] hints = getTagHint(reader, c);
            // One hint plus a non-whitespace character means a tag name is still being typed, so
            // only matching custom tags are listed and result stays empty.
            if (hints.length == 1 && partialTag) // we can be writing a
            // chunk of a custom defined
            // tag
            {
                customTagList = prepareTagList(partialTag, hints[0], viewer, documentOffset);

            }
            else
            {
                // if more than 1 chunk of hint - the last one is the attribute
                // hint
                String attribute = (hints.length < 2) ? null : hints[hints.length - 1];
                // With one hint and trailing whitespace the prefix is null, so every attribute of
                // the tag in hints[0] is offered.
                result = getCustomTagAttributeCompletionProposals(partialTag, viewer, documentOffset, hints[0],
                        attribute);
            }

        }
        else
        // if ( c == '<' || c == '/' ) beginning of a new tag - this may be a
        // custom one as well
        {
            // Right after '<', every custom tag and every HTML tag is proposed; after '/', every
            // HTML tag as a closing tag.
            if (c == '<')
                customTagList = prepareTagList(false, null, viewer, documentOffset);
            result = getHTMLTagCompletionProposals(null, c == '/', documentOffset);
        }

        // combine results
        ICompletionProposal[] combinedResults = null;

        // The parent's prepareTagList returns a new list, so the else branch is reached only if an
        // override returns null.
        if (customTagList != null)
        {
            combinedResults = new ICompletionProposal[customTagList.size() + result.length];

            ICompletionProposal[] tags = (ICompletionProposal[]) customTagList
                    .toArray(new ICompletionProposal[customTagList.size()]);

            System.arraycopy(tags, 0, combinedResults, 0, tags.length);
            System.arraycopy(result, 0, combinedResults, tags.length, result.length);
        }

        else
            combinedResults = result;

        // The sort compares display strings character by character; when one is a prefix of the
        // other, the longer sorts first, for example "namespace" before "name".
        sortProposals(combinedResults);
        return combinedResults;
    }

    /**
     * Builds attribute proposals from the tag library found at the caret; unlike the parent's
     * version, it adds no JSP action attributes.
     */
    private ICompletionProposal[] getCustomTagAttributeCompletionProposals(boolean partialTag, ITextViewer viewer,
            int documentOffset, String tagString, String prefix)
    {
        TagLibrary library = createTagLibrary(viewer, documentOffset);
        // A null attribute array gives an empty result through the loop guard.
        TagAttributeInfo[] attribs = library.getTagAttributes(tagString.trim());

        List result = new ArrayList();

        int plen = (prefix != null) ? prefix.length() : 0;
        for (int i = 0; attribs != null && i < attribs.length; i++)
        {
            // Attributes are filtered by prefix only while a word is being typed.
            if (prefix != null && partialTag)
            {
                if (attribs[i].getName().startsWith(prefix))
                {
                    String attribute = attribs[i].getName();
                    int alen = attribute.length();
                    // Inserts only the untyped rest of the name plus ="". Example: prefix "va" and
                    // attribute "value" insert lue="", with the cursor at 5 - 2 + 2 = 5, between
                    // the quotes.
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

        return (ICompletionProposal[]) result.toArray(new ICompletionProposal[result.size()]);
    }

    /**
     * The text reads required or optional, then request-time support, then the type name if there
     * is one; a null info gives null.
     */
    private String getAttributeAdditionalInfoString(TagAttributeInfo info)
    {
        StringBuffer infoString = new StringBuffer();

        if (info != null)
        {
            infoString.append((info.isRequired()) ? "Required attribute. " : "Optional attribute. ");

            infoString.append((info.canBeRequestTime()) ? "This attribute can hold a request-time value. "
                    : "This attribute can NOT hold a request-time value. ");

            if (info.getTypeName() != null)
                infoString.append(info.getTypeName());

            return infoString.toString();
        }

        return null;
    }

}

/*
 * Wraps a namespace-aware DOM document that is loaded from a file or a string, or built empty with
 * a root element, and answers XPath queries against a current context node, root. Reads copy the
 * matched text into MclVariable maps and flag an environment error when a path matches nothing.
 * select builds a child parser over a node set; it shares the namespace bindings and the
 * compiled-expression cache, and next steps its root through the matches. Writes add elements or
 * attributes, or replace text, in the shared document, and saveTo serializes the whole owner
 * document with indentation.
 */
package com.evdazo.android.parser.xml;

import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.parser.service.SPSElementDto;
import com.evdazo.android.parser.service.SPSParser;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlSPSParser implements SPSParser
{
    /**
     * Owner of every node this parser reads or changes; selected parsers point at the same
     * document, so edits made through them appear in the parent's saveTo output.
     */
    private Document document;
    /**
     * Context node for every query: the Document itself for the three public constructors, and the
     * current match for a parser made by select.
     */
    private Node root;
    private XPath xPath = XPathFactory.newInstance().newXPath();
    /**
     * Prefix-to-URI bindings used by XPath and by addNode; handed by reference to selected
     * parsers, so a binding added later through setProperty on either one reaches both.
     */
    private SimpleNamespaceContext namespaceContext = new SimpleNamespaceContext();
    /**
     * Compiled expressions keyed by their exact text and shared with selected parsers, so one path
     * is compiled once per parser family.
     */
    private Map<String, XPathExpression> expressionCache = new HashMap<String, XPathExpression>();
    /**
     * Set only by the building constructor; when null, buildTransformer falls back to UTF-8.
     */
    private String exportEncoding;
    /**
     * Set only by the private constructor; a null selectResult means next returns false, and it
     * changes how getXpathValue treats a leading slash.
     */
    private NodeList selectResult;
    private int selectItemIndex;

    public XmlSPSParser(File file)
    {
        try
        {
            document = getDocumentBuilder().parse(file);
            root = document;
            xPath.setNamespaceContext(namespaceContext);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot parse XML file '" + file.getPath() + "'", e);
        }
    }

    public XmlSPSParser(String xml)
    {
        try
        {
            document = getDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            root = document;
            xPath.setNamespaceContext(namespaceContext);
        }
        catch (Exception e)
        {
            // Only the first 50 characters are quoted so the message stays short; a shorter string
            // is quoted whole.
            throw new RuntimeException("Cannot parse XML content '" + xml.substring(0, Math.min(50, xml.length())) + "...'", e);
        }
    }

    public XmlSPSParser(String rootName,
                        String version,
                        String exportEncoding,
                        Map<String, String> namespaces)
    {
        try
        {
            xPath.setNamespaceContext(namespaceContext);
            document = getDocumentBuilder().newDocument();
            // An empty version gives "1.0".
            document.setXmlVersion(StringUtil.isEmpty(version) ? "1.0" : version);
            Element xmlRoot;
            int colonPosition = rootName.indexOf(":");
            // A prefixed root name such as "ns:doc" needs "ns" among the namespaces, otherwise
            // construction fails; the element keeps the full qualified name.
            if (colonPosition >= 0)
            {
                String prefix = rootName.substring(0, colonPosition);
                if (!namespaces.containsKey(prefix))
                {
                    throw new RuntimeException("Missing namespace declaration for: " + prefix);
                }
                String localName = rootName.substring(colonPosition + 1);
                xmlRoot = document.createElementNS(namespaces.get(prefix), rootName);
            }
            else
            {
                xmlRoot = document.createElement(rootName);
            }
            document.appendChild(xmlRoot);
            // Each namespace is declared on the root as an xmlns attribute, so it appears in the
            // serialized output, and is also bound for prefixes in XPath and addNode.
            for (Map.Entry<String, String> ns : namespaces.entrySet())
            {
                xmlRoot.setAttribute("xmlns:" + ns.getKey(), ns.getValue());
                namespaceContext.bindNamespaceUri(ns.getKey(), ns.getValue());
            }
            root = document;
            this.exportEncoding = exportEncoding;
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot create XML document", e);
        }
    }

    /**
     * Precondition: selectResult holds at least one node, which select guarantees; item 0 becomes
     * the initial root, so the first match is current before any call to next.
     */
    private XmlSPSParser(NodeList selectResult, SimpleNamespaceContext namespaceContext, Map<String, XPathExpression> expressionCache)
    {
        this.selectResult = selectResult;
        selectItemIndex = 0;
        root = selectResult.item(0);
        document = root.getOwnerDocument();
        this.namespaceContext = namespaceContext;
        xPath.setNamespaceContext(namespaceContext);
        this.expressionCache = expressionCache;
    }

    @Override
    public void get(Map<String, MclVariable> variables, MclEnvironment environment)
    {
        // Each key of variables is an XPath evaluated from the current root.
        executeXpathsAndFillVariables(root, variables, environment);
    }

    public String getValue(String v) {
        try {
            // A colon after position 0 splits prefix and local name, and the prefix is resolved
            // through namespaceContext. A leading colon goes to the else branch, where substring
            // drops it, so ":id" is looked up as "id"; with no colon, indexOf gives -1 and the
            // whole name is used.
            if (v.indexOf(":") > 0){
                String nameSpace = v.substring(0, v.indexOf(":"));
                String nameValue = v.substring(v.indexOf(":") + 1);
                // Returns the value of the first child of the first matching descendant. The cast
                // fails when root is the Document, as it is for the public constructors, and a
                // missing match or a childless element also throws; every exception leads to the
                // XPath fallback below.
                return ((Element) root).getElementsByTagNameNS(namespaceContext.getNamespaceURI(nameSpace), nameValue).item(0).getChildNodes().item(0).getNodeValue();
            }
            else
                return ((Element) root).getElementsByTagName(v.substring(v.indexOf(":") + 1)).item(0).getChildNodes().item(0).getNodeValue();
        } catch (Exception e) {
            // May return null when the path matches nothing.
            return getXpathValue(root, v);
        }
    }

    /**
     * Appends to values and never clears it: one entry per direct element child of root, in
     * document order, holding the child's leading text, or "" when the child is empty or starts
     * with a non-text node. For a root <r><a>1</a><b/><c><d/></c></r> this adds "1", "", "".
     */
    @Override
    public void getAllValues(String xpath, List<String> values)
    {
        String text;
        if (root.hasChildNodes())
        {
            Node child = root.getFirstChild();
            do
            {
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element elem = (Element) child;
                    text = null;
                    if (elem.hasChildNodes())
                    {
                        Node childelem = elem.getFirstChild();
                        switch (childelem.getNodeType())
                        {
                            case  Node.ATTRIBUTE_NODE:
                            case   Node.TEXT_NODE:
                                text = childelem.getNodeValue();
                                break;
                        }
                    }
                    if (text == null)
                    {
                        text = "";
                    }
                    values.add(text);
                }
                child = child.getNextSibling();
            }
            while (child != null);
        }
    }

    /**
     * Fills variables relative to the first node that xpath matches, or relative to root when
     * xpath is empty. When nothing matches, the variables are left untouched and no error is set.
     */
    @Override
    public void getObject(String xpath, Map<String, MclVariable> variables, MclEnvironment environment)
    {
        try
        {
            if (!StringUtil.isEmpty(xpath))
            {
                XPathExpression expr = expressionCache.get(xpath);
                if (expr == null)
                {
                    Log.v("MclDroidJava-SPS", "put in cache :"+xpath);
                    xPath.reset();
                    xPath.setNamespaceContext(namespaceContext);
                    expr = xPath.compile(xpath);
                    expressionCache.put(xpath, expr);
                }
                Node selectedRoot;
                // Root is detached from its parent during evaluation, so parent and sibling steps
                // stop at root. The saved next sibling lets insertBefore restore root at the same
                // position; a null sibling appends it last.
                Node parent = root.getParentNode();
                if (parent != null)
                {
                    Node nextSibling = root.getNextSibling();
                    parent.removeChild(root);
                    selectedRoot = (Node) expr.evaluate(root, XPathConstants.NODE);
                    parent.insertBefore(root, nextSibling);
                }
                else
                {
                    selectedRoot = (Node) expr.evaluate(root, XPathConstants.NODE);
                }
                if (selectedRoot != null)
                {
                    executeXpathsAndFillVariables(selectedRoot, variables, environment);
                }
            }
            else
            {
                executeXpathsAndFillVariables(root, variables, environment);
            }
        }
        catch (XPathExpressionException e)
        {
            throw new RuntimeException("Cannot execute XPath expression '" + xpath + "'", e);
        }
    }

    @Override
    public SPSParser select(String xpath)
    {
        try
        {
            XPathExpression expr = expressionCache.get(xpath);
            if (expr == null)
            {
                xPath.reset();
                xPath.setNamespaceContext(namespaceContext);
                expr = xPath.compile(xpath);
                expressionCache.put(xpath, expr);
            }
            NodeList selectedRoot;
            Node parent = root.getParentNode();
            if (parent != null)
            {
                Node nextSibling = root.getNextSibling();
                parent.removeChild(root);
                selectedRoot = (NodeList) expr.evaluate(root, XPathConstants.NODESET);
                parent.insertBefore(root, nextSibling);
            }
            else
            {
                selectedRoot = (NodeList) expr.evaluate(root, XPathConstants.NODESET);
            }
            // Returns null rather than an empty parser when nothing matches, so callers must check
            // before reading or iterating.
            return selectedRoot != null && selectedRoot.getLength() > 0
                   ? new XmlSPSParser(selectedRoot, namespaceContext, expressionCache)
                   : null;
        }
        catch (XPathExpressionException e)
        {
            throw new RuntimeException("Cannot execute XPath expression '" + xpath + "'", e);
        }
    }

    /**
     * The index starts at 0 with item 0 already current, so the first call moves to item 1. Past
     * the end, next returns false and root stays on the last match. Typical use: select, read,
     * then repeat while next returns true.
     */
    @Override
    public boolean next()
    {
        if (selectResult == null)
        {
            return false;
        }
        ++selectItemIndex;
        if (selectItemIndex < selectResult.getLength())
        {
            root = selectResult.item(selectItemIndex);
            return true;
        }
        return false;
    }

    @Override
    public void close()
    {
    }

    /**
     * Unlike the reads, the path is compiled on every call and evaluated with root still attached,
     * and it must match an element. The type chooses the placement: 'C' or null adds a child, 'S'
     * a sibling, and 'A' an attribute with an empty value.
     */
    @Override
    public void add(String path, String newElementName, Character type)
    {
        try
        {
            Element currentNode = (Element) xPath.evaluate(path, root, XPathConstants.NODE);
            if (currentNode == null)
            {
                throw new RuntimeException("Cannot find node under XPath expression '" + path + "'");
            }
            addNode(currentNode, newElementName, type, null);
        }
        catch (XPathExpressionException e)
        {
            throw new RuntimeException("Cannot execute XPath expression '" + path + "'", e);
        }
    }

    /**
     * The new element is always a child of the match. Each dto is then added relative to it, using
     * its path as the name and its type as the placement: 'S' puts the node after the new element,
     * and 'A' makes it an attribute of the new element.
     */
    @Override
    public void addObject(String path, String newElementName, List<SPSElementDto> elements)
    {
        try
        {
            Element newRoot;
            Element currentNode = (Element) xPath.evaluate(path, root, XPathConstants.NODE);
            if (currentNode == null)
            {
                throw new RuntimeException("Cannot find node under XPath expression '" + path + "'");
            }
            newRoot = addNode(currentNode, newElementName, null, null);
            for (SPSElementDto element : elements)
            {
                addNode(newRoot, element.getPath(), element.getType(), element.getValue());
            }
        }
        catch (XPathExpressionException e)
        {
            throw new RuntimeException("Cannot execute XPath expression '" + path + "'", e);
        }
    }

    /**
     * Each path is evaluated from root, and setTextContent replaces all children with one text
     * node; a null value empties the node. Processing stops at the first path that matches
     * nothing, and earlier changes stay in place.
     */
    @Override
    public void setValue(List<SPSElementDto> elements)
    {
        try
        {
            for (SPSElementDto element : elements)
            {
                Node node = (Node) xPath.evaluate(element.getPath(), root, XPathConstants.NODE);
                if (node == null)
                {
                    throw new RuntimeException("Cannot find node under XPath expression '" + element.getPath() + "'");
                }
                node.setTextContent(element.getValue() == null ? "" : element.getValue());
            }
        }
        catch (XPathExpressionException e)
        {
            throw new RuntimeException("Cannot execute XPath expression", e);
        }
    }

    /**
     * Serializes the whole document, even from a selected parser, after creating any missing
     * parent directories.
     */
    @Override
    public void saveTo(File file)
    {
        try
        {
            FileOutputStream outputStream;
            file.getParentFile().mkdirs();
            Transformer transformer = buildTransformer();
            DOMSource source = new DOMSource(document);
            outputStream = MclEngineProxyHelper.FileOutputStream(file);
            StreamResult out = new StreamResult(outputStream);
            transformer.transform(source, out);
            outputStream.close();
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot save XML content to file", e);
        }
    }

    /**
     * The variable receives the text of the whole document, not only the current root.
     */
    @Override
    public void saveTo(MclVariable gOut)
    {
        try
        {
            Transformer transformer = buildTransformer();
            DOMSource source = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult out = new StreamResult(writer);
            transformer.transform(source, out);
            String output = writer.getBuffer().toString();
            gOut.Set(output);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot save XML content to variable", e);
        }
    }

    /**
     * Only NAMESPACE is accepted, ignoring case. The values alternate prefix and URI, and an odd
     * trailing value is ignored, so ("a", "urn:a", "b") binds only "a".
     */
    @Override
    public void setProperty(String name, String... values)
    {
        if ("NAMESPACE".equalsIgnoreCase(name))
        {
            int i = 0;
            while (i+1 < values.length)
            {
                namespaceContext.bindNamespaceUri(values[i], values[i+1]);
                i += 2;
            }
        }
        else
        {
            throw new RuntimeException("Invalid property '" + name + "' for XML SPS parser");
        }
    }

    /**
     * Sets up DocumentBuilder.
     *
     * @return DocumentBuilder instance
     * @throws javax.xml.parsers.ParserConfigurationException
     */
    private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
    {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is what lets getElementsByTagNameNS and prefixed XPath expressions
        // match.
        docFactory.setNamespaceAware(true);
        docFactory.setValidating(false);
        // Keep external entities from being resolved where the parser supports it
        try
        {
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException ignored)
        {
        }
        return docFactory.newDocumentBuilder();
    }

    /**
     * Every variable is assigned, even after a failure: a found text is stored as is, while empty
     * text or no match calls Set with no argument. A miss also raises the flag, and error code 1
     * is set once, after the loop.
     */
    private void executeXpathsAndFillVariables(Node source, Map<String, MclVariable> variables, MclEnvironment environment)
    {
        boolean anyFails = false;
        for (Map.Entry<String, MclVariable> entry : variables.entrySet())
        {
            MclVariable gOut = entry.getValue();
            String value = getXpathValue(source, entry.getKey());
            if (value != null)
            {
                if (value.isEmpty())
                {
                    gOut.Set();
                }
                else
                {
                    gOut.Set(value);
                }
            }
            else
            {
                anyFails = true;
                gOut.Set();
            }
        }
        if (anyFails)
        {
            environment.SetError(1L, "");
        }
    }

    private String getXpathValue(Node source, String xpathExpr)
    {
        try
        {
            // When reading from a node other than root, or from any selected parser, the leading
            // slash is removed, so "/name" is read as the child "name" of source. A lone "/"
            // becomes "" and then "text()".
            if (xpathExpr.startsWith("/") && (source != root || selectResult != null))
            {
                xpathExpr = xpathExpr.substring(1);
            }
            String expression;
            if (StringUtil.isEmpty(xpathExpr))
            {
                expression = "text()";
            }
            else
            {
                expression = xpathExpr;
            }
            XPathExpression expr = expressionCache.get(expression);
            if (expr == null)
            {
                xPath.reset();
                xPath.setNamespaceContext(namespaceContext);
                expr = xPath.compile(expression);
                expressionCache.put(expression, expr);
            }
            Node node;
            // Same detach-and-restore step as in getObject.
            Node parent = source.getParentNode();
            if (parent != null)
            {
                Node nextSibling = source.getNextSibling();
                parent.removeChild(source);
                node = (Node) expr.evaluate(source, XPathConstants.NODE);
                parent.insertBefore(source, nextSibling);
            }
            else
            {
                node = (Node) expr.evaluate(source, XPathConstants.NODE);
            }
            if (node != null)
            {
                // null means nothing matched; "" means a node matched but has no text.
                return getNodeText(node);
            }
            else
            {
                return null;
            }
        }
        catch (XPathExpressionException e)
        {
            throw new RuntimeException("Cannot execute XPath expression '" + xpathExpr + "'", e);
        }
    }

    /**
     * Looks down only one level: an element with children is replaced by its first child. <a>x</a>
     * gives "x", <a><b>x</b></a> gives "" because the first child is an element, and an attribute
     * gives its value; a CDATA or comment first child also gives "".
     */
    private String getNodeText(Node node)
    {
        String nodeText;
        short type = node.getNodeType();
        if (type == Node.ELEMENT_NODE && node.hasChildNodes())
        {
            node = node.getFirstChild();
            type = node.getNodeType();
        }
        if (type != Node.ATTRIBUTE_NODE && type != Node.TEXT_NODE)
        {
            nodeText = "";
        }
        else
        {
            nodeText = node.getNodeValue();
        }
        return nodeText;
    }

    /**
     * Returns the new element for CHILD and SIBLING, and null for ATTRIBUTE.
     */
    private Element addNode(Element parent, String path, Character type, String value)
    {
        Element newNode = null;
        String namespaceUri;
        String localName;
        boolean hasNamespacePrefix;
        // The prefix only selects the namespace URI; the node is named with the full prefixed
        // path.
        int colonPosition = path.indexOf(":");
        if (colonPosition >= 0)
        {
            hasNamespacePrefix = true;
            String prefix = path.substring(0, colonPosition);
            localName = path.substring(colonPosition + 1);
            namespaceUri = namespaceContext.getNamespaceURI(prefix);
        }
        else
        {
            hasNamespacePrefix = false;
            namespaceUri = "";
            localName = path;
        }
        NewElementType elementType = getNewElementType(type);
        switch (elementType)
        {
            // Appended after any existing children of parent.
            case CHILD:
                Node xmlElement;
                if (hasNamespacePrefix)
                {
                    xmlElement = document.createElementNS(namespaceUri, path);
                }
                else
                {
                    xmlElement = document.createElement(path);
                }
                if (value != null)
                {
                    xmlElement.setTextContent(value);
                }
                newNode = (Element) parent.appendChild(xmlElement);
                break;

            // Inserted directly after parent within the grandparent, so parent must itself have a
            // parent node.
            case SIBLING:
                Node xmlElement2;
                if (hasNamespacePrefix)
                {
                    xmlElement2 = document.createElementNS(namespaceUri, path);
                }
                else
                {
                    xmlElement2 = document.createElement(path);
                }
                if (value != null)
                {
                    xmlElement2.setTextContent(value);
                }
                parent.getParentNode().insertBefore(
                        xmlElement2,
                        parent.getNextSibling());
                newNode = (Element) xmlElement2;
                break;

            // Sets the attribute on parent, replacing one with the same name; a null value is
            // stored as "".
            case ATTRIBUTE:
                if (hasNamespacePrefix)
                {
                    parent.setAttributeNS(namespaceUri, path, value == null ? "" : value);
                }
                else
                {
                    parent.setAttribute(path, value == null ? "" : value);
                }
                break;

            default:

                break;
        }
        return newNode;
    }

    private Transformer buildTransformer() throws TransformerConfigurationException
    {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Parsers made from a file, a string or select have no exportEncoding, so they always
        // write UTF-8.
        t.setOutputProperty(OutputKeys.ENCODING, exportEncoding != null ? exportEncoding : "UTF-8");
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        // Indents each nesting level by four spaces.
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        return t;
    }

    /**
     * Maps the type ignoring case, so 's' gives SIBLING; null gives CHILD, and an unknown letter
     * gives CHILD with a logged warning.
     */
    private static NewElementType getNewElementType(Character type)
    {
        if (type == null)
        {
            return NewElementType.CHILD;
        }
        NewElementType obj;
        switch (Character.toUpperCase(type))
        {
            case 'S':
                obj = NewElementType.SIBLING;
                break;
            case 'C':
                obj = NewElementType.CHILD;
                break;
            case 'A':
                obj = NewElementType.ATTRIBUTE;
                break;
            default:
                obj = NewElementType.CHILD;
                Log.w("MclDroidJava", "SPS cannot parse new element type '" + String.valueOf(type) +
                                      "'. Fallback to default value.");
                break;
        }
        return obj;
    }

    private enum NewElementType
    {
        ATTRIBUTE, SIBLING, CHILD;
    }
}

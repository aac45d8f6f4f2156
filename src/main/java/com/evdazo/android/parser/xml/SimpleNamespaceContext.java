package com.evdazo.android.parser.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespace prefixes bound for the XPath expressions of an XML SPS parser.
 */
public class SimpleNamespaceContext implements NamespaceContext
{
    private final Map<String, String> prefixToNamespaceUri = new HashMap<String, String>();

    public void bindNamespaceUri(String prefix, String namespaceUri)
    {
        prefixToNamespaceUri.put(prefix, namespaceUri);
    }

    @Override
    public String getNamespaceURI(String prefix)
    {
        if (prefix == null)
        {
            throw new IllegalArgumentException("No prefix provided");
        }
        if (XMLConstants.XML_NS_PREFIX.equals(prefix))
        {
            return XMLConstants.XML_NS_URI;
        }
        if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix))
        {
            return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
        }
        String namespaceUri = prefixToNamespaceUri.get(prefix);
        return namespaceUri != null ? namespaceUri : XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceUri)
    {
        Iterator<String> prefixes = getPrefixes(namespaceUri);
        return prefixes.hasNext() ? prefixes.next() : null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceUri)
    {
        List<String> prefixes = new ArrayList<String>();
        for (Map.Entry<String, String> entry : prefixToNamespaceUri.entrySet())
        {
            if (entry.getValue().equals(namespaceUri))
            {
                prefixes.add(entry.getKey());
            }
        }
        return prefixes.iterator();
    }
}

/*
 * Declares the operations of a structured-document parser: reading values into MclVariable maps,
 * selecting and iterating over matches, adding elements or attributes, setting text, and saving to
 * a file or a variable.
 */
package com.evdazo.android.parser.service;

import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface SPSParser
{
    void get(Map<String, MclVariable> variables, MclEnvironment environment);

    String getValue(String path);

    void getObject(String xpath, Map<String, MclVariable> variables, MclEnvironment environment);
    
    void getAllValues(String xpath, List<String> values);

    void saveTo(MclVariable gOut);
    
    void saveTo(File file);

    /**
     * In the XML implementation, select returns null when nothing matches, and next moves root to
     * the following match.
     */
    SPSParser select(String xpath);

    boolean next();

    void close();

    void add(String path, String newElementName, Character type);

    void addObject(String path, String newElementName, List<SPSElementDto> elements);

    void setValue(List<SPSElementDto> elements);

    void setProperty(String name, String ... values);
}

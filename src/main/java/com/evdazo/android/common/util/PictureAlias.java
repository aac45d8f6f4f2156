/*
 * Holds one picture alias as a name, a type, a file path and a list of property/value pairs; the
 * three strings are fixed at construction because there are no setters, and PictureAliasManager
 * looks entries up by the alias string.
 */
package com.evdazo.android.common.util;

import java.util.ArrayList;

/**
 *
 * Holds a picture alias with its type, file path and properties
 *
 */
public class PictureAlias
{
    private String alias;
    private String type;
    private String filePath;
    private ArrayList<PictureProperties> propertyList = new ArrayList<PictureProperties>();

    public PictureAlias(String alias, String type, String filePath,
            ArrayList<PictureProperties> propertyList)
    {
        this.alias = alias;
        this.type = type;
        this.filePath = filePath;
        // The passed list replaces the empty default list, so a null argument leaves the field
        // null.
        this.propertyList = propertyList;
    }

    public static class PictureProperties
    {
        private String property;
        private String value;

        public PictureProperties(String property, String value)
        {
            this.property = property;
            this.value = value;
        }

        public String getProperty()
        {
            return property;
        }

        public String getValue()
        {
            return value;
        }
    }

    /**
     * @return Returns the alias.
     */
    public String getAlias()
    {
        return alias;
    }

    /**
     * @return Returns the type.
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return Returns the filePath.
     */
    public String getFilePath()
    {
        return filePath;
    }

    /**
     * @return Returns the propertyList.
     */
    public ArrayList<PictureProperties> getPropertyList()
    {
        // Returns the stored list itself, so changes a caller makes to it change this alias.
        return propertyList;
    }
}

/*
 * Names the SPS sub-commands; the uppercased second call parameter selects one by name.
 */
package com.evdazo.android.parser.instruction;

public enum SPSCommand {
    LOADXML,
    LOADJSON,
    GET, 
    GETOBJECT,
    SELECT,
    NEXT,
    EXPORT,
    NEWXML, 
    NEWJSON,
    ADD, 
    ADDOBJECT,
    SET,
    IMPORT,
    SAVE,
    SETPROPERTY,
    CLOSE
}

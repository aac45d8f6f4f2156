package com.evdazo.android.parser;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclSyntaxError;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.AbstractMclPlugin;
import com.evdazo.android.common.util.InstructionInstantiator;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.parser.instruction.SPSInstruction;

public class ParserPlugin extends AbstractMclPlugin {

    /**
     * Holds the most recently constructed plugin. It stays null until a constructor has run.
     */
    private static ParserPlugin INSTANCE;

    public ParserPlugin(Context context) {
        super(context);

        // Each construction overwrites the static field, so getInstance returns the latest
        // instance, not the first.
        INSTANCE = this;
    }

    public static ParserPlugin getInstance() {
        return INSTANCE;
    }

    @Override
    public void performRegistration() {
        // Binds the script function "SPS" to handleSPS by its method name. Renaming handleSPS
        // without changing this string breaks the binding.
        MclEngineProxy.RegisterFunctionEx("SPS", this, "handleSPS", true, 400);
    }

    @Override
    public void terminate() {
    }

    /**
     * 	SPS alias command parameters
     * 	Available commands are
     * 		LoadXml
     * 			P1 : alias
     * 			P2 : 'SPS.LoadXml'
     * 			P3 : content-type ('F' = Read content from file; 'S' = String)
     * 			P4 : content : path of the file or xml string
     * 
     *  	LoadJson
     * 			P1 : alias
     * 			P2 : 'SPS.LoadJson'
     * 			P3 : content-type ('F' = Read content from file; 'S' = String)
     * 			P4 : content : path of the file or json string
     * 
     * 		Get
     * 			P1 : alias
     * 			P2 : 'SPS.Get'
     * 			P3 to 2*n+3 :	path 
     * 							Variable 
     * 
     * 		GetObject
     * 			P1 : alias
     * 			P2 : 'SPS.GetObject'
     * 			P3 : path (path of parent element of object to import)
     * 			P4 to 2*n+3 :	path 
     * 							Variable 
     * 
     * 		Select
     * 			P1 : alias
     * 			P2 : 'SPS.Select'
     * 			P3 : path (of element selected)
     * 			P4 : new alias (new alias available for the selected part)
     *			P5 : label of the code (to jump to when object structure is found (ONTRUE))
     * 			P6 : label of the code (to jump to when object structure is not found (ONFALSE))
     * 
     * 		Next
     * 			P1 : alias
     * 			P2 : 'SPS.Next'
     *			P3 : label of the code (to jump to when object structure is found (ONTRUE))
     * 			P4 : label of the code (to jump to when object structure is not found (ONFALSE))
     * 
     * 		Export
     * 			P1 : alias
     * 			P2 : 'SPS.Export'
     * 			P3 : path (of the elements to export)
     * 			P4 : filetable alias
     * 			P5 : File Format (F = FIELDS; V = VALUE)(optional <= Default = F)
     * 			P6 and following : column to write (only with VALUE format)
     * 						  path
     * 						  (with FIELDS format and no P6, all values are written in sequence)
     * 
     * 		NewXml
     * 			P1 : alias
     * 			P2 : 'SPS.NewXml'
     * 			P3 : rootTag  (name of the root tag)
     * 			P4 : namespace (optional)
     * 			P5 : schema (optional)
     * 			P6 to 2*n+4 :  namespace prefix (optional if not in schema) 
     * 			               namespace (value of the namespace prefix) 
     * 
     * 		NewJson
     * 			P1 : alias
     * 			P2 : 'SPS.NewJson'
     * 			P3 : type (optional)
     * 
     * 		Add
     * 			P1 : alias
     * 			P2 : 'SPS.Add'
     * 			P3 to 3*n+2 :  tagname
     * 					 	   value
     * 					 	   typecol (optional)
     * 
     * 		AddObject
     * 			P1 : alias
     * 			P2 : 'SPS.AddObject'
     * 			P3 : tagname
     * 			P4 : path (path of created element(s))
     * 			P5 to 3*n+5 :  tagname
     * 					 	   value
     * 					 	   typecol (optional)
     * 
     * 		Set
     * 			P1 : alias
     * 			P2 : 'SPS.Set'
     * 			P3 to 3*n+2 :  path of element to add/set value
     * 					 	   value
     * 					 	   typecol (optional)
     * 
     * 		Import
     * 			P1 : alias
     * 			P2 : 'SPS.Import'
     * 			P3 : tagname
     * 			P4 : path
     * 			P5 : filetable alias
     * 			P6 : File Format (F = FIELDS; V = VALUE)(optional <= Default = F)
     * 			P7 and following : column to read (only with VALUE format)
     * 						  tagname
     * 						  typecol (optional)
     * 						  (with FIELDS format and no P7, every column is added as 'fieldN')
     * 
     *     	SetProperty
     * 			P1 : alias
     * 			P2 : 'SPS.SetProperty'
     * 			P3 : property name
     * 			P4 to n+3 : property values
     * 
     * 		Save
     * 			P1 : alias
     * 			P2 : 'SPS.Save'
     * 			P3 : type (V = Variable / F = File)
     * 			P4 : filename or Variable
     * 
     * 		Close
     * 			P1 : alias
     * 			P2 : 'SPS.Close'
     */
    public void handleSPS(MclEnvironment env, MclFunctionParams mclFunctionParams, MclSyntaxError syntaxError) {
        Log.d("MclDroidJava", "handleSPS");
        final MclFunctionParams param = mclFunctionParams;
        final MclEnvironment myenv = env;
        final MclSyntaxError e = syntaxError;

        // A fresh SPSInstruction is built for every call. Its constructor reads the alias from P1
        // and the command from P2, so an unknown command name throws there, before execute runs.
        execute(new InstructionInstantiator() {
            public AbstractInstruction createInstruction(SmartCollection smartCollection) {
                return new SPSInstruction(smartCollection);
            }
        }, param, e, myenv);
    }

    @Override
    public boolean handleHotKey(KeyEvent evt) {
        // Hot keys are never handled by this plugin. Every key event returns false.
        return false;
    }
}

/*
 * Reads and edits a JSON document held in a JsonModel through the SPSParser interface. The
 * constructors load it from a file or a string, or start an empty object or array. Reads run JSON
 * path expressions and copy the results into MclVariable entries or return them as text. select
 * returns a child parser over a non-empty array, whose selectItemIndex is prefixed to paths by
 * buildPath and advanced by next. Writes go through the private setValue, which walks path tokens
 * and creates missing maps and lists, and saveTo serializes the whole model.
 */
package com.evdazo.android.parser.json;

import android.util.Log;

import com.jayway.jsonpath.InvalidModelException;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonModel;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.internal.PathToken;
import com.jayway.jsonpath.internal.PathTokenizer;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclReleasableVariant;
import com.evdazo.MclVariable;
import com.evdazo.android.parser.service.SPSElementDto;
import com.evdazo.android.parser.service.SPSParser;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.apache.commons.io.IOUtils;

public class JsonSPSParser implements SPSParser {
	/**
	 * Kinds of value a write can create, chosen from one letter by getNewElementType and turned
	 * into Java values by getTypedValue.
	 */
	private enum NewElementType {
		OBJECT,
		ARRAY,
		STRING,
		NUMERIC,
		BOOLEAN
	}
	
	/**
	 * -1 means no array item is selected and paths are used as given; any other value is the
	 * current item that buildPath puts in front of paths.
	 */
	private int selectItemIndex = -1;
	
	/**
	 * For a parser returned by select, this is the selected array itself.
	 */
	private JsonModel jsonModel;
	
	public JsonSPSParser (File jsonFile) {
		FileInputStream fileInputStream = null;
		try {
			// The stream is closed in finally even when parsing fails, and any failure is rethrown
			// with the file path.
			fileInputStream = new FileInputStream (jsonFile);
			this.jsonModel = JsonModel.create (fileInputStream);
		} catch (Exception e) {
			throw new RuntimeException ("Cannot parse JSON file '" + jsonFile.getPath () + "'", e);
		}
		finally {
			IOUtils.closeQuietly (fileInputStream);
		}
	}
	
	public JsonSPSParser (String jsonContent) {
		try {
			this.jsonModel = JsonModel.create (jsonContent);
		} catch (Exception e) {
			// The message shows at most the first 50 characters, so content of 120 characters
			// shows characters 0 to 49 followed by "...".
			throw new RuntimeException ("Cannot parse JSON content '" + jsonContent.substring (0, Math.min (50, jsonContent.length ())) + "...'", e);
		}
	}
	
	/**
	 * Used by select: the index starts at 0, so reads address the first array element until next
	 * is called.
	 */
	private JsonSPSParser (JsonModel jsonModel) {
		this.jsonModel = jsonModel;
		this.selectItemIndex = 0;
	}
	
	public JsonSPSParser (Character newDocType) {
		// Null or 'O' in either case gives an empty object that keeps key insertion order, 'A'
		// gives an empty list, and any other letter throws.
		if (newDocType == null || 'O' == Character.toUpperCase (newDocType)) {
			this.jsonModel = JsonModel.create (new LinkedHashMap<String, Object> ());
		} else if ('A' == Character.toUpperCase (newDocType)) {
			this.jsonModel = JsonModel.create (new ArrayList<>());
			
		} else {
			throw new RuntimeException ("Cannot create JSON document with type '" + newDocType + "'");
		}
	}
	
	@Override
	public void get (Map<String, MclVariable> outputValues, MclEnvironment environment) {
		executePathsAndFillVariables (this.jsonModel, outputValues, environment);
	}
	
	@Override
	public String getValue (String path) {
		return getJsonPathObjectValue (this.jsonModel, path);
	}
	
	@Override
	public void getObject (String path, Map<String, MclVariable> outputValues, MclEnvironment environment) {
		try {
			// The path gets the item prefix here, but the sub-model then differs from jsonModel,
			// so the keys in outputValues are run against it unprefixed.
			JsonModel subJsonModel = this.jsonModel.getSubModel (buildPath (path));
			if (subJsonModel != null)
				executePathsAndFillVariables (subJsonModel, outputValues, environment);
		} catch (RuntimeException e) {
			throw new RuntimeException ("Cannot execute JSON Path expression '" + path + "'", e);
		}
		
	}
	
	@Override
	public void getAllValues (String path, List<String> valueList) {
		try {
			JsonModel subJsonModel = this.jsonModel.getSubModel (buildPath (path));
			if (subJsonModel != null) {
				// Each value is inserted at position 0, so the list ends up reversed:
				// {"a":1,"b":2} adds "2" then "1" in front of any existing entries.
				Map<String, ?> objectMap = subJsonModel.opsForObject ().getTarget ();
				objectMap.entrySet ()
						.forEach (i -> valueList.add (0, i.getValue ().toString ()));
			}
		} catch (InvalidModelException e) {
			// On an InvalidModelException, the value of the empty path is put in front instead;
			// with an item selected, that is the current item.
			valueList.add (0, getValue (""));
		} catch (RuntimeException e) {
			throw new RuntimeException ("Cannot execute JSON Path expression '" + path + "'", e);
		}
	}
	
	@Override
	public SPSParser select (String path) {
		try {
			// The path is not given the item prefix; null or empty selects the whole model. Only a
			// non-empty list yields a child parser; an empty list, a non-list or a null sub-model
			// gives null.
			JsonModel selectedModel = path == null || path.length () == 0 ? this.jsonModel : this.jsonModel.getSubModel (path);
			if (selectedModel != null && selectedModel.isList ()) {
				if (((List<?>) selectedModel.getJsonObject ()).size () > 0)
					return new JsonSPSParser (selectedModel);
				else
					return null;
			}
		} catch (Exception e) {
			throw new RuntimeException ("Cannot execute JSON Path expression '" + path + "'", e);
		}
		return null;
	}
	
	@Override
	public boolean next () {
		boolean hasMore = false;
		if (this.jsonModel.isList ()) {
			int totalRows = ((List<?>) this.jsonModel.getJsonObject ()).size ();
			// Pre-increment: for a list of 3 starting at index 0, calls return true (1), true (2),
			// then false (3). A non-list returns false and leaves the index alone.
			hasMore = ++selectItemIndex < totalRows;
		}
		return hasMore;
	}
	
	@Override
	public void add (String listPath, String valueToAdd, Character newValueType) {
		// With override false, an empty list is created only when nothing is at the path; an
		// existing value is returned as is, and a non-list then fails the check below.
		Object listToAddValueTo = setValue (this.jsonModel, buildPath (listPath), new ArrayList<Object> (), false);
		if (listToAddValueTo == null)
			throw new RuntimeException ("Cannot find element with JSON path '" + listPath + "'");
		if (!(listToAddValueTo instanceof List))
			throw new RuntimeException ("Cannot add element '" + valueToAdd + "' to object JSON path '" + listPath + "'. Target must be an Array.");
		addElement ((List<Object>) listToAddValueTo, newValueType, valueToAdd);
	}
	
	@Override
	public void addObject (String listPath, String elementName, List<SPSElementDto> elements) {
		String elementPath = buildPath (listPath);
		Object targetObject;
		// Without a name, a new object is appended to the array at the path, which is created if
		// missing; with a name, an object is placed under that key unless a value already exists
		// there.
		if (StringUtil.isEmpty (elementName)) {
			Object listToAddNewObjectTo = setValue (this.jsonModel, elementPath, new ArrayList<Object> (), false);
			if (!(listToAddNewObjectTo instanceof List))
				throw new RuntimeException ("Cannot add object without key to non array element '" + listPath + "'.");
			targetObject = new LinkedHashMap<String, Object> ();
			((List<Object>) listToAddNewObjectTo).add (targetObject);
		} else {
			// The dot is added only after a non-empty path: "" and "address" give "address", "[0]"
			// and "address" give "[0].address".
			targetObject = setValue (this.jsonModel
					, elementPath + (StringUtil.isEmpty (elementPath) ? "" : ".") + elementName
					, new LinkedHashMap<String, Object> ()
					, false);
			if (targetObject == null)
				throw new RuntimeException ("Cannot find element with JSON path '" + listPath + "'");
			if (!(targetObject instanceof Map))
				throw new RuntimeException ("Cannot add element '" + elementName + "' to JSON path '" + listPath + "'. Target must be an Object.");
		}
		// Element paths are relative to the target object, are not given the item prefix, and
		// overwrite existing values.
		JsonModel objectJsonModel = JsonModel.create (targetObject);
		for (SPSElementDto element : elements) {
			setValue (objectJsonModel, element.getPath (), getTypedValue (element.getValue (), element.getType ()), true);
		}
	}
	
	@Override
	public void setValue (List<SPSElementDto> elements) {
		for (SPSElementDto element : elements) {
			// Each path is prefixed with the selected item and overwrites whatever is there.
			setValue (this.jsonModel, buildPath (element.getPath ()), getTypedValue (element.getValue (), element.getType ()), true);
		}
	}
	
	@Override
	public void saveTo (File outputFile) {
		try {
			// Missing parent directories are created before the file is opened; the result of
			// mkdirs is not checked.
			File parentDirectory = outputFile.getParentFile ();
			if (parentDirectory != null)
				parentDirectory.mkdirs ();
			FileOutputStream outFileStream = MclEngineProxyHelper.FileOutputStream (outputFile);
			outFileStream.write (this.jsonModel.toJson ().getBytes ("UTF-8"));
			outFileStream.close ();
		} catch (IOException e) {
			throw new RuntimeException ("Cannot save JSON content to file", e);
		}
	}
	
	@Override
	public void saveTo (MclVariable outputValue) {
		outputValue.Set (this.jsonModel.toJson ());
	}
	
	@Override
	public void setProperty (String propertyName, String... propertyValues) {
		// Every property name is rejected.
		throw new RuntimeException ("Invalid property '" + propertyName + "' for JSON SPS parser");
	}

	@Override
	public void close() {

	}

	/**
	 * Each key in outputValues is a path and its variable receives the result. An
	 * InvalidPathException clears that variable and the loop goes on, and after the loop only the
	 * last such message is reported through SetError with code 1. Other runtime exceptions stop
	 * the loop.
	 */
	private void executePathsAndFillVariables (JsonModel jsonModelToRead, Map<String, MclVariable> outputValues, MclEnvironment environment) {
		boolean hasError = false;
		String errorMessage = null;
		Iterator<Map.Entry<String, MclVariable>> outputValueIterator = outputValues.entrySet ().iterator ();
		while (outputValueIterator.hasNext ()) {
			Map.Entry<String, MclVariable> outputValue = outputValueIterator.next ();
			try {
				// The parameter is read again for each entry, with true passed as the second
				// argument.
				if (((MclEngineProxy.GetParameterService ().GetAsBool ("Android.Parser.JSON.ConvertToString", true)))) {
					String jsonPathResultAsString = getJsonPathResultAsString (jsonModelToRead, outputValue.getKey ());
					outputValue.getValue ().Set (jsonPathResultAsString);
				} else {
					Object jsonPathResultAsObject = getJsonPathResultAsObject (jsonModelToRead, outputValue.getKey ());

					// A null result clears the variable, boxed Boolean, Integer, Long, Float and
					// Double keep their type, and anything else, nested objects and arrays
					// included, is stored as its toString text.
					if (jsonPathResultAsObject == null)
						outputValue.getValue ().Set ();
					else if (jsonPathResultAsObject instanceof Boolean)
						outputValue.getValue ().Set ((boolean) jsonPathResultAsObject);
					else if (jsonPathResultAsObject instanceof Integer)
						outputValue.getValue ().Set (((Integer) jsonPathResultAsObject).intValue ());
					else if (jsonPathResultAsObject instanceof Long)
						outputValue.getValue ().Set (((Long) jsonPathResultAsObject).longValue ());
					else if (jsonPathResultAsObject instanceof Float)
						outputValue.getValue ().Set (((Float) jsonPathResultAsObject).floatValue ());
					else if (jsonPathResultAsObject instanceof Double)
						outputValue.getValue ().Set (((Double) jsonPathResultAsObject).doubleValue ());
					else
						outputValue.getValue ().Set (jsonPathResultAsObject.toString ());
				}
			} catch (InvalidPathException e) {
				outputValue.getValue ().Set ();
				hasError = true;
				errorMessage = e.getMessage ();
			}
		}
		if (hasError)
			environment.SetError (1, errorMessage);
	}
	
	private Object getJsonPathResultAsObject (JsonModel jsonModelToRead, String path) {
		try {
			// The item prefix is applied only when reading this parser's own model, not a
			// sub-model from getObject.
			Object jsonPathResult = jsonModelToRead.get (jsonModel != jsonModelToRead ? path : buildPath (path));
			return jsonPathResult;
		} catch (InvalidPathException invalidPathException) {
			// Rethrown unwrapped so executePathsAndFillVariables can catch it per entry; other
			// failures are wrapped with the path.
			throw invalidPathException;
		} catch (RuntimeException e) {
			throw new RuntimeException ("Cannot execute JSON Path expression '" + path + "'", e);
		}
	}
	
	private String getJsonPathResultAsString (JsonModel jsonModelToRead, String path) {
		try {
			Object jsonPathResult = jsonModelToRead.get (jsonModel != jsonModelToRead ? path : buildPath (path));
			return jsonPathResult == null ? null : jsonPathResult.toString ();
		} catch (InvalidPathException invalidPathException) {
			throw invalidPathException;
		} catch (RuntimeException e) {
			throw new RuntimeException ("Cannot execute JSON Path expression '" + path + "'", e);
		}
	}
	
	private String getJsonPathObjectValue (JsonModel jsonModelToRead, String path) {
		try {
			try {
				Object jsonPathResult = jsonModelToRead.get (jsonModel != jsonModelToRead ? path : buildPath (path));
				if (jsonPathResult == null)
					return null;
				// Objects and arrays return the marker "!" instead of text; an invalid path also
				// returns "!" and a missing path returns null.
				if (jsonPathResult instanceof JSONObject || jsonPathResult instanceof JSONArray)
					return "!";
				else if (((MclEngineProxy.GetParameterService ().GetAsBool ("Android.Parser.JSON.ConvertToString", true)))) {
					return jsonPathResult.toString ();
				} else {
					// Without string conversion, the value goes through an engine variant so the
					// engine formats it, and the variant is released once its string has been
					// read.
					MclReleasableVariant variant = MclReleasableVariant.Create ();
					if (jsonPathResult instanceof Boolean)
						variant.Set ((boolean) jsonPathResult);
					else if (jsonPathResult instanceof Integer)
						variant.Set ((int) jsonPathResult);
					else if (jsonPathResult instanceof Long)
						variant.Set ((long) jsonPathResult);
					else if (jsonPathResult instanceof Float)
						variant.Set ((float) jsonPathResult);
					else if (jsonPathResult instanceof Double)
						variant.Set ((double) jsonPathResult);
					else
						variant.Set (jsonPathResult.toString ());
					String value = variant.GetAsIMclString ();
					variant.Release ();

					return value;
				}
			} catch (PathNotFoundException pathNotFoundException) {
				return null;
			} catch (InvalidPathException invalidPathException) {
				return "!";
			}
		} catch (RuntimeException e) {
			throw new RuntimeException ("Cannot execute JSON Path expression '" + path + "'", e);
		}
	}
	
	private void addElement (Map<String, Object> parentObject, String elementName, Character elementType, String value) {
		// Puts the typed value under the name and replaces any existing entry.
		parentObject.put (elementName, getTypedValue (value, elementType));
	}
	private void addElement (List<Object> parentList, Character newValueType, String valueToAdd) {
		parentList.add (getTypedValue (valueToAdd, newValueType));
	}
	
	/**
	 * 'O' and 'A' ignore the value and return an empty container. For 'B', empty gives null and
	 * any other text goes to Boolean.valueOf, so only "true" in any case gives true. 'S' returns
	 * the text unchanged.
	 */
	private Object getTypedValue (String value, Character newValueType) {
		NewElementType newValueDocType = getNewElementType (newValueType);
		switch (newValueDocType) {
			case OBJECT:
				return new LinkedHashMap<String, Object> ();
			case ARRAY:
				return new ArrayList<> ();
			case NUMERIC:
				return transformToNumber (value);
			case BOOLEAN:
				return StringUtil.isEmpty (value) ? null : Boolean.valueOf (value);
			case STRING:
				return value;
			default:
				throw new RuntimeException ("SPS JSON invalid type '" + newValueType + "'. Missing switch case statement ?");
		}
	}
	
	private Number transformToNumber (String value) {
		// Empty text gives null; text that Double.valueOf cannot parse throws
		// NumberFormatException.
		if (StringUtil.isEmpty (value))
			return null;
		Double doubleValue = Double.valueOf (value);
		Long longValue = doubleValue.longValue ();
		// Whole values become Long and others stay Double: "42.0" gives 42L and "4.5" gives 4.5.
		// "1e20" is beyond the long range, so longValue saturates, the difference is non-zero and
		// the Double is kept.
		if (doubleValue - longValue.doubleValue () == 0)
			return longValue;
		else
			return doubleValue;
	}
	
	
	/**
	 * Each token is looked up in the current model, and a missing value or a JSON null counts as
	 * absent. At the last token, the value is written when overriding or when nothing is there,
	 * and the value now present is returned. An absent earlier token gets a new list if the next
	 * token is an array index, otherwise a new map, and the walk descends into it. A path with no
	 * tokens returns null.
	 */
	private Object setValue (JsonModel jsonModel, String path, Object valueToSet, boolean overrideValue) {
		List<PathToken> jsonPathTokens = new PathTokenizer (path).getPathTokens ();
		for (int tokenIndex = 0; tokenIndex < jsonPathTokens.size (); tokenIndex++) {
			PathToken jsonPathToken = jsonPathTokens.get (tokenIndex);
			Object existingValue = null;
			try { existingValue = jsonModel.get (jsonPathToken.getFragment ());} catch (PathNotFoundException ex) {}
			if (tokenIndex == jsonPathTokens.size () - 1) {
				if (overrideValue || existingValue == null) {
					setValueOnParent (jsonModel, jsonPathToken, valueToSet);
					existingValue = valueToSet;
				}
				return existingValue;
			} else {
				if (existingValue == null) {
					if (jsonPathTokens.get (tokenIndex + 1).isArrayIndexToken ())
						existingValue = new ArrayList<> ();
					else
						existingValue = new LinkedHashMap<String, Object> ();
					setValueOnParent (jsonModel, jsonPathToken, existingValue);
				}
				jsonModel = JsonModel.create (existingValue);
			}
		}
		return null;
	}
	
	private void setValueOnParent (JsonModel jsonModel, PathToken pathToken, Object value) {
		Object jsonObject = jsonModel.getJsonObject ();
		// A map parent rejects index tokens and a list parent rejects name tokens; a parent that
		// is neither is left unchanged.
		if (jsonObject instanceof Map) {
			if (pathToken.isArrayIndexToken ())
				throw new RuntimeException ("Cannot set array index value on an Object parent (parent must be an array).");
			((Map) jsonObject).put (pathToken.getFragment (), value);
		} else if (jsonObject instanceof List) {
			if (pathToken.isArrayIndexToken ()) {
				int index =  pathToken.getArrayIndex ();
				while (index >= ((List<?>) jsonObject).size ()) ((List<?>) jsonObject).add (null);
				((List) jsonObject).set (index, value);
			} else
				throw new RuntimeException ("Cannot set object property value on an Array parent (parent must be an object).");
		}
	}
	
	private String buildPath (String path) {
		if (this.selectItemIndex != -1) {
			// With item 2 selected, "name" becomes "[2].name" and an empty path becomes "[2]".
			return "[" + this.selectItemIndex + "]" + (StringUtil.isEmpty (path) ? "" : "." + path);
		} else
			return path;
	}
	
	private static NewElementType getNewElementType (Character newDocType) {
		// Null and unknown letters both fall back to STRING, and only an unknown letter logs a
		// warning.
		if (newDocType == null)
			return NewElementType.STRING;
		switch (Character.toUpperCase (newDocType)) {
			case 'S':
				return NewElementType.STRING;
			case 'A':
				return NewElementType.ARRAY;
			case 'O':
				return NewElementType.OBJECT;
			case 'N':
				return NewElementType.NUMERIC;
			case 'B':
				return NewElementType.BOOLEAN;
			default:
				Log.w ("MclDroidJava", "SPS cannot parse new element type '" + newDocType + "'. Fallback to default value.");
				return NewElementType.STRING;
		}
	}
}

/*
 * Runs one SPS call: the constructor reads the alias from parameter 1 and the sub-command from
 * parameter 2, and execute dispatches on the sub-command. Parsers are held in SPSParserRepository,
 * keyed by alias. A LoadXml, LoadJson, NewXml or NewJson call must therefore register a parser
 * before any other sub-command can use that alias, and Close removes it. Select registers a
 * sub-parser under a second alias, and both Select and Next jump the interpreter to one of two
 * labels. Export and Import copy data between a parser and a locked file table, one record per
 * element or row.
 */
package com.evdazo.android.parser.instruction;

import android.content.Context;
import android.util.Log;

import com.evdazo.MclCall;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFileService;
import com.evdazo.MclFileTable;
import com.evdazo.MclVariable;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.parser.json.JsonSPSParser;
import com.evdazo.android.parser.service.SPSElementDto;
import com.evdazo.android.parser.service.SPSParser;
import com.evdazo.android.parser.service.SPSParserRepository;
import com.evdazo.android.parser.xml.XmlSPSParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SPSInstruction extends AbstractInstruction {
	/**
	 * Key used to store and look up this call's parser in the repository.
	 */
	private String alias;
	private SPSCommand command;

	public SPSInstruction(SmartCollection smartCollection) {
		super(smartCollection);
		this.alias = smartCollection.getString(1);
		// Uppercasing with Locale.ENGLISH makes the match case-insensitive whatever the device
		// locale is; a name with no matching constant makes valueOf throw
		// IllegalArgumentException.
		this.command = SPSCommand.valueOf(smartCollection.getString(2).toUpperCase(Locale.ENGLISH));
	}

	@Override
	public void execute(Context context, MclEnvironment env) {
		SPSParser parser;

		switch (this.command) {
			case LOADXML:
			case LOADJSON:
				// Any parser already under this alias is dropped first, so a load that fails
				// leaves the alias with no parser at all.
				SPSParserRepository.getInstance().clear(alias);
				// The content type defaults to 'S' (inline string) when parameter 3 is absent.
				char type = smartCollection.safeGetChar(3, 'S');
				String content = smartCollection.getString(4);

				switch (Character.toUpperCase(type)) {
					case 'S':
						if (content == null || content.length() == 0) {
							env.SetError(1, "SPS Input is empty. Abort parsing.");
							return;
						}

						if (command == SPSCommand.LOADXML) {
							parser = new XmlSPSParser(content);
						} else {
							parser = new JsonSPSParser(content);
						}

						break;

					case 'F':
						// For 'F', parameter 4 is resolved by the engine as a filename instead of
						// being used as the raw string read above.
						String filename = smartCollection.getMclFunctionParams().GetParamAsFilename(4, true, "");
						File file = new File(filename);

						Runtime r = Runtime.getRuntime();
						long allocatedMemory = r.totalMemory() - r.freeMemory();
						// Estimates the heap still obtainable: the maximum heap minus what is
						// currently in use.
						long presumableFreeMemory = r.maxMemory() - allocatedMemory;

						String maxSps = MclEngineProxy.GetParameterService().Get("CONFIG.SpsLimit", "10%");

						long maxFileSize = presumableFreeMemory/10;

						// the limit is either a percentage of the free heap or a size in KB
						if (maxSps.endsWith("%")) {
							// A percentage applies to the estimated free heap, e.g. "25%" with
							// 80,000,000 bytes free gives (80,000,000 / 100) * 25 = 20,000,000
							// bytes.
							int perc = Integer.valueOf(maxSps.substring(0, maxSps.length() - 1));
							maxFileSize = (presumableFreeMemory / 100) * perc;
						} else {
							// Otherwise the value counts kilobytes, e.g. "512" gives 524,288
							// bytes; text in neither form makes Integer.valueOf throw
							// NumberFormatException.
							maxFileSize = 1024L * Integer.valueOf(maxSps);
						}

						Log.d("MclDroidJava", " available heap size : " + presumableFreeMemory + "   (" + presumableFreeMemory / (1024 * 1024)
								+ "  Max file size =" + maxFileSize + ")");

						if (!file.isFile()) {
							env.SetError(1, "Cannot read file (not a file). Abort parsing.");
							return;
						}

						// Files above the limit are refused before parsing starts, so a large file
						// is never loaded whole into memory.
						if (file.length() > maxFileSize) {
							env.SetError(1, "Size of file is too big (" + file.length() + ") regarding allowed max size (" + maxFileSize + "). Abort parsing.");
							return;
						}

						try {
							if (command == SPSCommand.LOADXML) {
								parser = new XmlSPSParser(file);
							} else {
								parser = new JsonSPSParser(file);
							}
						} catch (OutOfMemoryError e) {
							env.SetError(1, "Cannot parse XML file '" + file.getPath() + "' (file probably too big)");
							return;
						}

						break;

					default:
						throw new RuntimeException("Invalid content-type for SPS LoadXml '" + type + "'");
				}

				// The parser is registered only after it has been built successfully.
				SPSParserRepository.getInstance().addParser(alias, parser);

				break;

			case GET:
				// Path/variable pairs start at parameter 3; each path's value is written into its
				// paired variable.
				this.getParser().get(this.buildExpressionVariableMap(3), env);

				break;

			case GETOBJECT:
				this.getParser().getObject(smartCollection.getString(3), this.buildExpressionVariableMap(4), env);

				break;

			case SELECT:
				// A null result means the path matched nothing; on a match, the returned parser
				// covers only the selected part.
				parser = this.getParser().select(smartCollection.getString(3));
				MclCall call;

				// No match jumps to the ONFALSE label in parameter 6. A match registers the
				// sub-parser under the alias in parameter 4 and jumps to the ONTRUE label in
				// parameter 5.
				if (parser == null) {
					call = env.GetInterpreterCall(smartCollection.getString(6));
				} else {
					SPSParserRepository.getInstance().addParser(smartCollection.getString(4), parser);
					call = env.GetInterpreterCall(smartCollection.getString(5));
				}

				MclEngineProxyHelper.getInstance().interpreterGoto(call);

				break;

			case NEXT:
				// Advancing to the next element chooses the label in parameter 3; when there is
				// none, the label in parameter 4 is used.
				call = this.getParser().next()
						? env.GetInterpreterCall(smartCollection.getString(3))
						: env.GetInterpreterCall(smartCollection.getString(4));

				MclEngineProxyHelper.getInstance().interpreterGoto(call);

				break;

			case EXPORT:
				this.exportToFile();

				break;

			case NEWXML : {
				String rootTag = smartCollection.getString(3);
				String namespace = smartCollection.safeGetString(4, null);
				String schemaPath = smartCollection.safeGetString(5, null);
				Map<String, String> namespaces = new HashMap<String, String>();

				// Reads prefix/namespace pairs from parameter 6 onward, and an unpaired trailing
				// parameter is ignored. For example, with size 9, p=6 reads parameters 6 and 7,
				// and p=8 stops because 9 < 9 fails.
				for (int p = 6; p + 1 < smartCollection.size(); p += 2) {
					namespaces.put(smartCollection.getString(p), smartCollection.getString(p + 1));
				}

				XmlSPSParser xmlSPSParser = new XmlSPSParser(rootTag, namespace, schemaPath, namespaces);
				SPSParserRepository.getInstance().addParser(alias, xmlSPSParser);
				break;
			}

			case NEWJSON: {
				// The type is optional and passes as null when parameter 3 is absent.
				JsonSPSParser jsonSPSParser = new JsonSPSParser(smartCollection.safeGetChar(3, null));
				SPSParserRepository.getInstance().addParser(alias, jsonSPSParser);
				break;
			}

			case ADD:
				parser = this.getParser();

				// Reads triples of tag, value and optional typecol; the loop needs only tag and
				// value to be present. For example, with size 8, p=3 reads 3–5, p=6 reads 6–7 with
				// typecol null, and p=9 stops.
				for (int p = 3; p + 1 < smartCollection.size(); p += 3) {
					parser.add(smartCollection.getString(p), smartCollection.getString(p+1), smartCollection.safeGetChar(p+2, null));
				}

				break;

			case ADDOBJECT: {
				String tagName = smartCollection.getString(3);
				String path = smartCollection.getString(4);
				List<SPSElementDto> elements = new ArrayList<>();

				// Uses the same triple layout as Add, starting after the tag name and path in
				// parameters 3 and 4.
				for (int p = 5; p + 1 < smartCollection.size(); p += 3) {
					String name = smartCollection.getString(p);
					Character typeAction = smartCollection.safeGetChar(p+2, null);
					String value = smartCollection.getString(p+1);
					elements.add(new SPSElementDto(name, typeAction, value));
				}

				parser = this.getParser();
				parser.addObject(tagName, path, elements);
				break;
			}

			case SET:
				List<SPSElementDto> elements = new ArrayList<>();

				for (int p = 3; p + 1 < smartCollection.size(); p += 3) {
					String name = smartCollection.getString(p);
					Character typeAction = smartCollection.safeGetChar(p+2, null);
					String value = smartCollection.getString(p+1);
					elements.add(new SPSElementDto(name, typeAction, value));
				}

				parser = this.getParser();
				parser.setValue(elements);

				break;

			case IMPORT:
				this.importFromFile();
				break;

			case SAVE:
				// Parameter 3 is required here, unlike the optional type of LoadXml.
				char saveType = Character.toUpperCase(smartCollection.getChar(3));

				switch (saveType) {
					case 'V':
						parser = this.getParser();
						parser.saveTo(smartCollection.getMclFunctionParams().GetParamAsIMclVariable(4));
						break;

					case 'F':
						// The name is resolved to a location by the engine before the file is
						// written.
						File saveFile = new File(MclEngineProxy.GetFileLocation(smartCollection.getString(4)));
						parser = this.getParser();
						parser.saveTo(saveFile);
						break;

					default:
						throw new RuntimeException("SPS save: invalid type '" + saveType + "'");
				}

				break;
			case SETPROPERTY:

				parser = this.getParser();
				List<String> properties = new ArrayList<>();

				// Every parameter from 4 to the end becomes a value of the property named in
				// parameter 3.
				for (int p = 4; p < smartCollection.size(); ++p) {
					properties.add(smartCollection.getString(p));
				}

				parser.setProperty(smartCollection.getString(3), properties.toArray(new String[0]));

				break;

			case CLOSE:
				// The parser is closed before its alias is removed from the repository.
				this.getParser().close();
				SPSParserRepository.getInstance().clear(alias);

				break;
		}
	}

	/**
	 * Returns the parser registered under this call's alias; an unknown alias throws instead of
	 * returning null.
	 */
	private SPSParser getParser() {
		SPSParser parser = SPSParserRepository.getInstance().getParser(alias);

		if (parser == null) {
			throw new RuntimeException("Cannot find SPS parser with alias '" + alias + "'");
		}

		return parser;
	}

	/**
	 * Maps each path to the variable in the parameter after it, starting at p. A trailing path
	 * with no variable is dropped, a repeated path keeps its last variable, and no pairs at all
	 * throws.
	 */
	private Map<String, MclVariable> buildExpressionVariableMap(int p) {
		Map<String, MclVariable> map = new HashMap<>();

		for (; p + 1 < smartCollection.size(); p +=2) {
			map.put(smartCollection.getString(p), smartCollection.getMclFunctionParams().GetParamAsIMclVariable(p+1));
		}

		if (map.isEmpty()) {
			throw new RuntimeException("Cannot use SPS with no path expression to store variable !");
		}

		return map;
	}

	/**
	 * Writes one file-table record for each element matched by the path in parameter 3, stepping
	 * through the elements with next.
	 */
	private void exportToFile() {
		String pathOfObject = smartCollection.getString(3);
		MclFileService fileService = MclEngineProxy.GetFileService();
		MclFileTable fileTable = fileService != null ? fileService.GetTable(smartCollection.getString(4)) : null;

		if (fileTable == null) {
			throw new RuntimeException("Alias Filename not defined!");
		}

		// The table is locked before it is opened; a failed open unlocks it here, and otherwise
		// the finally block releases it.
		fileTable.Lock();

		if (fileTable.Open() == false) {
			fileTable.Unlock();
			throw new RuntimeException("Error while opening the file!");
		}

		try {
			SPSParser parser;
			char exportType = Character.toUpperCase(smartCollection.safeGetChar(5, 'F'));

			boolean isFieldFormat = ('F' == exportType);

			// In VALUE format each path follows its column number, so the stride is 2 and the path
			// sits at pos + 1; FIELDS format steps by 1.
			int increment = 1;

			if (isFieldFormat) {
				// in field format no column parameter precedes each path
				increment = 0;
			}

			// When the path matches nothing, no record is written, but the table is still
			// released.
			parser = this.getParser().select(pathOfObject);

			if (parser != null) {
				do {
					fileTable.AddRecord();

					// FIELDS format with no path parameters writes every value of the element in
					// order, to columns 0 to n-1.
					if (smartCollection.size() <= 6 && isFieldFormat) {
						List<String> allValues = new LinkedList<>();
						int i = 0;
						parser.getAllValues("", allValues);

						for (String value : allValues) {
							fileTable.SetColumn(i++, value);
						}
					} else {
						// Reached only in VALUE format with exactly parameter 6: the element's own
						// value goes to the column given there, or 0.
						if (6 == smartCollection.size()) {
							fileTable.SetColumn(smartCollection.safeGetInt(6, 0), parser.getValue(""));
						} else {
							// In VALUE format, parameters 2,"a",5,"b" from 6 give pos=6: column 2
							// ← "a", then pos=8: column 5 ← "b". In FIELDS format, "a","b" go to
							// columns 0 and 1.
							for (int pos = 6; pos + increment < smartCollection.size(); ) {
								String value = parser.getValue(smartCollection.getString(pos + increment));
								int column = isFieldFormat ? pos - 6 : smartCollection.getInt(pos);
								fileTable.SetColumn(column, value);

								pos += increment + 1;
							}
						}
					}

					// Each record is committed on its own, and do-while exports the first selected
					// element before next is called.
					fileTable.Commit();
				} while (parser.next());
			}
		} finally {
			fileTable.Done();
			fileTable.Unlock();
		}
	}

	/**
	 * Adds one object under the tag in parameter 3 at the path in parameter 4 for each row of the
	 * table, then restores the table's previous record position.
	 */
	private void importFromFile() {
		String tag = smartCollection.getString(3);
		String pathOfObject = smartCollection.getString(4);
		// The format sits in parameter 6 and defaults to FIELDS.
		char type = smartCollection.safeGetChar(6, 'F');
		boolean isFieldFormat = ('F' == Character.toUpperCase(type));
		int pos;
		int column;
		MclFileService fileService = MclEngineProxy.GetFileService();
		MclFileTable fileTable = fileService != null ? fileService.GetTable(smartCollection.getString(5)) : null;

		if (fileTable == null) {
			throw new RuntimeException("Alias Filename not defined!");
		}

		fileTable.Lock();

		if (fileTable.Open() == false) {
			fileTable.Unlock();
			throw new RuntimeException("Error while opening the file!");
		}

		try {
		// Saved so the table's position can be restored once all rows are read.
		long currentRecord = fileTable.GetRecordNumber(false);

		if (!fileTable.MoveFirst()) {
			throw new RuntimeException("Error while reading the file!");
		}

		SPSParser parser = this.getParser();

		int increment = isFieldFormat ? 0 : 1;

		do {
			// Starting at -1 lets the FIELDS branch's first increment give column 0.
			column = -1;
			List<SPSElementDto> elements = new ArrayList<>();

			if (smartCollection.size() <= 7 && isFieldFormat) {
				// Si on est en format champs et qu'aucun masque n'a été renseigné, on balance tout au premier niveau
				for (column = 0; column < fileTable.GetNbColumns(); ++column) {
					// Columns are named by index, e.g. column 0 becomes "field0".
					String tagy = "field" + Integer.toString(column);
					String value = fileTable.GetColumn(column);

					elements.add(new SPSElementDto(tagy, null, value));
				}
			} else {
				// VALUE format reads triples (column, tag, typecol) and FIELDS format reads pairs
				// (tag, typecol). For example, VALUE parameters 3,"name",'S' from 7 read column 3
				// into tag "name", and the next triple starts at 10.
				for (pos = 7; pos + increment < smartCollection.size(); pos += increment + 2) {
					String tagy = smartCollection.getString(pos + increment);

					if (isFieldFormat) {
						column++;
					} else {
						column = smartCollection.getInt(pos);
					}

					String value = fileTable.GetColumn(column);

					elements.add(new SPSElementDto(tagy, smartCollection.safeGetChar(pos + 1 + increment, null), value));
				}
			}

			// Each row becomes one object added under the same tag and path.
			parser.addObject(tag, pathOfObject, elements);
		} while (fileTable.MoveNext());

		fileTable.MoveToRecord(currentRecord);
		} finally {
			// Runs even when MoveFirst fails or a row throws, so the table is always marked done
			// and unlocked.
			fileTable.Done();
			fileTable.Unlock();
		}
	}
}

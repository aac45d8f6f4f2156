package com.evdazo.android.parser.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The SPS parsers opened by the scripts, by alias.
 */
public class SPSParserRepository {
	private static final SPSParserRepository INSTANCE = new SPSParserRepository();

	private final Map<String, SPSParser> parsers = new HashMap<String, SPSParser>();

	public static SPSParserRepository getInstance() {
		return INSTANCE;
	}

	public synchronized void addParser(String alias, SPSParser parser) {
		parsers.put(alias, parser);
	}

	public synchronized SPSParser getParser(String alias) {
		return parsers.get(alias);
	}

	public synchronized void clear(String alias) {
		parsers.remove(alias);
	}

	/** Forgets every parser, when the script that loaded them ends. */
	public synchronized void terminate() {
		parsers.clear();
	}
}

package com.evdazo;

/**
 * Severity level
 *
 *
 */
public  enum LoggerSeverity {Debug,Trace,Warning,Error,Critical}

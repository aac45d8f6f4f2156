/*
 * Runs remote file, clock, database, queue and bridge operations over HTTP against a single host
 * for the script engine. Each operation builds an Apache HttpClient request whose URL is the
 * scheme, the host and a route prefix, then sends it through runHttpRequest into runCNHRequest.
 * runCNHRequest uses one static client with a per-thread, per-host context and checks the status
 * code. The caller then copies response headers or multipart parts into engine variables or local
 * files and finally calls consumeResponse. While a call is in flight, the instance keeps the
 * request in workingRequest so that abort() from another thread can cancel it. Failures surface as
 * RuntimeException from handleException or as InstructionException from checkResponse.
 */
package com.evdazo.android.comm.client;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.MclLocationLock;
import com.evdazo.MclVariable;
import com.evdazo.android.comm.util.BuiltInMimeType;
import com.evdazo.android.comm.util.MclAndroidHttpClient2;
import com.evdazo.android.comm.util.MiscHttpUtils;
import com.evdazo.android.comm.util.RequestConfigurer;
import com.evdazo.android.comm.util.gzip.GzipCompressingEntity;
import com.evdazo.android.comm.util.multipart.MultipartParser;
import com.evdazo.android.common.util.InstructionException;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.util.DateUtil;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpHead;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.utils.DateUtils;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.entity.mime.FormBodyPartBuilder;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.message.AbstractHttpMessage;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Turns engine instructions into HTTP calls, where SmartCollection positions carry both input
 * values and the variables that receive results. The layout of those positions differs per
 * operation and is decoded by the helper methods below.
 */
public class CommClientHttp extends AbstractCommClient {

	private static final String TAG = "CommClientHttp";
	/**
	 * Context of the current call; runCNHRequest sets it, and consumeResponse or resetContext
	 * clears it.
	 */
	private HttpContext currentContext;
	/**
	 * In-flight request that abort() cancels; runCNHRequest sets it before execution and clears it
	 * in its finally block.
	 */
	private HttpRequestBase workingRequest;

	/**
	 * Static, so aborts are serialized across every instance, not only this one.
	 */
	private static final Object ABORTLOCK = new Object();

	/**
	 * One client shared by all instances and threads; resetClient closes it for everyone.
	 */
	private static final MclAndroidHttpClient2 delegate = new MclAndroidHttpClient2();
	/**
	 * Selects https instead of http in every URL this class builds.
	 */
	private boolean secure = false;
	private String host;
	/**
	 * Size in bytes above which a file with a compressible extension is sent gzip-wrapped by
	 * getEntity.
	 */
	private static int HTTP_GZIPENCODING_THRESHOLD = 8192;

	/**
	 * Stores the node as the host part of every URL; requests use plain http unless the
	 * three-argument constructor is used.
	 */
	public CommClientHttp(final String node,
			              final MclProjectContext projectContext) {
		this.host = node;
	}

	public CommClientHttp(final String node,
						  final MclProjectContext projectContext,
						  final boolean secure) {
		this(node,projectContext);
		this.secure = secure;
	}

	
	/**
	 * Closes the client shared by all CommClientHttp instances, including any instance that is
	 * mid-request.
	 */
	public static void resetClient() {
		delegate.close();
	}
	
	/**
	 * Reads the stream to its end and decodes it with the given charset; the caller remains
	 * responsible for closing the stream.
	 */
	private static String toString(final InputStream stream, final String encoding) throws IOException {
		final StringWriter writer = new StringWriter();

		copy(stream, writer, encoding);

		return writer.toString();
	}

	private static void copy(InputStream input, Writer writer, String encoding)
			throws IOException {
		InputStreamReader reader = new InputStreamReader(input, encoding);
		copy(reader, writer);
	}

	/**
	 * Copies in 1024-char chunks until the reader reports end of stream and returns the total
	 * number of chars copied.
	 */
	private static int copy(final Reader reader, final Writer writer) throws IOException {
		final char[] buffer = new char[1024];

		int count = 0;
		int read;

		while (-1 != (read = reader.read(buffer))) {
			writer.write(buffer, 0, read);

			count += read;
		}

		return count;
	}

	/**
	 * Cancels whatever request runCNHRequest is currently executing, which makes that call end
	 * with an exception in the thread that issued it. When no request is in flight, workingRequest
	 * is null, and the resulting NullPointerException is only logged.
	 */
	@Override
	public void abort() {

		// Aborting closes the connection, which must not happen on the main thread
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (ABORTLOCK) {
						try {
							workingRequest.abort();
							Log.d("COMM aborting", "Abort working request DONE");
						} catch (NullPointerException e) {
							Log.d("COMM aborting", "Aborting, but there is no request.", new RuntimeException("Don't worry this is just for tracing"));
						}
					}
				}
			}).start();

		}
		else {
			synchronized (ABORTLOCK) {
				try {
					workingRequest.abort();
					Log.d("COMM aborting", "Abort working request DONE");
				} catch (NullPointerException e) {
					Log.d("COMM aborting", "Aborting, but there is no request.", new RuntimeException("Don't worry this is just for tracing"));
				}
			}
		}
	}
	
	/**
	 * Uploads the local file named by parameter 0 with PUT and Content-Append so the server adds
	 * it to the remote file; getEntity throws InstructionException 10 if the local file cannot be
	 * opened.
	 */
	@Override
	public void runAppend(final String filename, final SmartCollection params) {
		final File fileToAppend = getFileFromParam(params.getMclFunctionParams(), 0);
		final String url = buildFileUrl(filename);

		final HttpPut request = new HttpPut(url);
		request.setEntity(getEntity(fileToAppend));
		request.setHeader("Content-Append", "True");
		request.setHeader("Content-type", "application/octet-stream");
		request.setHeader("Expect", "100-continue");
		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "HTTP APPEND");
		consumeResponse(response);
	}

	@Override
	public void runDelete(final String filename, final SmartCollection params) {
		// The DELETE carries no body, so content-length is set to 0 explicitly.
		final HttpDelete req = new HttpDelete(buildFileUrl(filename));
		addDefaultHeaders(req);
		req.setHeader("content-length", "0");
		HttpResponse response = runHttpRequest(params.getMclEnvironment(), req, "HTTP DELETE");
		consumeResponse(response);
	}
	
	/**
	 * Sends the remote URI from parameter 0 as a UTF-8 body with an x-application/uri type and an
	 * append flag, so the request names a source rather than carrying file bytes.
	 */
	@Override
	public void runRappend(final String filename, final SmartCollection params) {
		final String remoteUrl = params.getString(0);
		final HttpPut request = new HttpPut(buildFileUrl(filename));
		try {
			request.setEntity(new StringEntity(remoteUrl, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			// handleException always throws, so on a charset failure no request is sent.
			handleException("RAPPEND", "Encoding: " + e.getMessage(), e);
		}
		request.setHeader("Content-Append", "True");
		request.setHeader("Content-Type", "x-application/uri");
		addDefaultHeaders(request);
		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "HTTP RAPPEND");
		consumeResponse(response);
	}

	/**
	 * POSTs the source location (parameter 0) as a URI body to the target file URL; Post-Always is
	 * True only when parameter 1 is "overwrite" in any case.
	 */
	@Override
	public void runRcopy(final String filename, final SmartCollection params) {
		final String remoteFile = params.getString(0);
		final HttpPost request = new HttpPost(buildFileUrl(filename));
		try {
			request.setEntity(new StringEntity(remoteFile, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			handleException("HTTP APPEND", "Encoding:" + e.getMessage(), e);
		}
		request.setHeader("Post-Always", isOverwrite(params) ? "True" : "False");
		request.setHeader("Content-Type", "x-application/uri");
		addDefaultHeaders(request);
		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "HTTP RCOPY");
		consumeResponse(response);
	}

	/**
	 * Downloads the remote file into "<local>.part" and only then replaces the local file, so a
	 * failed transfer never leaves a truncated target. When parameter 1 is "resumable", an
	 * existing part file is continued with a Range header and kept on failure for a later attempt.
	 * All errors, including a null response after a timeout, are wrapped by handleException under
	 * the tag CNX RECEIVE.
	 */
	@Override
	public void runReceive(final String filename, final SmartCollection params) {

		final HttpGet get_req = new HttpGet(buildFileUrl(filename));
		String localFileName = params.getString(0);
		final File localFile = getLocalFile(localFileName);
		final File tmpResumedFile = new File(localFile.getAbsolutePath() + ".part");
		boolean resumable = isResumable(params);

		// The lock on the part path keeps other users of the file service off the temporary file
		// for the whole download.
		try (MclLocationLock localLock = MclEngineProxy.GetFileService().LockedLocation(tmpResumedFile.getAbsolutePath())) {
			try {
				final File parent  = tmpResumedFile.getParentFile();
				parent.mkdirs();

				// For example, a 4096-byte part file produces "Range: 4096-*", so only the
				// remaining bytes are requested.
				if (resumable && tmpResumedFile.length() > 0) {
					get_req.setHeader("Range", tmpResumedFile.length() + "-*");
				}
				HttpResponse response = runHttpRequest(params.getMclEnvironment(), get_req, "HTTP RECEIVE");

				final String StrFileSizeonServer = response.getFirstHeader("File-Size") != null ?
						response.getFirstHeader("File-Size").getValue() : "-1";
				// A missing File-Size header gives -1, which disables the size check below; a
				// non-numeric value throws and is handled like any other failure.
				long FileSizeonServer = Long.valueOf(StrFileSizeonServer);

				try (FileOutputStream fos = MclEngineProxyHelper.FileOutputStream(tmpResumedFile, resumable)) {
					response.getEntity().writeTo(fos);
				}
				finally {
					// The entity is consumed even when writing fails, so the connection is
					// released before the exception propagates.
					consumeResponse(response);
				}

				long fileSize = tmpResumedFile.length();
				// With 1000 bytes expected, a 1200-byte part clears resumable and is deleted,
				// while an 800-byte part stays on disk when resumable for the next call.
				if (fileSize != FileSizeonServer && FileSizeonServer != -1) {
					if (fileSize > FileSizeonServer) {
						resumable = false;
						throw new RuntimeException("File bigger than expected: " + fileSize + " bytes (expected: " + FileSizeonServer + " bytes)");
					}
					throw new RuntimeException("File smaller than expected: " + fileSize + " bytes (expected: " + FileSizeonServer + " bytes)");
				} else {
					// A second lock, this time on the final path, is held while the old file is
					// deleted and the part file is renamed over it.
					try (MclLocationLock lock = MclEngineProxy.GetFileService().LockedLocation(localFile.getAbsolutePath())){
						if (localFile.exists() && !localFile.delete()) {
							throw new IOException("cannot delete " + localFile.getAbsolutePath());
						}
						if (!tmpResumedFile.renameTo(localFile)) {
							throw new IOException("cannot rename " + tmpResumedFile.getAbsolutePath() + " into " + localFile.getAbsolutePath());
						}

						String lastModifiedStr = response.getFirstHeader("Last-Modified") != null ? response.getFirstHeader("Last-Modified").getValue() : null;
						if (lastModifiedStr != null) {
							Date lastModifiedDate = DateUtils.parseDate(lastModifiedStr);
							// DateUtils.parseDate returns null for an unparsable header; that case
							// and a refused setLastModified are only logged.
							if (lastModifiedDate == null || !localFile.setLastModified(lastModifiedDate.getTime())) {
								Log.w("CNX RECEIVE", "Cannot set file last modified date, device is probably not supporting it. Ignoring.");
							}
						}
					} catch (IOException ioe) {
						// A failed delete or rename makes the part file worthless, so resumable is
						// cleared to have it deleted below.
						resumable = false;
						throw ioe;
					}
				}
			} catch (Exception e) {
				// The partial file is only kept when the download can be resumed later
				if (!resumable) {
					tmpResumedFile.delete();
				}
				throw e;
			}
		} catch (Exception e) {
			handleException("CNX RECEIVE", e.getMessage(), e);
		}
	}

	/**
	 * Sends the new remote path (parameter 0) as a URI body with PUT; the overwrite flag follows
	 * parameter 1 exactly as in runRcopy.
	 */
	@Override
	public void runRename(final String filename, final SmartCollection params) {
		final String remoteDir = params.getString(0);
		final HttpPut request = new HttpPut(buildFileUrl(filename));
		try {
			request.setEntity(new StringEntity(remoteDir, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			handleException("HTTP APPEND", "Encoding:" + e.getMessage(), e);
		}
		request.setHeader("Post-Always", isOverwrite(params) ? "True" : "False");
		request.setHeader("Content-Type", "x-application/uri");
		addDefaultHeaders(request);
		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "HTTP RENAME");
		consumeResponse(response);
	}

	/**
	 * POSTs a local file together with its size and modification time, so the server receives both
	 * the content and its metadata. A missing file stops the call with InstructionException 10
	 * before any request is made.
	 */
	@Override
	public void runSend(final String filename, final SmartCollection params) {
		final File fileToSend = getFileFromParam(params.getMclFunctionParams(), 0);
		if (!fileToSend.exists()) {
			throw new InstructionException(10, "Local file not found");
		}

		final String url = buildFileUrl(filename);

		final HttpPost request = new HttpPost(url);

		request.setHeader("Post-Always", "True");
		request.setHeader("Expect", "100-continue");

		request.setHeader("File-Size", "" + fileToSend.length());

		addDefaultHeaders(request);
		if (fileToSend.lastModified() > 0) {
			// DateUtils.formatDate renders the time in GMT, and the zone part may come out with an
			// offset, which fixGMT normalizes.
			String getFileTime = DateUtils.formatDate(new Date(fileToSend.lastModified()), "EEE, dd MMM yyyy HH:mm:ss zzz");
			getFileTime = fixGMT(getFileTime);
			request.setHeader("Last-Modified", getFileTime);
		}
		request.setEntity(getEntity(fileToSend));
		request.setHeader("Content-Type", "application/octet-stream");
		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "HTTP SEND");
		consumeResponse(response);

	}

	// Replaces a trailing zero UTC offset with a plain "GMT" zone name
	private static String fixGMT(String getFileTime) {
		// Examples: "... 10:00:00 GMT+00:00" loses its six-character offset and becomes "...
		// 10:00:00 GMT", and a "+0:00" ending loses five characters the same way. Text without
		// either ending is returned only trimmed.
		String tmp = getFileTime.trim();
		if (tmp.endsWith("+00:00")) {
			String tmp2 = tmp.substring(0, tmp.length() - 6);
			return (!tmp2.endsWith("GMT")) ? tmp2 + "GMT" : tmp2;
		}
		if (tmp.endsWith("+0:00")) {
			tmp = tmp.substring(0, tmp.length() - 5);
			if (!tmp.endsWith("GMT"))
				tmp = tmp + "GMT";
		}
		return tmp;
	}

	/**
	 * Asks the server for file properties with HEAD, then copies the returned File-* headers into
	 * the variables paired with the requested names.
	 */
	@Override
	public void runStatus(final String filename, final SmartCollection params) {
		final HttpHead req = new HttpHead(buildFileUrl(filename));
		addDefaultHeaders(req);
		req.setHeader("content-lenght", "0");
		// Lists the requested property names, except SIZE and DATE, which map to standard headers
		// handled in assignResponseToVars.
		req.setHeader("File-Digest", buildFileDigestHeader(params));

		HttpResponse response = runHttpRequest(params.getMclEnvironment(), req, "HTTP STATUS");
		try {
			assignResponseToVars(params, response);
		} finally {
			consumeResponse(response);
		}
	}

	/**
	 * Appends one line to the remote file, made of all parameters joined by "|" and terminated by
	 * CRLF (see constructBufferParam).
	 */
	@Override
	public void runWrite(final String filename, final SmartCollection params) {
		final String strippedOperandsSentToServer = constructBufferParam(params);
		final HttpPut request = new HttpPut(buildFileUrl(filename));
		try {
			request.setEntity(new StringEntity(strippedOperandsSentToServer, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			handleException("HTTP WRITE", "Encoding: " + e.getMessage(), e);
		}
		request.setHeader("Content-Append", "True");
		request.setHeader("Content-Type", "text/plain");
		request.setHeader("Expect", "100-continue");
		addDefaultHeaders(request);
		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "HTTP WRITE");
		consumeResponse(response);
	}
	
	/**
	 * Opens a keep-alive HEAD request to the host root; success depends only on the status check
	 * in runCNHRequest.
	 */
	@Override
	public void runNetworkConnect(final String parameter, final SmartCollection params) {
		
		final String url = MiscHttpUtils.encodeUrl((secure ? "https://" : "http://") + this.host);
		final HttpHead head = new HttpHead(url);
		head.addHeader("Accept", "*/*");
		head.addHeader("Connection", "Keep-Alive");
		head.addHeader("Content-Length", "0");
		head.addHeader("Cache-Control", "no-cache");
		runHttpRequest(params.getMclEnvironment(), head, "CNC");

	}
	
	/**
	 * Same HEAD as runNetworkConnect, but with "Connection: close" so the server drops the
	 * connection.
	 */
	@Override
	public void runNetworkDisconnect(final String parameter, final SmartCollection params) {
		
		final String url = MiscHttpUtils.encodeUrl((secure ? "https://" : "http://") + this.host);
		final HttpHead head = new HttpHead(url);
		head.addHeader("Accept", "*/*");
		head.addHeader("Connection", "close");
		head.addHeader("Content-Length", "0");
		head.addHeader("Cache-Control", "no-cache");
		runHttpRequest(params.getMclEnvironment(), head, "CND"); 

	}

	/**
	 * Stores the server time as yyyyMMddHHmmss, rendered in the device's default time zone, into
	 * the variable at parameter 0.
	 */
	@Override
	public void runGetTime(final String parameter, final SmartCollection params) {
		Date serverTime = requestTime(params.getMclEnvironment());
		SimpleDateFormat mclDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String formattdDate = mclDateFormat.format(serverTime);

		MclVariable returnVariable = params.getMclFunctionParams().GetParamAsIMclVariable(0);
		safeSetValue(returnVariable, formattdDate);
	}

	@Override
	public void runSyncTime(Context context, String parameter, SmartCollection params) {
		DateUtil.SetDeviceDateTime(context, requestTime(params.getMclEnvironment()));
	}

	/**
	 * GETs /host/time and parses a body of the form dd/MM/yy HH:mm:ss.SSS, optionally followed by
	 * " UTC". IO and parse errors throw through handleException, so a response that has been read
	 * either gives a date or throws.
	 */
	private Date requestTime(MclEnvironment environment) {
		final HttpGet request = new HttpGet(buildHostUrl("time", false));
		request.addHeader("Accept", "text/plain");
		HttpResponse response = runHttpRequest(environment, request, "GET/SYNC TIME");
		Date date = null;
		try {
			final String timeStr = toString(response.getEntity().getContent(), "UTF-8");
			final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS");
			final String timeStrTrim;
			// The upper-case comparison also accepts " utc"; those last four characters are cut
			// off and the text is parsed as UTC, and without the suffix it is parsed in the device
			// zone.
			if (timeStr.toUpperCase(Locale.ENGLISH).endsWith(" UTC")) {
				timeStrTrim = timeStr.substring(0, timeStr.length() - 4);
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			else {
				timeStrTrim = timeStr;
				dateFormat.setTimeZone(TimeZone.getDefault());
			}
			date = dateFormat.parse(timeStrTrim);
		} catch (IOException e) {
			handleException("GET/SYNC TIME", e.getMessage(), e);
		} catch (ParseException e) {
			handleException("GET/SYNC TIME", e.getMessage(), e);
		} finally {
			consumeResponse(response);
		}
		return date;
	}
	
	@Override
	public void runSetTime(final String parameter, final SmartCollection params) {
		// Posts parameter 0 as plain text to /host/time.
		final HttpPost request = new HttpPost(buildHostUrl("time", false));
		request.setHeader("Content-type", "text/plain");
		try {
			request.setEntity(new StringEntity(params.getString(0)));
		} catch (UnsupportedEncodingException e) {
			handleException("SET TIME", e.getMessage(), e);
		}
		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "SET TIME");
		consumeResponse(response);
	}

	/**
	 * Collects parameters as name/value pairs into a JSON body; with five parameters, i takes 0
	 * and 2, and the fifth is ignored. A HashMap keeps the last value of a duplicate name and does
	 * not preserve order.
	 */
	@Override
	public void runStartExecute(final String projectPath, final SmartCollection params) {
		final HttpPost request = new HttpPost(buildHostUrl(projectPath, true));

		final Map<String, String> startParams = new HashMap<String, String>();
		for (int i = 0; i < params.size() - 1; i += 2)
			startParams.put(params.getString(i), params.getString(i+1));

		try {
			request.setEntity(new StringEntity(buildJson(startParams)));
		} catch (UnsupportedEncodingException e) {
			handleException("START EXE", e.getMessage(), e);
		}
		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "START EXE");
		consumeResponse(response);
	}

	private String buildHostUrl(String tokenBefore, boolean appendTrailingSlash) {
		final String url = (secure ? "https://" : "http://") + this.host + "/host/" + tokenBefore + (appendTrailingSlash ? (tokenBefore.endsWith("/") ? "" : "/") : "" );
		return url;
	}

	/**
	 * Runs a stored database request: leading name/value pairs become the MCL-Variables header,
	 * and the first row of the result fills the "#n" output variables listed after the first empty
	 * name.
	 */
	@Override
	public void runSqlExecute(String projectName, SmartCollection params) {
		final HttpPost request = new HttpPost(buildDatabaseUrl(projectName));
		addDefaultHeaders(request);
		request.addHeader("MCL-responseRecordRange", "1");

		buildDatabaseExecuteParams(request, params);

		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "Database Execute");
		try {
			setDatabaseExecuteResponseVariables(response, params);
		} finally {
			consumeResponse(response);
		}
	}

	/**
	 * Uploads local files with their variables as a database import; only status parts of the
	 * response are read back.
	 */
	@Override
	public void runSqlImport(String projectName, SmartCollection params) {
		final HttpPost request = new HttpPost(buildDatabaseUrl(projectName));
		addDefaultHeaders(request);
		buildDatabaseImportParams(request, params);

		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "Database Import");
		try {
			setDatabaseImportResponseVariables(response, params);
		} finally {
			consumeResponse(response);
		}
	}

	/**
	 * Requests a database export and writes each returned data part to the file named in the
	 * matching parameter group.
	 */
	@Override
	public void runSqlExport(String projectName, SmartCollection params) {
		final HttpPost request = new HttpPost(buildDatabaseUrl(projectName));
		addDefaultHeaders(request);
		buildDatabaseExportParams(request, params);

		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "Database Import");
		try {
			setDatabaseExportResponseVariables(response, params);
		} finally {
			consumeResponse(response);
		}
	}

	/**
	 * Sends a free SQL command to /database/freeSQL/, with the configuration name carried in
	 * MCL-source instead of in the URL.
	 */
	@Override
	public void runSqlCommand(String projectName, SmartCollection params) {
		final HttpPost request = new HttpPost(buildDatabaseUrl("freeSQL/"));
		addDefaultHeaders(request);
		buildDatabaseCommandParams(request, projectName, params);

		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "Database Command");
		try {
			setDatabaseCommandResponseVariables(response, params);
		} finally {
			consumeResponse(response);
		}
	}

	/**
	 * Reads name/value pairs from index 0 up to the first empty name; no header is sent when there
	 * are none.
	 */
	private void buildDatabaseExecuteParams(HttpPost request, SmartCollection params) {
		LinkedHashMap<String, String> mclVariables = getDatabaseInputParams(params, 0);
		if (!mclVariables.isEmpty()) {
			request.addHeader("MCL-Variables", buildJson(mclVariables));
		}
	}


	/**
	 * Parameters come in groups: a file, its name/value pairs, and an empty name that closes the
	 * group. For [f1, a, 1, "", f2, ...], f1 is read at 0, the pair at 1 and 2 moves parPos to 3,
	 * and the final increment skips the terminator to land on f2 at 4. Each existing file becomes
	 * a multipart part named "part_<index>", and variables from all groups merge into one header,
	 * later groups overriding duplicates.
	 */
	private void buildDatabaseImportParams(HttpPost request, SmartCollection params) {
		int parPos = 0;

		Map<String, String> databaseMap = new HashMap<String, String>();
		MultipartEntityBuilder multiPart = null;
		while (parPos < params.size()) {

			StringBuffer partContentType = new StringBuffer();
			String absoluteFileName = params.getMclFunctionParams().GetParamAsFilename(parPos, true,"", partContentType);

			if (!absoluteFileName.isEmpty()) {
				final File localFile = new File(absoluteFileName);
				if (localFile.exists()) {
					if (multiPart == null) {
						multiPart = MultipartEntityBuilder.create();
					}
					// The charset reported for the file parameter through partContentType becomes
					// the part's text/plain charset.
					multiPart.addBinaryBody("part_" + parPos, localFile, ContentType.create("text/plain", partContentType.toString()), absoluteFileName);
				} else {
					Log.w("MclDroidJava", "Skipping Database import file parameter with value '" + params.getString(parPos) + "': file with path '" + localFile.getPath() + "' doesn't exist.");
				}
			} else {
				Log.w("MclDroidJava", "Skipping Database import file parameter with value '" + params.getString(parPos) + "': cannot resolve full path.");
			}

			parPos++;
			LinkedHashMap<String, String> databaseInputParams = getDatabaseInputParams(params, parPos);
			parPos += (2 * databaseInputParams.size());
			databaseMap.putAll(databaseInputParams);
			parPos++;
		}

		if (!databaseMap.isEmpty()) {
			request.addHeader("MCL-Variables", buildJson(databaseMap));
		}
		if (multiPart != null) {
			request.setEntity(multiPart.build());
		}
	}

	/**
	 * Uses the same group layout as the import, but sends no files: each file parameter only
	 * contributes its charset as an Accept-Charset header, and the files are resolved again in
	 * setDatabaseExportResponseVariables.
	 */
	private void buildDatabaseExportParams(HttpPost request, SmartCollection params) {
		int parPos = 0;

		Map<String, String> databaseMap = new HashMap<String, String>();
		while (parPos < params.size()) {

			StringBuffer partContentType = new StringBuffer();
			params.getMclFunctionParams().GetParamAsFilename(parPos, true,"", partContentType);

			if (partContentType.length() > 0)
				request.addHeader("Accept-Charset", partContentType.toString());

			parPos++;
			LinkedHashMap<String, String> databaseInputParams = getDatabaseInputParams(params, parPos);
			parPos += (2 * databaseInputParams.size());
			databaseMap.putAll(databaseInputParams);
			parPos++;
		}

		if (!databaseMap.isEmpty()) {
			request.addHeader("MCL-Variables", buildJson(databaseMap));
		}
	}

	/**
	 * Quoting is applied only when CR, LF or tab occur. Backslashes are escaped first so the
	 * escapes added afterwards are not doubled; for example, a line break between a and b becomes
	 * the quoted text "a\nb" with a literal backslash.
	 */
	private String enquoteHeaderIfRequired(String sqlCommand) {
		if (!sqlCommand.contains("\r") && !sqlCommand.contains("\n") && !sqlCommand.contains("\t")) {
			return sqlCommand;
		} else {
			return '"' + sqlCommand.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t") + '"';
		}
	}

	/**
	 * Layout: the SQL text at 0, then option name/value pairs ending in an empty name, then
	 * variable pairs ending in another empty name, then output pairs. An import_file option
	 * attaches its file as a part, export_file only contributes a charset, and any other option
	 * becomes an "MCL-<name>" header.
	 */
	private void buildDatabaseCommandParams(HttpPost request, String dbConfigName, SmartCollection params) {
		request.addHeader("MCL-source", hackHeaderEncoding(dbConfigName));
		request.addHeader("MCL-SQLCommand", enquoteHeaderIfRequired(hackHeaderEncoding(params.getString(0))));

		int parPos = 1;

		MultipartEntityBuilder multiPart = null;
		for (Map.Entry<String, String> entry : getDatabaseInputParams(params, parPos).entrySet()) {

			if (entry.getKey().equalsIgnoreCase("import_file")) {
				StringBuffer partContentType = new StringBuffer();
				String absoluteFileName = params.getMclFunctionParams().GetParamAsFilename(parPos+1, true,"", partContentType);
				if (!absoluteFileName.isEmpty()) {
					final File localFile = new File(absoluteFileName);
					if (localFile.exists()) {
						if (multiPart == null) {
							multiPart = MultipartEntityBuilder.create();
						}
						multiPart.addBinaryBody("part_" + parPos, localFile, ContentType.create("text/plain", partContentType.toString()), absoluteFileName);
					} else {
						Log.w("MclDroidJava", "Skipping Database command file parameter with value '" + entry.getValue() + "': file with path '" + localFile.getPath() + "' doesn't exist.");
					}
				} else {
					Log.w("MclDroidJava", "Skipping Database command file parameter with value '" + entry.getValue() + "': cannot resolve full path.");
				}
			} else if (entry.getKey().equalsIgnoreCase("export_file")) {
				StringBuffer partContentType = new StringBuffer();
				params.getMclFunctionParams().GetParamAsFilename(parPos+1, true,"", partContentType);
				if (partContentType.length() > 0)
					request.addHeader("Accept-Charset", partContentType.toString());
			} else {
				request.addHeader("MCL-" + entry.getKey(), entry.getValue());
			}
			parPos += 2;
		}

		// After the loop, parPos points at the empty name that ends the options, so the variable
		// pairs start one position later.
		LinkedHashMap<String, String> mclVariables = getDatabaseInputParams(params, 1 + parPos);
		if (!mclVariables.isEmpty()) {
			request.addHeader("MCL-Variables", hackHeaderEncoding(buildJson(mclVariables)));
		}

		if (multiPart != null) {
			request.setEntity(multiPart.build());
		}
	}

	// Header values are written as ISO-8859-1, so the UTF-8 bytes are passed through unchanged
	private String hackHeaderEncoding(String src) {
		// Null and empty strings are returned unchanged; otherwise, for example, "é" becomes the
		// two chars whose ISO-8859-1 codes equal its two UTF-8 bytes.
		if (src == null || src.length() == 0)
			return src;

		try {
			byte[] utf8Bytes = src.getBytes("UTF-8");
			return new String(utf8Bytes, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Reads a multipart database response, applying status parts to the environment and mapping
	 * the first row of each data part onto the output variables. Before a data part is parsed,
	 * every output variable is cleared with Set(). varPos keeps counting across parts, so the
	 * columns of a second data part continue at the next index.
	 */
	private void setDatabaseExecuteResponseVariables(final HttpResponse response, final SmartCollection params) {
		final MultipartParser parser = new MultipartParser(response);
		if (!parser.isMultiPart()) {
			Log.d("MclDroidJava", "Response from Database execute request is not multipart. " +
					"Skipping response parsing.");
			return;
		}

		int varPos = 0;

		// With [a, 1, "", #1, v1, #2, v2], the output list starts at index 3, so column 0 goes to
		// v1 and column 1 to v2.
		SparseArray<MclVariable> outParams = getDatabaseOutputParams(params,findOutParamsStartIndex(params, varPos));
		boolean hasOutParams = outParams != null;

		while (parser.next()) {
			if (isDbStatusPart(parser)) {
				parseDbStatusPart(parser, params);
			} else if (hasOutParams) {
				String partContent;
				try {
					for (int i = 0; i < outParams.size(); i++) {
						MclVariable mclVariable = outParams.valueAt(i);
						if (mclVariable != null) mclVariable.Set();
					}
					partContent = readDatabasePartContent(parser);
					List<List<String>> lines = parseSqlResult(partContent, getLineSeparator(parser), getFieldSeparator(parser));
					if (lines.size() > 0) {
						// Columns without a matching "#n" entry are skipped, but they still
						// advance varPos.
						for (String value : lines.get(0)) {
							MclVariable mclVariable = outParams.get(varPos);
							if (mclVariable != null)
								mclVariable.Set(value);
							varPos++;
						}
					}
				} catch (IOException e) {
					Log.w("MclDroidJava","Parse database execute result: cannot read part content. Skipping", e);
				}
			}

		}
	}


	/**
	 * An import response only carries status information, so every other part is ignored.
	 */
	private void setDatabaseImportResponseVariables(final HttpResponse response, final SmartCollection params) {
		final MultipartParser parser = new MultipartParser(response);
		if (!parser.isMultiPart()) {
			Log.d("MclDroidJava", "Response from Database export request is not multipart. " +
					"Skipping response parsing.");
			return;
		}

		while (parser.next()) {
			if (isDbStatusPart(parser)) {
				parseDbStatusPart(parser, params);
			}
		}
	}

	/**
	 * First resolves one target file per parameter group, in the same group layout as
	 * buildDatabaseExportParams. Each data part, in order, is then written to "<target>.part".
	 * Only after every part has arrived are the finished files renamed over the targets. On any
	 * RuntimeException, all part files are deleted and the exception is rethrown.
	 */
	private void setDatabaseExportResponseVariables(final HttpResponse response, final SmartCollection params) {
		final MultipartParser parser = new MultipartParser(response);
		if (!parser.isMultiPart()) {
			Log.d("MclDroidJava", "Response from Database import request is not multipart. " +
					"Skipping response parsing.");
			return;
		}

		List<String> partTargetFiles = new ArrayList<String>();
		int parPos = 0;
		while (parPos < params.size()) {
			String localFileName = params.getMclFunctionParams().GetParamAsFilename(parPos, true,"");
			if (!localFileName.isEmpty()) {
				partTargetFiles.add(localFileName);
			} else {
				partTargetFiles.add(null);
				Log.w("MclDroidJava", "Skipping Database Export file parameter with value '" + params.getString(parPos) + "': cannot resolve full path.");
			}
			parPos++;

			// Skips the name/value pairs two at a time up to the empty name, which the increment
			// below then steps over.
			while (parPos < params.size()) {
				if (StringUtil.isEmpty(params.getString(parPos))) break;
				parPos += 2;
			}

			parPos++;
		}
		parPos = 0;

		try {
			while (parser.next()) {
				if (isDbStatusPart(parser)) {
					parseDbStatusPart(parser, params);
				} else {
					// parPos advances only when a part is written to a resolved target.
					if (partTargetFiles.size() > parPos && partTargetFiles.get(parPos) != null) {
						File partFile = new File(partTargetFiles.get(parPos) + ".part");
						partFile.getParentFile().mkdirs();
						FileOutputStream fos = null;
						try {
							fos = MclEngineProxyHelper.FileOutputStream(partFile);
							parser.readBodyData(fos);
							fos.close();
						} catch (IOException e) {
							throw new RuntimeException(e);
						} finally {
							IOUtils.closeQuietly(fos);
						}
						parPos++;
					}
				}
			}

			ListIterator<String> it = partTargetFiles.listIterator();
			while (it.hasNext()) {
				final String path = it.next();
				if (path != null) {
					File partFile = new File(path + ".part");
					File destFile = new File(path);
					if (destFile.exists()) {
						if (!MclEngineProxyHelper.delete(destFile)) {
							throw new RuntimeException("Cannot delete " + path);
						}
					}
					partFile.renameTo(destFile);
				}
			}
		} catch (final RuntimeException e) {
			ListIterator<String> it = partTargetFiles.listIterator();
			while (it.hasNext()) {
				final String path = it.next();
				if (path != null) {
					File tempFile = new File(path + ".part");
					tempFile.delete();
				}
			}

			throw e;
		}
	}


	/**
	 * Like the execute case, but a non-multipart response is an error, and when export_file was
	 * given, the bytes of each data part also replace that local file. Because every data part
	 * rewrites the file, the last one determines its content.
	 */
	private void setDatabaseCommandResponseVariables(final HttpResponse response, final SmartCollection params) {
		final MultipartParser parser = new MultipartParser(response);
		if (!parser.isMultiPart()) {
			Log.d("MclDroidJava", "Response from Database import request is not multipart. " +
					"Skipping response parsing.");
			handleException("MclNetDB response", "is not multipart" , new RuntimeException("MclNetDB response is not multipart") );
		}

		int varPos = 1;
		boolean isOutputParams = false;
		String localDestFileName = null;
		SparseArray<MclVariable> outParams = null;

		// Input params and output params are each terminated by an empty name
		search_out_params: while (varPos+1 < params.size()) {

			if (StringUtil.isEmpty(params.getString(varPos))) {
				if (isOutputParams) {
					outParams = getDatabaseOutputParams(params, varPos + 1);
					break search_out_params;
				} else {
					// The step back combined with the += 2 below moves one position forward, past
					// the empty name, to the first variable pair; the next empty name then starts
					// the output pairs.
					varPos--;
					isOutputParams = true;

				}
			} else if (params.getString(varPos).equalsIgnoreCase("export_file")) {
				localDestFileName = params.getMclFunctionParams().GetParamAsFilename(varPos+1, true,"");
			}

			varPos += 2;
		}


		varPos = 0;
		while (parser.next()) {
			if (isDbStatusPart(parser)) {
				parseDbStatusPart(parser, params);
			} else {
				File tmpFile = null;

				try {
					// The part is buffered in memory because its bytes are used twice: once parsed
					// for variables and once written to the export file.
					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					parser.readBodyData(bos);

					if (outParams != null) {

						for (int i = 0; i < outParams.size(); i++) {
							MclVariable mclVariable = outParams.valueAt(i);
							if (mclVariable != null) mclVariable.Set();
						}
						List<List<String>> lines = parseSqlResult(bos.toString(getPartEncoding(parser)), getLineSeparator(parser), getFieldSeparator(parser));
						if (lines.size() > 0) {
							for (String value : lines.get(0)) {
								MclVariable mclVariable = outParams.get(varPos);
								if (mclVariable != null)
									mclVariable.Set(value);
								varPos++;
							}
						}
					}

					if (localDestFileName != null) {
						tmpFile = getLocalFile(localDestFileName+".part");
						tmpFile.getParentFile().mkdirs();
						FileOutputStream fos = MclEngineProxyHelper.FileOutputStream(tmpFile);
						fos.write(bos.toByteArray());
						fos.close();

						File destFile = new File(localDestFileName);
						if (destFile.exists()) {
							if (!MclEngineProxyHelper.delete(destFile)) {
								tmpFile.delete();
								handleException("MclNetDB response", "File write issue" , new RuntimeException("Target file " + destFile.getAbsolutePath() + " on device and cannot be deleted to be replaced by new file content"));
							}
						}
						tmpFile.renameTo(destFile);
                    }
				} catch (IOException e) {
					Log.w("MclDroidJava","Parse database command result: cannot read part content. Skipping", e);
					if (tmpFile != null)  {
						tmpFile.delete();
					}
					handleException("MclNetDB response", e.getMessage(), e );
				}
			}
		}
	}
	
	/**
	 * A part counts as a status part when its Content-Description value ends in "status" in any
	 * case, for example "DB-Status".
	 */
	private boolean isDbStatusPart(final MultipartParser parser) {
		MiscHttpUtils.HeaderContent partHeaderContent = parser.getPartHeaderContent("Content-Description");
		return partHeaderContent != null && partHeaderContent.getValue().toLowerCase(Locale.ENGLISH).endsWith("status");
	}

	/**
	 * Copies the response count and the affected-record count into engine system variables.
	 * MCL-DBStatus has the form "code;text": "0;OK" stores "OK" as a system value, while any other
	 * code raises error 50 with the text. Without a semicolon, the whole value serves as both code
	 * and text.
	 */
	private void parseDbStatusPart(final MultipartParser parser, final SmartCollection params) {
		String value;

		MiscHttpUtils.HeaderContent responseCount = parser.getPartHeaderContent("MCL-DBResponseCount");
		if (responseCount != null) {
			value = responseCount.getFullValue();
			params.getMclEnvironment().SetSystemVariableValue(97L, value);
		}

		MiscHttpUtils.HeaderContent recordAffected = parser.getPartHeaderContent("MCL-DBRecordsAffected");
		if (recordAffected != null) {
			value = recordAffected.getFullValue();
			params.getMclEnvironment().SetSystemVariableValue(96L, value);
		}

		MiscHttpUtils.HeaderContent dbStatus = parser.getPartHeaderContent("MCL-DBStatus");
		if (dbStatus != null) {
			value = dbStatus.getFullValue().trim();
			if (value != null && value.length() > 0) {
				String statusCode = value.indexOf(";") > -1 ? value.substring(0, value.indexOf(";")) : value;
				String statusValue = value.substring(value.indexOf(";")+1).trim();
				if (statusCode.equals("0")) {
					params.getMclEnvironment().SetSystemVariableValue(98L, statusValue);
				} else {
					params.getMclEnvironment().SetError(50L, statusValue);
				}
			}
		}
	}

	/**
	 * Both separators are quoted so they match literally, for example "|". Blank lines are
	 * dropped, and String.split discards trailing empty fields, so "a|b|" yields [a, b].
	 */
	private List<List<String>> parseSqlResult(final String sqlResult,  String lineSeparator, String fieldSeparator) {
		List<List<String>> lines = new ArrayList<List<String>>();
		for (String line : sqlResult.split(Pattern.quote(lineSeparator))) {
			if (!StringUtil.isEmpty(line.trim())) {
				String[] fields = line.split(Pattern.quote(fieldSeparator));
				lines.add(Arrays.asList(fields));
			}
		}

		return lines;
	}

	/**
	 * Uses the charset parameter of the part's Content-Type header and falls back to utf-8.
	 */
	private String getPartEncoding(final MultipartParser parser) {
		MiscHttpUtils.HeaderContent partHeaderContent = parser.getPartHeaderContent("Content-Type");
		String encoding = "utf-8";
		if (partHeaderContent != null && partHeaderContent.getSubElements().containsKey("charset")) {
			encoding = partHeaderContent.getSubElements().get("charset");
		}
		return encoding;
	}

	/**
	 * "CR" and "LF" select a single character; a missing header or any other value keeps CRLF.
	 */
	private String getLineSeparator(final MultipartParser parser) {
		String lineSeparator = "\r\n";
		MiscHttpUtils.HeaderContent sepHeaderContent = parser.getPartHeaderContent("MCL-recordSeparator");
		if (sepHeaderContent == null) {
			lineSeparator = "\r\n";
		} else if (sepHeaderContent.getValue().equals("CR")) {
			lineSeparator = "\r";
		} else if (sepHeaderContent.getValue().equals("LF")) {
			lineSeparator = "\n";
		}
		return lineSeparator;
	}

	/**
	 * Defaults to "|"; otherwise the full header value is used, even when it is several characters
	 * long.
	 */
	private String getFieldSeparator(final MultipartParser parser) {
		String fieldSeparator = "|";
		MiscHttpUtils.HeaderContent sepHeaderContent = parser.getPartHeaderContent("MCL-fieldSeparator");
		if (sepHeaderContent != null) {
			fieldSeparator = sepHeaderContent.getFullValue();
		}
		return fieldSeparator;
	}

	private String readDatabasePartContent(final MultipartParser parser) throws IOException  {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		parser.readBodyData(bos);
		return bos.toString(getPartEncoding(parser));
	}

	/**
	 * Collects pairs from parPos up to an empty name or until fewer than two positions remain. For
	 * example, [x, 1, y, 2, "", ...] gives {x=1, y=2}. A duplicate name keeps its first position
	 * but takes the last value.
	 */
	private LinkedHashMap<String,String> getDatabaseInputParams(final SmartCollection params, int parPos) {
		LinkedHashMap<String,String> databaseInputParams = new LinkedHashMap<String, String>();
		while (parPos+1 < params.size() && !StringUtil.isEmpty(params.getString(parPos))) {
			databaseInputParams.put(params.getString(parPos), params.getString(parPos+1));
			parPos += 2;
		}

		return databaseInputParams;
	}

	/**
	 * Maps "#n" to key n-1 and pairs it with the variable at the following position, so "#1" fills
	 * column 0; entries without '#' or without an integer are logged and skipped.
	 */
	private SparseArray<MclVariable> getDatabaseOutputParams(final SmartCollection params, int parPos) {
		SparseArray<MclVariable> outParams = new SparseArray<MclVariable>();
		while (parPos+1 < params.size() && !StringUtil.isEmpty(params.getString(parPos))) {
			String varPos = params.getString(parPos);
			if (!StringUtil.isEmpty(varPos) && varPos.charAt(0) == '#') {
				try {
					outParams.put(Integer.parseInt(varPos.substring(1))-1, params.getMclFunctionParams().GetParamAsIMclVariable(parPos+1));
				} catch (NumberFormatException e) {
					Log.w("MclDroidJava","Parse database out params: invalid position '" + varPos + "', not an integer. Skipping.");
				}
			} else {
				Log.w("MclDroidJava","Parse database out params: invalid position '" + varPos + "', not starting with '#'. Skipping.");
			}

			parPos += 2;
		}

		return outParams;
	}

	/**
	 * Steps over pairs from parPos and returns the index just after the first empty name; for [a,
	 * 1, "", #1, v], this is 3. Without an empty name it returns params.size(), which yields an
	 * empty output map.
	 */
	private int findOutParamsStartIndex(final SmartCollection params, int parPos) {
		int i = parPos;
		while (i+1 < params.size()) {
			if (StringUtil.isEmpty(params.getString(i))) {
				i++;
				return i;
			}
			i += 2;
		}
		return params.size();
	}


	/**
	 * "proj" and "/proj" both give ".../database/proj", while an empty name gives ".../database".
	 */
	private String buildDatabaseUrl(final String projectName) {
		final String url = (secure ? "https://" : "http://") + this.host + "/database" +
				(StringUtil.isEmpty(projectName) ? "" : (projectName.startsWith("/") ? "" : "/") + projectName);
		return url;
	}

	/**
	 * Fetches the next queue message, optionally waiting on the server for up to the PIN timeout.
	 * A 200 response spreads the "|"-separated body over the variables from position 1 onward and
	 * stores the Queue-Ticket header in position 0. A 304 response signals the PIN timeout to the
	 * environment.
	 */
	@Override
	public void runQueueGet(final String filename, final SmartCollection params) {
		final HttpGet get;
		final long pinTimeout = params.getMclEnvironment().GetPINTimeout();
		if (pinTimeout > 0) {
			// The server holds the request while waiting, so the socket timeout is extended
			get = new HttpGet(buildQueueUrl(filename)) {
				@Override
				public void setConfig(RequestConfig config) {
					// runCNHRequest installs its configuration through setConfig, so this override
					// gives the socket 10000 ms more than the server-side wait.
					super.setConfig(RequestConfig.copy(config).setSocketTimeout(config.getSocketTimeout() + 10000).build());
				}
			};
			get.setHeader("Queue-WaitClass", "message");
			get.setHeader("Queue-WaitTimeout", String.valueOf(pinTimeout));
		} else {
			get = new HttpGet(buildQueueUrl(filename));
		}
		// Both 200 and 304 pass checkResponse; the response can still be null after a connect or
		// socket timeout.
		final HttpResponse response = runHttpRequest(params.getMclEnvironment(), get, "QUEUE GET", 200, 304);
		try {

			if(response != null && response.getStatusLine().getStatusCode() == 200 ) {
				String resultStr = null;
				try {
					resultStr = toString(response.getEntity().getContent(), "UTF-8");
				} catch (IOException e) {
					handleException("QUEUE GET", e.getMessage(), e);
				}

				if (resultStr != null) {
					final String[] parsedToken = resultStr.split("\\|");

					int parPos = 0;
					int tokenPos = 0;
					int tokenLeft = (int) params.getMclFunctionParams().Count() - 1;

					// For body "a|b|c|d" with one ticket variable and two value variables, the
					// first value variable gets "a" and the second gets "b|c|d".
					while (parsedToken.length > tokenPos && tokenLeft > 0) {
						final MclVariable cnxVariable = params.getMclFunctionParams().GetParamAsIMclVariable(++parPos);

						if (cnxVariable != null) {
							// The last variable receives all remaining tokens
							if (tokenLeft == 1) {
								StringBuilder remaining = new StringBuilder();
								while (tokenPos < parsedToken.length) {
									remaining.append(parsedToken[tokenPos]);
									tokenPos++;
									if (tokenPos < parsedToken.length) {
										remaining.append("|");
									}
								}
								cnxVariable.Set(remaining.toString());
							} else {
								cnxVariable.Set(parsedToken[tokenPos]);
							}
						} else {
							Log.e("QUEUE TICKET", "Cannot assign data to variable (variable is null !!!)");
						}

						tokenLeft--;
						tokenPos++;
					}
				}

				extractQueueTicket(response, params);
			} else if (response != null && response.getStatusLine().getStatusCode() == 304) {
				params.getMclEnvironment().OnPINTimeout();
			}
		} finally {
			consumeResponse(response);
		}

	}

	/**
	 * Posts the parameters from position 2 onward, joined by "|", and stores the returned ticket.
	 */
	@Override
	public void runQueuePost(final String filename, final SmartCollection params) {
		final HttpPost request = new HttpPost(buildQueueUrl(filename));
		try {
			request.setEntity(new StringEntity(getTextMessage(params, 2), "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			handleException("Encoding", e.getMessage(), e);
		}
		postToQueue(request, params);
	}

	/**
	 * Like runQueuePost, but when a PIN timeout is set, the server is asked to wait with class
	 * "system" and the socket timeout is extended.
	 */
	@Override
	public void runQueueSend(final String filename, final SmartCollection params) {
		final HttpPost request;
		final long pinTimeout = params.getMclEnvironment().GetPINTimeout();
		if (pinTimeout > 0) {
			// The server holds the request while waiting, so the socket timeout is extended
			request = new HttpPost(buildQueueUrl(filename)) {
				@Override
				public void setConfig(RequestConfig config) {
					super.setConfig(RequestConfig.copy(config).setSocketTimeout(config.getSocketTimeout() + 10000).build());
				}
			};
			request.setHeader("Queue-WaitClass", "system");
			request.setHeader("Queue-WaitTimeout", String.valueOf(pinTimeout));
		} else {
			request = new HttpPost(buildQueueUrl(filename));
		}

		try {
			request.setEntity(new StringEntity(getTextMessage(params, 2), "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			handleException("Encoding", e.getMessage(), e);
		}
		postToQueue(request, params);
	}

	private void postToQueue(final HttpPost request, final SmartCollection params) {

		final HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "QUEUE POST/SEND");

		try {
			if (response != null) {
				extractQueueTicket(response, params);
			}
		} finally {
			consumeResponse(response);
		}
	}

	/**
	 * Copies the Queue-Ticket response header into the variable at parameter 0.
	 */
	private void extractQueueTicket(HttpResponse response, final SmartCollection params) {
		final MclVariable ticketVariable = params.getMclFunctionParams().GetParamAsIMclVariable(0);
		if (ticketVariable != null) {
			ticketVariable.Set(response.getFirstHeader("Queue-Ticket").getValue());
		} else {
			Log.e("QUEUE TICKET", "Cannot assign ticket to variable (variable is null !!!)");
		}
	}

	@Override
	public void runQueueStatus(final String filename, final SmartCollection params) {
		super.runQueueStatus(filename, params);
	}

	@Override
	public void runQueueTransax(final String filename, final SmartCollection params) {
		super.runQueueTransax(filename, params);
    }

	/**
	 * For [t, x, a, b] with fromPos 2, the result is "a|b"; when no positions remain after
	 * fromPos, it is empty.
	 */
	private String getTextMessage(final SmartCollection params, final int fromPos) {
		final StringBuilder strippedOperandsSentToServer = new StringBuilder("");
		for (int i = fromPos; i < params.size(); i++) {
			if (i > fromPos) {
				strippedOperandsSentToServer.append("|");
			}

			strippedOperandsSentToServer.append(params.getString(i));
		}
		return strippedOperandsSentToServer.toString();
	}

	private String buildQueueUrl(String filename) {
		// Builds the URL like buildDatabaseUrl, but under "/queue", and an empty or null name
		// gives the bare queue root.
		final String url = (secure ? "https://" : "http://") + this.host + "/queue" + (filename == null || filename.length() == 0 ? "" : (filename.startsWith("/") ? "" : "/") + filename);
		return url;
	}

	/**
	 * Calls a remote method at /<project>/<method>. Parameter 0 must select JSON, and after it
	 * come (type, name, value) triples starting at index 1. 'I' triples are sent as variables and
	 * 'A' triples attach files. 'O' triples are filled from the response headers, and the first
	 * 'S' triple receives the files returned in a multipart body.
	 */
	@Override
	public void runBridge(final String projectName, final String fullMethod, final SmartCollection params) {
		final HttpPost request = new HttpPost(buildBridgeUrl(projectName, fullMethod));
		addDefaultHeaders(request);

		buildBridgeRequestParams(request, params);

		HttpResponse response = runHttpRequest(params.getMclEnvironment(), request, "Bridge");
		try {
			setBridgeResponseVariables(response, params);
			writeBridgeResponseFiles(response, params);
		} finally {
			consumeResponse(response);
		}
	}


	private void buildBridgeRequestParams(HttpPost request, SmartCollection params) {
		if (Character.toUpperCase(params.safeGetChar(0, 'J')) != 'J') throw new UnsupportedOperationException("Bridge: method to send parameter '" + params.safeGetChar(0, 'J') + "' not supported ! (Only [J]son supported)");

		int parPos = 1;
		// parPos indexes a triple's type and varPos its name, so the triple's value sits at
		// varPos+1.
		int varPos = 2;

		Map<String, String> bridgeMap = new HashMap<String,String>();
		MultipartEntityBuilder multiPart = null;
		// Parameters come in triples: type, name, value
		while (varPos+1 <= params.size()) {
			final char paramType = params.getChar(parPos);

			switch (Character.toUpperCase(paramType)) {
				case 'I':
					String inParam = params.getString(parPos+1);
					String inParamValue = params.getString(varPos+1);
					bridgeMap.put(inParam, inParamValue);
					break;
				case 'O':
					break;
				case 'E':
					break;
				case 'A':
					int linkPos = parPos+1;
					// The name slot holds "local,remote" or "local;remote"; for example,
					// "img/a.png;photo" sends img/a.png under the part name "photo". Without a
					// second element, the local name is reused.
					String[] filePath = params.getString(linkPos).split(",|;");
					String localFileName = null;
					// split returns an empty array only when the value consists solely of
					// separators; that is the only case in which localFileName stays null.
					if (filePath.length >= 1) localFileName = filePath[0];
					String remoteFileName = localFileName;
					if (filePath.length >= 2) remoteFileName = filePath[1];

					if (localFileName != null) {
						final File localFile = getLocalFile(localFileName);
						if (localFile.exists()) {
							if (multiPart == null) {
								multiPart = MultipartEntityBuilder.create();
							}
							FormBodyPartBuilder partBuilder = FormBodyPartBuilder.create(remoteFileName, new FileBody(localFile));
							partBuilder.setField("Content-Description", remoteFileName );
							partBuilder.setField("Content-Disposition", "attachment; filename=\"" + localFile.getName() + "\"");

							multiPart.addPart(partBuilder.build());
						} else {
							Log.w("MclDroidJava", "Skipping Bridge 'A' parameter with value '" + params.getString(linkPos) + "': file with path '" + localFile.getPath() + "' doesn't exist.");
						}
					} else {
						Log.w("MclDroidJava", "Skipping Bridge 'A' parameter with value '" + params.getString(linkPos) + "': cannot resolve full path.");
					}

					break;
				default:
					Log.w("MclDroidJava", "Skipping Bridge parameter with type '" + paramType + "'. Unsupported !");
				}

			parPos += 3;
			varPos += 3;
		}

		if (!bridgeMap.isEmpty()) {
			request.addHeader("MCL-Variables",buildJson(bridgeMap));
		}
		if (multiPart != null) {
			request.setEntity(multiPart.build());
		}
	}

	/**
	 * Merges the JSON maps of every MCL-Variables response header under lower-cased keys, then
	 * fills each 'O' triple's value variable whose name matches regardless of case. Names the
	 * server did not return leave their variables unchanged.
	 */
	private void setBridgeResponseVariables(final HttpResponse response, final SmartCollection params) {
		Map<String, String> bridgeResultMap = new HashMap<String,String>();
		Header[] outVarHeaders = response.getHeaders("MCL-Variables");

		for (Header header : outVarHeaders) {
			String value = header.getValue();
			Map<String, String> json = parseJsonMap(value);
			for (Map.Entry<String, String> entry : json.entrySet()) {
				bridgeResultMap.put(entry.getKey().toLowerCase(Locale.ENGLISH), entry.getValue());
			}
		}


		int parPos = 1;
		int varPos = 2;

		while (varPos+1 < params.size()) {
			final char paramType = params.getChar(parPos);
			switch (Character.toUpperCase(paramType)) {
				case 'O':
					String outParam = params.getString(parPos+1).toLowerCase(Locale.ENGLISH);
					if (bridgeResultMap.containsKey(outParam)) {
						final MclVariable mclVariable = params.getMclFunctionParams().GetParamAsIMclVariable(varPos+1);
						mclVariable.Set(bridgeResultMap.get(outParam));
					}
					break;
			}
			parPos += 3;
			varPos += 3;
		}
	}

	/**
	 * Takes the variable (name slot) and the destination directory (value slot) from the first 'S'
	 * triple and writes every response part into that directory. The variable then receives
	 * "file,description;" for each part; for example, "a.txt" described "x" followed by an unnamed
	 * part gives "a.txt,x;partfile2.dat,;". Parts are first written as ".part" files and renamed
	 * only when all have arrived.
	 */
	private void writeBridgeResponseFiles(final HttpResponse response, final SmartCollection params) {
		MultipartParser parser = new MultipartParser(response);
		if (!parser.isMultiPart()) {
			return;
		}


		MclVariable partNamesVar = null;
		File destDir = null;
		int parPos = 1;
		int varPos = 2;
		// Only the first 'S' parameter gives the part names variable and the destination directory
		search_dest_dir: while (varPos+1 < params.size()) {
			final char paramType = params.getChar(parPos);
			switch (Character.toUpperCase(paramType)) {
				case 'S':
					partNamesVar = params.getMclFunctionParams().GetParamAsIMclVariable(varPos);
					final String destDirName = params.getMclFunctionParams().GetParamAsFilename(varPos+1,false,"<Default>");
					destDir = new File(destDirName);
					destDir.mkdirs();
					break search_dest_dir;
			}
			parPos += 3;
			varPos += 3;
		}
		if (destDir == null) {
			return;
		}

		List<String> partTargetFiles = new ArrayList<String>();
		int partPos = 0;
		String partsName = "";
		try {
			while (parser.next()) {
				partPos++;

				MiscHttpUtils.HeaderContent disposition = parser.getPartHeaderContent("Content-Disposition");
				String fileName = null;
				// Only an attachment disposition supplies the file name; otherwise the part's
				// position forms the name.
				if (disposition != null && disposition.getValue().equalsIgnoreCase("attachment")) {
					fileName = disposition.getSubElements().get("filename");
				}
				if (fileName == null) {
					fileName = "partfile" + partPos + ".dat";
				}
				MiscHttpUtils.HeaderContent desc = parser.getPartHeaderContent("Content-Description");
				partsName += fileName + "," + (desc != null ? desc.getValue() : "") + ";";

				String localDestFileName = resolvePartTargetPath(destDir, fileName);
				partTargetFiles.add(localDestFileName);

				FileOutputStream fos = null;
				try {
					fos = MclEngineProxyHelper.FileOutputStream(localDestFileName+".part");
					parser.readBodyData(fos);
					fos.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				} finally {
					IOUtils.closeQuietly(fos);
				}
			}

			ListIterator<String> it = partTargetFiles.listIterator();
			while (it.hasNext()) {
				final String path = it.next();
				if (path != null) {
					File partFile = new File(path + ".part");
					File destFile = new File(path);
					if (destFile.exists() ) {
						if (!MclEngineProxyHelper.delete(destFile)) {
							throw new RuntimeException("Cannot delete " + path);
						}
					}
					partFile.renameTo(destFile);
				}
			}
		} catch (final RuntimeException e) {
			ListIterator<String> it = partTargetFiles.listIterator();
			while (it.hasNext()) {
				final String path = it.next();
				if (path != null) {
					File tempFile = new File(path + ".part");
					tempFile.delete();
				}
			}

			throw e;
		}

		if (partNamesVar != null)
			partNamesVar.Set(partsName);
	}

	/**
	 * Rejects names whose canonical path leaves dir; for example, "../x" under /data/out resolves
	 * to /data/x and throws. The separator added to the prefix keeps a sibling such as
	 * /data/outside from matching. The returned path is the plain joined path, not the canonical
	 * one.
	 */
	private String resolvePartTargetPath(final File dir, final String name) {
		try {
			final String basePath = dir.getCanonicalPath();
			final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			final String targetPath = new File(dir, name).getCanonicalPath();
			if (!targetPath.startsWith(prefix)) {
				throw new RuntimeException("Part file name '" + name + "' resolves outside " + basePath);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return dir.getAbsolutePath() + File.separator + name;
	}

	private String buildBridgeUrl(final String projectName, final String fullMethod) {
		final String url = (secure ? "https://" : "http://") + this.host +
				"/" + projectName + (StringUtil.isEmpty(fullMethod) ? "" : ((fullMethod.startsWith("/") ? "" : "/") + fullMethod));
		return url;
	}

	// One HTTP context per thread and per scheme/host
	private static ThreadLocal<Map<String, HttpContext>> httpContexts = new ThreadLocal<Map<String, HttpContext>>();

	private HttpContext getCurrentHttpContext(final String protocol, final String host) {
		String key = protocol + "://" + host;
		Map<String, HttpContext> mapHttpContext = httpContexts.get();
		if (mapHttpContext == null) {
			mapHttpContext = new HashMap<String, HttpContext>();
			httpContexts.set(mapHttpContext);
		}


		HttpContext context = mapHttpContext.get(key);
		if (context == null) {
			context = new BasicHttpContext();
			mapHttpContext.put(key, context);
		}

		return context;
	}

	/**
	 * Stamps the device name and serial headers on every request and runs it with no redirect
	 * limit (-1).
	 */
	public HttpResponse runHttpRequest(MclEnvironment mclEnvironment, HttpRequestBase httpRequest, String tag, int... expectedStatusCodes) {


		httpRequest.setHeader("MCL-DeviceName", NamedVariableProvider.getInstance().getDeviceName());
		httpRequest.setHeader("MCL-SSN", NamedVariableProvider.getInstance().getDeviceUsn());

		return runCNHRequest(mclEnvironment,httpRequest, -1, tag, expectedStatusCodes);

	}


	/**
	 * Executes the request and returns the checked response. It returns null when the connection
	 * or socket times out, after telling the environment about the PIN timeout. An aborted
	 * request, a failed status check or any other IO error throws.
	 */
	public HttpResponse runCNHRequest(MclEnvironment mclEnvironment, HttpRequestBase httpRequest, final long maxAutoHandleRedirect, String tag, int... expectedStatusCode) {
		HttpResponse response = null;

		try {
			HttpContext currentHttpContext =
					getCurrentHttpContext(httpRequest.getURI().getScheme(), httpRequest.getURI().getHost());

			this.currentContext = currentHttpContext;
			this.workingRequest = httpRequest;
			
			if (maxAutoHandleRedirect >= 0) {
				// A non-negative limit is stored for the shared client; otherwise the attribute
				// left from an earlier request on this context is removed.
				currentHttpContext.setAttribute("max-redirect", maxAutoHandleRedirect);
			} else {
				currentHttpContext.removeAttribute("max-redirect");
			}

			// Queue requests override setConfig to extend the socket timeout, so this call must
			// come before getConfig is read below.
			httpRequest.setConfig(RequestConfigurer.configure(mclEnvironment));

			printRequest(httpRequest);
			
			final int timeoutMs = httpRequest.getConfig().getSocketTimeout();
			if (timeoutMs > 0) {
				// With a 30000 ms socket timeout, the context stores the current time plus 30000
				// as its deadline.
				currentContext.setAttribute("mcl.timeout.timestamp", System.currentTimeMillis() + timeoutMs);
			} else {
				currentContext.removeAttribute("mcl.timeout.timestamp");
			}
			
			try {
				response = delegate.execute(httpRequest, currentContext);
			} catch (ConnectTimeoutException e) {
				mclEnvironment.OnPINTimeout();
				response = null;
			}
			catch (SocketTimeoutException e) {
				mclEnvironment.OnPINTimeout();
				response = null;
			}

			// Checked before the status so that an aborted call ends in this exception even when a
			// response or a timeout came back.
			if (httpRequest.isAborted()) {
				throw new RuntimeException(tag + ": Request to " + httpRequest.getURI() + " aborted.");
			}
			if (response != null) {
				checkResponse(response, httpRequest.getURI(), expectedStatusCode);
			}
		} catch (IOException e) {
			handleException(tag, "Error while connecting to " + httpRequest.getURI(), e);
			return null;
		}
		
		finally {
			// Cleared in all cases so that a later abort() cannot cancel a request that has
			// already finished.
			this.workingRequest = null;

			Log.d("MclDroidJava-" + "CNH", "finally releasing reference to workingRequest :\n"+
					httpRequest.getRequestLine()+
					"\nResponse is " +
							(response == null ? "null" : response.getStatusLine()));
		}

		return response;
	}

	/**
	 * Consuming the entity lets the shared client reuse the connection; a null response or entity
	 * is skipped, and currentContext is always cleared.
	 */
	private void consumeResponse(final HttpResponse response) {
		try {
			if ((response != null) && (response.getEntity() != null)) {
				response.getEntity().consumeContent();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			this.currentContext = null;
		}
	}

	/**
	 * Returns the first value of the header, or an empty string when the header is absent.
	 */
	private String safeGetHeader(final HttpResponse response, final String headerName) {
		final Header[] headerArray = response.getHeaders(headerName);
		if(headerArray != null && headerArray.length > 0){
			return headerArray[0].getValue();
		}
		return "";
	}

	/**
	 * Joins the names at even positions with commas, leaving out SIZE and DATE; for example,
	 * [SIZE, v1, HASH, v2, OWNER, v3] gives "HASH,OWNER", and no names give "".
	 */
	private String buildFileDigestHeader(final SmartCollection params) {
		final StringBuilder strippedOperandsSentToServer = new StringBuilder("");
		for (int i = 0; i + 1 < params.size(); i += 2) {
			if (params.getString(i).equals("SIZE") || params.getString(i).equals("DATE")) {
				continue;
			}
			strippedOperandsSentToServer.append(params.getString(i));
			strippedOperandsSentToServer.append(",");
		}
		if (strippedOperandsSentToServer.length() == 0){
			return "";
		}
		return strippedOperandsSentToServer.toString().substring(0,strippedOperandsSentToServer.toString().length()-1);
	}

	/**
	 * Walks (name, variable) pairs: SIZE reads File-Size, and DATE reads Last-Modified reformatted
	 * as yyyyMMddHHmmss, or "" when unparsable. Any other name reads the header "File-<name>".
	 * Missing headers produce an empty string.
	 */
	private void assignResponseToVars(final SmartCollection params, final HttpResponse response) {
		for (int i = 0; i + 1 < params.size(); i+=2) {
			MclVariable maybeValue;
			final String value;
			if (params.getString(i).equals("SIZE")) {
				value = safeGetHeader(response, "File-Size");
				maybeValue = params.getMclFunctionParams().GetParamAsIMclVariable(i + 1);
				safeSetValue(maybeValue, value);
			} else if (params.getString(i).equals("DATE")) {
				value = safeGetHeader(response, "Last-Modified");
				SimpleDateFormat mclDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				final Date parsedDate = DateUtils.parseDate(value);
				String formattdDate = parsedDate != null ? mclDateFormat.format(parsedDate) : "";
				maybeValue = params.getMclFunctionParams().GetParamAsIMclVariable(i + 1);
				safeSetValue(maybeValue, formattdDate);
			} else {
				value = safeGetHeader(response, "File-" + params.getString(i));
				maybeValue = params.getMclFunctionParams().GetParamAsIMclVariable(i + 1);
				safeSetValue(maybeValue, value);
			}
		}
	}

	private void safeSetValue(final MclVariable maybeValue,  final String value) {
		if(maybeValue != null){
			maybeValue.Set(value);
		}
	}

	/**
	 * setHeader replaces any earlier value of these two headers instead of adding a second one.
	 */
	private void addDefaultHeaders(AbstractHttpMessage request) {
		request.setHeader("accept", "*/*");
		request.setHeader("cache-control", "nocache");
	}

	/**
	 * Streams the file with its known length. A 10000-byte file with a compressible extension is
	 * gzip-wrapped, while a 5000-byte one is sent as is.
	 */
	private HttpEntity getEntity(final File fileToSend) {
		String ext = FilenameUtils.getExtension(fileToSend.getName());
		FileInputStream fis;
		try {
			fis = new FileInputStream(fileToSend);
		} catch (FileNotFoundException e) {
			throw new InstructionException(10, "Local file not found");
		}
		final InputStreamEntity ise = new InputStreamEntity(fis, fileToSend.length());
		if (BuiltInMimeType.isCompress(ext) && fileToSend.length() > HTTP_GZIPENCODING_THRESHOLD ) {
			return new GzipCompressingEntity(ise);
		} else {
			return ise;
		}
	}

	/**
	 * Resolves an alias or relative name to a device path before building the File.
	 */
	private File getLocalFile(String filename) {
		String localFileName = MclEngineProxyHelper.resolvePathOrAlias(filename);
		return new File(localFileName);
	}

	private File getFileFromParam(final MclFunctionParams params, final int paramPos) {
		String localFileName = params.GetParamAsFilename(paramPos, true, "");
		return new File(localFileName);
	}

	/**
	 * Removes one leading ".", turns backslashes into slashes and removes one leading slash; for
	 * example, ".\dir\a.txt" becomes "dir/a.txt" under "/file/". The complete URL is then encoded.
	 */
	private String buildFileUrl(final String filename) {
		String remoteLocation = filename;
		if (filename.startsWith(".")) {
			remoteLocation = filename.substring(1);
		}
		remoteLocation = remoteLocation.replaceAll("\\\\", "/");
		if (remoteLocation.startsWith("/")) {
			remoteLocation = remoteLocation.substring(1);
		}
		final String url = (secure ? "https://" : "http://") + this.host + "/file/" + remoteLocation;
		return MiscHttpUtils.encodeUrl(url);
	}

	/**
	 * Only the second parameter is inspected, and the comparison ignores case.
	 */
	private boolean isOverwrite(final SmartCollection params) {
		return params.size() > 1 && "overwrite".equalsIgnoreCase(params.getString(1));
	}
	
	private boolean isResumable(final SmartCollection params) {
		return params.size() > 1 && "resumable".equalsIgnoreCase(params.getString(1));
	}

	/**
	 * For [a, b], the result is "a|b\r\n"; when the joined text is empty, no CRLF is added.
	 */
	private String constructBufferParam(final SmartCollection params) {
		final StringBuilder strippedOperandsSentToServer = new StringBuilder("");
		for (int i = 0;  i <  params.size(); i++) {
			if (i > 0) {
				strippedOperandsSentToServer.append("|");
			}
			strippedOperandsSentToServer.append(params.getString(i));
		}
		if (strippedOperandsSentToServer.length() > 0) {
			strippedOperandsSentToServer.append("\r\n");
		}
		return strippedOperandsSentToServer.toString();
	}

	/**
	 * Always throws, so code after a call to it never runs.
	 */
	private void handleException(final String tag, final String message, final Throwable e) {
		throw new RuntimeException(tag+ ":" + message, e);
	}



	private void printRequest(final HttpRequestBase request) {
		Log.d("MclDroidJava", "HttpRequest: " + request.getMethod() + "  -  " + request.getRequestLine());

		for (final Header h : request.getAllHeaders()) {
			Log.d("MclDroidJava", "HttpRequest header:" + h.getName() + "=" + h.getValue());
		}
	}

	// An expected code below 10 matches a whole status class (e.g. 2 for 2xx)
	private void checkResponse(HttpResponse response, URI requestURI, int... expectedStatusCode) {
		// Without expected codes, any 2xx passes. An expected value below 10 matches a whole
		// class, so 3 accepts 304. Any other value must match the status exactly. On failure, the
		// response is consumed and InstructionException is thrown with the id from
		// computeMclErrorId.
		boolean ok = false;
		int statusCodeReceived = response.getStatusLine().getStatusCode();
		if (expectedStatusCode.length == 0) {
			if (statusCodeReceived / 100 == 2) {
				ok = true;
			}
		} else {
			for (int pattern : expectedStatusCode) {
				if ((pattern < 10 && statusCodeReceived / 100 == pattern)
						|| (pattern >= 10 && statusCodeReceived == pattern)) {
					ok = true;
					break;
				}
			}
		}
		if (!ok) {

			consumeResponse(response);

			Log.v(TAG, "SetError : " + computeMclErrorId(statusCodeReceived) + " : contacting " + requestURI.toString() + " return code " + statusCodeReceived);

			throw new InstructionException(computeMclErrorId(statusCodeReceived), "contacting " + requestURI.toString() + " return code " + statusCodeReceived);
		}

	}
	
	public void resetContext() {
		this.currentContext = null;
	}

	/**
	 * 404 maps to 41, 401 maps to 30, and every other failing status maps to 40.
	 */
	private long computeMclErrorId(int statusCodeReceived) {
		switch (statusCodeReceived) {
		case 404 :

			return 41L;
		case 401 :
			return 30L;
		default :
			return 40L;
		}
	}


}

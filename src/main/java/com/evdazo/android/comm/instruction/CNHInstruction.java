/*
 * Sends one HTTP request built from the instruction's positional parameters and routes the reply
 * into MCL variables or a file. The constructor reads parameter slots 2 to 10 into fields and
 * checks the input and output file paths early. execute encodes the inherited url field in place
 * and gets a request from the static buildRequest. buildRequest parses the header text with
 * headersFromString and attaches a body through fillBody. The request runs through CommClientHttp
 * between startComm and endComm. A non-null, non-aborted response goes to handleResponse under a
 * partial wake lock, which writes the status code, header text and body to the targets chosen at
 * construction.
 */
package com.evdazo.android.comm.instruction;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEnvironment;
import com.evdazo.MclRawData;
import com.evdazo.MclVariable;
import com.evdazo.android.comm.client.CommClientHttp;
import com.evdazo.android.comm.util.MiscHttpUtils;
import com.evdazo.android.comm.util.gzip.GzipCompressingEntity;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.SmartCollection;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntityEnclosingRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpHead;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpTrace;
import cz.msebera.android.httpclient.entity.BasicHttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.FileEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Generic HTTP request instruction.
 * <b>MCL Syntaxes</b>
 *
 * <code>
 * CNH (
 *          protocol,
 *          url,
 *          method,
 *          content_type,
 *          headers,
 *          input_type
 *          input_value,
 *          err_var,
 *          header_var,
 *          out_type,
 *          out_var
 * )
 * </code>
 *
 * Where:
 *
 *<ol>
 *   <li value = "1"><b>protocol</b> : (Optional) Protocol to use to comunicate</li>
 *   <li value = "2"><b>url</b> : url to call</li>
 *   <li value = "3"><b>method</b> : (Optional) HTTP method.  Default: GET</li>
 *   <li value = "4"><b>content_type</b> : (Optional)Media type to use for the content-type header.</li>
 *   <li value = "5"><b>headers</b> : (Optional) A string containing HTTP headers.</li>
 *   <li value = "6"><b>input_type</b> : (Optional) Source of input value.  This value can be one of ['S' - string 'F' - file]</li>
 *   <li value = "7"><b>input_value</b> : (Optional) Input value modified according to indication from input_type. if not choosed can be an instance of ICR byte[].</li>
 *   <li value = "8"><b>err_var</b> : (Optional) IMclVariable where to set HTTP response code.</li>
 *   <li value = "9"><b>header_var</b> : (Optional) IMclVariable where to set HTTP response headers.</li>
 *   <li value = "10"><b>out_type</b> : (Optional) Type of returned value.  This value can be one of ['V' - IMclVariable  'F' - file]</li>
 *   <li value = "11"><b>out_var</b> : (Optional) Output value modified according to indication from out_type: a variable or a file path.</li>
 *</ol>
 */
public class CNHInstruction extends AbstractNetCommInstruction {
    private String method;
    private String mediaType;
    private String headers;
    /**
     * Raw bytes from slot 6; when present they take precedence, slot 5 is never read, and fillBody
     * sends them as the body.
     */
    private MclRawData inputRaw;
    /**
     * Upper-cased 'S' or 'F' selects a string or file body; it stays 0 when slot 5 is empty or raw
     * data was given, and any other letter leaves input null so no body is built from it.
     */
    private char inputType;
    private String input;
    private MclVariable responseCode;
    private MclVariable responseHeaders;
    /**
     * 'V' or 'F' after upper-casing; it stays 0 when slot 9 is empty, which buildRequest uses to
     * decide whether to add an Accept header.
     */
    private char outputType;
    private MclVariable outputVariable;
    private String output;

    /**
     * Basic constructor for CNH
     * @param paramList :SmartCollection parsed from MCL language for current instruction
     * @param context   :Context of the execution environment
     */
    public CNHInstruction(final SmartCollection paramList, final Context context) {
        super(paramList, context);
        // Slots are 0-based: protocol 0, url 1, method 2, and so on up to out_var 10.
        method = paramList.safeGetString(2, 0, "GET");
        mediaType = paramList.getMclFunctionParams()
                .GetParamAsIMclString(3L, "GET".equals(method) ? "*/*" : "text/plain");
        headers = paramList.getMclFunctionParams().GetParamAsIMclString(4L, "");
        inputRaw = paramList.getMclFunctionParams().GetParamAsIMclRawData(6L);
        if (inputRaw == null && !paramList.getMclFunctionParams().IsEmpty(5L)) {
            // '?' is the fallback when the slot cannot be read as a byte, and upper-casing lets
            // 's' and 'f' work.
            inputType = Character.toUpperCase(paramList.getMclFunctionParams().GetParamAsByte(5L, '?'));
            if (inputType == 'S') {
                input = paramList.getMclFunctionParams().GetParamAsIMclString(6L, "");
            } else if (inputType == 'F') {
                // The file is checked here, at construction, so an empty path or a missing or
                // unreadable file throws before execute runs.
                input = paramList.getMclFunctionParams().GetParamAsFilename(6L, true, "");
                if (input.isEmpty()) {
                    throw new RuntimeException("input file is not a valid path");
                } else {
                    File inputFile = new File(input);
                    if (!inputFile.exists() || !inputFile.canRead()) {
                        throw new RuntimeException("input file don't exists or cannot be read");
                    }
                }
            }
        }
        // Either variable may be null; handleResponse then skips that part of the response.
        responseCode = paramList.getMclFunctionParams().GetParamAsIMclVariable(7L);
        responseHeaders = paramList.getMclFunctionParams().GetParamAsIMclVariable(8L);
        if (!paramList.getMclFunctionParams().IsEmpty(9L)) {
            outputType = Character.toUpperCase(paramList.getMclFunctionParams().GetParamAsByte(9L, '?'));
            //输出类型是V的情况
            if (outputType == 'V') {
                outputVariable = paramList.getMclFunctionParams().GetParamAsIMclVariable(10L);
            } else if (outputType == 'F') {
                // Only the path is checked here; handleResponse creates the file and its parent
                // directories when the file is missing.
                output = paramList.getMclFunctionParams().GetParamAsFilename(10L, true, "");
                if (output.isEmpty()) {
                    throw new RuntimeException("output file is not a valid path");
                }
            }
        }
    }

    @Override
    public void execute(Context context, MclEnvironment env) {
        // Logged before encoding because the next line overwrites the url field with its encoded
        // form.
        Log.i("MclDroidJava CNH", "original url:" + url);
        url = MiscHttpUtils.encodeUrl(url);
        logMe();
        CommClientHttp client = null;
        HttpResponse resp = null;
        // The environment is checked before a client is created, so a null env fails without
        // touching the connection.
        Objects.requireNonNull(env, "MclEnvironment cannot be null");
        client = new CommClientHttp(null, MclContext.getContext());

        HttpRequestBase req;
        // The comparison is case-sensitive and runs before any request is built.
        if (method.equals("CONNECT")) {
            // Not supported
            throw new UnsupportedOperationException();
        } else {
            req = buildRequest(method, url, headers, mediaType, inputRaw, inputType, input, outputType);
            try {
                startComm(client, env);
                // "max_redirect" is read as a named parameter with -1 as its fallback.
                resp = client.runCNHRequest(env, req, smartCollection.getMclFunctionParams().GetParamAsLong("max_redirect", -1L),
                        "CNH", 1, 2, 3, 4, 5);
                // A null or aborted response skips handleResponse, so the code, header and output
                // targets are left unchanged.
                if (resp != null && !req.isAborted()) {
                    // processing in WakeLock
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // A partial wake lock keeps the CPU running while the body is streamed; the
                    // finally releases it even when handleResponse throws.
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CommPlugin wake lock");
                    wl.acquire();
                    try {
                        handleResponse(resp);
                    } finally {
                        wl.release();
                    }
                }
            } catch (IOException e) {
                // The shared client is reset and the IOException is rethrown unchecked, so the
                // caller sees only RuntimeExceptions.
                CommClientHttp.resetClient();
                Log.e("MclDroidJava CNH", "Error while processing response from " + url, e);
                throw new RuntimeException("Failed to process input/ouput file", e);
            } catch (RuntimeException e) {
                Log.e("MclDroidJava CNH", "Error with " + url, e);
                CommClientHttp.resetClient();
                throw e;
            } finally {
                // endComm runs even when startComm itself threw, because startComm is inside the
                // try; consuming the entity afterwards releases the connection.
                endComm(env);
                client.resetContext();
                if (resp != null && resp.getEntity() != null) {
                    try {
                        resp.getEntity().consumeContent();
                    } catch (IOException e) {
                        Log.e("MclDroidJava CNH", "Error while release connection", e);
                    }
                }
            }
        }
    }

    private void handleResponse(HttpResponse resp) throws IOException {
        //处理haeder
        if (responseCode != null) {
            Log.i("MclDroidJava CNH", "response code:" + resp.getStatusLine().getStatusCode());
            responseCode.Set(resp.getStatusLine().getStatusCode());
        }

        if (responseHeaders != null) {
            responseHeaders.Set(headersToString(resp.getStatusLine(), resp.getAllHeaders()));
        }

        //处理body返回值
        //从回应中获得返回的编码方式
        Header ctrHeader = resp.getFirstHeader("charset");
        // The charset comes from a response header literally named "charset", not from the charset
        // parameter of Content-Type; it falls back to UTF-8 when that header is absent or empty.
        String charset = "UTF-8";
        if (ctrHeader != null && ctrHeader.getValue().length() > 0)
            charset = ctrHeader.getValue();

        if (resp.getEntity() != null) {
            boolean handled = false;
            // With 'V' but no output variable, handled stays false and the body is drained below.
            if (outputType == 'V') {
                if (outputVariable != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    resp.getEntity().writeTo(out);
                    // An unknown charset name makes toString throw UnsupportedEncodingException,
                    // an IOException that execute wraps.
                    outputVariable.Set(out.toString(charset));
                    handled = true;
                    Log.i("MclDroidJava CNH", "response body:" + out.toString(charset));
                }

            } else if (outputType == 'F') {
                // The constructor already rejects an empty path for 'F', so this guard only
                // matters if output was set some other way.
                if (output.length() > 0) {
                    File of = new File(output);
                    if (!of.exists()) {
                        of.getParentFile().mkdirs();
                        if (!of.createNewFile()) {
                            throw new RuntimeException("Cannot create file " + of.getAbsolutePath() + " to store response from " + url);
                        }
                    }

                    // flush and getFD().sync push the bytes to storage before close, so the file
                    // is complete once the instruction returns.
                    FileOutputStream o = MclEngineProxyHelper.FileOutputStream(of);
                    resp.getEntity().writeTo(o);
                    o.flush();
                    o.getFD().sync();
                    o.close();
                    Log.i("MclDroidJava CNH", "response body written to file " + of.getAbsolutePath());
                    handled = true;
                }
            }
            // A body with no target is still read fully into memory and discarded, so the entity
            // is consumed before execute releases it.
            if (!handled) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                resp.getEntity().writeTo(out);
            }
        }
    }


    /**
     * Builds the HTTP request for the given method, url, headers and body source.
     */
    public static HttpRequestBase buildRequest(String method, String url, String strHeaders, String contentType,
                                               MclRawData value, char inputType, String input, char outputType) {

        // headersFromString returns null for blank text, hence the null checks below.
        Map<String, String> headers = CNHInstruction.headersFromString(strHeaders);
        boolean isMultiPart = false;
        // The first key equal to "Content-Type" in any case decides, and the loop stops there
        // whether or not it was multipart.
        if (headers != null && headers.size() > 0) {
            for (String hk : headers.keySet()) {
                if (hk.equalsIgnoreCase("Content-Type")) {
                    if (headers.get(hk) != null && headers.get(hk).toLowerCase().indexOf("multipart") > -1)
                        isMultiPart = true;
                    break;
                }
            }
        }

        // The content-type argument is checked only when the caller's headers did not already mark
        // the request as multipart.
        if (!isMultiPart && contentType != null && contentType.length() > 0) {
            if (contentType.toLowerCase().indexOf("multipart") > -1)
                isMultiPart = true;
        }

        HttpRequestBase req;
        // "0" is accepted as GET. A plain HttpGet is used only when there is no raw data and the
        // input type is neither 'S' nor 'F'; otherwise the GET carries a body.
        if (method.equals("GET") || method.equals("0")) {
            // GET with body is allowed
            if (value == null && 'S' != inputType && 'F' != inputType)
                req = new HttpGet(url);
            else {
                req = new HttpGetWithBody(url);
                fillBody((HttpEntityEnclosingRequest) req, value, inputType, input, isMultiPart);
            }
        } else if (method.equals("POST")) {
            req = new HttpPost(url);
            fillBody((HttpEntityEnclosingRequest) req, value, inputType, input, isMultiPart);
        } else if (method.equals("HEAD"))
            req = new HttpHead(url);
        else if (method.equals("PUT")) {
            req = new HttpPut(url);
            fillBody((HttpEntityEnclosingRequest) req, value, inputType, input, isMultiPart);
        } else if (method.equals("DELETE")) {
            req = new HttpDelete(url);
        } else if (method.equals("TRACE")) {
            req = new HttpTrace(url);
        } else {
            // Any other method name, for example "PATCH", is sent as written through an anonymous
            // request that may carry a body.
            req = new HttpEntityEnclosingRequestBase() {
                @Override
                public String getMethod() {
                    return method;
                }
            };
            // URI.create throws IllegalArgumentException on a malformed url.
            req.setURI(URI.create(url));
            fillBody((HttpEntityEnclosingRequest) req, value, inputType, input, isMultiPart);
        }
        // post with everything null and a get with a body that has nothing should not set headers
        if (value != null || input != null) {
            // Only raw data or a non-null input sets Content-Type here; the caller's headers are
            // applied next and replace it, because setHeader overwrites.
            req.setHeader("Content-Type", contentType);
        }

        if (headers != null && headers.size() > 0)
            for (String headerKey : headers.keySet()) {
                req.setHeader(headerKey, headers.get(headerKey));
            }

        if (!req.containsHeader("Accept") && outputType != 0) {
            if (value == null && input == null)
                req.setHeader("Accept", contentType);
            else
                req.setHeader("Accept", "*/*");
        }

        // Gzip compression is switched on only by a Content-Encoding header from the caller's
        // header text; the existing entity is then wrapped, and a request without an entity is
        // left as is.
        Header[] gzipH = req.getHeaders("Content-Encoding");
        if (gzipH != null && gzipH.length > 0) {
            boolean gzip = false;
            for (Header h : gzipH) {
                if (h.getValue().equalsIgnoreCase("gzip"))
                    gzip = true;
            }
            if (gzip && req instanceof HttpEntityEnclosingRequest) {
                if (((HttpEntityEnclosingRequest) req).getEntity() != null)
                    ((HttpEntityEnclosingRequest) req).setEntity(new GzipCompressingEntity(((HttpEntityEnclosingRequest) req).getEntity()));
            }
        }
        return req;
    }


    private static void fillBody(final HttpEntityEnclosingRequest req, MclRawData value, char inputType, String input,
                                 boolean isMultiPart) {
        // Raw data wins over inputType and is sent as application/octet-stream content.
        if (value != null) {
            req.setEntity(new ByteArrayEntity(value.Get(), ContentType.APPLICATION_OCTET_STREAM));
        } else if (inputType == 'S') {
            try {
                // The multipart branch gives the entity no content type, so the request header set
                // in buildRequest stands. The length is the UTF-8 byte count, so "é" counts as 2.
                if (isMultiPart) {
                    // Content-Type multipart/* cannot be set with StringEntity :-/
                    BasicHttpEntity e = new BasicHttpEntity();
                    byte[] bytes = input.getBytes("UTF-8");
                    e.setContentLength(bytes.length);
                    e.setContent(new ByteArrayInputStream(bytes));
                    req.setEntity(e);
                } else
                    req.setEntity(new StringEntity(input, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding", e);
            }
        } else if (inputType == 'F') {

            // The constructor already checked this file. If it is gone by now, the error is only
            // logged and the request has no body.
            File in = new File(input);
            if (in.exists()) {
                req.setEntity(new FileEntity(in, ContentType.APPLICATION_OCTET_STREAM));
            } else {
                Log.e("MclDroidJava CNH", "File " + in.getAbsolutePath() + " not found.");
            }
        }
    }


    /**
     * Called after encoding, so the url logged is the encoded one.
     */
    private void logMe() {
        Log.i("MclDroidJava CNH", "Protocol:" + protocol);
        Log.i("MclDroidJava CNH", "url:" + url);
    }

    /**
     * Produces the status line and then one "Name: value" line per header, each ending in CRLF,
     * for example "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n".
     */
    private String headersToString(StatusLine status, Header[] headers) {
        StringBuilder sb = new StringBuilder();
        if (status != null) {
            sb.append(status.toString());
            sb.append("\r\n");
        }
        for (Header h : headers) {
            sb.append(h.getName());
            sb.append(": ");
            sb.append(h.getValue());
            sb.append("\r\n");
        }
        return sb.toString();
    }


    public static Map<String, String> headersFromString(String strHeaders) {
        if (strHeaders == null || strHeaders.trim().length() == 0)
            return null;
        Map<String, String> structuredheaders = new HashMap<>();
        // Splits on CR only, so CRLF works because the leftover LF is trimmed by removeQuotes;
        // text separated only by LF stays one entry.
        String h[] = strHeaders.split("\\r");
        for (String his : h) {
            // Pieces with fewer than 3 non-space characters, or with no colon after the first
            // character, are skipped.
            if (his.trim().length() > 2 && his.indexOf(":") > 0) {
                // A piece whose only colon is its last character becomes a header with an empty
                // value, and its name is stored without trimming or unquoting.
                if (his.indexOf(":") < his.length() - 1) {
                    // The split is at the first colon, so "Host: a:80" gives name "Host" and value
                    // "a:80".
                    String hi[] = new String[]{his.substring(0, his.indexOf(":")), his.substring(his.indexOf(":") + 1)};
                    Header header = new BasicHeader(removeQuotes(hi[0]), removeQuotes(hi[1]));
                    // Any case of Expect: 100-continue is stored under the fixed key "Expect" with
                    // the value "100-Continue".
                    if (header.getName().trim().toLowerCase(Locale.ENGLISH).equals("expect")
                            && header.getValue().trim().toLowerCase(Locale.ENGLISH).equals("100-continue")) {
                        structuredheaders.put("Expect", "100-Continue");
                    } else {
                        // HashMap keys are case-sensitive and unordered, so a repeated name keeps
                        // the last value and the header order is lost.
                        structuredheaders.put(header.getName(), header.getValue());
                    }
                } else
                    structuredheaders.put(his.substring(0, his.indexOf(":")), "");
            }
        }
        return structuredheaders;
    }

    /**
     * Quotes are removed only when both ends are quotes before trimming, so "\"abc\"" gives abc,
     * but " \"abc\"", the usual text after a colon, gives "\"abc\"" with the quotes kept.
     */
    private static String removeQuotes(String s) {
        if (s.startsWith("\"") && s.endsWith("\""))
            s = s.substring(1, s.length() - 1);
        return s.trim();
    }


    /**
     * A GET request that can carry an entity, used by buildRequest when a GET has a body source.
     */
    private static class HttpGetWithBody extends HttpEntityEnclosingRequestBase {

        /**
         * The GET method name.
         */
        public final static String METHOD_NAME = "GET";

        public HttpGetWithBody() {
            super();
        }

        public HttpGetWithBody(final URI uri) {
            super();
            setURI(uri);
        }

        /**
         * @throws IllegalArgumentException if the uri is invalid.
         */
        public HttpGetWithBody(final String uri) {
            super();
            // URI.create throws IllegalArgumentException for a malformed uri string.
            setURI(URI.create(uri));
        }

        @Override
        public String getMethod() {
            return METHOD_NAME;
        }

    }
}

package com.evdazo.android.comm.util.multipart;

import com.evdazo.android.comm.util.MiscHttpUtils;

import cz.msebera.android.httpclient.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * This class is able to parse an HTTP Multipart (i.e Content-type: multipart/xxx) and then give access to data items one by one. <br>
 * This classe wraps the MultipartStream class. <br>
 * The internal parsing code reads the InputStream contained in the HTTPResponse object returned by httpclient. If something goes wrong, the HTTPClient framework may throw an exception.
 */
public class MultipartParser {
    private boolean isMultipart;

    private MultipartStream multipartStream;

    // The first call to next() must skip the preamble; later calls read the boundary that follows the current part
    private boolean neverCalled = true;

    private boolean currentBodyRead = false;

    private Map<String, MiscHttpUtils.HeaderContent> currentPartHeaders;

    /**
     * Build a mutipart parser from the result of an http request
     * @param response result of an http request
     */
    public MultipartParser(HttpResponse response) {
        // For a non-multipart response no stream is created, and next() returns false because of
        // this flag.
        isMultipart = isMultipart(response);

        if (isMultipart) {
            byte[] boundary = getBoundary(response);

            if (boundary != null) {
                try {
                    multipartStream = new MultipartStream(response.getEntity().getContent(), boundary);
                }
                catch (Exception e) {
                    // Checked exceptions from opening the content are rethrown unchecked, so the
                    // constructor declares none.
                    throw new RuntimeException(e);
                }
            }
            else {
                throw new RuntimeException("Cannot parse boundary from multipart content !");
            }
        }
    }

    /**
     * Indicate if the http response is multipart. If not, next() always returns false
     * @return true if multipart
     */
    public boolean isMultiPart() {
        return isMultipart;
    }


    /**
     * Move to the next item, until no more item is available (in which case it returns false)
     * @return true if an item was found
     */
    public boolean next() {
        if (!isMultipart) {
            return false;
        }

        try {
            boolean nextItemFound;
            // The first call has no current part to drain; it skips everything before the first
            // boundary. The flag is cleared even if no part follows.
            if (neverCalled) {
                nextItemFound = multipartStream.skipPreamble();
                neverCalled = false;
            }
            else {
                if (!currentBodyRead) {
                    // The stream must be advanced past the unread body of the current part, or
                    // readBoundary() would not find the next boundary. The bytes are collected and
                    // dropped.
                    readBodyData(new ByteArrayOutputStream()); // no need to really read the data
                }
                nextItemFound = multipartStream.readBoundary();
            }

            // This is reset even when no part was found, so readBodyData() is allowed once per
            // part.
            currentBodyRead = false; // the body of the new part has not been read yet

            if (nextItemFound) {
                // Lookups in this class use lower-case header names, such as
                // "content-disposition", against this map.
                currentPartHeaders = MiscHttpUtils.parseHeaders(multipartStream.readHeaders(),true);
            }

            return nextItemFound;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the name of the multipart item (i.e Content-disposition: name) or null if not available
     * @return the name of the item, or null
     */
    public String getPartName() {
        // Valid only after next() has returned true; before that the header map is null.
        MiscHttpUtils.HeaderContent cd = currentPartHeaders.get("content-disposition");

        return (cd != null ? cd.getSubElements().get("name") : null);
    }

    /**
     * Returns the content of the given header of the current part
     * @param headerName name of the header (case insensitive)
     * @return the content of the header, or null if not present
     */
    public MiscHttpUtils.HeaderContent getPartHeaderContent(String headerName) {
        // Locale.ENGLISH keeps the lower-casing independent of the device locale, for example the
        // Turkish dotted and dotless i.
        return currentPartHeaders.get(headerName.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns the http headers for the current part.
     * @return the http headers for the current part
     */
    public Collection<MiscHttpUtils.HeaderContent> getPartHeaders() {
        return currentPartHeaders.values();
    }

    /**
     * Read the body of the current part. Body data are written on output stream.<br>
     * This method can be called only once between call to next() (otherwise and IOException is thrown)
     * @param output output stream where the datas are written
     * @return the number of written bytes
     * @throws IOException
     */
    public int readBodyData(OutputStream output) throws IOException {
        if (currentBodyRead) {
            throw new IOException("Cannot read twice the body data for the same part. next() must have been called between 2 calls to readBodyData()");
        }
        else {
            int readByteCount = multipartStream.readBodyData(output);
            // The flag is set only after a successful read; if the stream throws, the part still
            // counts as unread and next() will try to drain it again.
            currentBodyRead = true;

            return readByteCount;
        }
    }


    /**
     * Returns true if the http response is multipart
     * @param response http response
     * @return true if the http response is multipart
     */
    public static boolean isMultipart(HttpResponse response) {
        String contentType = getContentType(response);

        // The comparison ignores case, so "Multipart/Mixed; boundary=x" also matches.
        return (contentType != null && contentType.toLowerCase(Locale.ENGLISH).startsWith("multipart/"));
    }

    /**
     * Returns the value of the Content-Type header in the http response, or null if not presnet
     * @param response http response
     * @return  the value of the Content-Type header in the http response, or null if not presnet
     */
    public static String getContentType(HttpResponse response) {
        return (response.getEntity().getContentType() != null ? response.getEntity().getContentType().getValue() : null);
    }

    /**
     * Returns the array of bytes used as boundary by the mutipart response
     * @param response http response
     * @return the boundary bytes, or null if not available
     */
    public static byte[] getBoundary(HttpResponse response) {
        String contentType = getContentType(response);

        if (contentType != null) {
            // The bare value is given a header name so the shared header parser can split out its
            // parameters, such as boundary.
            Map<String, MiscHttpUtils.HeaderContent> parsedCT = MiscHttpUtils.parseHeaders("Content-Type: " + contentType,true);
            MiscHttpUtils.HeaderContent ct = parsedCT.get("content-type");
            String boundary = (ct != null ? ct.getSubElements().get("boundary") : null);

            if (boundary != null) {
                byte[] boundaryBytes;

                try {
                    boundaryBytes = boundary.getBytes("ISO-8859-1"); //Charset is not important as byte value will be the same for latin1
                }
                catch (UnsupportedEncodingException e) {
                    // Only reached if ISO-8859-1 is unsupported; the platform default charset is
                    // then used.
                    boundaryBytes = boundary.getBytes();
                }

                return boundaryBytes;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }
}

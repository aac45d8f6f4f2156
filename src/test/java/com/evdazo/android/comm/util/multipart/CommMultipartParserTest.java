package com.evdazo.android.comm.util.multipart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpVersion;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The multipart answers of the comm server (database and bridge services): parts, their headers
 * and their bodies, as CommClientHttp reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommMultipartParserTest {

    private static HttpResponse response(String contentType, String body) throws Exception {
        BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        r.setEntity(new ByteArrayEntity(body.getBytes("UTF-8"), ContentType.parse(contentType)));
        return r;
    }

    private static String body(MultipartParser parser) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        parser.readBodyData(bos);
        return bos.toString("UTF-8");
    }

    @Test
    public void readsEachPartWithItsHeadersAndBody() throws Exception {
        MultipartParser parser = new MultipartParser(response("multipart/mixed; boundary=\"XyZ\"",
                "preamble\r\n--XyZ\r\nContent-Type: text/plain; charset=utf-8\r\n"
                        + "Content-Disposition: attachment; filename=\"a;b.csv\"\r\n\r\nx|y\r\n--X\r\n"
                        + "\r\n--XyZ\r\nContent-Description: status\r\nMCL-DBStatus: 0;OK\r\n\r\n"
                        + "\r\n--XyZ--\r\nepilogue"));
        assertTrue(parser.isMultiPart());
        assertTrue(parser.next());
        assertEquals("text/plain", parser.getPartHeaderContent("CONTENT-TYPE").getValue());
        assertEquals("utf-8", parser.getPartHeaderContent("content-type").getSubElements().get("charset"));
        assertEquals("a;b.csv", parser.getPartHeaderContent("Content-Disposition").getSubElements().get("filename"));
        assertEquals("x|y\r\n--X\r\n", body(parser));
        assertTrue(parser.next());
        assertEquals("status", parser.getPartHeaderContent("Content-Description").getValue());
        assertEquals("0;OK", parser.getPartHeaderContent("MCL-DBStatus").getFullValue());
        assertFalse(parser.next());
    }

    @Test
    public void skipsTheBodyOfAPartNotRead() throws Exception {
        MultipartParser parser = new MultipartParser(response("multipart/form-data; boundary=b1",
                "--b1\r\nContent-Disposition: form-data; name=\"first\"\r\n\r\nunread\r\n"
                        + "--b1\r\nContent-Disposition: form-data; name=\"second\"\r\n\r\nread\r\n--b1--\r\n"));
        assertTrue(parser.next());
        assertEquals("first", parser.getPartName());
        assertTrue(parser.next());
        assertEquals("second", parser.getPartName());
        assertEquals("read", body(parser));
        assertFalse(parser.next());
    }

    @Test
    public void aPlainAnswerIsNoMultipart() throws Exception {
        MultipartParser parser = new MultipartParser(response("text/plain", "hello"));
        assertFalse(parser.isMultiPart());
        assertFalse(parser.next());
    }
}

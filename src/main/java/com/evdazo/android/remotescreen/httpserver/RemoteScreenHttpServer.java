package com.evdazo.android.remotescreen.httpserver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.evdazo.android.misc.utils.AcquisitionParameters;
import com.evdazo.android.remotescreen.RemoteScreenLANServerService;
import com.evdazo.android.remotescreen.acquisition.AcquisitionUtils;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP server of the remote screen on the LAN: the viewer page ("/"), the current screen ("/screen"),
 * the screen stream ("/stream", MJPEG or single images the page reloads), the device metadata ("/metadata")
 * and the viewer's input events ("/event", POST, when control is enabled).
 * A viewer session lives while it asks for images; when the last one is gone the service is told.
 */
public class RemoteScreenHttpServer extends NanoHTTPD {
    private static final String TAG = "MclRmt-HttpServer";
    private static final String SESSION_COOKIE = "mclrs";
    private static final long SESSION_TIMEOUT = 30000;
    private static final String BOUNDARY = "mclremotescreenframe";
    private static final String MIME_JPEG = "image/jpeg";
    private static final long FRAME_INTERVAL = 200;

    private static final String PAGE = "<!DOCTYPE html><html><head><title>%DEVICE_MODEL%</title>%DEFAULT_AUTO_FIT%"
            + "<script src=\"%SCRIPT_FILE%\"></script></head><body data-session=\"%SESSION_ID%\">"
            + "<img id=\"logo\" src=\"%IMG_URL%\"/><h1>%DEVICE_MODEL%</h1>"
            + "<img id=\"screen\" src=\"%STREAM_URL%\" data-screen=\"%SCREEN_URL%\"/></body></html>";
    private static final String LOGIN_PAGE = "<!DOCTYPE html><html><body><form method=\"post\" action=\"/\">"
            + "<input name=\"username\"/><input type=\"password\" name=\"pin\"/><input type=\"submit\"/></form></body></html>";

    private final RemoteScreenLANServerService service;
    private final boolean useMjpegStream;
    /** authenticated sessions and the time of their last request */
    private final Map<String, Long> sessions = new HashMap<>();
    private volatile long lastImageTimestamp = 0;
    private Timer sessionTimer;
    private int reportedSessionCount = 0;

    public RemoteScreenHttpServer(int port, RemoteScreenLANServerService service, boolean useMjpegStream) {
        super(port);
        this.service = service;
        this.useMjpegStream = useMjpegStream;
    }

    @Override
    public void start() throws IOException {
        super.start();
        sessionTimer = new Timer("MclRemoteScreenSessions", true);
        sessionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getSessionCount();
            }
        }, SESSION_TIMEOUT / 3, SESSION_TIMEOUT / 3);
    }

    @Override
    public void stop() {
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        super.stop();
        reportSessionCount(0);
    }

    /** Tells the program (MclAndroidApplication, the toolbar) how many viewers are connected, when it changes. */
    private synchronized void reportSessionCount(int count) {
        if (count != reportedSessionCount) {
            reportedSessionCount = count;
            service.sendStickyBroadcast(new Intent("com.mcltechnologie.android.remotescreen.OBSERVER_CONNECTED")
                    .putExtra("nConnected", count));
        }
    }

    /** Number of viewers, forgetting the ones gone quiet; tells the service when the last one is gone. */
    public int getSessionCount() {
        final boolean allGone;
        final int count;
        synchronized (sessions) {
            final int before = sessions.size();
            final long now = System.currentTimeMillis();
            for (Iterator<Long> it = sessions.values().iterator(); it.hasNext(); ) {
                if (now - it.next() > SESSION_TIMEOUT) {
                    it.remove();
                }
            }
            count = sessions.size();
            allGone = before > 0 && count == 0;
        }
        reportSessionCount(count);
        if (allGone) {
            service.onAllDisconnected();
        }
        return count;
    }

    public long getLastImageTimestamp() {
        return lastImageTimestamp;
    }

    @Override
    public Response serve(IHTTPSession session) {
        final String uri = session.getUri();
        final Map<String, String> body = new HashMap<>();
        if (Method.POST.equals(session.getMethod()) || Method.PUT.equals(session.getMethod())) {
            try {
                session.parseBody(body);
            } catch (IOException | ResponseException e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
            }
        }

        String sessionId = session.getCookies().read(SESSION_COOKIE);
        if (!isKnown(sessionId)) {
            sessionId = null;
            if (service.isAuthenticationRequired()) {
                final Map<String, String> params = session.getParms();
                final String pin = params.get("pin");
                final String username = params.get("username");
                if (pin != null && service.isPinValid(pin)
                        && (username == null || username.length() == 0 || service.isUsernameValid(username))) {
                    sessionId = newSession(session);
                }
            } else {
                sessionId = newSession(session);
            }
        }
        if (sessionId == null) {
            return "/".equals(uri) || "/index.html".equals(uri)
                    ? newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_HTML, LOGIN_PAGE)
                    : newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "Unauthorized");
        }
        touch(sessionId);

        final AcquisitionParameters parameters = service.getDefaultAcquisitionParameters();
        if ("/".equals(uri) || "/index.html".equals(uri)) {
            String page = PAGE;
            for (Map.Entry<String, String> substitution : service.getSubstitutions(session, parameters).entrySet()) {
                page = page.replace(substitution.getKey(), substitution.getValue());
            }
            return newFixedLengthResponse(Response.Status.OK, MIME_HTML, page);
        } else if ("/screen".equals(uri) || ("/stream".equals(uri) && !useMjpegStream)) {
            final byte[] image = takeImage(parameters);
            if (image == null) {
                return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, MIME_PLAINTEXT, "No image");
            }
            return newFixedLengthResponse(Response.Status.OK, MIME_JPEG, new ByteArrayInputStream(image), image.length);
        } else if ("/stream".equals(uri)) {
            final Response response = newChunkedResponse(Response.Status.OK,
                    "multipart/x-mixed-replace; boundary=" + BOUNDARY, new MjpegStream(sessionId, parameters));
            response.addHeader("Cache-Control", "no-cache");
            return response;
        } else if ("/metadata".equals(uri)) {
            final Map<String, String> metadata = service.getMetadata();
            metadata.put("ACCOUNT_CODE", service.getAccountCode());
            return newFixedLengthResponse(Response.Status.OK, "application/json", new JSONObject(metadata).toString());
        } else if ("/event".equals(uri)) {
            if (!service.isControlEnabled()) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Control disabled");
            }
            final String event = body.containsKey("postData") ? body.get("postData") : session.getParms().get("event");
            if (event == null) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "No event");
            }
            service.handleEvent(event);
            return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "OK");
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private boolean isKnown(String sessionId) {
        synchronized (sessions) {
            return sessionId != null && sessions.containsKey(sessionId);
        }
    }

    private String newSession(IHTTPSession session) {
        final String sessionId = UUID.randomUUID().toString();
        touch(sessionId);
        synchronized (sessions) {
            reportSessionCount(sessions.size());
        }
        session.getCookies().set(SESSION_COOKIE, sessionId, 1);
        return sessionId;
    }

    private void touch(String sessionId) {
        synchronized (sessions) {
            sessions.put(sessionId, System.currentTimeMillis());
        }
    }

    private byte[] takeImage(AcquisitionParameters parameters) {
        final Bitmap bitmap = service.getLastImage();
        final byte[] image = AcquisitionUtils.postProcess(bitmap, parameters, service);
        if (image != null) {
            lastImageTimestamp = System.currentTimeMillis();
        }
        return image;
    }

    /** MJPEG stream: one JPEG part after another, as long as the viewer reads it. */
    private class MjpegStream extends InputStream {
        private final String sessionId;
        private final AcquisitionParameters parameters;
        private byte[] part = new byte[0];
        private int position = 0;

        MjpegStream(String sessionId, AcquisitionParameters parameters) {
            this.sessionId = sessionId;
            this.parameters = parameters;
        }

        private boolean nextPart() {
            if (!isAlive()) {
                return false;
            }
            if (part.length > 0) {
                try {
                    Thread.sleep(FRAME_INTERVAL);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            byte[] image = takeImage(parameters);
            if (image == null) {
                image = new byte[0];
            }
            touch(sessionId);
            final byte[] header = ("--" + BOUNDARY + "\r\nContent-Type: " + MIME_JPEG + "\r\nContent-Length: "
                    + image.length + "\r\n\r\n").getBytes(Charset.forName("US-ASCII"));
            part = new byte[header.length + image.length + 2];
            System.arraycopy(header, 0, part, 0, header.length);
            System.arraycopy(image, 0, part, header.length, image.length);
            part[part.length - 2] = '\r';
            part[part.length - 1] = '\n';
            position = 0;
            return true;
        }

        @Override
        public int read() {
            if (position >= part.length && !nextPart()) {
                return -1;
            }
            return part[position++] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            if (position >= part.length && !nextPart()) {
                return -1;
            }
            final int count = Math.min(length, part.length - position);
            System.arraycopy(part, position, buffer, offset, count);
            position += count;
            return count;
        }

        @Override
        public void close() {
            Log.d(TAG, "Stream of session " + sessionId + " closed");
        }
    }
}

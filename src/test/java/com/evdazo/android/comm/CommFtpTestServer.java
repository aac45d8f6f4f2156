package com.evdazo.android.comm;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small FTP server on 127.0.0.1 (a free port) for the comm tests: one client at a time, passive mode,
 * the commands commons-net's FTPClient sends for a login, a store, a retrieve and a delete. Files are kept in
 * memory by path; each command received is recorded.
 */
public class CommFtpTestServer implements AutoCloseable {

    private final ServerSocket control;
    private final Thread thread;
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Set<String> dirs = ConcurrentHashMap.newKeySet();

    public CommFtpTestServer() throws IOException {
        control = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        dirs.add("/");
        thread = new Thread(this::serve, "CommFtpTestServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return control.getLocalPort();
    }

    private void serve() {
        while (!control.isClosed()) {
            try (Socket s = control.accept()) {
                session(s);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void session(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        String cwd = "/";
        ServerSocket data = null;
        reply(out, "220 ready");
        for (String line; (line = in.readLine()) != null; ) {
            commands.add(line);
            String cmd = line.split(" ", 2)[0].toUpperCase();
            String arg = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1) : "";
            String path = arg.startsWith("/") ? arg : (cwd.endsWith("/") ? cwd : cwd + "/") + arg;
            switch (cmd) {
                case "USER": reply(out, "331 password please"); break;
                case "PASS": reply(out, "230 logged in"); break;
                case "PWD": reply(out, "257 \"" + cwd + "\""); break;
                case "CWD":
                    if (dirs.contains(path)) {
                        cwd = path;
                        reply(out, "250 ok");
                    } else {
                        reply(out, "550 no such directory");
                    }
                    break;
                case "MKD": dirs.add(path); reply(out, "257 \"" + path + "\" created"); break;
                case "PASV":
                    data = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                    reply(out, "227 Entering Passive Mode (127,0,0,1," + (data.getLocalPort() >> 8) + ","
                            + (data.getLocalPort() & 0xFF) + ")");
                    break;
                case "STOR":
                    reply(out, "150 send it");
                    try (Socket d = data.accept(); InputStream din = d.getInputStream()) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        for (int b; (b = din.read()) >= 0; ) {
                            buf.write(b);
                        }
                        files.put(path, buf.toByteArray());
                    }
                    data.close();
                    reply(out, "226 stored");
                    break;
                case "RETR":
                    if (!files.containsKey(path)) {
                        reply(out, "550 no such file");
                        break;
                    }
                    reply(out, "150 here it is");
                    try (Socket d = data.accept()) {
                        d.getOutputStream().write(files.get(path));
                    }
                    data.close();
                    reply(out, "226 sent");
                    break;
                case "DELE": reply(out, files.remove(path) != null ? "250 deleted" : "550 no such file"); break;
                case "QUIT": reply(out, "221 bye"); return;
                case "TYPE": case "NOOP": reply(out, "200 ok"); break;
                default: reply(out, "502 not implemented");
            }
        }
    }

    private static void reply(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() {
        try {
            control.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

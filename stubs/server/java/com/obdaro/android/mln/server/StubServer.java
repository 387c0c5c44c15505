// Stand-in for the app's remote servers (test only): answers each GET with the file at its URL's path under stubs/server, 404 otherwise; takes each POST.
package com.obdaro.android.mln.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer extends Dispatcher {
    private final File root;

    public StubServer(File root) {
        this.root = root;
    }

    /** Serves the files under root and points the JVM's HTTP proxy at them. */
    public static MockWebServer start(File root) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new StubServer(root));
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        return server;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        // Crash reports are taken as they come.
        if ("POST".equals(request.getMethod())) {
            return new MockResponse();
        }
        // A proxied request names its whole URL in the request line.
        File file = new File(root, HttpUrl.get(request.getRequestLine().split(" ")[1]).encodedPath());
        try {
            return file.isFile() ? new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())))
                    : new MockResponse().setResponseCode(404);
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}

package oms.mobeecommon;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The legacy Apache client the app uses works against a local port inside Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Test
    public void defaultHttpClientGetsLocalPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/phone/services", ex -> {
            byte[] body = "<root/>".getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        try {
            HttpResponse rsp = new DefaultHttpClient().execute(new HttpGet(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/phone/services"));
            assertEquals(200, rsp.getStatusLine().getStatusCode());
            assertEquals("<root/>", EntityUtils.toString(rsp.getEntity()));
        } finally {
            server.stop(0);
        }
    }
}

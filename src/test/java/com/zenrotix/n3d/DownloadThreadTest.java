package com.zenrotix.n3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadThreadTest extends LaunchedApp {
    private final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
    private HttpServer server;
    private File folder;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            requests.merge(name, 1, Integer::sum);
            byte[] body = served.get(name);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        folder = Files.createTempDirectory("download").toFile();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void queue(String name, String md5, boolean unzip) {
        DownloadManager.DownloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name,
                "res/" + name, new File(folder, name).getPath(), md5, unzip);
    }

    private static String awaitResult(String name) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (String result : sentToUnity("DownloadFileCallBack")) {
                if (result.startsWith("res/" + name + "\u0001")) {
                    return result.substring(result.indexOf('\u0001') + 1);
                }
            }
            Thread.sleep(20);
        }
        fail("no result for " + name);
        return null;
    }

    @Test
    public void queuedFilesArriveWithTheirProgress() throws Exception {
        byte[] big = new byte[300000];
        new Random(7).nextBytes(big);
        served.put("a.bin", big);
        served.put("b.txt", "second".getBytes(StandardCharsets.UTF_8));

        queue("a.bin", MD5Util.getBytesMD5String(big), false);
        queue("b.txt", "", false);

        assertEquals("0", awaitResult("a.bin"));
        assertEquals("0", awaitResult("b.txt"));
        assertArrayEquals(big, Files.readAllBytes(new File(folder, "a.bin").toPath()));
        assertEquals("second", new String(Files.readAllBytes(new File(folder, "b.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(folder, "a.bin.temp").exists());
        long progress = 0;
        for (String text : sentToUnity("DownloadFileProgressCallBack")) {
            if (text.startsWith("res/a.bin\u0001")) {
                progress += Long.parseLong(text.substring("res/a.bin\u0001".length()));
            }
        }
        assertEquals(big.length, progress);
    }

    @Test
    public void aZipIsUnpackedBesideIt() throws Exception {
        served.put("pack.zip", zip("inner/a.txt"));

        queue("pack.zip", "", true);

        assertEquals("0", awaitResult("pack.zip"));
        assertEquals("inside", new String(Files.readAllBytes(new File(folder, "inner/a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failuresAreReportedAfterThreeTries() throws Exception {
        served.put("wrong.bin", "data".getBytes(StandardCharsets.UTF_8));
        served.put("slip.zip", zip("../slipped.txt"));

        queue("missing.bin", "", false);
        queue("wrong.bin", "0123456789abcdef0123456789abcdef", false);
        queue("slip.zip", "", true);

        for (String name : new String[]{"missing.bin", "wrong.bin", "slip.zip"}) {
            assertEquals(name, "1", awaitResult(name));
            assertEquals(name, Integer.valueOf(3), requests.get(name));
            assertFalse(name, new File(folder, name).exists());
        }
        assertFalse(new File(folder.getParentFile(), "slipped.txt").exists());
    }
}

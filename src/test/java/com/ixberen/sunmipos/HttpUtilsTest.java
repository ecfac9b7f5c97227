/*
 * Tests HttpUtils against the local servers and a file server started in this class. Get, Post and
 * PostProgress are issued together, and the test waits for all three answers. DownLoadFile must
 * save a full file. It must also resume from an existing .tmp file by sending a Range header,
 * which the file server records in RANGES. The file server serves BODY from any requested offset
 * with a 206 answer.
 */
package com.ixberen.sunmipos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixberen.sunmipos.net.HttpUtils;
import com.ixberen.sunmipos.net.parameter.HttpCallBack;
import com.ixberen.sunmipos.net.parameter.HttpProgressCallBack;
import com.ixberen.sunmipos.net.parameter.ParametersGet;
import com.ixberen.sunmipos.net.parameter.ParametersPost;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 14: HttpUtils' Get, Post, PostProgress and resumable DownLoadFile. */
public class HttpUtilsTest extends AppTestBase {
    /**
     * Filled from Random(1), so the content is the same on every run and the downloads can be
     * compared byte for byte.
     */
    private static final byte[] BODY = new byte[20000];
    /**
     * Copy-on-write because server threads append while the test thread reads.
     */
    private static final List<String> RANGES = new CopyOnWriteArrayList<>();
    private static HttpServer files;

    @BeforeClass
    public static void fileServer() throws Exception {
        new Random(1).nextBytes(BODY);
        // Port 0 lets the system pick a free port; the download URL reads it back through
        // getAddress().
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/f", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // String.valueOf turns a missing header into the text "null", so requests without
            // Range are recorded too.
            RANGES.add(String.valueOf(range));
            // "bytes=9488-" gives 9488; a request with no header starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            // From 9488 the answer is 206 with Content-Range bytes 9488-19999/20000 and a length
            // of 10512. Without a Range header it is 200 with all 20000 bytes.
            if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            ex.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            ex.getResponseBody().write(BODY, from, BODY.length - from);
            ex.close();
        });
        files.start();
    }

    @AfterClass
    public static void stopFileServer() {
        files.stop(0);
    }

    private static ParametersPost clickLog() {
        ParametersPost post = new ParametersPost("http://pos.example/pos/clicklog");
        post.addParameter("order_sn", "SN-HTTP");
        return post;
    }

    @Test
    public void getFetchesAndOnlyPostSigns() {
        // Slot 0 holds the Get answer, slot 1 the Post answer and slot 2 the PostProgress answer.
        String[] got = new String[3];
        HttpUtils.Get(new ParametersGet("http://push.example:8000/check?cname=x"), new HttpCallBack<String>() {
            @Override public void onSuccess(String r) { got[0] = r; }
        });
        // Post and PostProgress send the same parameters and key. Only Post gets errNo 0, while
        // PostProgress gets the server's signature-error text.
        HttpUtils.Post("clicklog", app().getString(R.string.serectkey), clickLog(), new HttpCallBack<String>() {
            @Override public void onSuccess(String r) { got[1] = r; }
        });
        HttpUtils.PostProgress("clicklog", app().getString(R.string.serectkey), clickLog(), new HttpProgressCallBack<String>() {
            @Override public void onSuccess(String r) { got[2] = r; }
        });
        waitFor("three answers", () -> got[0] != null && got[1] != null && got[2] != null);
        assertEquals("{}", got[0].trim());
        assertTrue(got[1], got[1].contains("\"errNo\":0"));
        assertTrue(got[2], got[2].contains("签名错误"));
    }

    @Test
    public void downloadSavesTheFileAndResumesFromItsTempFile() throws Exception {
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/f";
        File target = new File(app().getCacheDir(), "f.bin");
        File[] saved = new File[2];
        HttpUtils.DownLoadFile(url, target.getPath(), new HttpProgressCallBack<File>() {
            @Override public void onSuccess(File f) { saved[0] = f; }
        });
        waitFor("download", () -> saved[0] != null);
        assertArrayEquals(BODY, Files.readAllBytes(saved[0].toPath()));
        File part = new File(app().getCacheDir(), "g.bin");
        // The first 10000 bytes written to g.bin.tmp act as an interrupted download for
        // DownLoadFile to continue.
        Files.write(new File(part.getPath() + ".tmp").toPath(), Arrays.copyOf(BODY, 10000));
        HttpUtils.DownLoadFile(url, part.getPath(), new HttpCallBack<File>() {
            @Override public void onSuccess(File f) { saved[1] = f; }
        });
        waitFor("resumed download", () -> saved[1] != null);
        assertArrayEquals(BODY, Files.readAllBytes(part.toPath()));
        // Even the fresh download sends bytes=0-. The resume asks from 9488, 512 bytes short of
        // the 10000 in the temp file, yet the finished file still equals BODY.
        assertEquals(Arrays.asList("bytes=0-", "bytes=9488-"), RANGES);
    }
}

/*
 * Runs NetHelper's request helpers against a local MockWebServer whose dispatcher echoes each
 * request as "method path body", so the assertions see exactly what was sent; paths under /fail
 * get a 500 instead. A latch that the dispatcher waits on lets one test hold a reply back while
 * the calling thread is interrupted. The other tests cover query, form and multipart requests,
 * empty answers on failure, and that a posted password appears in no OkHttp log message.
 */
package cn.brilelix.partybuild.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.brilelix.partybuild.data.User;
import cn.brilelix.partybuild.net.RetrofitUtil;
import java.io.File;
import java.io.FileWriter;
import java.lang.annotation.Annotation;
import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class NetHelperTest {
    private static final String HOST = "http://partybuild.example:8000/";
    private final MockWebServer server = new MockWebServer();
    private final Retrofit retrofit = new RetrofitUtil().setRetrofit();
    /**
     * A count of zero lets the dispatcher reply at once; the interrupt test swaps in a count of
     * one. It is volatile because the server thread reads what the test thread writes.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void start() throws Exception {
        // Echoes method, path and body; "/fail" answers 500.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                // The result of the wait is ignored, so a latch that is never released still lets
                // the reply go out after five seconds.
                hold.await(5, TimeUnit.SECONDS);
                // A GET has an empty body, hence the trailing space in the expected GET echoes.
                return r.getPath().startsWith("/fail") ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setBody(r.getMethod() + " " + r.getPath() + " " + r.getBody().readUtf8());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8000);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void sendsQueryFormAndMultipartAndAnswersTheBody() throws Exception {
        // Insertion order fixes the expected field order. The null wishTitle is expected to be
        // dropped, and the a=1 already in the URL is expected to stay first.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("pageIndex", 0);
        map.put("wishTitle", null);
        map.put("wishStatus", "Claim");
        assertEquals("GET /mobile/list?a=1&pageIndex=0&wishStatus=Claim ",
                NetHelper.getByFieldMap(HOST + "mobile/list?a=1", retrofit, map));
        // Posting sends the same map as a form body, not as a query.
        assertEquals("POST /mobile/uc/loginPost pageIndex=0&wishStatus=Claim",
                NetHelper.postByFieldMap(HOST + "mobile/uc/loginPost", retrofit, map));
        assertEquals("GET /app/apk/version.txt ", NetHelper.getNoField(HOST + "app/apk/version.txt", retrofit));

        File pic = File.createTempFile("pic", ".png");
        try (FileWriter w = new FileWriter(pic)) {
            w.write("PIXELS");
        }
        String echo = NetHelper.postMultiPic(HOST + "mobile/fileUpload/uploadFile", retrofit,
                Collections.singletonList(pic), "PartyHelp");
        // (?s) lets . cross the multipart boundaries and headers, which span several lines.
        assertTrue(echo, echo.matches("(?s)POST /mobile/fileUpload/uploadFile .*name=\"type\".*PartyHelp.*"
                + "name=\"file\"; filename=\"" + pic.getName() + "\".*Content-Type: image/png.*PIXELS.*"));
    }

    @Test
    public void answersEmptyOnFailedOrRefusedRequest() throws Exception {
        // A 500 reply, a null Retrofit and a refused connection after shutdown are each expected
        // to give an empty string.
        assertEquals("", NetHelper.getNoField(HOST + "fail", retrofit));
        assertEquals("", NetHelper.getNoField(HOST + "x", null));
        server.shutdown();
        assertEquals("", NetHelper.postByFieldMap(HOST + "x", retrofit, new LinkedHashMap<String, Object>()));
    }

    @Test
    public void answersInterruptedWhenItsThreadIsInterrupted() throws Exception {
        hold = new CountDownLatch(1);
        final String[] answer = new String[1];
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                answer[0] = NetHelper.getNoField(HOST + "slow", retrofit);
            }
        });
        task.start();
        // takeRequest returns once the request is recorded, while the dispatcher is still waiting
        // on hold, so the interrupt lands while the call waits for its reply.
        server.takeRequest();
        task.interrupt();
        hold.countDown();
        task.join(5000);
        assertEquals("interrupted", answer[0]);
    }

    @Test
    public void parsesTypedRepliesAndLogsNoBodies() throws Exception {
        User user = retrofit.<User>responseBodyConverter(User.class, new Annotation[0])
                .convert(ResponseBody.create(null, "{\"userId\":7,\"userType\":\"PartyOrgan\"}"));
        assertEquals(7, user.getUserId());
        assertEquals("PartyOrgan", user.getUserType());

        final StringBuilder log = new StringBuilder();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The logger is global, so the handler is removed in finally to keep it out of other
        // tests.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(handler);
        try {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("password", "secret123");
            NetHelper.postByFieldMap(HOST + "mobile/uc/loginPost", retrofit, map);
        } finally {
            Logger.getLogger(OkHttpClient.class.getName()).removeHandler(handler);
        }
        assertFalse(log.toString(), log.toString().contains("secret123"));
    }
}

package oms.mobeecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tasks over the content HTTP client against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    /** A task that only lets the test know the queue it was sent to got this far. */
    private static final class Mark extends AbstractTask {
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void doWork() {
            done.countDown();
        }

        void await() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
    }

    /** Dispatches a task and waits for its listener; returns the task. */
    private static AbstractTask run(AbstractTask task, int prio, final CountDownLatch heard) throws InterruptedException {
        TaskDispatcher.getInstance().dispatch(task, prio);
        assertTrue(heard.await(20, TimeUnit.SECONDS));
        return task;
    }

    private static TaskListener countDown(final CountDownLatch latch) {
        return new TaskListener() {
            @Override
            public void onResult(AbstractTask task) {
                latch.countDown();
            }
        };
    }

    @Test
    public void hourlyFetchStoresTheUrlTableAndReaderConfigUsesIt() throws Exception {
        DataConnectionManager dcm = DataConnectionManager.getInstance();
        for (int i = 0; i < 2; i++) {
            dcm.checkFetchTime(ctx);
            Mark mark = new Mark();
            dcm.dispatch(mark);
            mark.await();
        }

        assertEquals("/mservices/v2/online/query.action", ConfigStore.queryValue(cr, "functionentry", "onlinebrowse"));
        ReaderConfig conf = ReaderConfig.getInstance(ctx);
        assertEquals("/mservices/v2/online/query.action", conf.queryUrl);
        assertEquals("/mservices/v2/mobilemspaces/MobileCompAdmin.action", conf.adminUrl);
        assertEquals("/mservices/v2/opstat/opstat.action", conf.opstatUrl);
        assertTrue(Long.parseLong(ConfigStore.queryValue(cr, "functionentry", "_NextFetchTime")) > System.currentTimeMillis());
        // fetched once: the second check finds the next fetch time an hour ahead
        assertEquals(1, Collections.frequency(paths(), "/phone/services"));
        assertTrue(stub.server.cookies.get("/phone/services").contains("borqsPassport=abc"));
    }

    @Test
    public void errorsReachTheListenerAndHostFailuresAreCounted() throws Exception {
        stub.server.failStatus = 500;
        CountDownLatch heard = new CountDownLatch(1);
        AbstractTask task = run(new GetServerNotificationTask(ctx, countDown(heard)), 1, heard);
        assertEquals(-4, task.getErrorCode());
        assertTrue(task.getErrorMessage().endsWith(" 500"));
        assertEquals(1, ReaderConfig.getInstance(ctx).hostFailedCnt);

        stub.server.failStatus = 0;
        stub.server.updating = true;
        heard = new CountDownLatch(1);
        task = run(new GetServerNotificationTask(ctx, countDown(heard)), 1, heard);
        assertEquals(-3, task.getErrorCode());
        assertEquals(0, ReaderConfig.getInstance(ctx).hostFailedCnt);

        stub.server.stop();
        heard = new CountDownLatch(1);
        task = run(new FunctionEntryTask(ctx, countDown(heard)), 0, heard);
        assertEquals(-2, task.getErrorCode());
        assertEquals(1, ReaderConfig.getInstance(ctx).hostFailedCnt);
        assertEquals(null, ConfigStore.queryValue(cr, "functionentry", "_NextFetchTime"));
    }

    @Test
    public void repeatedHostFailuresMoveTheAppToABackHost() throws Exception {
        ReaderConfig conf = ReaderConfig.getInstance(ctx);
        String dead = "127.0.0.1:" + freePort();
        conf.serverHost = dead;
        conf.backHostUrls = new ArrayList(Collections.singletonList("http://" + stub.host() + "/"));
        conf.hostFailedCnt = 3;
        conf.hostFailedTs = System.currentTimeMillis() - 2 * 3600000L;
        conf.saveBackHosts();

        CountDownLatch heard = new CountDownLatch(1);
        AbstractTask task = run(new GetServerNotificationTask(ctx, countDown(heard)), 1, heard);
        assertEquals(-2, task.getErrorCode());
        Mark mark = new Mark();
        TaskDispatcher.getInstance().dispatch(mark, 5);
        mark.await();

        assertEquals(stub.host(), conf.serverHost);
        assertEquals(stub.host(), ConfigStore.queryValue(cr, "borqs.mReader", "server_host"));
        assertEquals(0, conf.hostFailedCnt);
        StubServerRule.reset();
        assertEquals(stub.host(), ReaderConfig.getInstance(ctx).serverHost);
    }

    /** A parent waiting on two sub-tasks, as the sync tasks chain theirs. */
    private static final class Parent extends AbstractTask {
        final List<AbstractTask> subs = new ArrayList<>();

        Parent(Context ctx, TaskListener l) {
            super(ctx, l);
        }

        @Override
        public void doWork() {
            subs.add(new GetServerNotificationTask(context, new ResultForwarder(this)));
            subs.add(new GetFlowStatTask(context, new ResultForwarder(this)));
            for (AbstractTask sub : subs) {
                attachSubTask(sub);
                TaskDispatcher.getInstance().schedule(sub, defaultErrorCode, priority);
            }
        }
    }

    @Test
    public void chainCompletesAfterItsSubTasksAndCarriesTheirError() throws Exception {
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch heard = new CountDownLatch(1);
        Parent parent = new Parent(ctx, new TaskListener() {
            @Override
            public void onResult(AbstractTask task) {
                order.add("parent");
                heard.countDown();
            }
        });
        run(parent, 2, heard);
        assertEquals(0, parent.getErrorCode());
        assertEquals(Collections.singletonList("parent"), order);
        assertNotNull(parent.subs.get(1).toBundle().getParcelableArray("retdataarr"));
        assertTrue(paths().contains("/mservices/v2/phone/notice.action") || paths().contains("/mservices/phone/notice.action"));

        stub.server.route("/mservices/phone/secure/flowstat.action", (s, ex, q) -> s.reply(ex, 500, "text/plain", new byte[0]));
        final CountDownLatch heard2 = new CountDownLatch(1);
        parent = new Parent(ctx, countDown(heard2));
        run(parent, 2, heard2);
        assertEquals(-4, parent.getErrorCode());
    }

    private List<String> paths() {
        List<String> p = new ArrayList<>();
        synchronized (stub.server.requests) {
            for (String r : stub.server.requests) p.add(r.replaceFirst("\\?.*", ""));
        }
        return p;
    }

    private static int freePort() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}

package oms.mobeecommon;

import android.content.ComponentName;
import android.content.ContentResolver;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oms.mspaces.services.SyncService;
import oms.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the content server stand-in (stubs/server) on a free port, points the app at it
 * (borqs.mReader/server_host = 127.0.0.1:port) with a writable dataRoot, and stops it and the queued tasks after.
 * Use as {@code @Rule public StubServerRule stub = new StubServerRule();}.
 */
public class StubServerRule extends ExternalResource {
    public StubServer server;
    public File dataRoot;
    private final TemporaryFolder tmp = new TemporaryFolder();

    @Override
    protected void before() throws Throwable {
        tmp.create();
        dataRoot = tmp.newFolder("mreader");
        server = new StubServer(0, new File("stubs/server/data")).start();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ConfigStore.setValue(cr, "borqs.mReader", "server_host", host());
        ConfigStore.setValue(cr, "borqs.mReader", "dataRoot", dataRoot.getPath());
        reset();
    }

    @Override
    protected void after() {
        awaitTasks();
        server.stop();
        reset();
        DataHelper.pkgFile = null;
        DeviceRuntime.clearCaches();
        tmp.delete();
    }

    /** The host:port the app is pointed at. */
    public String host() {
        return "127.0.0.1:" + server.port();
    }

    /** Creates the sync service and binds the app's bindService calls to it, as Android would. */
    public static SyncService bindSyncService() {
        SyncService service = Robolectric.setupService(SyncService.class);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SyncService.class), service.onBind(null));
        return service;
    }

    /** Cancels the queued tasks and waits for the running one: no task of a test runs on into the next. */
    private static void awaitTasks() {
        TaskDispatcher dispatcher = TaskDispatcher.getInstance();
        dispatcher.cancelAll();
        CountDownLatch done = new CountDownLatch(1);
        dispatcher.dispatch(new AbstractTask() {
            @Override
            public void doWork() {
                done.countDown();
            }
        }, 5);
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Drops the singletons that keep the host, so the next use reads the settings again. */
    public static void reset() {
        ReaderConfig.clearInstance();
        NetworkManager.destroy();
        NetworkManager2.closeInstance();
    }
}

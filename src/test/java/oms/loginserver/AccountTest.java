package oms.loginserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import oms.loginserver.view.OMSSettingMainActivity;
import oms.loginserver.view.RedirectActivity;
import oms.loginserver.view.account.AccountConfActivity;
import oms.loginserver.view.account.AutoLoginActivity;
import oms.loginserver.view.account.LoginActivity;
import oms.loginserver.view.account.LogoutActivity;
import oms.loginserver.view.account.RegActivateActivity;
import oms.loginserver.view.account.RegisterActivity;
import oms.loginserver.view.account.SetPasswordActivity;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.DataConnectionManager;
import oms.mobeecommon.DigestChallenge;
import oms.mobeecommon.StubServerRule;
import oms.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs through their screens, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private StubServer server;
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        server = stub.server;
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    /** Runs the main looper until ok holds, while the task thread works. */
    private void until(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 1500 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** Opens the screen the app started last, which must be of class c. */
    private <T extends Activity> T next(Class<T> c) throws InterruptedException {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private AlertDialog dialog() throws InterruptedException {
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String account(String key) {
        return ConfigStore.queryValue(cr, "account", key);
    }

    /** The gate, as StartupTask opens it; returns the 911 result it hands back. */
    private Intent gate(Class<? extends Activity> screen) throws InterruptedException {
        Intent start = new Intent(Intent.ACTION_EDIT, ConfigStore.confUri).putExtra("confgroup", "account")
                .setClassName("oms.mspaces", RedirectActivity.class.getName());
        RedirectActivity gate = Robolectric.buildActivity(RedirectActivity.class, start).setup().get();
        Activity a = next(screen);
        until(a::isFinishing);
        shadowOf(gate).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        return shadowOf(gate).getResultIntent();
    }

    private void serverAccount(String user, String pwd) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port()
                + "/mservices/phone/reginnsp.action?user=" + user + "&pwd=" + pwd).openStream()) {
            in.readAllBytes();
        }
    }

    /** The login screen for a name registered on this device. */
    private LoginActivity login(String user, String pwd) throws Exception {
        ConfigStore.setValue(cr, "account", "logonname", user);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.logonname, user);
        type(login, R.id.userpassword, pwd);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void gateSignsInADeviceAccount() throws Exception {
        Intent result = gate(AutoLoginActivity.class);
        assertEquals("1", account("is_temp"));
        assertEquals("3", account("state"));
        assertEquals(account("logonname"), ConfigStore.getImsi(cr));
        assertTrue(account("passport").matches("borqsPassport=\\w+"));
        assertEquals(account("passport"), result.getStringExtra("passport"));
    }

    @Test
    public void gateSignsInOnADeviceWithoutWifi() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        gate(AutoLoginActivity.class);
        assertEquals("3", account("state"));
    }

    @Test
    public void gateStillSignsInAfterAFailedBulkInsert() throws Exception {
        ContentValues row = new ContentValues();
        row.put("nosuch", "x");
        assertThrows(SQLException.class, () -> cr.bulkInsert(ConfigStore.confUri, new ContentValues[] { row }));
        gate(AutoLoginActivity.class);
        assertEquals("3", account("state"));
    }

    @Test
    public void digestChallengeReadsItsLastParameterAndNoOpaque() {
        DigestChallenge challenge = new DigestChallenge(null, "Digest nonce=\"n1\", realm=\"mspaces\"");
        assertEquals("mspaces", challenge.getRealm());
        assertEquals("", challenge.getOpaque());
        assertEquals("n1", new DigestChallenge(null, "Digest realm=\"mspaces\", nonce=\"n1\"").getNonce());
    }

    @Test
    public void autoLoginScreenSignsInTheStoredAccount() throws Exception {
        serverAccount("dave", "pw");
        ConfigStore.setValue(cr, "account", "logonname", "dave");
        ConfigStore.setValue(cr, "account", "userpassword", "pw");
        AutoLoginActivity auto = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
        auto.findViewById(R.id.login_button).performClick();
        until(auto::isFinishing);
        assertEquals("3", account("state"));
    }

    @Test
    public void registeredUserActivatesAndSignsInAtTheGate() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_logonname, "13800000000");
        type(register, R.id.register_userpassword, "secret");
        register.findViewById(R.id.create_button).performClick();
        AlertDialog sent = dialog();
        assertEquals(app.getString(R.string.register_suc_sms2), shadowOf(sent).getMessage().toString());
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        RegActivateActivity activate = next(RegActivateActivity.class);
        assertEquals("13800000000", ((EditText) activate.findViewById(R.id.activate_logonname)).getText().toString());
        type(activate, R.id.repeat_userpassword, "4711");
        activate.findViewById(R.id.activate_button).performClick();
        until(activate::isFinishing);
        assertEquals("2", account("state"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Intent result = gate(LoginActivity.class);
        assertEquals("13800000000", result.getStringExtra("logonname"));
        assertEquals("0", account("is_temp"));
        String token = account("passport").substring("borqsPassport=".length());
        // the next content request carries the new passport, in its cookie and not in its URL
        ConfigStore.setValue(cr, "functionentry", "_NextFetchTime", "0");
        DataConnectionManager.getInstance().checkFetchTime(app);
        until(() -> String.valueOf(server.cookies.get("/phone/services")).contains("borqsPassport=" + token));
        assertTrue(server.requests.stream().noneMatch(r -> r.contains(token)));
    }

    @Test
    public void anEmailRegistrationSendsThePasswordOutsideTheUrl() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_logonname, "dave@example.com");
        type(register, R.id.register_userpassword, "secret");
        register.findViewById(R.id.create_button).performClick();
        assertEquals(app.getString(R.string.register_suc_sms), shadowOf(dialog()).getMessage().toString());
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("secret")));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        serverAccount("alice", "right");
        LoginActivity login = login("alice", "wrong");
        assertEquals("401:wrong user name or password", shadowOf(dialog()).getMessage().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLogonThatCannotBeSentEndsWithAnError() throws Exception {
        ConfigStore.setValue(cr, "functionentry", "logon", "/mservices/phone/secure/logon action");
        LoginActivity login = login("erin", "pw");
        assertEquals(app.getString(R.string.task_failed), shadowOf(dialog()).getMessage().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void accountSettingsSetThePassword() throws Exception {
        serverAccount("bob", "first");
        until(login("bob", "first")::isFinishing);
        AccountConfActivity conf = Robolectric.buildActivity(AccountConfActivity.class).setup().get();
        ListView list = conf.getListView();
        assertEquals("bob(" + app.getString(R.string.state_full) + ")", ((Map) list.getAdapter().getItem(0)).get("_desc").toString());
        shadowOf(list).performItemClick(1);
        SetPasswordActivity set = next(SetPasswordActivity.class);
        type(set, R.id.newpassword, "second");
        set.findViewById(R.id.confirm_button).performClick();
        assertEquals(app.getString(R.string.password_set_successful), shadowOf(dialog()).getMessage().toString());
        assertEquals("second", account("userpassword"));
        assertTrue(server.requests.stream().noneMatch(r -> r.contains(account("passport"))));
        until(login("bob", "second")::isFinishing);
    }

    @Test
    public void logoutClearsThePassport() throws Exception {
        serverAccount("carol", "pw");
        until(login("carol", "pw")::isFinishing);
        until(Robolectric.buildActivity(LogoutActivity.class).setup().get()::isFinishing);
        assertEquals("", account("passport"));
        assertEquals("", account("userpassword"));
        assertEquals("2", account("state"));
        ConfigStore.setValue(cr, "functionentry", "_NextFetchTime", "0");
        DataConnectionManager.getInstance().checkFetchTime(app);
        until(() -> server.cookies.containsKey("/phone/services"));
        assertTrue(server.cookies.get("/phone/services").contains("borqsPassport=abc"));
    }

    @Test
    public void settingsEntriesOpenTheAccountList() throws Exception {
        OMSSettingMainActivity main = Robolectric.buildActivity(OMSSettingMainActivity.class).setup().get();
        shadowOf(main.getListView()).performItemClick(0);
        next(AccountConfActivity.class);
        // the implicit edit of the conf URI reaches the gate, which opens the list
        Intent edit = new Intent(Intent.ACTION_EDIT, ConfigStore.confUri);
        edit.setDataAndType(ConfigStore.confUri, cr.getType(ConfigStore.confUri));
        assertEquals(RedirectActivity.class.getName(), app.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
        LoginServerActivity debug = Robolectric.buildActivity(LoginServerActivity.class).setup().get();
        assertEquals(911, shadowOf(debug).peekNextStartedActivityForResult().requestCode);
        next(RedirectActivity.class);
        next(AccountConfActivity.class);
    }
}

/*
 * Feeds diagnosis pushes to NetDiagnosisMessageHelper and follows what it starts. The diagnosis
 * service is built and its onHandleIntent runs on the test thread, and the next started service is
 * then the report. The test reads the report's extras to check the DNS result for the configured
 * server host and for an unresolvable host, and that subType 0 starts nothing.
 */
package cn.ralvonex.light.network.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import cn.ralvonex.config.ConfigurationFactory;
import cn.ralvonex.light.AppTestBase;
import cn.ralvonex.light.receiver.push.NetDiagnosisMessageHelper;
import cn.ralvonex.network.NetWorkErrorReporter;
import cn.ralvonex.stub.server.StubServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * J22: a net-diagnosis push (NetDiagnosisMessageHelper) starts NetDiagnosisService, which resolves the host it names
 * (the stand-in server's host here) and reports what it found with the error reporter (code 1009).
 */
public class NetDiagnosisTest extends AppTestBase {

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** Runs the push as the app does: the service it starts, then the report that service starts. */
    private static Intent diagnose(Application app, String push) throws Exception {
        NetDiagnosisMessageHelper.resolve(app, new JSONObject(push));
        Intent started = shadowOf(app).getNextStartedService();
        // No start means the push asked for no diagnosis, and diagnose returns null.
        if (started == null) {
            return null;
        }
        assertEquals(NetDiagnosisService.class.getName(), started.getComponent().getClassName());
        // The service is created but never started through the system; calling onHandleIntent
        // directly runs the diagnosis synchronously.
        NetDiagnosisService service = Robolectric.buildService(NetDiagnosisService.class, started).create().get();
        service.onHandleIntent(started);
        // The report is the service start the diagnosis queued, read back from the same
        // application shadow.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void aDnsDiagnosisOfTheServerHostIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the host from the configured service URL, the host the app's requests go to.
        String host = Uri.parse(ConfigurationFactory.getSetting(app).getServiceUrl()).getHost();

        Intent report = diagnose(app, "{\"subType\":2,\"host\":\"" + host + "\"}");
        assertNotNull("the result is reported", report);
        assertEquals("cn.ralvonex.light.ErrorReportService", report.getAction());
        assertEquals("1009", report.getStringExtra(NetWorkErrorReporter.ERROR_CODE));
        assertEquals("NetDiagnosis", report.getStringExtra(NetWorkErrorReporter.ERROR_URL));
        String text = report.getStringExtra(NetWorkErrorReporter.ERROR_THROWABLE);
        System.out.println(text);
        assertTrue(text, text.contains("DNS解析<" + host + ">: 127.0.0.1"));
        assertTrue(text, !text.contains("ping<"));

        Intent unknown = diagnose(app, "{\"subType\":2,\"host\":\"no-such-host.invalid\"}");
        // An unresolvable host still produces a report, with an empty address before the comma.
        assertTrue(unknown.getStringExtra(NetWorkErrorReporter.ERROR_THROWABLE).contains("DNS解析<no-such-host.invalid>: , in"));

        // subType 0 starts no service, so diagnose returns null at its first check.
        assertNull("subType 0 asks for nothing", diagnose(app, "{\"subType\":0,\"host\":\"" + host + "\"}"));
    }
}

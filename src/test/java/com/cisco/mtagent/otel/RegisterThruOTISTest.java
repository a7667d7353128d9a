/*
 * Checks RegisterThruOTIS against one local receiver started once for the class. Each test sends
 * through sendSpansToRegisterThread, waits for the registration thread and then for an export
 * period, and compares the receiver's dummy-span count with the count taken before it began. The
 * receiver, the system properties, Controller's flag and RegisterThruOTIS's static fields are
 * shared by all tests, so each test restores what it changes and counts only the difference.
 */
package com.cisco.mtagent.otel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.mtagent.boot.Controller;

import org.junit.BeforeClass;
import org.junit.Test;

import otis.OtisReceiver;

public class RegisterThruOTISTest {

    // The batch span processor exports every 5 s
    private static final long EXPORT_WAIT = 6000;

    /**
     * Shared by every test, so its printed list only grows; tests compare counts rather than
     * absolute values.
     */
    private static OtisReceiver receiver;

    @BeforeClass
    public static void startReceiver() throws Exception {
        System.setProperty("appdynamics.agent.tierName", "tier_otel");
        System.setProperty("appdynamics.agent.applicationName", "app_otel");
        System.setProperty("appdynamics.controller.hostName", "controller-host");
        System.setProperty("appdynamics.controller.port", "8090");
        System.setProperty("appdynamics.agent.accountName", "account");
        RegisterThruOTIS.OTEL_DUMMY_SPAN_INTERVAL = 50;
        // Port 0 lets the system choose a free port; sendAndJoin builds the URL from
        // receiver.port.
        receiver = new OtisReceiver(0);
    }

    private static void sendAndJoin(int maxAttempts) throws Exception {
        RegisterThruOTIS.sendSpansToRegisterThread(maxAttempts, "http://localhost:" + receiver.port + "/v1/traces", "test-key");
        // Only live threads are listed, so a registration thread that has already ended is not
        // joined; one still running is waited for before the caller checks anything.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("Cisco-Multi-Tenant-Agent-OTIS-Registration-Thread")) t.join();
        }
    }

    /**
     * Counts matching lines seen so far; for example, 4 before sendAndJoin(2) and 6 after the wait
     * give a difference of 2.
     */
    private static int spansReceived() {
        int count = 0;
        for (String line : receiver.printed) {
            if (line.equals("span: Dummy Span for OTIS")) count++;
        }
        return count;
    }

    @Test
    public void sendsExactlyMaxAttemptsSpansWithKeyAndResource() throws Exception {
        int before = spansReceived();
        sendAndJoin(2);
        Thread.sleep(EXPORT_WAIT);

        assertEquals(2, spansReceived() - before);
        assertTrue(receiver.printed.contains("x-api-key: test-key"));
        // The expected names are tier and app, not the property values tier_otel and app_otel set
        // in startReceiver.
        assertTrue(receiver.printed.contains("resource: service.name=tier"));
        assertTrue(receiver.printed.contains("resource: service.namespace=app"));
        assertTrue(receiver.printed.contains("resource: appdynamics.controller.host=controller-host"));
        assertTrue(receiver.printed.contains("resource: appdynamics.controller.port=8090"));
        assertTrue(receiver.printed.contains("resource: appdynamics.controller.account=account"));
    }

    @Test
    public void sendsNoSpanWhenSwitchedOffOrAgentStarted() throws Exception {
        int before = spansReceived();
        RegisterThruOTIS.setDoAttemptRegister(false);
        sendAndJoin(2);
        // Restored at once because the switch is static and shared with the other tests.
        RegisterThruOTIS.setDoAttemptRegister(true);

        Controller.getController().setAgentStarted(true);
        sendAndJoin(2);
        Controller.getController().setAgentStarted(false);
        // Waits an export period so that any span sent in either case would have arrived before
        // the zero count is checked.
        Thread.sleep(EXPORT_WAIT);

        assertEquals(0, spansReceived() - before);
    }

    @Test
    public void registersWithoutTierAndApplicationName() throws Exception {
        int before = spansReceived();
        System.clearProperty("appdynamics.agent.tierName");
        System.clearProperty("appdynamics.agent.applicationName");
        RegisterThruOTIS.otelTracer = null;
        try {
            sendAndJoin(1);
        } finally {
            System.setProperty("appdynamics.agent.tierName", "tier_otel");
            System.setProperty("appdynamics.agent.applicationName", "app_otel");
            RegisterThruOTIS.otelTracer = null;
        }
        Thread.sleep(EXPORT_WAIT);

        assertEquals(1, spansReceived() - before);
    }
}

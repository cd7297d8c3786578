/*
 * Robolectric tests for the sync service and the broadcasts that start it. Connectivity and
 * SIM-state broadcasts are sent to the application. The started-service intents are then read from
 * the shadow and handed to startSync, which builds the service and delivers one start command.
 * Results are checked in the DAO's record lists, the PrefsHelper flags and the tamper events the
 * fake server recorded. Started services are cleared before a broadcast, so only the starts it
 * caused are counted.
 */
package com.selbera.dpcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import app.expiry.PrefsHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.selbera.dpcollection.services.ProcessPendingSyncTransactions;

public class SyncTest extends AgentTestBase {

    @Test
    public void oneConnectivityBroadcastStartsOneSyncThatPostsThePendingCollection() throws Exception {
        signIn();
        storeCollection(2, "{customerid:'1001', amount:'150', mobileno:'9123456780', type:'SUBSCRIPTION'}");
        shadowOf(app).clearStartedServices();

        // EXTRA_NO_CONNECTIVITY set to false marks the broadcast as connected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        waitFor(() -> true);
        List<Intent> starts = shadowOf(app).getAllStartedServices();
        assertEquals(1, starts.size());

        starts.forEach(SyncTest::startSync);
        waitFor(() -> dao().getStatusOneRecords().size() == 1);
        // The pending record is posted, and none remain under code 2 or code 3.
        assertEquals(0, dao().getStatusTwoRecords().size() + dao().getStatusThreeRecords().size());
    }

    @Test
    public void pendingPaymentLinkKeepsItsIdAndResolvesInTheReport() throws Exception {
        DummyActivity home = signIn();
        // A pending EPOS payment link with reference 880042.
        storeCollection(2, "{customerid:'1002', amount:'300', type:'SUBSCRIPTION', referenceno:'880042', paymentmode:'EPOS',"
                + " eposnumber:'9123456780'}");

        // Home's next started service runs the sync, which leaves the link under code 4 with a
        // collection id set.
        startSync(shadowOf(home).getNextStartedService());
        waitFor(() -> dao().getStatusFourRecords().size() == 1);
        assertNotNull(dao().getStatusFourRecords().get(0).getCollectionId());

        // Once links are paid, opening the report moves the record to code 1.
        server.payLinks();
        menu(home, R.id.action_report);
        waitFor(() -> dao().getStatusOneRecords().size() == 1);
        assertTrue(dao().getStatusFourRecords().isEmpty());
    }

    @Test
    public void dataSwitchedOffIsRecordedAndClearedOnceReported() {
        signIn();
        // With mobile data switched off, the connectivity broadcast sets the data-disabled flag.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(false);
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        waitFor(() -> true);
        assertTrue(PrefsHelper.isDataDisabled(app));

        startSync(shadowOf(app).getNextStartedService());
        // The sync reports DATADISABLE, and only then does the flag clear.
        waitFor(() -> events().contains("DATADISABLE"));
        waitFor(() -> !PrefsHelper.isDataDisabled(app));
    }

    @Test
    public void simChangeIsRecordedAndClearedOnceReported() {
        signIn();
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        waitFor(() -> true);
        // The first SIM broadcast leaves the flag unset; the broadcast after a line number is set
        // does set it.
        assertFalse(PrefsHelper.isSimRemoved(app));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("9000000001");
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        waitFor(() -> true);
        assertTrue(PrefsHelper.isSimRemoved(app));

        startSync(shadowOf(app).getNextStartedService());
        // The sync reports SIMREMOVAL, and then the flag clears.
        waitFor(() -> events().contains("SIMREMOVAL"));
        waitFor(() -> !PrefsHelper.isSimRemoved(app));
    }

    @Test
    public void simBroadcastBeforeAnySignInIsRecordedWithoutACrash() {
        // Sent before any sign-in; the flag is still set and no exception escapes the receiver.
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        waitFor(() -> true);
        assertTrue(PrefsHelper.isSimRemoved(app));
    }

    private List<String> events() {
        // The event name of each tamper report, in the order the server recorded them.
        return server.tamperEvents().stream().map(e -> e.get("event")).collect(Collectors.toList());
    }

    private static void startSync(Intent intent) {
        // Fails at once if the intent names any component other than the sync service.
        assertEquals(ProcessPendingSyncTransactions.class.getName(), intent.getComponent().getClassName());
        // The start command is delivered with no flags and start id 1.
        Robolectric.buildService(ProcessPendingSyncTransactions.class, intent).create().startCommand(0, 1);
    }
}

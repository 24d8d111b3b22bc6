/*
 * Runs every OBDClient job against an OBDAdapterStub installed at one Bluetooth address,
 * collecting data replies, connection events and upgrade events in three blocking queues fed by
 * the registered listeners. connect() waits for "connecting", then "successful", then for a live
 * WriteThread; reply() drains data frames until one of the wanted command type. Tests cover
 * connecting, live data push, single, list and raw requests, retries ending in N/A, SN and VIN,
 * pull-out, firmware upgrade with stop and resume, dropping queued commands, and removing
 * listeners. Because the client is a singleton and the send queue is static, tearDown resets the
 * client, joins the library threads and clears the queue before uninstalling the adapter.
 */
package com.rennovex.obdapi;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.rennovex.obdapi.logic.core.SocketReadThread;
import com.rennovex.obdapi.logic.core.WriteThread;
import com.rennovex.obdapi.logic.data.OBDContainer;
import com.rennovex.obdapi.logic.impl.FirmwareImpl;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;
import com.rennovex.obdapi.model.OBDUpgradeData;
import com.rennovex.obdapi.stub.OBDAdapterStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every OBDClient job through the library's own Bluetooth path to the stand-in adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class OBDClientTest {

    /**
     * The same address is given to the adapter install and to every connect.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OBDAdapterStub adapter;
    /**
     * Blocking queues let the test thread wait with a timeout for callbacks that may come from the
     * library's own threads.
     */
    private final BlockingQueue<OBDData> data = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<OBDUpgradeData> upgrades = new LinkedBlockingQueue<>();

    private final OBDListener dataListener = d -> {
        data.add(d);
        return false;
    };

    /**
     * Each callback appends one word, so tests compare the exact order of events.
     */
    private final OBDConnectionListener connectionListener = new OBDConnectionListener() {
        public void connecting() {
            events.add("connecting");
        }

        public void connectionFailed(Exception e) {
            events.add("failed");
        }

        public void connectionSuccessful() {
            events.add("successful");
        }

        public void connectionFireOff() {
            events.add("fireOff");
        }

        public void connectionClosed() {
            events.add("closed");
        }
    };

    @Before
    public void setUp() {
        // The adapter is installed before the listeners are registered and before any connect.
        adapter = OBDAdapterStub.install(ADDRESS);
        client().registerOBDListener(dataListener);
        client().registerOBDConnectionListener(connectionListener);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The singleton keeps its state between tests, so the next test would see these changes if
        // they were not undone here.
        client().disconnect();
        client().removeAllListeners();
        client().setOBDDataOn(false);
        // Puts back a 500 ms timeout after the tests that call setRequestTimeout.
        client().setRequestTimeout(500);
        // the library's threads end after their current pass
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof WriteThread || thread instanceof SocketReadThread) {
                // The join is bounded at 5 s, so a thread that never ends cannot hang the suite.
                thread.join(5000);
            }
        }
        // a command the writer put back on its last pass
        OBDContainer.clearSendCommand();
        // The adapter is uninstalled last, once no library thread can still be talking to it.
        adapter.uninstall();
    }

    private static OBDClient client() {
        return OBDClient.getInstance();
    }

    private void connect() throws InterruptedException {
        client().connect(ADDRESS);
        // poll returns null after 5 s, so a missing event fails as a mismatch instead of blocking.
        assertEquals("connecting", events.poll(5, SECONDS));
        assertEquals("successful", events.poll(5, SECONDS));
        // success is reported before the library starts its threads, which a disconnect then misses
        while (!libraryThreadRunning()) {
            Thread.sleep(10);
        }
    }

    private static boolean libraryThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only WriteThread is looked for; a running SocketReadThread alone does not count.
            if (thread instanceof WriteThread) {
                return true;
            }
        }
        return false;
    }

    /**
     * One 10 s deadline covers the whole search: each poll gets only the time left, and frames of
     * other types are thrown away, so a later reply() cannot see them. For example, if the first
     * poll returns after 9.5 s with the wrong type, the next waits at most 0.5 s, then gets null
     * and the AssertionError is thrown.
     */
    private OBDData reply(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        OBDData d;
        while ((d = data.poll(end - System.currentTimeMillis(), MILLISECONDS)) != null) {
            if (d.getCommandType() == type) {
                return d;
            }
        }
        throw new AssertionError("no reply of type " + type);
    }

    /**
     * Values come in the order getObdInfos() holds them.
     */
    private static List<String> values(OBDData d) {
        List<String> values = new ArrayList<>();
        for (OBDInfo info : d.getObdInfos()) {
            values.add(info.getValue());
        }
        return values;
    }

    /**
     * A fixed seed of 7 gives the same bytes every run. The fixed name means a test may call this
     * only once, because TemporaryFolder.newFile throws if the file exists.
     */
    private File firmware(int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(7).nextBytes(bytes);
        File file = folder.newFile("firmware.bin");
        Files.write(file.toPath(), bytes);
        return file;
    }

    private OBDUpgradeData upgradeEvent() throws InterruptedException {
        OBDUpgradeData event = upgrades.poll(10, SECONDS);
        if (event == null) {
            throw new AssertionError("no upgrade event");
        }
        return event;
    }

    @Test
    public void connectReportsConnectingThenSuccessfulAndDisconnectCloses() throws Exception {
        connect();
        assertTrue(client().isConnected());

        client().disconnect();
        assertEquals("closed", events.poll(5, SECONDS));
        assertFalse(client().isConnected());
    }

    @Test
    public void connectWithBluetoothOffFails() throws Exception {
        // Bluetooth is switched off through the shadow before connecting, yet "connecting" is
        // still reported before "failed".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        client().connect(ADDRESS);

        assertEquals("connecting", events.poll(5, SECONDS));
        assertEquals("failed", events.poll(5, SECONDS));
    }

    @Test
    public void liveDataReachesListenerAndMileageUntilSwitchedOff() throws Exception {
        // Pushes come every 100 ms; each setter fills one of the seven values checked below.
        adapter.setPushInterval(100);
        adapter.setMileage(23456);
        adapter.setAmbient(21);
        adapter.setFuel(40);
        adapter.setCoolant(88);
        adapter.setRpm(2100);
        adapter.setSpeed(72);
        adapter.setHardwareTemp(33);
        client().setOBDDataOn(true);
        connect();

        // Formatting differs per field: mileage, rpm, speed and hardware temperature are whole
        // numbers, ambient and coolant have one decimal, and fuel has three, so 40 gives "40.000".
        assertEquals(List.of("23456", "21.0", "40.000", "88.0", "2100", "72", "33"), values(reply(1)));
        assertEquals(23456, client().getOBDCurrentMileage());
        adapter.setMileage(23460);
        // Each reply(1) uses up one frame, so frames pushed before the change are skipped; if
        // 23460 never arrives, reply fails after 10 s.
        while (!values(reply(1)).get(0).equals("23460")) {
            // frames pushed before the change
        }
        assertEquals(23460, client().getOBDCurrentMileage());

        client().setOBDDataOn(false);
        // The first 300 ms lets frames already on their way land, and the clear drops them; the
        // next 600 ms spans six push intervals and must bring nothing.
        Thread.sleep(300);
        data.clear();
        Thread.sleep(600);
        assertTrue(data.isEmpty());
    }

    @Test
    public void requestsOneCommandAListAndARawFrame() throws Exception {
        adapter.setSpeed(60);
        adapter.setFaultCodes("P0300", "P0171");
        adapter.setObdKey("KEY12345");
        connect();

        client().requestOBDData(40);
        // Type 40 answers with the speed set above, written with one decimal.
        assertEquals(List.of("60.0"), values(reply(40)));

        // Id 22 given twice is sent twice and answered separately, in request order; each fault
        // code keeps its trailing space, and the second 22 reply counts 0 after the 23 reply.
        client().requestOBDData(Arrays.asList(22, 23, 22));
        assertEquals(List.of("2", "P0300 ", "P0171 "), values(reply(22)));
        assertEquals(List.of("1"), values(reply(23)));
        assertEquals(List.of("0"), values(reply(22)));

        // Raw bytes in the same header layout as command 7 in OBDUtilTest: 'C', length 2 and the
        // two-byte type 0x0019, which is 25, so the reply has type 25.
        client().requestOBDData(new byte[]{'C', 0x02, 0x00, 0x19});
        assertEquals(List.of("KEY12345"), values(reply(25)));
    }

    @Test
    public void unansweredCommandEndsInNotAvailableAfterRetries() throws Exception {
        // Only id 40 is answered, so 91 never gets a reply.
        adapter.setSupportedIds(40);
        connect();
        client().setRequestTimeout(800);

        // The start time is taken before the request, so the elapsed time covers every retry: with
        // 800 ms per send, three sends take at least 2400 ms, above the 2000 ms checked.
        long start = System.currentTimeMillis();
        client().requestOBDData(91);
        OBDData d = reply(91);

        assertEquals(0, d.getState());
        assertEquals(List.of("N/A"), values(d));
        // three sends, each waiting 8 polls of 100 ms
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    public void commandAnsweredOnItsRetryEndsInNotAvailableWhenLaterUnanswered() throws Exception {
        adapter.setSupportedIds();
        connect();
        // The type 6 frame that follows the connection is awaited first, so the connection's own
        // exchange is over before the request below.
        reply(6);
        client().setRequestTimeout(1000);

        client().requestOBDData(40);
        // Support for 40 is turned on 500 ms into the first 1000 ms wait, so that send goes
        // unanswered and a retry is answered, giving state 1.
        Thread.sleep(500);
        adapter.setSupportedIds(40);
        assertEquals(1, reply(40).getState());
        // With support on, a new request is answered without retries.
        client().requestOBDData(40);
        assertEquals(1, reply(40).getState());

        // With support off again, a request that earlier succeeded ends in state 0, so an earlier
        // success does not carry over.
        adapter.setSupportedIds();
        client().requestOBDData(40);
        assertEquals(0, reply(40).getState());
    }

    @Test
    public void serialNumberAndVinFollowRequests7And8() throws Exception {
        adapter.setSn("SN20160007");
        adapter.setVin("LFV3A23C1J3000777");
        connect();

        // Replies 7 and 8 are both awaited before the getters are read.
        client().requestOBDData(Arrays.asList(7, 8));
        reply(7);
        reply(8);

        assertEquals("SN20160007", client().getCurrentSn());
        assertEquals("LFV3A23C1J3000777", client().getCurrentVin());
    }

    @Test
    public void pulledOutAdapterIsReportedAfterType6() throws Exception {
        // The adapter is pulled out before connecting; isPullOut is read only after the type 6
        // reply.
        adapter.pullOut();
        connect();
        reply(6);

        assertTrue(client().isPullOut());
    }

    @Test
    public void firmwareUpgradeSendsEveryPacketAndEnds() throws Exception {
        File file = firmware(600);
        adapter.setUpgradeVersion("V20160101");
        client().registerOBDFirmwareUpgradeListener(e -> upgrades.add(e));
        client().setRequestTimeout(1000);
        connect();

        client().requestOBDFirmwareUpgrade(file);

        // The first event has state 1 and comes before the package events.
        OBDUpgradeData event = upgradeEvent();
        assertEquals(1, event.getState());
        // Packages 2 through 6 each report a ratio below 100; only the final event reaches 100.
        for (int next = 2; next <= 6; next++) {
            event = upgradeEvent();
            assertEquals(next, event.getPkgNum());
            assertTrue(event.getRatio() < 100);
        }
        event = upgradeEvent();
        assertEquals(1, event.getState());
        assertEquals(100, event.getRatio());
        assertEquals("V20160101", adapter.getFirmwareVersion());
        // Arrays.copyOf pads the 600 file bytes with 40 zeros, so the adapter's image must be
        // exactly the file followed by 40 zero bytes.
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(file.toPath()), 640), adapter.getFirmwareImage());
    }

    @Test
    public void upgradeFromUnreadableFileSendsNoStartCommand() throws Exception {
        client().registerOBDFirmwareUpgradeListener(e -> upgrades.add(e));
        connect();
        reply(6);

        client().requestOBDFirmwareUpgrade(new File(folder.getRoot(), "missing.bin"));

        // An unreadable file gives a state 0 upgrade event.
        assertEquals(0, upgradeEvent().getState());
        // After 1.5 s no data reply of type 15 may be among the frames received.
        Thread.sleep(1500);
        for (OBDData d : data) {
            assertTrue(d.getCommandType() != 15);
        }
    }

    @Test
    public void stoppedUpgradeResumesFromPackageNumber() throws Exception {
        File file = firmware(600);
        String version = adapter.getFirmwareVersion();
        AtomicBoolean resumed = new AtomicBoolean();
        client().registerOBDFirmwareUpgradeListener(e -> {
            upgrades.add(e);
            // The upgrade is stopped at package 5 only on the first run; the flag keeps the
            // resumed run going.
            if (e.getPkgNum() == 5 && !resumed.get()) {
                client().stopOBDFirmwareUpgrde();
            }
            return false;
        });
        client().setRequestTimeout(1000);
        connect();

        client().requestOBDFirmwareUpgrade(file);
        OBDUpgradeData event;
        do {
            event = upgradeEvent();
        } while (event.getPkgNum() != 5);
        // Once stopped, no event comes for 1.5 s, no image is stored and the firmware version
        // stays as it was.
        assertNull(upgrades.poll(1500, MILLISECONDS));
        assertNull(adapter.getFirmwareImage());
        assertEquals(version, adapter.getFirmwareVersion());

        // The flag is set before resuming, so the listener does not stop the upgrade a second
        // time.
        resumed.set(true);
        client().requestOBDFirmwareUpgrade(file, event.getPkgNum());

        // resent from packet 3, without a new start command
        assertEquals(4, upgradeEvent().getPkgNum());
        assertEquals(5, upgradeEvent().getPkgNum());
        assertEquals(6, upgradeEvent().getPkgNum());
        assertEquals(100, upgradeEvent().getRatio());
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(file.toPath()), 640), adapter.getFirmwareImage());
    }

    @Test
    public void upgradeResumedAfterTwoPacketsSendsTheThird() throws Exception {
        // FirmwareImpl is called directly with no connection, so the queued commands can be read
        // before a writer takes them.
        new FirmwareImpl().starUpgrade(firmware(600), 2);
        // Polls up to 100 times at 50 ms, about 5 s, for the first queued command.
        for (int i = 0; i < 100 && OBDContainer.getSendCommands().isEmpty(); i++) {
            Thread.sleep(50);
        }
        byte[] first = OBDContainer.getSendCommands().get(0);
        // Bytes 4 and 5, the two after the four-byte header, carry the package number, and
        // resuming after 2 gives 3.
        assertEquals(3, DataTypeUtil.bytes2Int(new byte[]{first[4], first[5]}));
    }

    @Test
    public void removeAllRequestCmdDropsQueuedCommands() throws Exception {
        connect();

        // Nine ids are queued, and the queue is cleared at once.
        client().requestOBDData(Arrays.asList(2, 3, 4, 5, 7, 9, 14, 25, 27));
        client().removeAllRequestCmd();
        Thread.sleep(1500);

        // at most the command the writer had already taken
        assertTrue(data.size() <= 1);
    }

    @Test
    public void removeAllListenersSilencesDataAndConnectionEvents() throws Exception {
        adapter.setSn("SN20160099");
        connect();

        // connect() has already taken "connecting" and "successful" off the queue, so anything
        // left in either queue would have come after this removal.
        client().removeAllListeners();
        client().requestOBDData(7);
        // The SN still updates without listeners; this waits up to 100 × 50 ms for it.
        for (int i = 0; i < 100 && !"SN20160099".equals(client().getCurrentSn()); i++) {
            Thread.sleep(50);
        }
        assertEquals("SN20160099", client().getCurrentSn());
        client().disconnect();

        assertTrue(data.isEmpty());
        // No data frame and no "closed" event reach the queues after the removal.
        assertTrue(events.isEmpty());
    }
}

/*
 * Stand-in for the Bluetooth OBD adapter (a device), for the tests and the app's start under
 * Robolectric. It is not part of the app.
 *
 * It sits at the far end of the RFCOMM socket that the library opens itself (OBDClient.connect ->
 * BluetoothService -> createRfcommSocket(1)): its thread reads the app's 'C' frames from the
 * socket's output sink (ShadowBluetoothSocket.getOutputStreamSink), answers with 'R' frames through
 * the input feeder (getInputStreamFeeder) and, while attached, pushes type-1 'D' frames. Every reply
 * is computed from the state below; check bytes come from OBDUtil.addCheckOut.
 *
 * API:
 *   OBDAdapterStub adapter = OBDAdapterStub.install("00:11:22:AA:BB:CC");
 *       enables Robolectric's BluetoothAdapter, pairs (bonds) a device "OBD" at that address and
 *       attaches to every socket the library opens to it; then OBDClient.getInstance().connect(address).
 *   adapter.uninstall()   stops it (after OBDClient.disconnect()).
 *   setters: setVin, setBoundVin, setSn, setObdKey, setHardwareVersion, setFirmwareVersion,
 *       setUpgradeVersion, setEngineId, setMileage, setSpeed, setRpm, setCoolant, setAmbient, setFuel,
 *       setHardwareTemp, setVoltage, setSupportedIds, setFaultCodes, setValue(id, payload bytes),
 *       setPushInterval(ms), pullOut() (power lost: its clock restarts in 2099, so type 6 reads
 *       "pulled out", and its mileage counter at 0).
 *   getters: getFirmwareVersion, getFaultCodes, getFirmwareImage, isAttached.
 *
 * Answers: 0, 2-17, 20-27 from its own state; 28-158 (ids in its scan) and the scan 256 only while
 * the engine runs (rpm > 0), as the car's ECU does; ids it does not support stay unanswered.
 * 22 lists the stored codes, 23 clears them; 15/16/17 take firmware packets in order and the
 * firmware version changes when the closing frame arrives.
 */
package com.rennovex.obdapi.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.rennovex.obdapi.OBDClient;
import com.rennovex.obdapi.logic.util.OBDUtil;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class OBDAdapterStub {

    /** Payload lengths of ids 126..158: a support mask, then the fixed slots each parser reads. */
    private static final int[] GROUP_LENGTHS = {5, 3, 7, 7, 5, 5, 5, 11, 9, 3, 10, 6, 5, 5, 5, 7, 7, 5,
            9, 9, 7, 7, 9, 1, 1, 13, 21, 21, 5, 1, 10, 5, 5};
    /** First id of each byte of the 256 scan bitmap (MSB = lowest id); 7-id bytes leave bit 0 unused. */
    private static final int[] SCAN_BASES = {28, 36, 44, 52, 59, 67, 75, 83, 90, 98, 106, 114, 121, 129,
            137, 145, 152, 159};

    /** The stand-ins installed, by address: a connect elsewhere fails (stubs/host ShadowRfcommSocket). */
    private static final Map<String, OBDAdapterStub> INSTALLED = new ConcurrentHashMap<>();

    private final String address;
    private volatile boolean running = true;
    private Thread thread;

    private BluetoothSocket link;
    private BluetoothSocket seen;
    private InputStream fromApp;
    private OutputStream toApp;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private long lastPush;

    private String vin = "LSVNV2182E2100001";
    private String boundVin;
    private String sn = "OBD201500001";
    private String obdKey = "RNXOBD0001";
    private String hardwareVersion = "HW1.0";
    private String firmwareVersion = "V20150712";
    private String upgradeVersion;
    private String engineId = "EA888";
    private String productionDate = "20150601";
    private int mileage = 10000;
    private int speed;
    private int rpm = 800;
    private int coolant = 90;
    private int ambient = 25;
    private int fuel = 50;
    private int hardwareTemp = 35;
    private int voltage = 12600;
    private int firmwareSize = 65536;
    private byte[] firmwareImage;
    private List<byte[]> packets;
    private byte[] clock = Arrays.copyOfRange(OBDUtil.obdTime(), 4, 10);
    private final Set<Integer> supported = new TreeSet<>(Arrays.asList(28, 31, 32, 39, 40, 73, 91, 95));
    private final List<String> faults = new ArrayList<>();
    private final Map<Integer, byte[]> values = new HashMap<>();
    private long pushInterval = 1000;

    private OBDAdapterStub(String address) {
        this.address = address;
        values.put(24, new byte[]{1});
    }

    /** Pairs a device at address in Robolectric's BluetoothAdapter and starts serving it. */
    public static OBDAdapterStub install(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName("OBD");
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);

        OBDAdapterStub stub = new OBDAdapterStub(address);
        stub.thread = new Thread(stub::serve, "OBDAdapterStub " + address);
        stub.thread.setDaemon(true);
        stub.thread.start();
        INSTALLED.put(address, stub);
        return stub;
    }

    public static boolean isInstalled(String address) {
        return INSTALLED.containsKey(address);
    }

    public void uninstall() throws InterruptedException {
        INSTALLED.remove(address, this);
        running = false;
        thread.join(2000);
    }

    public synchronized boolean isAttached() {
        return link != null;
    }

    private void serve() {
        while (running) {
            try {
                BluetoothSocket socket = librarySocket();
                if (link != null && (socket != link || !link.isConnected())) {
                    detach();
                }
                if (socket != null && socket != seen && socket.isConnected()) {
                    seen = socket;
                    if (address.equals(socket.getRemoteDevice().getAddress())) {
                        attach(socket);
                    }
                }
                if (link != null) {
                    receive();
                    push();
                }
            } catch (IOException e) {
                // the library closed its end of the link
                detach();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        detach();
    }

    /** The socket of OBDClient's BluetoothService, or null while there is none. */
    private static BluetoothSocket librarySocket() {
        try {
            Object client = field(OBDClient.class, "instance").get(null);
            Object service = client == null ? null : field(OBDClient.class, "bluetoothService").get(client);
            return service == null ? null : (BluetoothSocket) field(service.getClass(), "socket").get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private synchronized void attach(BluetoothSocket socket) {
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        fromApp = shadow.getOutputStreamSink();
        toApp = shadow.getInputStreamFeeder();
        rx.reset();
        lastPush = 0;
        link = socket;
    }

    private synchronized void detach() {
        link = null;
        fromApp = null;
        toApp = null;
    }

    /** Drains the sink and answers every whole 'C' frame; a heartbeat (00 00 00 00) gets no answer. */
    private void receive() throws IOException {
        int available = fromApp.available();
        if (available > 0) {
            byte[] bytes = new byte[available];
            rx.write(bytes, 0, fromApp.read(bytes));
        }
        byte[] buf = rx.toByteArray();
        int start = 0;
        while (start < buf.length) {
            if (buf[start] == 0) {
                if (buf.length - start < 4) {
                    break;
                }
                start += 4;
            } else if (buf[start] != 'C') {
                start++;
            } else {
                int end = frameEnd(buf, start);
                if (end < 0) {
                    break;
                }
                byte[] frame = Arrays.copyOfRange(buf, start, end);
                int type = (frame[2] & 0xFF) << 8 | frame[3] & 0xFF;
                byte[] payload = answer(type, Arrays.copyOfRange(frame, 4, frame.length - 3));
                if (payload != null) {
                    send('R', type, payload);
                }
                start = end;
            }
        }
        rx.reset();
        rx.write(buf, start, buf.length - start);
    }

    /**
     * End of the frame at start: length byte + 5 when it checks out, else the first 0x0A behind
     * matching check bytes (requestOBDData(k) sends a bare header for keys whose length byte
     * counts a payload), or -1 while the frame is incomplete.
     */
    private static int frameEnd(byte[] buf, int start) {
        if (buf.length - start < 7) {
            return -1;
        }
        int declared = start + (buf[start + 1] & 0xFF) + 5;
        if (declared <= buf.length && checks(buf, start, declared)) {
            return declared;
        }
        for (int end = start + 7; end <= buf.length; end++) {
            if (checks(buf, start, end)) {
                return end;
            }
        }
        return -1;
    }

    private static boolean checks(byte[] buf, int start, int end) {
        byte[] frame = Arrays.copyOfRange(buf, start, end);
        byte[] sums = OBDUtil.checked(frame);
        return frame[frame.length - 1] == 0x0A && frame[frame.length - 3] == sums[0]
                && frame[frame.length - 2] == sums[1];
    }

    private void send(char head, int type, byte[] payload) throws IOException {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = (byte) head;
        frame[1] = (byte) (payload.length + 2);
        frame[2] = (byte) (type >> 8);
        frame[3] = (byte) type;
        System.arraycopy(payload, 0, frame, 4, payload.length);
        toApp.write(OBDUtil.addCheckOut(frame));
        toApp.flush();
    }

    /** A type-1 'D' frame every pushInterval: mileage, ambient, fuel, coolant, rpm, speed, CPU temperature. */
    private void push() throws IOException {
        long now = System.currentTimeMillis();
        if (now - lastPush < pushInterval) {
            return;
        }
        lastPush = now;
        byte[] p = new byte[17];
        synchronized (this) {
            le(p, 0, mileage, 4);
            le(p, 4, ambient * 10, 2);
            le(p, 6, Math.round(fuel * 255 / 100f), 2);
            le(p, 10, coolant * 10, 2);
            le(p, 12, rpm, 2);
            le(p, 14, speed, 2);
            p[16] = (byte) hardwareTemp;
        }
        send('D', 1, p);
    }

    /** The payload answering command type (req = the command's own payload), or null for none. */
    synchronized byte[] answer(int type, byte[] req) {
        switch (type) {
            case 0:
                return new byte[0];
            case 2:
                return hardwareVersion.getBytes();
            case 3:
                return concat(firmwareVersion.substring(0, 5).getBytes(), bcd(firmwareVersion.substring(5, 9)));
            case 4:
                return bcd(productionDate);
            case 5:
                return be(firmwareSize, 4);
            case 6:
                // a time-set frame (OBDUtil.obdTime) sets the clock; the reply is the clock as it stood before
                byte[] before = clock.clone();
                if (req.length >= 6) {
                    clock = Arrays.copyOf(req, 6);
                }
                return before;
            case 7:
                return sn.getBytes();
            case 8:
                return vins();
            case 9:
                return new StringBuilder(String.valueOf(mileage)).reverse().toString().getBytes();
            case 13:
            case 20:
            case 21:
                return new byte[]{1};
            case 14:
                return be(mileage, 4);
            case 15:
                packets = new ArrayList<>();
                return new byte[]{1};
            case 16:
                return packet(req);
            case 17:
                return endUpgrade(req);
            case 22:
                return faultList();
            case 23:
                faults.clear();
                return new byte[]{1};
            case 25:
                return obdKey.getBytes();
            case 26:
                return new byte[]{(byte) hardwareTemp};
            case 27:
                return engineId.getBytes();
            case 10:
            case 11:
            case 12:
            case 24:
                return value(type);
            case 256:
                return rpm > 0 ? scan() : null;
            default:
                return type >= 28 && type <= 158 && rpm > 0 && supported.contains(type) ? pid(type) : null;
        }
    }

    private byte[] pid(int type) {
        switch (type) {
            case 29:
                // the code that froze the frame: the first stored one
                return faults.isEmpty() ? new byte[1] : concat(code(faults.get(0)), new byte[1]);
            case 32:
                return new byte[]{(byte) (coolant + 40)};
            case 39:
                return be(rpm * 4, 2);
            case 40:
                return new byte[]{(byte) speed};
            case 73:
                return new byte[]{(byte) Math.round(fuel * 255 / 100f)};
            case 91:
                return be(voltage, 2);
            case 95:
                return new byte[]{(byte) (ambient + 40)};
            default:
                return value(type);
        }
    }

    /** A value set with setValue, else zeros of the id's length (126..158: every field supported). */
    private byte[] value(int type) {
        if (values.containsKey(type)) {
            return values.get(type).clone();
        }
        byte[] value = new byte[length(type)];
        if (type >= 126 && type != 149 && type != 150 && type != 155) {
            value[0] = (byte) 0xFF;
        }
        return value;
    }

    private static int length(int type) {
        if (type >= 126) {
            return GROUP_LENGTHS[type - 126];
        }
        switch (type) {
            case 11:
                return 3;
            case 12:
                return 4;
            case 28:
            case 90:
            case 104:
                return 4;
            case 124:
                return 5;
            case 10: case 30: case 39: case 43: case 58: case 59: case 60: case 75: case 76: case 77:
            case 86: case 87: case 88: case 89: case 91: case 93: case 102: case 103: case 108: case 109:
            case 110: case 111: case 112: case 113: case 118: case 119: case 123: case 125:
                return 2;
            default:
                return (type >= 47 && type <= 54) ? 2 : (type >= 62 && type <= 69) || (type >= 78 && type <= 85) ? 4 : 1;
        }
    }

    /** Bound VIN [0-16], filler, current VIN [40-56], pad; 0xFF marks a missing VIN. */
    private byte[] vins() {
        byte[] p = new byte[58];
        Arrays.fill(p, 0, 17, (byte) 0xFF);
        Arrays.fill(p, 40, 57, (byte) 0xFF);
        if (boundVin != null) {
            System.arraycopy(boundVin.getBytes(), 0, p, 0, Math.min(17, boundVin.length()));
        }
        if (vin != null) {
            System.arraycopy(vin.getBytes(), 0, p, 40, Math.min(17, vin.length()));
        }
        return p;
    }

    private byte[] faultList() {
        byte[] p = new byte[]{(byte) faults.size()};
        for (String fault : faults) {
            p = concat(p, code(fault));
        }
        return p;
    }

    private static byte[] code(String fault) {
        return String.format("%-6s", fault).substring(0, 6).getBytes();
    }

    private byte[] scan() {
        byte[] map = new byte[17];
        for (int id : supported) {
            for (int b = 0; b < map.length; b++) {
                if (id >= SCAN_BASES[b] && id < SCAN_BASES[b + 1]) {
                    map[b] |= 0x80 >> (id - SCAN_BASES[b]);
                }
            }
        }
        return map;
    }

    /** Packet [number LE][128 bytes]: taken when it is the next one or a resent earlier one. */
    private byte[] packet(byte[] req) {
        if (packets != null && req.length >= 2) {
            int number = (req[0] & 0xFF) | (req[1] & 0xFF) << 8;
            if (number >= 1 && number <= packets.size() + 1) {
                packets.subList(number - 1, packets.size()).clear();
                packets.add(Arrays.copyOfRange(req, 2, req.length));
            }
        }
        int next = packets == null ? 1 : packets.size() + 1;
        return new byte[]{(byte) next, (byte) (next >> 8), 1};
    }

    /** Closing frame [total LE]: with all packets in, the image is installed and the version changes. */
    private byte[] endUpgrade(byte[] req) {
        int total = req.length >= 2 ? (req[0] & 0xFF) | (req[1] & 0xFF) << 8 : -1;
        boolean done = packets != null && packets.size() == total;
        if (done) {
            byte[] image = new byte[0];
            for (byte[] packet : packets) {
                image = concat(image, packet);
            }
            firmwareImage = image;
            firmwareSize = image.length;
            firmwareVersion = upgradeVersion != null ? upgradeVersion : next(firmwareVersion);
            upgradeVersion = null;
            packets = null;
        }
        return new byte[]{(byte) total, (byte) (total >> 8), (byte) (done ? 1 : 0)};
    }

    private static String next(String version) {
        String digits = version.substring(1);
        return version.charAt(0) + String.format("%0" + digits.length() + "d", Long.parseLong(digits) + 1);
    }

    private static byte[] bcd(String digits) {
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] be(int value, int count) {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            b[i] = (byte) (value >> 8 * (count - 1 - i));
        }
        return b;
    }

    private static void le(byte[] b, int at, int value, int count) {
        for (int i = 0; i < count; i++) {
            b[at + i] = (byte) (value >> 8 * i);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public synchronized void setVin(String vin) {
        this.vin = vin;
    }

    public synchronized void setBoundVin(String boundVin) {
        this.boundVin = boundVin;
    }

    public synchronized void setSn(String sn) {
        this.sn = sn;
    }

    public synchronized void setObdKey(String obdKey) {
        this.obdKey = obdKey;
    }

    public synchronized void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /** Letter, 4 digits, then 4 digits sent as BCD, e.g. "V20150712". */
    public synchronized void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /** The version the next completed upgrade installs (else the current one plus 1). */
    public synchronized void setUpgradeVersion(String upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    public synchronized void setEngineId(String engineId) {
        this.engineId = engineId;
    }

    public synchronized void setMileage(int km) {
        this.mileage = km;
    }

    public synchronized void setSpeed(int kmh) {
        this.speed = kmh;
    }

    /** 0 stops the engine: the scan and the car's ids then go unanswered. */
    public synchronized void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public synchronized void setCoolant(int celsius) {
        this.coolant = celsius;
    }

    public synchronized void setAmbient(int celsius) {
        this.ambient = celsius;
    }

    public synchronized void setFuel(int percent) {
        this.fuel = percent;
    }

    public synchronized void setHardwareTemp(int celsius) {
        this.hardwareTemp = celsius;
    }

    public synchronized void setVoltage(int millivolts) {
        this.voltage = millivolts;
    }

    /** The ids (28..158) it reports to the 256 scan and answers. */
    public synchronized void setSupportedIds(Integer... ids) {
        supported.clear();
        supported.addAll(Arrays.asList(ids));
    }

    public synchronized void setFaultCodes(String... codes) {
        faults.clear();
        faults.addAll(Arrays.asList(codes));
    }

    /** The raw payload answering id (10, 11, 12, 24 or a scan id not kept in the fields above). */
    public synchronized void setValue(int id, int... payload) {
        byte[] b = new byte[payload.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) payload[i];
        }
        values.put(id, b);
    }

    public synchronized void setPushInterval(long millis) {
        this.pushInterval = millis;
    }

    /** The adapter lost power: its clock restarts at 2099-01-01 00:00:00 and its mileage counter at 0. */
    public synchronized void pullOut() {
        clock = new byte[]{(byte) 0x99, 0x01, 0x01, 0, 0, 0};
        mileage = 0;
    }

    public synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    public synchronized List<String> getFaultCodes() {
        return new ArrayList<>(faults);
    }

    /** The image of the last completed upgrade (its packets, each 128 bytes), or null. */
    public synchronized byte[] getFirmwareImage() {
        return firmwareImage;
    }
}

// Stand-in for the Dravivio Bluetooth printer device (printer, fingerprint scanner, smart-card (IFD) and
// RFID readers), which isn't here. It speaks the library's wire protocol
// over a stream pair: the host writes frames to output() and reads the replies from input(), one reply per
// read. Each command gets its group's success reply, built from what was sent (a failure status only where
// there is nothing buffered to print, or a stored image or card record asked for isn't there). Unframed bytes
// are printed as plain text, as other Bluetooth printers do. printed() keeps what it printed.
package stubprinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DraviVioPrinter {
    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
    private final Deque<List<byte[]>> onAck = new ArrayDeque<List<byte[]>>(); // what each host 0D 0A releases
    private final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> held = new ArrayList<String>();                 // addDataToPrint's lines
    private final Map<String, byte[]> stored = new HashMap<String, byte[]>();  // images stored by name
    private final List<byte[]> records = new ArrayList<byte[]>();              // the smart card's records
    private final Map<Integer, byte[]> blocks = new HashMap<Integer, byte[]>(); // the RFID tag's blocks
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream(); // bytes not parsed yet
    private ByteArrayOutputStream command;                                     // payload of a command under way
    private int announced = -1, fingers;

    private final OutputStream output = new OutputStream() {
        @Override public void write(int b) { write(new byte[] {(byte) b}, 0, 1); }
        @Override public void write(byte[] b, int off, int len) { received(b, off, len); }
    };

    private final InputStream input = new InputStream() {
        private byte[] rest;
        @Override public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }
        @Override public int read(byte[] b, int off, int len) throws IOException {
            byte[] packet = rest;
            try {
                if (packet == null && (packet = replies.poll(5, TimeUnit.SECONDS)) == null) {
                    throw new IOException("the printer has nothing more to say");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            int n = Math.min(len, packet.length);
            System.arraycopy(packet, 0, b, off, n);
            rest = n < packet.length ? Arrays.copyOfRange(packet, n, packet.length) : null;
            return n;
        }
    };

    /** The stream the host writes its frames to. */
    public OutputStream output() { return output; }

    /** The stream the host reads replies from: each read() returns exactly one reply (and blocks until one is due). */
    public InputStream input() { return input; }

    /** What was printed: the text of text and bill frames, and a [bracketed] record of other printer jobs. */
    public List<String> printed() { return printed; }

    private synchronized void received(byte[] b, int off, int len) {
        pending.write(b, off, len);
        byte[] p = pending.toByteArray();
        int at = 0;
        while (true) {
            if (announced < 0 && !onAck.isEmpty() && p.length - at >= 2 && p[at] == 0x0D && p[at + 1] == 0x0A) {
                replies.addAll(onAck.poll());                                    // a block ack
                at += 2;
            } else if (announced < 0 && p.length > at && p[at] != 0x0D) {        // unframed: plain text, printed as is
                int end = at;
                while (end < p.length && p[end] != 0x0D) {
                    end++;
                }
                printed.add(new String(p, at, end - at));
                at = end;
            } else if (announced < 0 && p.length - at >= 6) {                    // 0D L2 L1 L0 BCC 0A
                announced = (p[at + 1] & 0xFF) << 16 | (p[at + 2] & 0xFF) << 8 | p[at + 3] & 0xFF;
                boolean ok = p[at] == 0x0D && p[at + 4] == (byte) (p[at + 1] ^ p[at + 2] ^ p[at + 3]) && p[at + 5] == 0x0A;
                reply(ok ? "LS" : "LF");
                announced = ok ? announced : -1;
                command = new ByteArrayOutputStream();
                at += 6;
            } else if (announced >= 0 && p.length - at >= 2) {                   // 0D COUNT payload BCC 0A
                int count = p[at + 1] & 0xFF, n = count != 1 ? 4092 : announced - command.size();
                if (p.length - at < n + 4) {
                    break;
                }
                byte bcc = p[at + 1];
                for (int i = at + 2; i < at + 2 + n; i++) {
                    bcc ^= p[i];
                }
                command.write(p, at + 2, n);
                at += n + 4;
                if (bcc != p[at - 2] || p[at - 1] != 0x0A || p[at - n - 4] != 0x0D) {
                    reply("N");
                    announced = -1;
                } else if (count == 1) {
                    announced = -1;
                    reply("A");
                    run(command.toByteArray());
                }
            } else {
                break;
            }
        }
        pending.reset();
        pending.write(p, at, p.length - at);
    }

    /** Carries out one command (group, command, arguments) and queues its replies after the "A". */
    private void run(byte[] c) {
        int group = c[0], cmd = c.length > 1 ? c[1] : 0;
        if (group == 1) {
            printer(cmd, c);
        } else if (group == 2 && cmd == 1) {                                     // enroll
            replies.add(template());
        } else if (group == 2 && cmd == 5) {                                     // enrollment: scans, image type
            List<List<byte[]>> steps = new ArrayList<List<byte[]>>();
            for (int scan = 0; scan < c[4]; scan++) {
                // Every scan yields the made-up template text FINGER-n from a counter, whatever
                // finger is placed, where a real scanner returns the template of the finger it
                // scanned.
                steps.add(Arrays.asList("C5".getBytes(), "ES".getBytes(), template())); // put finger, scanned
                if (c[5] == 1 || c[5] == 2) {
                    steps.addAll(image(c[5] == 2));
                }
            }
            stepwise(steps);
        } else if (group == 2 && cmd == 6) {                                     // multiple verification
            // Multiple verification always gets the fixed reply 48 and compares nothing, where the
            // device's answer depends on the finger scanned.
            reply("48");
        } else if (group == 8 || group == 9) {                                   // finger image, BMP or RAW
            reply("99");
            stepwise(image(group == 8));
        } else if (group == 3 && cmd == 1) {                                     // card selection: its ATR
            reply("99");
            // The ATR is a fixed text plus the slot digit, not read from any inserted card.
            replies.add(ifd(new byte[] {0x3B, 0x05, 'C', 'A', 'R', 'D', (byte) ('0' + c[2])}));
        } else if (group == 3) {
            replies.add(ifd(apdu(Arrays.copyOfRange(c, 3, c.length))));
        } else if (group == 7 && cmd == 1) {                                     // RFID write: block, data
            int block = c[5] & 0xFF, length = c[6] & 0xFF;
            blocks.put(block, Arrays.copyOfRange(c, c.length - length, c.length));
            reply("40");
        } else if (group == 7 && cmd == 2) {                                     // RFID read: 32 bytes
            byte[] data = blocks.containsKey(c[5] & 0xFF) ? blocks.get(c[5] & 0xFF) : new byte[0];
            replies.add(Arrays.copyOf(data, 32));
        } else if (group == 5 && cmd == 5) {                                     // device info
            replies.add(deviceInfo());
        } else if (group == 6 && cmd == 1) {                                     // app load: progress, done
            reply("19");
            reply("99");
        } else {                                                                 // BT PIN, save template, verify
            reply("99");
        }
    }

    private void printer(int cmd, byte[] c) {
        String text = new String(c, Math.min(4, c.length), Math.max(0, c.length - 4));
        switch (cmd) {
            case 0x01: case 0x0C: printed.add(text); break;                      // text, line feeds, bill
            case 0x02: printed.add("[image " + describe(c, 5) + "]"); break;
            case 0x03: stored.put(new String(c, 6, c[5]), Arrays.copyOfRange(c, 6 + c[5], c.length)); break;
            case 0x04: {
                String name = new String(c, 3, c[2]);
                if (!stored.containsKey(name)) {
                    reply("07");                                                 // FILE NOT FOUND
                    return;
                }
                printed.add("[image " + name + ": " + describe(stored.get(name), 0) + "]");
                break;
            }
            case 0x05: printed.add("[barcode " + c[2] + ": " + new String(c, 5, c.length - 5) + "]"); break;
            case 0x06: printed.add("[language font " + (c.length - 5) + " bytes]"); break;
            case 0x07: printed.add("[" + new String[] {"", "font", "align", "language"}[c[2]]
                    + Arrays.toString(Arrays.copyOfRange(c, 3, c.length)) + "]"); break;
            case 0x08: held.clear(); printed.add("[reset]"); break;
            // Diagnose always answers 0 (all well) whatever state the stub is in, where a real
            // printer reports its own condition.
            case 0x09: replies.add(new byte[] {0}); return;                     // diagnose: all well
            case 0x0A: held.add(new String(c, 8, c.length - 8)); break;
            case 0x0B:
                if (held.isEmpty()) {
                    reply("29");                                                 // NO LINES TO PRINT
                    return;
                }
                printed.add(String.join("\n", held));
                held.clear();
                break;
            case 0x0D: printed.add("[sample print]"); break;
            default: reply("18"); return;                                        // NOT SUPPORTED
        }
        reply("99");
    }

    /** A record-file smart card: E2 appends a record, B2 reads record P2, CA counts them, 0E erases all. */
    private byte[] apdu(byte[] a) {
        int ins = a.length > 1 ? a[1] & 0xFF : 0, p2 = a.length > 3 ? a[3] & 0xFF : 0;
        if (ins == 0xE2) {
            records.add(Arrays.copyOfRange(a, 5, 5 + (a[4] & 0xFF)));
        } else if (ins == 0xB2 && (p2 < 1 || p2 > records.size())) {
            return new byte[] {0x69, (byte) 0x85};                               // NO RECORDS FOUND
        } else if (ins == 0xB2) {
            byte[] r = records.get(p2 - 1);
            return ByteBuffer.allocate(r.length + 2).put(r).putShort((short) 0x9000).array();
        } else if (ins == 0xCA) {
            return ByteBuffer.allocate(4).putShort((short) records.size()).putShort((short) 0x9000).array();
        } else if (ins == 0x0E) {
            records.clear();
        }
        return new byte[] {(byte) 0x90, 0};
    }

    /** An IFD reply packet: 300 bytes, the payload length (2 bytes) at 1, the payload at 3. */
    private static byte[] ifd(byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(300).put((byte) 0x0D).putShort((short) payload.length);
        return b.put(payload).array();
    }

    /** A template packet: 600 bytes, the template length at 1, the template at 3, then the 0x0C end mark. */
    private byte[] template() {
        byte[] t = ("FINGER-" + (++fingers)).getBytes();
        return ByteBuffer.allocate(600).put((byte) 0x0D).putShort((short) t.length).put(t).put((byte) 0x0C).array();
    }

    /** A finger image (64 x 64 grey stripes, as BMP or raw pixels) in 24 blocks of 4096 bytes, one a step. */
    private static List<List<byte[]>> image(boolean bmp) {
        // The image is the same 64 x 64 synthetic stripe pattern on every call, not a scan.
        int w = 64, h = 64;
        ByteBuffer img = ByteBuffer.allocate(bmp ? 54 + 3 * w * h : w * h).order(ByteOrder.LITTLE_ENDIAN);
        if (bmp) {
            img.put((byte) 'B').put((byte) 'M').putInt(img.capacity()).putInt(0).putInt(54).putInt(40).putInt(w)
                    .putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(3 * w * h).putLong(0).putLong(0);
        }
        while (img.hasRemaining()) {
            img.put((byte) (img.position() / (bmp ? 3 : 1) % w * 4));
        }
        ByteBuffer data = ByteBuffer.allocate(24 * 4092).put((byte) (img.capacity() >> 16)).putShort((short) img.capacity());
        data.put(img.array());
        List<List<byte[]>> blocks = new ArrayList<List<byte[]>>();
        for (int i = 0; i < 24; i++) {
            blocks.add(Collections.singletonList(ByteBuffer.allocate(4096).put((byte) 0x0D).put((byte) (24 - i))
                    .put(data.array(), i * 4092, 4092).put((byte) 0).put((byte) 0x0A).array()));
        }
        return blocks;
    }

    /** Queues the first step's replies now and each later step on the host's next 0D 0A ack (the last ack ends it). */
    private void stepwise(List<List<byte[]>> steps) {
        replies.addAll(steps.get(0));
        onAck.addAll(steps.subList(1, steps.size()));
        onAck.add(new ArrayList<byte[]>());
    }

    /** The 325-byte device info: U-Boot [0,60), kernel [60,110), rootfs [110,210), pin pad [210,225), app [225,325). */
    private static byte[] deviceInfo() {
        byte[] info = new byte[325];
        // Fixed texts, the same on every call, rather than versions read from the device's
        // firmware.
        String[] fields = {"U-Boot 2016.01", "Linux 4.9.11", "rootfs 1.0", "PP-0001", "stubprinter 1.0"};
        int[] at = {0, 60, 110, 210, 225};
        for (int i = 0; i < fields.length; i++) {
            System.arraycopy(fields[i].getBytes(), 0, info, at[i], fields[i].length());
        }
        return info;
    }

    private static String describe(byte[] d, int at) {
        ByteBuffer b = ByteBuffer.wrap(d);
        if (d.length - at > 26 && d[at] == 'B' && d[at + 1] == 'M') {
            b.order(ByteOrder.LITTLE_ENDIAN);
            return "BMP " + b.getInt(at + 18) + "x" + Math.abs(b.getInt(at + 22));
        }
        if (d.length - at > 24 && d[at + 1] == 'P' && d[at + 2] == 'N' && d[at + 3] == 'G') {
            return "PNG " + b.getInt(at + 16) + "x" + b.getInt(at + 20);
        }
        return (d.length - at) + " bytes";
    }

    private void reply(String code) {
        replies.add(code.getBytes());
    }
}

package com.valletec.iconradius;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import stubprinter.DraviVioPrinter;

/**
 * One Bluetooth printer paired with the device Robolectric runs, served by a printer stand-in: its RFCOMM
 * sockets connect to the stand-in's streams. Needs {@link Socket} as a shadow, which
 * src/test/resources/com/valletec/iconradius/robolectric.properties sets for this package (elsewhere:
 * {@code @Config(shadows = PairedPrinter.Socket.class)}).
 */
public final class PairedPrinter {
    private static DraviVioPrinter printer;

    private PairedPrinter() {
    }

    /** Grants the Bluetooth permissions, turns Bluetooth on and pairs one printer that the given stand-in serves. */
    public static BluetoothDevice pair(DraviVioPrinter standIn) {
        // Fails early when the shadow is not registered, so a missing entry in the shadows config
        // shows up here and not as a failed print.
        if (!(Shadow.extract(Shadow.newInstanceOf(BluetoothSocket.class)) instanceof Socket)) {
            throw new IllegalStateException("PairedPrinter.Socket is not a shadow here: add it to @Config(shadows)");
        }
        printer = standIn;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Dravivio BT Printer");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The app finds the printer only through the adapter, so Bluetooth must be enabled and the
        // device listed as bonded.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** A Bluetooth socket whose streams are the paired stand-in's; it can be connected again after close(). */
    @Implements(BluetoothSocket.class)
    public static class Socket {
        private boolean connected;

        @Implementation
        protected void connect() throws IOException {
            if (printer == null) {
                throw new IOException("read failed, socket might closed or timeout");
            }
            // connected is kept per socket. close() clears it, so a reprint can connect again.
            connected = true;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected InputStream getInputStream() {
            return printer.input();
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return printer.output();
        }

        @Implementation
        protected void close() {
            connected = false;
        }
    }
}

/*
 * Shows a scan of nearby Bluetooth LE devices and the state of the connection to the chosen
 * device, and lets the user connect, disconnect or rescan. ConnectionManager is the shared source
 * of state: the activity registers as its listener in onCreate and unregisters in onDestroy, and
 * each connection or bonding callback is redrawn through reloadUI on the UI thread. Scan results
 * come in through onLeScan and go into the inner DeviceListAdapter, which keeps only matching,
 * unique devices. Tapping a list item stores that device, stops the scan, clears the list and asks
 * ConnectionManager to connect.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;
import cz.rentalio.dogtrace.gps.utils.LocationFinder;

import java.util.ArrayList;

public class BluetoothSettingsActivity extends AppCompatActivity implements ConnectionManager.ConnectionChange, BluetoothAdapter.LeScanCallback {

    private ConnectionManager connectionManager;
    private DeviceListAdapter listAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bluetooth_settings);

        new ActivityUtils(this).setLightStatusBarColor(Color.parseColor("#E0E0E0"), findViewById(R.id.parent_view));

        Toolbar bar = findViewById(R.id.toolbar_device_scan);
        setSupportActionBar(bar);
        setTitle(getString(R.string.device_scan_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bar.setNavigationOnClickListener((v) -> {
            onBackPressed();
        });

        // The manager is shared, so the listener added here must be removed in onDestroy to stop
        // callbacks reaching a destroyed activity.
        connectionManager = ConnectionManager.instance(this);
        connectionManager.addListener(this);

        // enable() only starts turning the radio on, so onResume is run again 500 ms later to
        // redraw the UI once the adapter may have come up.
        if (!connectionManager.getBluetoothAdapter().isEnabled()) {
            connectionManager.getBluetoothAdapter().enable();
            new Handler().postDelayed(this::onResume, 500);
        }

        listAdapter = new DeviceListAdapter(this);

        ListView listView = findViewById(R.id.available_devices_list);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // getDevice(i) runs inside the deferred callback, before listAdapter.clear() below, so
            // the tapped index still points at the right device.
            connectionManager.runWhenServiceIsStopped(() -> {
                BluetoothDevice dev = listAdapter.getDevice(i);
                BluetoohDeviceManager.instance(this).setDeviceInfo(dev);

                stopScan();
                listAdapter.clear();
                connectionManager.connectOrDisconnect(this);
            });
        });

        // The scan only starts when no service is running; otherwise the scan indicator is set to
        // its stopped look.
        if (!connectionManager.getState().isServiceRunning()) {
            startScan();
        } else {
            stopScan();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The warning is only ever made visible here, never hidden again while the activity lives.
        if (!LocationFinder.isLocationEnabled(this)) {
            findViewById(R.id.no_gps_warning).setVisibility(View.VISIBLE);
        }

        updateUIByConnectionState(connectionManager.getState());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is stopped before unregistering so no further onLeScan calls reach a destroyed
        // activity.
        stopScan();
        connectionManager.removeListener(this);
    }

    /**
     * The same button toggles the connection: connectOrDisconnect decides the direction, and this
     * method only prepares the scan list around it.
     */
    public void connect(View v) {
        // The button is disabled for 500 ms so a quick double tap cannot fire two toggles in a
        // row.
        v.setEnabled(false);
        v.postDelayed(() -> v.setEnabled(true), 500);

        // When a service is running the tap disconnects, so scanning restarts to refill the list;
        // otherwise the tap connects, so the scan is stopped and the list cleared first.
        if (BluetoothService.isRunning()) {
            startScan();
            connectionManager.connectOrDisconnect(this);
        } else {
            stopScan();
            listAdapter.clear();
            connectionManager.connectOrDisconnect(this);
        }
    }

    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState state) {
        updateUIByConnectionState(state);
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread, including the connection
     * listener callback.
     */
    public void updateUIByConnectionState(ConnectionManager.ConnectionState state) {
        runOnUiThread(() -> {
            findViewById(R.id.saved_devices_layout).setVisibility(connectionManager.isPaired() ? View.VISIBLE : View.GONE);
            ((TextView) findViewById(R.id.device)).setText(state.getDeviceName());

            // Each state code maps to a status text, the button label and enabled flag, and a
            // result icon, as set out in reloadUI. For example, 0 with no service running gives a
            // red "disconnected" text, an enabled connect button and the cross icon.
            switch (state.getState()) {
                case 2:
                    reloadUI(R.string.device_connected, false, true, true);
                    break;
                case 1:
                    reloadUI(R.string.device_connecting, false, false, null);
                    break;
                case 0:
                    // With state 0 and a service still running the screen shows "searching" with a
                    // spinner rather than "disconnected".
                    if (!state.isServiceRunning()) {
                        reloadUI(R.string.bluetooth_device_disconnected, true, true, false);
                    } else {
                        reloadUI(R.string.bluetooth_searching, false, true, null);
                    }
                    break;
                case 3:
                    reloadUI(R.string.bluetooth_disconnecting, false, false, null);
                    break;
                case -1:
                    reloadUI(R.string.bluetooth_searching, false, true, null);
                    break;
            }
        });
    }

    @Override
    public void onBondingChanged(int state) {
        runOnUiThread(() -> {

            findViewById(R.id.saved_devices_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.device)).setText(connectionManager.getState().getDeviceName());

            switch (state) {
                case BluetoothDevice.BOND_BONDING:
                    reloadUI(R.string.bluetooth_pairing, false, false, null);
                    break;
                case BluetoothDevice.BOND_NONE:
                    reloadUI(R.string.bluetooth_pairing_failed, true, true, false);
                    break;
            }
        });
    }

    /**
     * result is three-valued: null means still in progress (yellow text and spinner), true shows
     * green text with a check icon, false shows red text with a cross icon. showConnectButton
     * chooses between the connect and disconnect labels.
     */
    private void reloadUI(@StringRes int status, boolean showConnectButton, boolean enableButton, @Nullable Boolean result) {

        Button button = findViewById(R.id.button);
        button.setText(showConnectButton ? getResources().getText(R.string.connect) : getResources().getText(R.string.disconnect));
        button.setEnabled(enableButton);

        TextView statusView = findViewById(R.id.status);
        statusView.setText(status);

        ProgressBar progressBar = findViewById(R.id.status_progress);
        ImageView result_icon = findViewById(R.id.status_icon);

        if (result == null) {
            statusView.setTextColor(Color.parseColor("#d68e00")); // yellow
            result_icon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            statusView.setTextColor(Color.parseColor(result ? "#2e8400" : "#c41300"));
            result_icon.setImageResource(result ? R.drawable.ic_check_circle_outline : R.drawable.ic_close_circle_outline);
            result_icon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The list is cleared at every scan start, so the results always belong to the current scan.
     */
    private void startScan() {
        if (isBluetoothAdapterOff()) {
            return;
        }

        listAdapter.clear();
        findViewById(R.id.scan_progress).setVisibility(View.VISIBLE);
        findViewById(R.id.refresh_icon).setVisibility(View.INVISIBLE);
        connectionManager.getBluetoothAdapter().startLeScan(this);
    }

    private void stopScan() {
        if (isBluetoothAdapterOff()) {
            return;
        }

        findViewById(R.id.scan_progress).setVisibility(View.INVISIBLE);
        findViewById(R.id.refresh_icon).setVisibility(View.VISIBLE);
        connectionManager.getBluetoothAdapter().stopLeScan(this);
    }

    /**
     * Any adapter state other than STATE_ON counts as off, including turning on, so a scan
     * requested right after enable() is skipped and a toast is shown.
     */
    private boolean isBluetoothAdapterOff() {
        if (connectionManager.getBluetoothAdapter().getState() != BluetoothAdapter.STATE_ON) {
            Toast.makeText(this, "Chyba BluetoothAdapter.STATE_OFF", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
        // LE scan callbacks are not guaranteed to arrive on the main thread, and the adapter's
        // list and notifyDataSetChanged must be touched there.
        runOnUiThread(() -> {
            listAdapter.addDevice(bluetoothDevice);
        });
    }

    /**
     * Single-argument overload that takes a View and forwards to startScan(), fitting a click
     * handler's signature.
     */
    public void startScan(View view) {
        startScan();
    }

    /**
     * Backs the device ListView with an ArrayList that grows as scan results arrive and is emptied
     * by clear().
     */
    private class DeviceListAdapter extends BaseAdapter {

        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        DeviceListAdapter(Activity activity) {
            devices = new ArrayList<>();
            inflater = activity.getLayoutInflater();
        }

        /**
         * Nameless devices, devices whose name lacks the filter text and devices already listed
         * are dropped. contains uses BluetoothDevice.equals, which compares addresses, so repeated
         * scan reports of one device add a single row.
         */
        void addDevice(BluetoothDevice device) {
            if (device.getName() == null) {
                return;
            }

            if (!device.getName().contains("GPS-X")) {
                return;
            }

            if (devices.contains(device)) {
                return;
            }

            devices.add(device);
            notifyDataSetChanged();
        }

        BluetoothDevice getDevice(int position) {
            return devices.get(position);
        }

        void clear() {
            devices.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call and the recycled view is ignored, which is why
            // the ViewHolder lint warning is suppressed.
            view = inflater.inflate(R.layout.item_device, null);

            TextView name = view.findViewById(R.id.name);

            String deviceName = devices.get(i).getName();
            // A null or empty name falls back to the unknown-device text.
            if (deviceName != null && deviceName.length() > 0) {
                name.setText(deviceName);
            } else {
                name.setText(R.string.bluetooth_unknown_device);
            }

            return view;
        }
    }

}

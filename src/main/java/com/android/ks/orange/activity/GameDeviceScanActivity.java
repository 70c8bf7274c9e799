/*
 * Lets the user bind one Bluetooth LE bicycle device of type "4" to their account, or unbind the
 * one already stored. onCreate reads the local device store. With a bound device it shows that
 * device's MAC, and the swap button deletes it on the server. Otherwise it binds
 * BicycleBluetoothService, registers gattReceiver and starts a ten-second LE scan that fills
 * DeviceListAdapter. Tapping a row stops the scan and asks the service to connect; after service
 * discovery the notify characteristic is subscribed, and a data packet whose status field is 1
 * starts a background bind request. Worker threads hand their results to messageHandler, whose
 * codes 1 to 3 update the screen on the main thread.
 */
package com.android.ks.orange.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ks.orange.BaseActivity;
import com.android.ks.orange.R;
import com.android.ks.orange.ble.BicycleBluetoothService;
import com.android.ks.orange.ble.BleConfig;
import com.android.ks.orange.ble.BleUuids;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.SportsDao;
import com.android.ks.orange.dialog.GameModelDialog;
import com.android.ks.orange.net.ApiUrls;
import com.android.ks.orange.net.HttpClientManager;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class GameDeviceScanActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Request code checked in onActivityResult; a cancelled result carrying this code closes the
     * screen.
     */
    private static final int REQUEST_BLUETOOTH = 1;
    private static final long SCAN_PERIOD = 10000; // Stops scanning after 10 seconds.
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True from startLeScan until the timed stop, a manual stop or a row tap; onClick reads it so
     * a second scan is not started over a running one.
     */
    private boolean scanning;
    private Handler uiHandler;
    private DeviceListAdapter deviceAdapter;
    private Button titleButton;
    private ImageView titleImage;
    RelativeLayout bindedDeviceLayout;
    TextView macText;
    TextView deviceListHint;
    Button swapButton;
    ListView deviceListView;
    BicycleBluetoothService bicycleService;
    String selectedAddress;
    String selectedName;
    /**
     * Server id of the bound device, taken from the local store or from the bind response; it
     * builds the delete URL and keys the local row removed on unbind.
     */
    String boundTransientId;
    int pendingBindState;
    ProgressDialog progressDialog;
    GameModelDialog unbindDialog;
    /**
     * Set just before a bind request is sent; messages 1 and 2 clear it, while message 3 leaves it
     * set because the screen then finishes.
     */
    boolean bindInProgress = false;

    /**
     * LE scan results arrive off the main thread, so each device is posted to the UI thread before
     * the adapter is touched; the adapter itself drops repeats.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            GameDeviceScanActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.addDevice(device);
                    deviceAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Runs on the main thread for results posted by worker threads: 0 only dismisses the dialog, 1
     * reports a failed bind, 2 resets to search mode after a server unbind, and 3 records a
     * successful bind and closes the screen.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(GameDeviceScanActivity.this,
                            getResources().getString(R.string.device_binging_failed), Toast.LENGTH_SHORT).show();
                    bindInProgress = false;
                    break;
                case 2: {
                    // Deletes the local row under the same id used in the delete URL, so the next
                    // onCreate takes the unbound branch.
                    new SportsDao().deleteDevice(boundTransientId);
                    bindedDeviceLayout.setVisibility(View.GONE);
                    titleButton.setBackground(getResources().getDrawable(R.drawable.title_add));
                    titleImage.setImageResource(R.drawable.note_add);
                    bindedDeviceLayout.setVisibility(View.GONE);
                    swapButton.setBackground(getResources().getDrawable(R.drawable.but_sel_search));
                    deviceListHint.setVisibility(View.VISIBLE);
                    selectedAddress = null;
                    deviceListView.setVisibility(View.VISIBLE);
                    // Scanning needs the adapter switched on; enable() turns it on without asking
                    // the user.
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                    }
                    bindInProgress = false;
                    // A screen that opened with a bound device never bound the service or
                    // registered the receiver, so both happen here before the list and scan start.
                    bindBicycleService();
                    initDeviceList();
                    break;
                }
                case 3: {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    deviceListView.setVisibility(View.GONE);
                    bindedDeviceLayout.setVisibility(View.VISIBLE);
                    titleButton.setBackground(getResources().getDrawable(R.drawable.title_replace));
                    titleImage.setImageResource(R.drawable.note_replace);
                    bindedDeviceLayout.setVisibility(View.GONE);
                    swapButton.setBackground(getResources().getDrawable(R.drawable.but_sel_relieve));
                    deviceListHint.setVisibility(View.GONE);
                    macText.setText(getResources().getString(R.string.device_id) + selectedAddress);
                    // msg.obj is the transient id that sendBindRequest parsed from the server
                    // response.
                    boundTransientId = msg.obj.toString();
                    finish();
                    // The toast goes through an app-level helper rather than this Activity, after
                    // finish() has already been requested.
                    AppUtils.showSingleToast(AppUtils.getStringById(R.string.bind_success));
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and setContentView build
        // the view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_act_search_device);
        uiHandler = new Handler();

        deviceListView = findViewById(R.id.list);
        titleButton = findViewById(R.id.btn_title);
        titleImage = findViewById(R.id.iv_title);
        bindedDeviceLayout = findViewById(R.id.rv_binded_device);
        macText = findViewById(R.id.device_mac);
        deviceListHint = findViewById(R.id.device_list);

        swapButton = findViewById(R.id.swap);
        swapButton.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Use this check to determine whether BLE is supported on the device.
        // Then you can
        // selectively disable BLE-related features.

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            // finish() only schedules the close, so onCreate continues with the lines below.
            finish();
        }
        // Initializes a Bluetooth adapter. For API level 18 and above, get a
        // reference to
        // BluetoothAdapter through BluetoothManager.

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        } else {
            // The adapter is switched on without a user prompt; REQUEST_BLUETOOTH is not used for
            // this.
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
            deviceAdapter = new DeviceListAdapter();
            ArrayList<HashMap<String, Object>> boundDevices =
                    new SportsDao().getDevices("4");
            if (boundDevices != null && boundDevices.size() > 0) {
                // When several records match, only the first one is shown and used for unbinding.
                HashMap<String, Object> item = boundDevices.get(0);
                String mac = item.get("mac").toString();
                swapButton.setBackground(getResources().getDrawable(R.drawable.but_sel_relieve));
                deviceListHint.setVisibility(View.GONE);
                deviceListView.setVisibility(View.GONE);
                titleButton.setBackground(getResources().getDrawable(R.drawable.title_replace));
                titleImage.setImageResource(R.drawable.note_replace);
                macText.setText(getResources().getString(R.string.device_id) + mac);
                // Kept so that the swap button can build the delete URL for this device.
                boundTransientId = item.get("transient_id").toString();
            } else {
                titleButton.setBackground(getResources().getDrawable(R.drawable.title_add));
                titleImage.setImageResource(R.drawable.note_add);
                bindedDeviceLayout.setVisibility(View.GONE);
                swapButton.setBackground(getResources().getDrawable(R.drawable.but_sel_search));
                deviceListHint.setVisibility(View.VISIBLE);
                // The service is bound before the scan starts, so it is normally ready by the time
                // a row is tapped.
                bindBicycleService();
                initDeviceList();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Attaches the adapter and row-click listener and then starts a timed scan; called from
     * onCreate and after an unbind (message 2).
     */
    private void initDeviceList() {
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);
        scanForDevices(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for REQUEST_BLUETOOTH closes the screen; every other result is
        // passed to the base class.
        if (requestCode == REQUEST_BLUETOOTH && resultCode == RESULT_CANCELED) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null adapter means onCreate never created deviceAdapter, so the scan and list calls
        // below are skipped.
        if (bluetoothAdapter == null) {
            return;
        }
        // The scan stops and the list empties on every pause; onResume does not start a new scan,
        // so the list stays empty until swap is pressed.
        scanForDevices(false);
        deviceAdapter.clearDevices();
        deviceAdapter.notifyDataSetChanged();
    }

    private void scanForDevices(boolean enable) {
        // Each enabling call posts its own stop, which runs SCAN_PERIOD ms (10 000 ms, 10 s) later
        // on uiHandler.
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            }, SCAN_PERIOD);

            // Tells the list its current rows are no longer valid before new results come in.
            deviceAdapter.notifyDataSetInvalidated();
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes straight into the adapter's device list.
        BluetoothDevice device = deviceAdapter.getDevice(position);
        if (device == null)
            return;
        selectedAddress = device.getAddress();
        selectedName = device.getName();
        // The scan is stopped before connecting; scanning and connecting at once is avoided here.
        if (scanning) {
            bluetoothAdapter.stopLeScan(scanCallback);
            scanning = false;
        }
        // The dialog stays up until a bind result or a packet with a status other than 1 dismisses
        // it.
        progressDialog =
                AppUtils.showLoadingDialog(this, true, getString(R.string.waiting), null);

        if (selectedAddress != null) {
            // Connection progress comes back as broadcasts handled by gattReceiver.
            bicycleService.connect(selectedAddress);
        }
    }

    /**
     * Runs the network call on a new thread. It posts the selected name and MAC with type "4". A
     * non-empty response is parsed for userDevice's transient_id and deviceId, stored locally, and
     * reported as message 3. An empty or null response, or any exception (including a response
     * without userDevice), becomes message 1.
     */
    private void sendBindRequest() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uuid", "11111");
                    jsonObject.put("type", "4");
                    jsonObject.put("name", selectedName);
                    jsonObject.put("mac", selectedAddress);
                    final String response =
                            HttpClientManager.postJsonBodyStatic(ApiUrls.BIND_DEVICE_URL
                                    + AppPrefs.getInstance().getAccessTokenPwd(), jsonObject);
                    DebugLog.logError(response);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response != null && response.length() > 0) {
                        // Example: for {"userDevice":{"transient_id":"t1","deviceId":"d1"}}, "t1"
                        // is stored with "d1" and later sent as msg.obj.
                        String transientId = new JSONObject(response).getJSONObject("userDevice").optString("transient_id");
                        new SportsDao().insertDevice(transientId, new JSONObject(response).getJSONObject("userDevice")
                                .optString("deviceId"), "4", selectedName, null,
                                selectedAddress, null, null);
                        // The transient id travels as msg.obj so that case 3 can keep it in
                        // boundTransientId.
                        messageHandler.obtainMessage(3, transientId).sendToTarget();

                    } else {
                        messageHandler.obtainMessage(1).sendToTarget();
                    }

                } catch (Exception e) {
                    messageHandler.obtainMessage(1).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Map keys for the name and UUID entries built in buildServiceList.
     */
    private final String nameKey = "NAME";
    private final String uuidKey = "UUID";
    /**
     * Handles the four actions listed in createGattIntentFilter; it is registered in
     * bindBicycleService and unregistered in onUnbindBicycle.
     */
    private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Nothing happens on connect; the work starts when services are discovered.
            if ("com.mmj.bluetooth.bicycle.ACTION_GATT_CONNECTED".equals(action)) {

            } else if ("com.mmj.bluetooth.bicycle.ACTION_GATT_DISCONNECTED".equals(action)) {
                try {
                    // A disconnect triggers an immediate reconnect to the selected device; an
                    // exception, for example a null bicycleService after onServiceDisconnected, is
                    // only printed.
                    bicycleService.connect(selectedAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("com.mmj.bluetooth.bicycle.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                try {
                    // Discovery leads to buildServiceList, which turns on notifications for the
                    // notify characteristic so that device data can arrive.
                    buildServiceList(bicycleService.getSupportedGattServices());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.mmj.bluetooth.bicycle.ACTION_DATA_AVAILABLE".equals(action)) {
                String data = intent.getStringExtra("com.mmj.bluetooth.bicycle.EXTRA_DATA");
                System.out.println(" device  " + data);
                // A length above 50 keeps substring(48, 50) in range; it reads the two characters
                // at indexes 48 and 49. Example: "01" parses to 1 and starts a bind, while "00"
                // gives 0 and only dismisses the dialog.
                if (data != null && data.length() > 50) {
                    int status = Integer.valueOf(data.substring(48, 50));
                    if (status == 1) {
                        // Status 1 can repeat across packets. bindInProgress makes sure only one
                        // bind request is sent until case 1 or case 2 clears it.
                        if (!bindInProgress) {
                            bindInProgress = true;
                            sendBindRequest();
                        }
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        }
    };

    /**
     * Bridges bindService to the receiver: the service becomes available only here, after binding
     * has finished.
     */
    private ServiceConnection bicycleConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast depends on the service returning its BicycleBinder from onBind.
            bicycleService = ((BicycleBluetoothService.BicycleBinder) service).getService();
            if (!bicycleService.initialize()) {
            }
            // Automatically connects to the device upon successful start-up
            // initialization.
            if (selectedAddress != null) {
                bicycleService.connect(selectedAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bicycleService = null;
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the service and receiver before the base class tears down the activity.
        onUnbindBicycle();
        super.onDestroy();
    }

    /**
     * Closes the device connection, unregisters the receiver and unbinds the service. When the
     * screen opened with a bound device, the receiver was never registered, so unregisterReceiver
     * throws IllegalArgumentException and the catch below absorbs it.
     */
    public void onUnbindBicycle() {
        try {
            if (bicycleService != null) {
                bicycleService.close();
            }
            unregisterReceiver(gattReceiver);
            unbindService(bicycleConnection);
            bicycleService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindBicycleService() {
        try {
            // bindService is asynchronous, so bicycleService is normally still null right after
            // this call; connecting then happens in onServiceConnected or on a row tap.
            bindService(new Intent(this, BicycleBluetoothService.class), bicycleConnection,
                    BIND_AUTO_CREATE);
            // Turns off the shared BleConfig auto-reconnect setting while this screen drives the
            // connection.
            BleConfig.autoReconnect = false;
            registerReceiver(gattReceiver, createGattIntentFilter());
            if (bicycleService != null) {
                bicycleService.connect(selectedAddress);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks every discovered service and each of its characteristics, recording name and UUID maps
     * and rebuilding characteristicTable. Along the way it turns on notifications for the
     * characteristic whose UUID equals NOTIFY_UUID and keeps the one equal to WRITE_UUID. A null
     * list returns with nothing changed.
     */
    private void buildServiceList(List<BluetoothGattService> serviceList) {
        if (serviceList == null) {
            return;
        }
        String unknownServiceString = getResources().getString(R.string.unknown_service);
        String unknownCharaString = getResources().getString(R.string.unknown_characteristic);
        ArrayList<HashMap<String, String>> serviceDataList = new ArrayList<HashMap<String, String>>();
        ArrayList<ArrayList<HashMap<String, String>>> characteristicDataList = new ArrayList<ArrayList<HashMap<String, String>>>();
        characteristicTable = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        for (BluetoothGattService service : serviceList) {
            HashMap<String, String> serviceData = new HashMap<String, String>();
            String uuid = service.getUuid().toString();
            serviceData.put(nameKey, BleUuids.lookup(uuid, unknownServiceString));
            serviceData.put(uuidKey, uuid);
            serviceDataList.add(serviceData);
            ArrayList<HashMap<String, String>> characteristicDataList_part =
                    new ArrayList<HashMap<String, String>>();
            List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> characteristicTable_part =
                    new ArrayList<BluetoothGattCharacteristic>();
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                characteristicTable_part.add(characteristic);
                HashMap<String, String> characteristicData = new HashMap<String, String>();
                uuid = characteristic.getUuid().toString();
                characteristicData.put(nameKey, BleUuids.lookup(uuid, unknownCharaString));
                characteristicData.put(uuidKey, uuid);
                characteristicDataList_part.add(characteristicData);
                int property = characteristic.getProperties();
                Log.e("", property + "===UUID:" + characteristic.getUuid().toString());

                // Properties form a bitmask. Example: 0x18 holds PROPERTY_WRITE (0x08) and
                // PROPERTY_NOTIFY (0x10), so it passes both tests below.
                if ((property & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    if (characteristic.getUuid().toString()
                            .compareToIgnoreCase(BleUuids.NOTIFY_UUID) == 0) {
                        notifyCharacteristic = characteristic;
                        // Subscribing here is what makes the service report values as
                        // ACTION_DATA_AVAILABLE broadcasts to gattReceiver.
                        bicycleService.setCharacteristicNotification(notifyCharacteristic, true);
                    }
                }
                if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0
                        || (property & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    if (characteristic.getUuid().toString()
                            .compareToIgnoreCase(BleUuids.WRITE_UUID) == 0) {
                        writeCharacteristic = characteristic;

                    }
                }
            }
            characteristicTable.add(characteristicTable_part);
            characteristicDataList.add(characteristicDataList_part);
        }
    }

    private BluetoothGattCharacteristic notifyCharacteristic;

    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Holds one list of characteristics per service, in discovery order; each call to
     * buildServiceList replaces it.
     */
    private ArrayList<ArrayList<BluetoothGattCharacteristic>> characteristicTable = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

    private static IntentFilter createGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // These four action strings must match the ones compared in gattReceiver.
        intentFilter.addAction("com.mmj.bluetooth.bicycle.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.mmj.bluetooth.bicycle.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.mmj.bluetooth.bicycle.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.mmj.bluetooth.bicycle.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    // Adapter for holding devices found through scanning.
    private class DeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        public DeviceListAdapter() {
            super();
            devices = new ArrayList<BluetoothDevice>();
            inflater = GameDeviceScanActivity.this.getLayoutInflater();
        }

        /**
         * contains uses BluetoothDevice.equals, which compares addresses, so repeated
         * advertisements from one device keep a single row.
         */
        public void addDevice(BluetoothDevice device) {
            if (!devices.contains(device)) {
                devices.add(device);
            }
        }

        public BluetoothDevice getDevice(int position) {
            return devices.get(position);
        }

        public void clearDevices() {
            devices.clear();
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
            // The row id is simply the position; no stable id is used.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            DeviceViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                // New row views are inflated only when the list has none to recycle; otherwise the
                // holder saved in the tag skips the findViewById calls.
                view = inflater.inflate(R.layout.game_ble_listitem_device, null);
                viewHolder = new DeviceViewHolder();
                viewHolder.addressText = view.findViewById(R.id.device_address);
                viewHolder.nameText = view.findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (DeviceViewHolder) view.getTag();
            }

            BluetoothDevice device = devices.get(i);
            final String deviceName = device.getName();
            // A null or empty advertised name shows the unknown_device string instead.
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.nameText.setText(deviceName);
            else
                viewHolder.nameText.setText(R.string.unknown_device);
            viewHolder.addressText.setText(device.getAddress());

            return view;
        }

    }

    /**
     * Caches the two row TextViews in the view tag for reuse in getView.
     */
    static class DeviceViewHolder {
        TextView nameText;
        TextView addressText;
    }

    /**
     * BaseActivity colour callback; this screen does nothing with it.
     */
    @Override
    public void OnColorChanged(int color) {

    }

    /**
     * The swap button: with a bound device shown it asks, unbinds the device on the server and
     * then searches again (case 2); otherwise it starts a new search.
     */
    @Override
    public void onClick(View v) {
        // A visible list means no device is bound, so the button restarts the scan, unless one is
        // already running.
        if (deviceListView.getVisibility() == View.VISIBLE) {
            if (bluetoothAdapter != null && !scanning) {
                scanForDevices(true);
            }
            return;
        }
        // On confirm, the dialog closes and the server delete runs on a worker thread; cancelling
        // does nothing.
        unbindDialog = new GameModelDialog(this, R.style.customWidthDialog, getString(R.string.del_device),
                R.string.ok, R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindDialog.dismiss();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    String status = HttpClientManager.getStatusCode(ApiUrls.DELETE_DEVICE_URL
                                            + boundTransientId + "?access_token="
                                            + AppPrefs.getInstance().getAccessTokenPwd());
                                    // The server reports a successful delete as 204 or 200, for
                                    // example "204" leads to message 2; any other status or an
                                    // exception leaves the screen as it is.
                                    if ("204".equals(status) || "200".equals(status)) {
                                        messageHandler.sendEmptyMessage(2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }, null);
        unbindDialog.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed and closes the screen; all other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }
}

/*
 * Lists the stored animal devices and lets the user edit each one in a dialog. Data comes from
 * DevicesManager.getActualDevices() through prepareData. After an edit is saved, reloadList reads
 * the data again and pushes it into the EditAnimalAdapter. The adapter receives this activity, so
 * it can call showDialog when an entry is picked.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.device_manager.models.ActualDevice;
import cz.rentalio.dogtrace.gps.device_manager.ui.AnimalEditDialog;
import cz.rentalio.dogtrace.gps.device_manager.ui.EditAnimalAdapter;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;

import java.util.ArrayList;

public class EditAnimalsActivity extends AppCompatActivity {

    private EditAnimalAdapter adapter;
    private ArrayList<ActualDevice> devices;
    private DevicesManager devicesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devicesManager = DevicesManager.instance(this);

        setContentView(R.layout.activity_edit_animals);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.settings_devices_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        new ActivityUtils(this).setLightStatusBarColor(Color.parseColor("#E0E0E0"), findViewById(R.id.parent_view));

        // prepareData must run before the adapter is built, because the adapter is given the
        // devices field.
        prepareData();

        adapter = new EditAnimalAdapter(getApplicationContext(), devices, this, findViewById(R.id.empty_text));
        adapter.addAll(devices);
        ListView listViewAnimals = findViewById(R.id.listview_edit_animals);
        listViewAnimals.setAdapter(adapter);
    }

    /**
     * The result is read when the dialog is dismissed; a null device from the dialog means nothing
     * is saved and the list is left as it was.
     */
    public void showDialog(ActualDevice device) {
        AnimalEditDialog animalEditDialog = new AnimalEditDialog(this, device);
        animalEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ActualDevice resulDevice = animalEditDialog.getDevice();

                if (resulDevice != null) {
                    devicesManager.edit(resulDevice);
                    reloadList();
                }
            }
        });
        animalEditDialog.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The adapter is emptied, filled from a fresh read of the manager and given the new list
     * through setNewData, so both its items and its data source match what was just saved.
     */
    protected void reloadList() {
        adapter.clear();
        prepareData();
        adapter.addAll(devices);
        adapter.setNewData(devices);
        adapter.notifyDataSetChanged();
    }

    private void prepareData() {
        devices = devicesManager.getActualDevices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class EditAnimalsData {
        public int id;
        public String name;
        public String color;
    }
}

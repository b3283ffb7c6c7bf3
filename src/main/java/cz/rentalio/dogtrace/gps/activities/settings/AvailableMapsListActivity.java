/*
 * Shows the map catalogue from resource arrays so the user can pick maps to download, and marks
 * each map as downloaded or downloading. Each refreshStates call rebuilds the catalogue and copies
 * the selected, saved and downloading lists from the shared MapDownloadManager into arrays, which
 * the adapter rows then read. A broadcast receiver, registered only between onResume and onPause,
 * repeats that refresh while a download runs. If no storage has been chosen yet, a dialog stores
 * the chosen path and folder in the "storage" preferences and copies the bundled world.map there.
 * The OK button checks connectivity and starts DownloadService.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.map_download.DownloadService;
import cz.rentalio.dogtrace.gps.map_download.MapDownloadManager;
import cz.rentalio.dogtrace.gps.models.MapInfo;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class AvailableMapsListActivity extends AppCompatActivity {
    /**
     * Folder created under the chosen storage path and saved as the "folder" preference; deleteMap
     * and initWorldMap build file paths as path/folder/file.
     */
    private static final String MAP_FOLDER = "dogtrace-map";
    /**
     * Shared instance set in onCreate; it holds the selected, saved and downloading map lists that
     * every refresh reads.
     */
    MapDownloadManager mapDownloadManager;
    /**
     * View, ve kterem se nachazi seznam map
     */
    private ListView list;
    /**
     * Adapter pro seznam map
     */
    BaseAdapter adapter;
    /**
     * Pole nazvu, hodnot a stavu map
     */
    String[] mapsValues, mapsTitles, mapsValueToDownload, mapsValueDownloaded, mapsValueDownloading;
    /**
     * List typu MapInfo, kde je celá mapa vysázená [parent/child + název + value]
     */
    ArrayList<MapInfo> maps;
    /**
     * Zvolene uloziste map
     **/
    private String preferedStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Obecné nastavení
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_maps_list);
        // inicializace MapDownloadManager a vycisteni seznamu stahovanych map
        mapDownloadManager = MapDownloadManager.instance(this);
        // Selections from an earlier visit are dropped, so the first refreshStates sees an empty
        // selection and the download bar starts hidden.
        mapDownloadManager.clearAllSelected();

        SharedPreferences prefsStorage = getSharedPreferences("storage", MODE_PRIVATE);
        // The "map" key is written only by setupStorage; any other value, including the "empty"
        // default when the key is unset, opens the storage dialog. The dialog does not block, so
        // the rest of onCreate still runs.
        if (!prefsStorage.getString("map", "empty").equals("internal") && !prefsStorage.getString("map", "empty").equals("external_sdcard") && !prefsStorage.getString("map", "empty").equals("external_emulated")) {
            showStorageDialog();
        }
        // Nastaveni
        list = (ListView) findViewById(R.id.list);
        Button btnOk = (Button) findViewById(R.id.btnOk);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above is what makes getSupportActionBar non-null here.
        getSupportActionBar().setTitle(R.string.mapdownload_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        new ActivityUtils(this).setLightStatusBarColor(Color.parseColor("#E0E0E0"), findViewById(R.id.parent_view));

        // Receiver pro refreshovaní Listu
        downloadStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The intent's contents are ignored; all states are re-read from the manager and
                // every row is redrawn.
                refreshStates();
                adapter.notifyDataSetChanged();
            }
        };
        // nacteni dat do Listu
        refreshStates();
        // Must follow refreshStates, which builds maps. The adapter keeps this list instance,
        // while later refreshes replace the maps field; both come from the same resource arrays,
        // so positions and ids still match.
        fillListView(maps);
        // onClickListenery tlačítek Ok a Cancel
        btnOk.setOnClickListener(view -> {
            // Checks run in order: no network, then Wi-Fi required but missing, then a download
            // already in progress. Only when all three pass is the service started.
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // kontrola pripojeni
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                infoDialog(getString(R.string.mapdownload_error_noconnection));
            }
            else if (!checkWifi()) {
                infoDialog(getString(R.string.mapdownload_mobiledata_error));
            }
            // kontrola, zda uz neprobiha stahovani
            else if (mapsValueDownloading.length != 0) {
                infoDialog(getString(R.string.mapdownload_error_already_downloading));
            }
            else {
                // Uses the selection snapshot taken by the last refreshStates.
                updateDownloadBar();
                // No extras are passed; the intent only starts DownloadService.
                startService(new Intent(getApplicationContext(), DownloadService.class));
            }
        });
        // Closing does not clear selections in the manager; the next onCreate does that.
        btnCancel.setOnClickListener(view -> finish());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Navrat zpet sipkou v AppBaru
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is in the foreground, so broadcasts
        // sent while paused are missed; the refresh below catches up on them.
        IntentFilter statusIntentFilter = new IntentFilter("android.intent.action.DOWNLOAD_STATUS_CHANGED");
        registerReceiver(downloadStatusReceiver, statusIntentFilter);
        refreshStates();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registerReceiver call in onResume.
        unregisterReceiver(downloadStatusReceiver);
    }

    private BroadcastReceiver downloadStatusReceiver;

    /**
     * Titles and values are paired by index, so the values array must be at least as long as the
     * titles array. The call ends in updateDownloadBar, which looks up a view, so it may run only
     * after setContentView.
     */
    final void refreshStates() {
        // naplneni pole nazvu map
        Resources res = getResources();
        mapsValues = res.getStringArray(R.array.maps_array_values);
        mapsTitles = res.getStringArray(R.array.maps_array_titles);
        // naplni objekts MapInfo jmenem z pole Titles a a zaznamem z pole values
        maps = new ArrayList<>();
        for (int i = 0; i < mapsTitles.length; i++) {
            // The id equals the list position; toggleSelectGroup relies on this by treating
            // getId() + 1 as the index of the next row.
            maps.add(new MapInfo(mapsTitles[i], mapsValues[i], i));
        }
        // inicializace poli podle aktualniho stavu
        ArrayList<String> mapssValuesToDownload, mapssValuesDownloaded, mapssValueDownloading;
        mapssValuesToDownload = mapDownloadManager.getSelected();
        mapsValueToDownload = mapssValuesToDownload.toArray(new String[mapssValuesToDownload.size()]);
        mapssValuesDownloaded = mapDownloadManager.getSaved();
        mapsValueDownloaded = mapssValuesDownloaded.toArray(new String[mapssValuesDownloaded.size()]);
        mapssValueDownloading = mapDownloadManager.getDownloading();
        mapsValueDownloading = mapssValueDownloading.toArray(new String[mapssValueDownloading.size()]);
        // Runs on every refresh, so the bar follows each selection change.
        updateDownloadBar();
    }

    /**
     * With a null list no adapter is created.
     */
    private void fillListView(ArrayList<MapInfo> mapss) {
        if (mapss == null) return;
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return mapss.size();
            }

            @Override
            public Object getItem(int i) {
                return mapss.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A new row is inflated on every call and the recycled view is ignored, so each
                // row starts from layout defaults; the branches below only set what differs from
                // them.
                view = getLayoutInflater().inflate(R.layout.item_map, viewGroup, false);
                TextView title = (TextView) view.findViewById(R.id.textViewTitle);
                View titleMargin = view.findViewById(R.id.item_margin);
                View downloadedIcon = view.findViewById(R.id.downloadedIcon);
                MapInfo map = (MapInfo) getItem(i);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                LinearLayout mapLayout = (LinearLayout) view.findViewById(R.id.item_map);
                ProgressBar downloadingBar = (ProgressBar) view.findViewById(R.id.downloading_bar);
                // Nastaveni zabarvení řadlu + checkboxu (podle toho zdali je ve výběru na stažení)
                if (containsInList(mapsValueToDownload, map)) {
                    checkBox.setChecked(true);
                    mapLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccentLight));
                } else {
                    checkBox.setChecked(false);
                    mapLayout.setBackgroundColor(Color.WHITE);
                }
                // Pokud název začíná znakem "*", jde o podřazenou položku, kterou odsadíme
                if (!map.getTitle().substring(0, 1).equals("*"))
                    title.setText(map.getTitle());
                else {
                    // Child rows have titles beginning with "*"; for example "*Abc" is shown as
                    // "Abc", indented by the margin view. Titles must be non-empty for the
                    // substring(0, 1) test.
                    title.setTypeface(null, Typeface.NORMAL);
                    titleMargin.setVisibility(View.VISIBLE);
                    title.setText(map.getTitle().substring(1, map.getTitle().length()));
                }
                // Kontroly ulozene mapy a aktualniho stahovani
                boolean downloaded = containsInList(mapsValueDownloaded, map);
                boolean downloading = containsInList(mapsValueDownloading, map);
                // A header row has the value exactly "*" and groups the child rows that follow it.
                boolean header = map.getValues().equals("*");

                // Used only for downloaded rows: "delete" removes the file, and "download again"
                // deletes it and selects the map once more.
                View.OnClickListener optionsMenu = view1 -> {
                    // vytažení bottom sheetu
                    final BottomSheet.Builder builder = new BottomSheet.Builder(view1.getContext(), R.style.BottomSheet_Dialog).sheet(R.menu.map_bottom_sheet).title(map.getTitle());
                    builder.listener((dialog, which) -> {
                        switch (which) {
                            case R.id.action_delete:
                                // mechanismus smazání
                                deleteMap(map.getValues());
                                break;
                            case R.id.action_download_again:
                                // mechanismus opětovného staženení
                                deleteMap(map.getValues());
                                // The map name comes from the row's index; deleteMap has already
                                // refreshed, and this second refresh shows the new selection and
                                // the download bar.
                                mapDownloadManager.addSelected(mapDownloadManager.getMapNameFromId(map.getId()));
                                refreshStates();
                                adapter.notifyDataSetChanged();
                        }
                    });
                    builder.show();
                };
                View.OnClickListener toggleCheckBoxState = view1 -> checkBox.setChecked(!checkBox.isChecked());
                // The choice depends only on the row right after the header. If that row is
                // selected, every following "*" row is deselected; otherwise every one is
                // selected. The loop stops at the first title without "*". Example: header at 3,
                // children at 4–6, next header at 7; if row 4 is selected, rows 4, 5 and 6 are
                // removed.
                View.OnClickListener toggleSelectGroup = view1 -> {
                    int index = map.getId() + 1;
                    if (containsInList(mapsValueToDownload, maps.get(map.getId() + 1))) {
                        while (index < maps.size() && maps.get(index).getTitle().substring(0, 1).equals("*")) {
                            mapDownloadManager.removeSelected(mapDownloadManager.getMapNameFromId(maps.get(index).getId()));
                            index++;
                        }
                    } else {
                        while (index < maps.size() && maps.get(index).getTitle().substring(0, 1).equals("*")) {
                            mapDownloadManager.addSelected(mapDownloadManager.getMapNameFromId(maps.get(index).getId()));
                            index++;
                        }
                    }
                    refreshStates();
                    adapter.notifyDataSetChanged();


                };
                // Nastavení jednotlivých typů toho, jak se řádek a checkbox zobrazí
                if (header) {
                    // Branch priority is header, then downloaded, then downloading, then a plain
                    // selectable row. A map that is both saved and downloading is therefore shown
                    // as downloaded.
                    checkBox.setEnabled(false);
                    mapLayout.setEnabled(true);
                    mapLayout.setOnClickListener(toggleSelectGroup);
                } else if (downloaded) {
                    downloadedIcon.setVisibility(View.VISIBLE);
                    downloadedIcon.setBackground(getResources().getDrawable(R.drawable.ic_downloaded));
                    checkBox.setVisibility(View.GONE);
                    mapLayout.setAlpha(0.6f);
                    mapLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
                    checkBox.setEnabled(false);
                    mapLayout.setEnabled(true);
                    mapLayout.setOnClickListener(optionsMenu);
                } else if (downloading) {
                    downloadedIcon.setVisibility(View.VISIBLE);
                    downloadedIcon.setBackground(getResources().getDrawable(R.drawable.ic_downloading));
                    checkBox.setVisibility(View.GONE);
                    mapLayout.setAlpha(0.7f);
                    downloadingBar.setVisibility(View.VISIBLE);
                    mapLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
                    checkBox.setEnabled(false);
                    // Rows being downloaded are disabled and get no click action.
                    mapLayout.setEnabled(false);
                    mapLayout.setOnLongClickListener(null);
                } else {
                    // Tapping anywhere on a plain row flips the checkbox, which fires the change
                    // listener below.
                    mapLayout.setOnClickListener(toggleCheckBoxState);
                    mapLayout.setOnLongClickListener(null);
                }
                // jedná se o normální pozadí + zabarvení řádků
                checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
                    // The row updates its own background, so refreshStates only has to refresh the
                    // arrays and the download bar, and no notifyDataSetChanged is needed.
                    if (checked) {
                        mapDownloadManager.addSelected(mapDownloadManager.getMapNameFromId(map.getId()));
                        mapLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccentLight));
                    } else {
                        mapDownloadManager.removeSelected(mapDownloadManager.getMapNameFromId(map.getId()));
                        mapLayout.setBackgroundColor(Color.WHITE);
                    }
                    refreshStates();
                });
                return view;
            }
        };
        list.setAdapter(adapter);
    }

    /**
     * The path is built from the stored preferences; with path "/x" and folder "dogtrace-map",
     * value "a" resolves to "/x/dogtrace-map/a". The result of delete() is ignored, and the saved
     * entry is removed either way.
     */
    final void deleteMap(String file) {
        SharedPreferences prefsStorage = getSharedPreferences("storage", MODE_PRIVATE);
        File dir = new File(prefsStorage.getString("path", ""), prefsStorage.getString("folder", "") + File.separator + file);
        File fileDel = dir;
        fileDel.delete();
        mapDownloadManager.removeSaved(file);
        refreshStates();
        adapter.notifyDataSetChanged();
    }

    private void updateDownloadBar() {
        LinearLayout downloadBar = (LinearLayout) findViewById(R.id.downloadBar);
        // Nastavení viditelnosti downloadBaru podle aktuálního stavu: state > proběhne animace
        if (mapsValueToDownload.length == 0) {
            downloadBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.download_bar_slide_down));
            downloadBar.setVisibility(View.GONE);
        } else if (downloadBar.getVisibility() == View.GONE) {
            downloadBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.download_bar_slide_up));
            downloadBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Funkce zajišťující vypsaní velikosti souboru v lidsky nejčitelnější podobě (jednotky po 1024)
     */
    public static String humanReadableByteCount(int bytes) {
        // Example: 1536 → exp = floor(log 1536 / log 1024) = 1, unit "K", 1536/1024 = 1.5
        // formatted with "%.0f" → "2 KB"; 500 → "500 B". Because the input is an int, exp reaches
        // at most 3 ("G").
        if (bytes < 1024) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String unitName = "KMGTPE";
        // Vygenerování jednotky
        String pre = unitName.charAt(exp - 1) + "";
        return String.format("%.0f %sB", (double) bytes / Math.pow(1024, exp), pre);
    }

    /**
     * Returns true if any entry contains the map's value as a substring, and false for an empty
     * array.
     */
    final boolean containsInList(String[] selectedStates, MapInfo state) {
        for (String selectedState : selectedStates)
            if (selectedState.contains(state.getValues())) return true;
        return false;
    }

    private boolean checkWifi() {
        // When "on_data_download" is true, any connection passes; otherwise Wi-Fi must be
        // connected.
        boolean dataOnDownload = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("on_data_download", false);
        if (!dataOnDownload) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return mWifi.isConnected();
        }
        return true;
    }

    private void showStorageDialog() {
        // Uvodni nastaveni dialogu
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_storage_setup);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        RadioButton rb_external = (RadioButton) dialog.findViewById(R.id.rb_external);
        RadioButton rb_internal = (RadioButton) dialog.findViewById(R.id.rb_internal);
        // Zjisteni dostupnych ulozist
        String external_path_sdcard = null, external_path_emulated = null;
        // Entries may be null for unavailable storage. Paths containing "emulated" count as
        // built-in storage and all others as SD card; with several SD paths the last one wins.
        File[] dirs = getApplicationContext().getExternalFilesDirs(null);
        for (File dir : dirs)
            if (dir != null) {
                if (dir.getAbsolutePath().contains("emulated"))
                    external_path_emulated = dir.getAbsolutePath();
                else
                    external_path_sdcard = dir.getAbsolutePath();
            }
        // With no emulated storage the internal option is hidden.
        if (external_path_emulated == null) {
            rb_internal.setVisibility(View.GONE);
            rb_external.setChecked(true);
        }
        // An SD card is preselected whenever one exists; without one the SD option is hidden and
        // emulated storage is used.
        if (external_path_sdcard != null) {
            rb_external.setChecked(true);
            preferedStorage = "external_sdcard";
        }
        else {
            rb_external.setVisibility(View.GONE);
            rb_internal.setChecked(true);
            preferedStorage = "external_emulated";
        }
        // Listenery pro RadioButtony
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_external) {
                preferedStorage = "external_sdcard";
            }
            if (checkedId == R.id.rb_internal) {
                preferedStorage = "external_emulated";
            }
        });
        Button bntChange = (Button) dialog.findViewById(R.id.button_change_storage);
        String finalExternal_path_emulated = external_path_emulated;
        String finalExternal_path_sdcard = external_path_sdcard;
        bntChange.setOnClickListener(v -> {
            // Any choice other than "external_emulated" uses the SD card path.
            setupStorage(preferedStorage, !Objects.equals(preferedStorage, "external_emulated") ? finalExternal_path_sdcard : finalExternal_path_emulated);
            dialog.dismiss();
        });
        // Touching outside the dialog does not close it, so a storage choice is expected.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The "map" type is saved first. Path and folder are saved only when the folder already exists
     * or mkdirs succeeds. initWorldMap runs in every case; apply() updates the in-memory
     * preferences at once, so it reads back the values written here.
     */
    private void setupStorage(String locationType, String path) {
        SharedPreferences prefsStorage = getSharedPreferences("storage", MODE_PRIVATE);
        prefsStorage.edit().putString("map", locationType).apply();
        File dir = new File(path, MAP_FOLDER);
        boolean result = true;
        if (!dir.isDirectory()) {
            if (!dir.exists()) {
                if (!dir.mkdirs()) result = false;
            }
            if (result) {
                prefsStorage.edit().putString("folder", MAP_FOLDER).apply();
                prefsStorage.edit().putString("path", path).apply();
            } else
                Toasty.error(getApplicationContext(), getString(R.string.mapdownload_error_unknown), Toast.LENGTH_LONG, true).show();
        } else {
            prefsStorage.edit().putString("folder", MAP_FOLDER).apply();
            prefsStorage.edit().putString("path", path).apply();
            // An existing folder is reused as it is, and the user is told so.
            Toasty.info(getApplicationContext(), getString(R.string.mapdownload_error_directoryexists), Toast.LENGTH_LONG, true).show();
        }
        initWorldMap();
    }

    private void initWorldMap() {
        SharedPreferences prefsStorage = getSharedPreferences("storage", MODE_PRIVATE);
        AssetManager assetManager = getAssets();
        // The bundled world.map is copied into the map folder, replacing any existing file. An
        // IOException is only logged.
        File destFolder = new File(prefsStorage.getString("path", ""), prefsStorage.getString("folder", "") + File.separator + "world.map");
        try (InputStream in = assetManager.open("world.map");
             OutputStream out = new FileOutputStream(destFolder)) {
            copyFile(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; the caller's try-with-resources closes both
        // streams.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void infoDialog(String message){
        // The OK button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog));
        builder.setMessage(message)
                .setPositiveButton(getString(R.string.ok),
                        (dialog1, i) -> {
                        });
        builder.create().show();
    }
}

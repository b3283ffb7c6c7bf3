/*
 * Keeps three lists of map ids in one SavedMaps object stored in preferences under a single key:
 * maps being downloaded, maps selected, and maps saved. Each mutator changes one list, then calls
 * save, which writes the whole object, reads it back and broadcasts a status-changed intent so
 * listeners can refresh. The shared instance is a field on the Dogtrace application object,
 * reached through the static instance methods.
 */
package cz.rentalio.dogtrace.gps.map_download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.madapps.prefrences.EasyPrefrences;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.R;

import java.util.ArrayList;

public class MapDownloadManager {
    private final String PREFERENCES_KEY = "maps_data";
    private final EasyPrefrences prefs;
    private SavedMaps data;
    private final Context context;

    /**
     * Both lookups cast the application to Dogtrace, so a context from any other application class
     * throws ClassCastException.
     */
    public static MapDownloadManager instance(Activity activity) {
        return ((Dogtrace) activity.getApplication()).mapDownloadManager;
    }
    public static MapDownloadManager instance(Context context) {
        return ((Dogtrace) context.getApplicationContext()).mapDownloadManager;
    }

    public MapDownloadManager(Context context) {
        this.prefs = new EasyPrefrences(context);
        this.context = context;
        getSavedData();
    }

    /**
     * Any exception while reading or converting the stored object, for example when nothing has
     * been stored yet, falls back to a new SavedMaps with three empty lists.
     */
    private void getSavedData(){
        try {
            data = (SavedMaps) prefs.getObject(PREFERENCES_KEY, SavedMaps.class);
        } catch (Exception e) {
            data = new SavedMaps();
        }
    }

    /**
     * Replaces data with what is read back after the write, so memory matches storage; the
     * broadcast comes after both steps, so receivers see the new lists.
     */
    private void save(){
        this.prefs.putObject(PREFERENCES_KEY, this.data);
        getSavedData();

        context.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_STATUS_CHANGED"));
    }

    /**
     * The getters return the lists of the current data object; changing them directly skips save
     * and the broadcast.
     */
    public ArrayList<String> getDownloading() {
        return data.getDownloading();
    }

    public ArrayList<String> getSelected() {
        return data.getSelected();
    }

    public ArrayList<String> getSaved() {
        return data.getSaved();
    }

    public void addAllDownloadingToSaved() {
        // Iterates over a copy because removeDownloading changes the live downloading list during
        // the loop; each id costs three saves and three broadcasts.
        for (String s : new ArrayList<>(data.getDownloading())) {
            removeDownloading(s);
            removeSelected(s);
            addSaved(s);
        }
    }

    public void removeSaved(String id) {
        data.getSaved().remove(id);
        save();
    }

    public void removeSelected(String id) {
        data.getSelected().remove(id);
        save();
    }

    /**
     * add does not check for duplicates, so adding an id twice stores it twice, and one remove
     * call drops only the first copy.
     */
    public void addSelected(String id) {
        data.getSelected().add(id);
        save();
    }

    public void addSaved(String id) {
        data.getSaved().add(id);
        save();
    }

    public void addDownloading(String id) {
        data.getDownloading().add(id);
        save();
    }

    public void removeDownloading(String id) {
        data.getDownloading().remove(id);
        save();
    }

    public void clearAllSelected(){
        data.getSelected().clear();
        save();
    }

    public void clearAllDownloading() {
        data.getDownloading().clear();
        save();
    }

    /**
     * id indexes the maps_array_values string array; an id outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMapNameFromId(int id) {
        return context.getResources().getStringArray(R.array.maps_array_values)[id];
    }

    /**
     * The field initializers give a new instance three empty lists, which is the state
     * getSavedData falls back to.
     */
    private class SavedMaps {
        private SavedMaps() { }

        ArrayList<String> getSaved() {
            return saved;
        }

        ArrayList<String> getSelected() {
            return selected;
        }

        ArrayList<String> getDownloading() {
            return downloading;
        }

        private ArrayList<String> saved = new ArrayList<>();
        private ArrayList<String> selected = new ArrayList<>();
        private ArrayList<String> downloading = new ArrayList<>();
    }
}

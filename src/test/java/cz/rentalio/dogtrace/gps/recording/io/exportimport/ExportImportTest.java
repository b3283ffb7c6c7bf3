/*
 * Checks that a recorded track comes back out of the KML, GPX and record exports with the
 * per-device point lists it was recorded with. It also checks that the exported record imports as
 * an equal copy, that exporting a track whose packed record was deleted leaves no document and
 * throws nothing uncaught, and that a version-1 GeoJSON record imports and converts to version 7.
 * Exports, imports and conversion finish in the background, so each step waits with await before
 * reading documents or saved tracks.
 */
package cz.rentalio.dogtrace.gps.recording.io.exportimport;

import static cz.rentalio.dogtrace.gps.recording.Hunt.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.net.Uri;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.recording.backwardcomptibility.v1.V1RecordConverter;
import cz.rentalio.dogtrace.gps.recording.io.PlayerDataManager;
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FusedLocationShadow.class, instrumentedPackages = {"cz.rentalio.dogtrace.gps.recording", "com.google.android.gms.location"})
public class ExportImportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void exportsKmlGpxAndRecordAndImportsTheRecordAgain() throws Exception {
        InfoFile track = record(app, 3, "Hunt");
        // The expected paths go into a set of lists, so the order of devices within a format does
        // not matter but the order of points within each device's path does; each point is a "lat
        // lon" string.
        Set<List<String>> points = new HashSet<>(expected(3).values());
        Export export = new Export(app);

        // The KML is written in the background; xml waits for the closing tag before parsing.
        export.exportKMLFile(document(app, "hunt.kml"), track);
        Document kml = xml("hunt.kml", "</kml>");
        Set<List<String>> kmlLines = new HashSet<>();
        NodeList lines = kml.getElementsByTagName("coordinates");
        for (int i = 0; i < lines.getLength(); i++) {
            // Each coordinates element holds space-separated "lon,lat" tuples, which are swapped
            // to match the expected strings: "14.1,49.9" becomes "49.9 14.1". The text is compared
            // as written, not reparsed.
            kmlLines.add(java.util.Arrays.stream(lines.item(i).getTextContent().trim().split(" "))
                    .map(p -> p.split(",")[1] + " " + p.split(",")[0]).collect(Collectors.toList()));
        }
        assertEquals(points, kmlLines);

        export.exportGPXFile(document(app, "hunt.gpx"), track);
        Document gpx = xml("hunt.gpx", "</gpx>");
        Set<List<String>> gpxTracks = new HashSet<>();
        NodeList trks = gpx.getElementsByTagName("trk");
        for (int i = 0; i < trks.getLength(); i++) {
            List<String> path = new ArrayList<>();
            NodeList pts = ((Element) trks.item(i)).getElementsByTagName("trkpt");
            for (int j = 0; j < pts.getLength(); j++) {
                Element pt = (Element) pts.item(j);
                // Parsing through Double turns the attribute text into Java's double string form
                // (for example "49.900" becomes "49.9"), so it compares equal with the expected
                // strings.
                String point = Double.parseDouble(pt.getAttribute("lat")) + " " + Double.parseDouble(pt.getAttribute("lon"));
                // Only a point equal to the one just before it is dropped, so runs of one position
                // become a single point, while a return to an earlier position is kept.
                if (path.isEmpty() || !path.get(path.size() - 1).equals(point)) path.add(point);
            }
            gpxTracks.add(path);
        }
        assertEquals(points, gpxTracks);

        export.exportRecordFile(document(app, "hunt.dogtracerecord"), track);
        // A one-element array lets the callback lambda set the flag. The callback type expects a
        // return value, so the lambda returns null.
        boolean[] imported = {false};
        new Import(app).importRecordFile(document(app, "hunt.dogtracerecord"), ok -> { imported[0] = ok; return null; });
        await(() -> imported[0]);
        assertImportedCopy(app, track);
    }

    @Test
    public void exportOfATrackWhoseArchiveIsGoneWritesNothingAndDoesNotCrash() throws Exception {
        InfoFile track = record(app, 2, "Hunt");
        // Only the packed record is removed, so the track is still listed but its data is gone;
        // assertTrue also proves the path is where the record really lived.
        assertTrue(new File(app.getFilesDir(), "tracks/" + track.getPath() + "/track.dogtracerecord").delete());
        Throwable[] crash = {null};
        // The export fails on another thread, where an exception would not fail the test, so the
        // default handler is swapped to catch it; finally puts the old handler back for the tests
        // that follow.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            new Export(app).exportKMLFile(document(app, "gone.kml"), track);
            // No callback is passed here, so the test gives the export a fixed second to fail
            // before checking.
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);
        assertFalse(documentFile(app, "gone.kml").exists());
        // The record export is checked straight after the call, without any wait.
        new Export(app).exportRecordFile(document(app, "gone.dogtracerecord"), track);
        assertFalse(documentFile(app, "gone.dogtracerecord").exists());
    }

    @Test
    public void v1GeojsonImportsAndConvertsToTheCurrentFormat() throws Exception {
        Uri geojson = document(app, "old.geojson");
        // The phone's line is under deviceId -4 and the dog Rex has its own line. Coordinates are
        // [lon, lat], and each time is a millisecond offset from startTimestamp.
        Files.write(documentFile(app, "old.geojson").toPath(), ("{\"type\":\"FeatureCollection\","
                + "\"trackInfo\":{\"startTimestamp\":1600000000000,\"endTimestamp\":1600000010000,\"name\":\"Old hunt\",\"version\":1},"
                + "\"features\":[{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[14.1,49.9],[14.1,49.901]]},"
                + "\"properties\":{\"deviceId\":-4,\"type\":\"my_location\",\"time\":[0,5000]}},"
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[14.0,50.0],[14.0,50.001]]},"
                + "\"properties\":{\"deviceId\":12345671,\"id\":1,\"name\":\"Rex\",\"color\":-65536,\"type\":\"dog\",\"time\":[0,5000],\"state\":[0,1]}}]}").getBytes());
        boolean[] imported = {false};
        new Import(app).importRecordFile(geojson, ok -> { imported[0] = ok; return null; });
        await(() -> imported[0]);
        PlayerDataManager io = new PlayerDataManager(app);
        // The imported v1 track is the only saved track at this point, so index 0 is it.
        InfoFile old = io.getAllSavedTracks().get(0);
        assertEquals(1, old.getVersion());

        boolean[] converted = {false};
        // Conversion saves a separate track and calls back when it is done; the old version-1
        // track stays listed, which is why the new one is picked by version 7.
        new V1RecordConverter(app, old.getPath(), () -> { converted[0] = true; return null; }).convert();
        await(() -> converted[0]);
        InfoFile track = io.getAllSavedTracks().stream().filter(t -> t.getVersion() == 7).findFirst().get();
        assertEquals("Old hunt", track.getTrackName());
        assertEquals(1600000000000L, track.getStartAt());
        assertEquals("Rex", track.getDevicesConfig().get(DOG1).getName());
        List<cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry> entries = entries(app, track.getPath());
        // 1600000000000 plus the second point's offset of 5000 ms gives the second entry's
        // timestamp.
        assertEquals(1600000005000L, entries.get(1).getTimestamp());
        assertTrue(entries.get(0).getDevices().stream().anyMatch(d -> d.getDeviceId() == DOG1 && d.isMoving()));
        // Each path is keyed by device id, with the GeoJSON [lon, lat] pairs swapped into "lat
        // lon" form, for example [14.1,49.9] becomes "49.9 14.1".
        assertEquals("{-4=[49.9 14.1, 49.901 14.1], 12345671=[50.0 14.0, 50.001 14.0]}", paths(entries).toString());
    }

    // Polling until the file ends with the root's closing tag ("</kml>" or "</gpx>") keeps the
    // parser off a half-written document.
    private Document xml(String name, String end) throws Exception {
        File file = documentFile(app, name);
        await(() -> file.exists() && new String(read(file)).endsWith(end));
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }
}

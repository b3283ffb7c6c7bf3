package cz.rentalio.dogtrace.gps.map

import android.content.Context
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.map.offlinemaps.OfflineMapsManager
import org.oscim.android.tiling.source.mbtiles.MBTilesBitmapTileSource
import org.oscim.theme.ThemeFile
import org.oscim.theme.internal.VtmThemes
import org.oscim.tiling.TileSource
import org.oscim.tiling.source.bitmap.BitmapTileSource
import org.oscim.tiling.source.mapfile.MapFileTileSource
import org.oscim.tiling.source.mapfile.MultiMapFileTileSource
import java.io.File

/**
 * The base maps offered in the map's popup. The id is what Settings.selectedMap keeps; a type gives
 * either a vector source (drawn with getTheme, with a label layer) or a bitmap source.
 */
sealed class MapType(val id: Int) {
    open fun vectorBaseMap(context: Context): TileSource? = null
    open fun bitmapBaseMap(context: Context): TileSource? = null
    open fun getTheme(context: Context): ThemeFile = VtmThemes.DEFAULT
    abstract fun getDescription(context: Context): CharSequence?
}

/** Unknown ids, e.g. of a removed type, fall back to the default map. */
fun mapTypeParse(id: Int): MapType = when (id) {
    SatelliteMapType.id -> SatelliteMapType
    MbTilesMapType.id -> MbTilesMapType
    OfflineMapType.id -> OfflineMapType
    else -> DefaultMapType
}

/**
 * Online raster tiles; the servers are read from system properties, so runs and tests can point
 * them at a local server.
 */
private fun onlineTiles(context: Context, property: String, url: String, tilePath: String, zoomMax: Int) =
        BitmapTileSource.builder()
                .url(System.getProperty(property, url))
                .tilePath(tilePath)
                .zoomMax(zoomMax)
                .build()
                .apply {
                    // tile servers refuse clients that do not name themselves
                    setHttpRequestHeaders(mapOf("User-Agent" to context.packageName))
                }

/** OpenStreetMap's standard tiles. */
object DefaultMapType : MapType(1) {
    override fun bitmapBaseMap(context: Context): TileSource =
            onlineTiles(context, "dogtrace.tiles.url", "https://tile.openstreetmap.org", "/{Z}/{X}/{Y}.png", 19)

    override fun getDescription(context: Context): CharSequence = context.getString(R.string.map_attribution_osm)
}

/** Esri World Imagery (no key needed). */
object SatelliteMapType : MapType(2) {
    override fun bitmapBaseMap(context: Context): TileSource =
            onlineTiles(context, "dogtrace.satellite.url",
                    "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer",
                    "/tile/{Z}/{Y}/{X}", 19)

    override fun getDescription(context: Context): CharSequence = context.getString(R.string.map_attribution_satellite)
}

/** Every finished mapsforge file that OfflineMapsManager keeps in files/offline_maps. */
object OfflineMapType : MapType(-1) {
    override fun vectorBaseMap(context: Context): TileSource {
        val tileSource = MultiMapFileTileSource()
        File(context.filesDir, "offline_maps")
                .listFiles { file -> file.name.endsWith(".map") && !file.name.contains(".downloading") }
                ?.forEach { tileSource.add(MapFileTileSource().apply { setMapFile(it.absolutePath) }) }
        return tileSource
    }

    override fun getDescription(context: Context): CharSequence =
            OfflineMapsManager.getDownloadedMapsAsFormattedString(context)
}

/**
 * The first .mbtiles file (raster tiles) in the app's external files folder "mbtiles", where the
 * user copies it. Without one the base map is an empty vector map, as the old offline map had
 * without files (MapController needs one base layer), and the description says where to put it.
 */
object MbTilesMapType : MapType(3) {
    private fun file(context: Context): File? =
            context.getExternalFilesDir("mbtiles")?.listFiles { file -> file.name.endsWith(".mbtiles") }?.minOrNull()

    override fun vectorBaseMap(context: Context): TileSource? =
            if (file(context) == null) MultiMapFileTileSource() else null

    override fun bitmapBaseMap(context: Context): TileSource? =
            file(context)?.let { MBTilesBitmapTileSource(it.absolutePath) }

    override fun getDescription(context: Context): CharSequence =
            file(context)?.name ?: context.getString(R.string.map_mbtiles_missing, context.getExternalFilesDir("mbtiles")?.absolutePath)
}

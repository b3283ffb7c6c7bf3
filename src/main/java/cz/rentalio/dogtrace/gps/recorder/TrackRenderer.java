package cz.rentalio.dogtrace.gps.recorder;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.vividsolutions.jts.geom.Coordinate;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.GetAnimalsBroadcastReceiver;
import cz.rentalio.dogtrace.gps.main_fragments.OfflineMapFragment;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.models.Collar;
import cz.rentalio.dogtrace.gps.recorder.events.TrackPlayerConfigChangeEvent;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJson;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJsonFeatures;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.oscim.backend.canvas.Paint;
import org.oscim.core.GeoPoint;
import org.oscim.layers.vector.VectorLayer;
import org.oscim.layers.vector.geometries.LineDrawable;
import org.oscim.layers.vector.geometries.Style;

/**
 * Class takes care of rendering animal tracks. It renders full paths from GeoJson data of animals if
 * they are enabled (rendering is enabled/disabled through enable/disable methods).
 * Polylines are rendered either into Google Map or Offline Map.
 */
public class TrackRenderer {

	private final Context context;

	private final PolylineOptions polylineOptionsGoogle;
	private final RoundCap roundCap;

	private ArrayList<ArrayList<Polyline>> googlePaths;
	private ArrayList<ArrayList<LineDrawable>> offlinePaths;
	private ArrayList<Animal> lastCollars;
	private ArrayList<Boolean> previousBarking;

	private long lastPolylineSave = 0;
	private Location myLocation;
	private VectorLayer vectorLayer;
	private LoadingListener loadingListener;

	private boolean enabled = false;

	public TrackRenderer(Context context) {
		this.context = context;
		this.roundCap = new RoundCap();
		this.polylineOptionsGoogle = new PolylineOptions();
	}

	/**
	 * Return TrackRenderer instance from Dogtrace application.
	 *
	 * @param activity Activity Context.
	 * @return Instance of TrackRenderer.
	 */
	public static TrackRenderer instance(Activity activity){
		// The application object must be a Dogtrace; any other type throws ClassCastException.
		return  ((Dogtrace) activity.getApplication()).trackRenderer;
	}

	/**
	 * Return TrackRenderer instance from Dogtrace application.
	 *
	 * @param context Application Context.
	 * @return Instance of TrackRenderer.
	 */
	public static TrackRenderer instance(Context context){
		return  ((Dogtrace) context.getApplicationContext()).trackRenderer;
	}

	/**
	 * Current wall-clock time in milliseconds, compared against lastPolylineSave.
	 */
	private long getTime() {
		return Calendar.getInstance().getTime().getTime();
	}

	/**
	 * Set location reference which will be consulted every time polylines are updated either in
	 * Offline Map or Google Map.
	 *
	 * @param location Location reference.
	 */
	public void setMyLocation(Location location) {
		// Only consulted while the recorder is not running. While recording, the recorder's own
		// location is used.
		this.myLocation = location;
	}

	private boolean checkAnimalVisibility(Animal animal) {
		return TrackPlayer.instance(context).checkAnimalVisibility(animal);
	}

	/**
	 * Update every polyline rendered in Google Map.
	 *
	 * @param map 	  Google Map instance in which polylines are rendered.
	 * @param animals Animal list.
	 */
	public void updatePaths(GoogleMap map, ArrayList<Animal> animals) {
		// While disabled, neither map is updated and onResume loads nothing.
		if (!enabled) return;

		Animal myLoc = new Animal();
		myLoc.setAsMyLocation();

		Recorder recorder = Recorder.instance(context);
		if (recorder.isRunning()) {
			Location recorderLocation = recorder.getMyLocation();
			// With no recorder location the coordinates become 0,0. isCoordinatesInvalid rejects
			// that value, so the polyline repeats its last point instead of jumping there.
			myLoc.setLongitude(String.valueOf(recorderLocation == null ? 0 : recorderLocation.getLongitude()));
			myLoc.setLatitude(String.valueOf(recorderLocation == null ? 0 : recorderLocation.getLatitude()));
		} else {
			if (myLocation == null) return;
			myLoc.setLongitude(String.valueOf(myLocation.getLongitude()));
			myLoc.setLatitude(String.valueOf(myLocation.getLatitude()));
		}

		//Set my location Animal object.
		animals.add(myLoc);
		// lastCollars is the caller's list, which now also holds myLoc. Path positions are taken
		// from this list.
		lastCollars = animals;

		// The my-location entry is still appended when the map is null, so it is counted once
		// paths are created.
		if (map == null) return;

		//Init tracks array (1 inner array for 1 collar).
		initGooglePaths();
		boolean updateTrack = false;

		// Every 30000 ms the current MODIFYING polyline is frozen as FINAL and a new one starts
		// from its last point. Between those moments, the MODIFYING polyline is redrawn with the
		// new end point appended.
		if ((getTime() - lastPolylineSave) >= 30000) {
			updateTrack = true;
		}

		for (Animal animal : lastCollars) {
			// indexOf matches by equals and returns the first match. This index selects both the
			// path slot and the previousBarking entry.
			int position = lastCollars.indexOf(animal);

			if (!animal.isHidden(context) && checkAnimalVisibility(animal)) {
				if (position >= googlePaths.size()) continue;

				ArrayList<Polyline> path = googlePaths.get(position);
				LatLng newPosition = new LatLng(Double.parseDouble(animal.getLatitude()), Double.parseDouble(animal.getLongitude()));

				//If polyline is empty -> create new
				if (path.size() == 0) {
					if (!isCoordinatesInvalid(newPosition)) path.add(newGooglePolyline(new ArrayList<>(), newPosition, map, PolylineType.MODIFYING, animal, false));
				} else {
					//Polyline isn't empty, update END point with new coordinates
					for (Polyline pl : new ArrayList<>(path)) {
						if (pl.getTag() == PolylineType.MODIFYING) {
							// Precedence makes this !updateTrack && ((stored barking) ==
							// isBarking). A missing previousBarking entry counts as false. The
							// polyline is extended in place only when the 30 s window has not
							// elapsed and the barking state is unchanged.
							if (!updateTrack && (previousBarking.size() > position && previousBarking.get(position)) == animal.isBarking()) { // no track update needed and barking state unchanged
								//Backup whole polyline's path (all points).
								List<LatLng> oldPoints = pl.getPoints();

								//Remove current line (clear on map view).
								pl.remove();
								path.remove(pl);

								//Create new polyline (copy points from oldPoints list).
								path.add(newGooglePolyline(oldPoints, newPosition, map, PolylineType.MODIFYING, animal, animal.isBarking())); //new MODIFYING polyline
							} else {
								//Change current polyline type to FINAL (we don't want to change this polyline).
								pl.setTag(PolylineType.FINAL);

								//Get last point coordinates.
								ArrayList<LatLng> points = new ArrayList<>();
								LatLng lastPosition = pl.getPoints().get(pl.getPoints().size() - 1);
								// A previous end of 0 or -0.0000001 is not reused as a start
								// point. The new polyline starts at the new position instead.
								if (lastPosition.latitude == -0.0000001 || lastPosition.latitude == 0) {
									points.add(newPosition); // last point has invalid coordinates
								} else {
									points.add(lastPosition);
								}
								//New polyline starts from the last point of previous polyline.
								path.add(newGooglePolyline(points, newPosition, map, PolylineType.MODIFYING, animal, animal.isBarking()));  //new MODIFYING polyline
							}
						}
					}
				}
			}

			// update barking value
			try {
				previousBarking.set(position, animal.isBarking());
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}

		lastCollars.remove(myLoc);

		if (updateTrack) {
			// The 30 s window restarts only after a split has been made.
			lastPolylineSave = getTime();
		}
	}

	/**
	 * Both lists are sized only on first creation: one slot for index 0, then one per entry in
	 * lastCollars. They are not resized later, so positions past the end are skipped and
	 * previousBarking.set throws, which the caller catches.
	 */
	private void initGooglePaths() {
		if (previousBarking == null) {
			previousBarking = new ArrayList<>();
		}

		if (googlePaths == null) {
			googlePaths = new ArrayList<>();

			if (lastCollars == null) return;

			//Set path size (1 inner array refers to 1 collar) [my location path is included].
			googlePaths.add(new ArrayList<>());
			for (Animal animal : lastCollars) {
				googlePaths.add(new ArrayList<>());
				previousBarking.add(false);
			}
		}
	}

	/**
	 * Same sizing rule as initGooglePaths. The two share previousBarking, which only grows, so
	 * calling both appends twice.
	 */
	private void initOfflinePaths() {
		if (previousBarking == null) {
			previousBarking = new ArrayList<>();
		}

		if (offlinePaths == null) {
			offlinePaths = new ArrayList<>();

			if (lastCollars == null) return;

			//Set path size (1 inner array refers to 1 collar) [my location path is included].
			offlinePaths.add(new ArrayList<>());
			for (Collar collar : lastCollars) {
				offlinePaths.add(new ArrayList<>());
				previousBarking.add(false);
			}
		}
	}

	private boolean isCoordinatesInvalid(LatLng point) {
		return ((point.latitude == 0) && (point.longitude == 0))
				|| ((point.latitude == -0.0000001) && (point.longitude == -0.0000001));
	}

	private boolean isCoordinatesInvalid(GeoPoint point) {
		return ((point.getLatitude() == 0) && (point.getLongitude() == 0))
				|| ((point.getLatitude() == -0.0000001) && (point.getLongitude() == -0.0000001));
	}

	private boolean isCoordinatesInvalid(ArrayList<Double> point) {
		return ((point.get(0) == 0) && (point.get(1) == 0))
				|| ((point.get(0) == -0.0000001) && (point.get(1) == -0.0000001));
	}

	/**
	 * Create new polyline for Google Map. If list is empty it starts, otherwise it continues from previous one.
	 *
	 * @param points 		 List of points to start polyline from.
	 * @param endCoordinates End coordinates of current animal (endpoint of polyline).
	 * @param map 			 Google Map instance.
	 * @param polylineType 	 Type of polyline to render (MODIFYING - which can be changed if new points are added; FINAL - which can't be modified anymore).
	 * @param animal 		 Animal whose polyline is rendered.
	 * @param isBarking 	 Is the animal barking.
	 * @return 				 Google polyline instance.
	 */
	private Polyline newGooglePolyline(List<LatLng> points, LatLng endCoordinates, GoogleMap map, PolylineType polylineType, Animal animal, boolean isBarking) {
		//Invalid end coordinates are replaced by the last point if the polyline already has a point.
		if (isCoordinatesInvalid(endCoordinates) && points.size() > 0) {
			points.add(points.get(points.size() - 1));
		} else {
			points.add(endCoordinates); // update the last coordinates of polyline
		}

		// The single PolylineOptions instance is reused for every call, so points from the
		// previous call must be cleared first.
		polylineOptionsGoogle.getPoints().clear();
		polylineOptionsGoogle
				.addAll(points)
				.jointType(JointType.ROUND)
				.endCap(roundCap)
				.startCap(roundCap);

		// The my_location track ignores the animal color and barking and always uses the primary
		// color at 1.5 dp.
		if (!animal.getType().equals("my_location")) {
			polylineOptionsGoogle.color(animal.getColor());
			// Barking segments are drawn 5 dp wide, others 3 dp.
			polylineOptionsGoogle.width(isBarking ? dp(5) : dp(3));
		} else {
			polylineOptionsGoogle.color(context.getResources().getColor(R.color.colorPrimary));
			polylineOptionsGoogle.width(dp(1.5f));
		}

		Polyline polyline = map.addPolyline(polylineOptionsGoogle);
		polyline.setTag(polylineType);
		return polyline;
	}

	/**
	 * This class is an AsyncTask, whose job is to load polyline options in background for Google Map.
	 */
	private static class LoadGoogleTrackTask extends AsyncTask<Void, Void, Boolean> {

		private FullPathsCreator fullPathsCreator;
		private ArrayList<PolylineOptions> polylineForGoogle;
		private OnUpdateListener listener;

		LoadGoogleTrackTask(FullPathsCreator fullPathsCreator, OnUpdateListener listener) {
			this.fullPathsCreator = fullPathsCreator;
			this.listener = listener;
		}

		public interface OnUpdateListener {
			void onUpdated(ArrayList<PolylineOptions> polylineOptions);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			int i = 0;
			// Up to 5 attempts with a 200 ms pause after each failure. If every attempt fails, the
			// listener receives null.
			while (polylineForGoogle == null && i < 5) {
				try {
					polylineForGoogle = fullPathsCreator.getPolylineForGoogle();
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
					try {
						Thread.sleep(200);
					} catch (InterruptedException interruptedE) {
						interruptedE.printStackTrace();
					}
				}
				i++;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// AsyncTask runs onPostExecute on the main thread, so the listener may touch map
			// objects.
			listener.onUpdated(polylineForGoogle);
		}
	}

	public void setLoadingListener(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	/**
	 * Restart all polylines depending on if user is recording or playing. It calls
	 * a Task which loads polyline options in background.
	 *
	 * @param googleMap Google Map instance.
	 */
	public void onResume(GoogleMap googleMap) {
		if (googleMap == null) return;
		if (enabled) {
			int maxIndex;
			GeoJson geoJson;
			Recorder recorder = Recorder.instance(context);
			if (recorder.isRunning()) {
				geoJson = recorder.getData();
				// While recording, the limit is the last coordinate index of the first feature.
				// While playing, it is the player's current index.
				maxIndex = geoJson.getFeatures().get(0).getGeometry().getCoordinates().size() - 1;
			} else {
				TrackPlayer trackPlayer = TrackPlayer.instance(context);
				geoJson = trackPlayer.getGeoJson();
				maxIndex = trackPlayer.getIndex();
			}

			//Notify that polylines are loading.
			TrackPlayerConfigChangeEvent event = new TrackPlayerConfigChangeEvent();
			event.setLoading(true);
			EventBus.getDefault().post(event);

			try {
				if (loadingListener != null) loadingListener.loadingStarted();

				new LoadGoogleTrackTask(new FullPathsCreator(geoJson, context).withMaxIndex(maxIndex), polylineOptionsArrayList -> {

					deletePaths();
					// The loaded history polylines are appended after the empty slots that
					// initGooglePaths creates. Live updates index by collar position, so they only
					// touch those leading slots and never the history lines.
					initGooglePaths();

					if (polylineOptionsArrayList != null) {
						for (PolylineOptions polylineOptions : polylineOptionsArrayList) {
							ArrayList<Polyline> polylines = new ArrayList<>();
							polylines.add(googleMap.addPolyline(polylineOptions));
							googlePaths.add(polylines);
						}
					}

					if (loadingListener != null) loadingListener.loaded();

					// update tracks and set loading to false
					TrackPlayerConfigChangeEvent changeEvent = new TrackPlayerConfigChangeEvent();
					changeEvent.setLoading(false);
					changeEvent.setForceUpdate(true);
					EventBus.getDefault().post(changeEvent);
				}).execute();
			} catch (Exception e) {
				e.printStackTrace();
				if (loadingListener != null) loadingListener.loaded();
			}

		}
	}

	/**
	 * This class creates full paths for each animal based on GeoJson data.
	 */
	class FullPathsCreator {

		private GeoJson geoJson; //GeoJson data of animals.
		private int maxIndex = -1; //Maximum index of object in geoJson coordinates array.
		private final Context context;

		/**
		 * Constructor of FullPathsCreator class. Remove GeoJsonFeatures instances where animals are not enabled.
		 *
		 * @param geoJson GeoJson data of animals.
		 * @param context Application Context.
		 */
		FullPathsCreator(GeoJson geoJson, Context context) {
			// When the player has a track loaded, features of disabled animals are dropped. The
			// kept feature objects are shared with the source GeoJson, not copied.
			TrackPlayer trackPlayer = TrackPlayer.instance(context);
			if (trackPlayer.isLoaded()) {
				GeoJson smallJson = new GeoJson();
				smallJson.setFeatures(new ArrayList<>());
				smallJson.setType(geoJson.getType());
				smallJson.setTrackInfo(geoJson.getTrackInfo());
				for (GeoJsonFeatures geoJsonFeatures : geoJson.getFeatures()) {
					if (trackPlayer.isAnimalEnabled(geoJsonFeatures.getProperties().getId())) {
						smallJson.getFeatures().add(geoJsonFeatures);
					}
				}
				this.geoJson = smallJson;
			} else {
				this.geoJson = geoJson;
			}
			this.context = context;
		}

		/**
		 * Barking values are stored as a list whose index matches the coordinates position.
		 * A value of 20 or more means barking.
		 *
		 * @param feature      Single geoJsonFeature (one feature represents one animal)
		 * @param coordinatesIndex Index of coordinate in <b>coordinates</b> JSON array.
		 * @return Whether the dog is barking or not.
		 */
		private boolean getBarkValue(GeoJsonFeatures feature, int coordinatesIndex) {
			try {
				ArrayList<Integer> dogeBarks = feature.getProperties().getBark();
				// An empty bark list means not barking. An index past the end of the list throws,
				// which is caught below and also yields false.
				return dogeBarks.size() != 0 && dogeBarks.get(coordinatesIndex) >= 20;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		/**
		 * Iterates through coordinates of every feature and on every barking value change adds the
		 * current polyline options to the list and creates new ones with a different style.
		 *
		 * @return List of polyline options.
		 */
		ArrayList<PolylineOptions> getPolylineForGoogle() {
			ArrayList<PolylineOptions> polyPaths = new ArrayList<>();

			for (GeoJsonFeatures geoJsonFeatures : geoJson.getFeatures()) {

				//If is animal hidden then don't load his data
				if (Animal.isHidden(context, geoJsonFeatures.getProperties().getId())) continue;
				if (geoJsonFeatures.getProperties().getType() == null) continue;

				//Init the polylineOptions value
				PolylineOptions polylineOptions = createPolylineOptions(geoJsonFeatures, getBarkValue(geoJsonFeatures, 0));

				ArrayList<ArrayList<Double>> coordinates = geoJsonFeatures.getGeometry().getCoordinates();
				int index = -1;

				for (ArrayList<Double> position : coordinates) {
					index++;
					// Coordinates are GeoJSON order [longitude, latitude], so get(1) is the
					// latitude below.
					if (isCoordinatesInvalid(position)) continue;

					//At index 0 the point itself serves as the previous point.
					int previousIndex = index == 0 ? 0 : index - 1;
					ArrayList<Double> lastPosition = coordinates.get(previousIndex);

					//Barking changed: add current polyline to array and start a new one.
					if (getBarkValue(geoJsonFeatures, index) != getBarkValue(geoJsonFeatures, previousIndex)) {
						polyPaths.add(polylineOptions);
						polylineOptions = createPolylineOptions(geoJsonFeatures, getBarkValue(geoJsonFeatures, index));
						polylineOptions.add(new LatLng(lastPosition.get(1), lastPosition.get(0)));
					}

					polylineOptions.add(new LatLng(position.get(1), position.get(0)));

					//Stop iterating, we just want certain amount of points
					if (maxIndex != -1 && maxIndex <= index) break;
				}

				//add polyline (without adding this line, last polyline won't be added to array)
				polyPaths.add(polylineOptions);
			}

			return polyPaths;
		}

		/**
		 * Create polyline options by animal barking value.
		 *
		 * @param geoJsonFeatures 	  Feature created from Json.
		 * @param isBarking 		  If the animal is currently barking.
		 * @return 					  New polyline options.
		 */
		private PolylineOptions createPolylineOptions(GeoJsonFeatures geoJsonFeatures, boolean isBarking) {
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions
					.width(isBarking ? dp(5) : dp(3)) //width
					.color(geoJsonFeatures.getProperties().getColor()) //color
					.endCap(new RoundCap())
					.startCap(new RoundCap())
					.jointType(JointType.ROUND);

			// This overrides the width and color set above for the user's own track.
			if (geoJsonFeatures.getProperties().getType().equals("my_location")) {
				polylineOptions.width(dp(1.5f));
				polylineOptions.color(context.getResources().getColor(R.color.colorPrimary));
			}

			return polylineOptions;
		}

		/**
		 * Return point lists for offline map.
		 * Differences from getPolylineForGoogle:
		 * -> Return data as GeoPoint lists in OfflinePolylineBundle.
		 * -> Add color and bark states to OfflinePolylineBundle from GeoJson.
		 * -> A new point list is started whenever barking changes; styles are built in LoadOfflineTrackTask's callback.
		 *
		 * @return Offline Polyline Bundle
		 */
		OfflinePolylineBundle getPolylineForOffline() {
			ArrayList<List<GeoPoint>> listArrayList = new ArrayList<>();
			List<Integer> color = new ArrayList<>();
			ArrayList<Boolean> bark = new ArrayList<>();

			// A null geoJson gives a bundle with three empty lists, not null.
			if (geoJson == null) {
				return new OfflinePolylineBundle(listArrayList, color, bark);
			}

			for (GeoJsonFeatures geoJsonFeatures : geoJson.getFeatures()) {

				//If is animal hidden then don't load his data
				if (Animal.isHidden(context, geoJsonFeatures.getProperties().getId())) continue;
				if (geoJsonFeatures.getProperties().getType() == null) continue;

				//Init the list with geoPoints
				List<GeoPoint> geoPoints = new ArrayList<>();
				// The bark, color and point lists stay parallel: each gets one entry per segment,
				// so entry i of each describes segment i.
				bark.add(getBarkValue(geoJsonFeatures, 0));

				ArrayList<ArrayList<Double>> coordinates = geoJsonFeatures.getGeometry().getCoordinates();
				int index = -1;

				for (ArrayList<Double> position : coordinates) {
					index++;
					if (isCoordinatesInvalid(position)) continue;

					//At index 0 the point itself serves as the previous point.
					int previousIndex = index == 0 ? 0 : index - 1;
					ArrayList<Double> lastPosition = coordinates.get(previousIndex);

					//Barking changed: add current point list to array and start a new one.
					if (getBarkValue(geoJsonFeatures, index) != getBarkValue(geoJsonFeatures, previousIndex)) {
						listArrayList.add(geoPoints);
						geoPoints = new ArrayList<>();

						color.add(geoJsonFeatures.getProperties().getColor());
						bark.add(getBarkValue(geoJsonFeatures, index));

						geoPoints.add(new GeoPoint(lastPosition.get(1), lastPosition.get(0)));
					}

					geoPoints.add(new GeoPoint(position.get(1), position.get(0)));

					//Stop iterating, we just want certain amount of points
					if (maxIndex != -1 && maxIndex <= index) break;
				}

				//add polyline (without adding this line, last polyline won't be added to array)
				listArrayList.add(geoPoints);

				//Add collar color
				if (geoJsonFeatures.getProperties().getType().equals("my_location")) {
					color.add(-1);
				} else {
					color.add(geoJsonFeatures.getProperties().getColor());
				}

			}

			return new OfflinePolylineBundle(listArrayList, color, bark);
		}

		/**
		 * With max index polylines stop rendering on maxIndex position. This is useful if we want to render paths in some region of time.
		 *
		 * @param maxIndex Maximum index number.
		 * @return FullPathsCreator instance.
		 */
		FullPathsCreator withMaxIndex(int maxIndex) {
			// The stored limit is one above the given index. For example, a player index of 9 is
			// stored as 10.
			this.maxIndex = maxIndex + 1; //we want to include maxIndexes point
			return this;
		}
	}

	public static class OfflinePolylineBundle {
		List<Integer> color;
		ArrayList<List<GeoPoint>> geoPoints;
		private ArrayList<Boolean> bark;

		OfflinePolylineBundle(ArrayList<List<GeoPoint>> geoPoints, List<Integer> color, ArrayList<Boolean> bark) {
			this.geoPoints = geoPoints;
			this.color = color;
			this.bark = bark;
		}

		ArrayList<List<GeoPoint>> getGeoPoint() {
			return geoPoints;
		}

		public List<Integer> getColor() {
			return color;
		}

		ArrayList<Boolean> getBark() {
			return bark;
		}
	}

	/**
	 * Delete whole polylines either from Google Map, either from Offline Map.
	 */
	public void deletePaths() {
		myLocation = null;
		if (googlePaths != null) {
			for (ArrayList<Polyline> polylines : googlePaths) {
				for (Polyline p : polylines) {
					p.remove();
				}
			}

			googlePaths = null;
		}

		if (offlinePaths != null) {
			for (ArrayList<LineDrawable> lineDrawables : offlinePaths) {
				for (LineDrawable lineDrawable : lineDrawables) {
					try {
						// Drawables without geometry were never added to the layer and are
						// skipped.
						if (lineDrawable.getGeometry() == null) continue;
						vectorLayer.remove(lineDrawable);
					} catch (Exception e) {
						Crashlytics.logException(e);
						e.printStackTrace();
					}
				}
			}

			offlinePaths = null;
		}
	}

	/**
	 * Update every polyline rendered in Offline Map.
	 *
	 * @param vectorLayer Offline Map Vector Layer instance.
	 * @param animals 	  Animal list.
	 */
	public void updatePaths(VectorLayer vectorLayer, ArrayList<Animal> animals) {
		// The layer is stored so deletePaths can later remove the drawables from it.
		if (!enabled) return;
		if (vectorLayer == null) return;

		this.vectorLayer = vectorLayer;
		this.lastCollars = animals;

		Animal myLoc = new Animal();
		myLoc.setAsMyLocation();

		//Update position of my location and add to lastCollars.
		Recorder recorder = Recorder.instance(context);
		if (recorder.isRunning()) {
			Location recorderLocation = recorder.getMyLocation();
			myLoc.setLongitude(String.valueOf(recorderLocation == null ? 0 : recorderLocation.getLongitude()));
			myLoc.setLatitude(String.valueOf(recorderLocation == null ? 0 : recorderLocation.getLatitude()));
		} else {
			if (myLocation == null) return;
			myLoc.setLongitude(String.valueOf(myLocation.getLongitude()));
			myLoc.setLatitude(String.valueOf(myLocation.getLatitude()));
		}

		//Set my location Animal object.
		animals.add(myLoc);
		initOfflinePaths();

		boolean updateTrack = false;

		if ((getTime() - lastPolylineSave) >= 30000) {
			updateTrack = true;
		}

		for (Animal collar : animals) {
			int position = this.lastCollars.indexOf(collar);

			if (!collar.isHidden(context) && checkAnimalVisibility(collar)) {
				if (position >= offlinePaths.size()) continue;
				ArrayList<LineDrawable> path = offlinePaths.get(position);

				GeoPoint newPosition = new GeoPoint(Double.parseDouble(collar.getLatitude()), Double.parseDouble(collar.getLongitude()));
				if (path.size() == 0) {
					//If polyline is empty -> create new.
					if (!isCoordinatesInvalid(newPosition)) path.add(newOfflinePolyline(new ArrayList<>(), newPosition, vectorLayer, Recorder.PolylineType.MODIFYING, collar, false));

				} else {
					//Polyline isn't empty, update END point with new coordinates.
					ArrayList<LineDrawable> oldLines = new ArrayList<>();
					ArrayList<LineDrawable> newLines = new ArrayList<>();
					for (LineDrawable line : path) {
						// Processing of this path stops at the first line without geometry.
						if (line.getGeometry() == null) break;
						if (line.getGeometry().getUserData() == Recorder.PolylineType.MODIFYING) {
							// Unlike the Google variant, a missing previousBarking entry here
							// counts as unchanged, so the line keeps being extended.
							if (!updateTrack && (previousBarking.size() <= position || previousBarking.get(position) == collar.isBarking())) {
								// don't update track and barking state is unchanged

								//Copy points from oldLine to list.
								List<GeoPoint> points = new ArrayList<>();
								Coordinate[] coordinates = line.getGeometry().getCoordinates();
								for (Coordinate coordinate : coordinates) {
									points.add(new GeoPoint(coordinate.y, coordinate.x));
								}

								// Only MODIFYING lines that are extended are replaced. FINAL lines
								// stay on the layer unchanged.
								vectorLayer.remove(line);
								oldLines.add(line);

								//New polyline starts from the points of previous polyline, MODIFYING type.
								newLines.add(newOfflinePolyline(points, newPosition, vectorLayer, Recorder.PolylineType.MODIFYING, collar, collar.isBarking())); //new line MODIFYING

							} else {
								//update track or barking state has been updated

								//Change current polyline type to FINAL (we don't want to change this polyline)
								line.getGeometry().setUserData(Recorder.PolylineType.FINAL);

								//Get last point coordinates.
								ArrayList<GeoPoint> points = new ArrayList<>();
								Coordinate[] coordinates = line.getGeometry().getCoordinates();
								// The new segment begins at the old line's last coordinate. JTS
								// stores x as longitude and y as latitude.
								Coordinate lastGeoPoint = coordinates[coordinates.length - 1];
								points.add(new GeoPoint(lastGeoPoint.y, lastGeoPoint.x));

								//New polyline starts from the last point of previous polyline.
								newLines.add(newOfflinePolyline(points, newPosition, vectorLayer, Recorder.PolylineType.MODIFYING, collar, collar.isBarking())); //new line MODIFYING
							}
						}
					}
					// replace old polylines with new ones
					path.addAll(newLines);
					for (LineDrawable line : oldLines) {
						vectorLayer.remove(line);
						path.remove(line);
					}
				}
			}

			// update barking value
			try {
				previousBarking.set(position, collar.isBarking());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		animals.remove(myLoc);

		//Update the timestamp, so we know when to create a new polyline from the end of the old one.
		if (updateTrack) {
			lastPolylineSave = getTime();
		}
		vectorLayer.update(); //update paths on map view
	}

	/**
	 * Create new offline polyline.
	 *
	 * @param points 		 List of points to start polyline from.
	 * @param endCoordinates End point coordinates.
	 * @param vectorLayer 	 Vector Layer.
	 * @param polylineType 	 Type of polyline to render (MODIFYING - which can be changed if new points are added; FINAL - which can't be modified anymore).
	 * @param collar 		 Animal who wears the collar.
	 * @param isBarking 	 If the animal is currently barking or not.
	 * @return 				 Offline polyline.
	 */
	private LineDrawable newOfflinePolyline(List<GeoPoint> points, GeoPoint endCoordinates, VectorLayer vectorLayer, Recorder.PolylineType polylineType, Animal collar, boolean isBarking) {
		// For an invalid end, the last existing point is used. If there is none, an empty unstyled
		// LineDrawable is returned without being added to the layer.
		if (isCoordinatesInvalid(endCoordinates)) {
			try {
				endCoordinates = points.get(points.size() - 1);
			} catch (Exception e) {
				Crashlytics.logException(e);
				return new LineDrawable(new ArrayList<>(), Style.builder().build());
			}
		}

		// A single point is doubled so the line always has at least two coordinates.
		if (points.size() == 0) {
			points.add(endCoordinates);
		}
		points.add(endCoordinates);

		//Set the style of polyline.
		Style.Builder style = Style.builder()
				.randomOffset(false)
				.cap(Paint.Cap.ROUND);

		if (!collar.getType().equals("my_location")) {
			style.strokeColor(collar.getColor());
			// These widths are passed as given, without the dp conversion used for Google
			// polylines.
			style.strokeWidth(isBarking ? 5 : 3);
		} else {
			style.strokeColor(context.getResources().getColor(R.color.colorPrimary))
					.strokeWidth(1.5f);
		}

		LineDrawable lineDrawable = new LineDrawable(points, style.build());
		vectorLayer.add(lineDrawable);
		// The type is stored as geometry user data. updatePaths reads it back to decide which
		// lines may still be extended.
		lineDrawable.getGeometry().setUserData(polylineType);

		return lineDrawable;
	}

	/**
	 * Restart all polylines depending on if user is recording or playing. It calls
	 * a Task which loads polylines in background.
	 *
	 * @param mapFragment OfflineMapFragment reference.
	 */
	public void onResume(OfflineMapFragment mapFragment) {
		Log.d("Karel", "onResume called");
		VectorLayer vectorLayer = mapFragment.tracksLayer;
		if (vectorLayer == null) return;
		if (enabled) {
			Log.d("Karel", "enabled true");
			int maxIndex;
			GeoJson geoJson;
			Recorder recorder = Recorder.instance(context);
			if (recorder.isRunning()) {
				Log.d("Karel", "recorder isrunning");
				geoJson = recorder.getData();
				maxIndex = geoJson.getFeatures().get(0).getGeometry().getCoordinates().size() - 1;
			} else {
				Log.d("Karel", "recorder isnotrunning");
				TrackPlayer trackPlayer = TrackPlayer.instance(context);
				geoJson = trackPlayer.getGeoJson();
				maxIndex = trackPlayer.getIndex();
			}

			//Notify that polylines are loading.
			TrackPlayerConfigChangeEvent event = new TrackPlayerConfigChangeEvent();
			event.setLoading(true);
			EventBus.getDefault().post(event);

			try {
				if (loadingListener != null) loadingListener.loadingStarted();

				new LoadOfflineTrackTask(new FullPathsCreator(geoJson, context).withMaxIndex(maxIndex), geoPointArrayList -> {

					// deletePaths also clears myLocation. Until setMyLocation is called again,
					// updatePaths returns early unless the recorder is running.
					deletePaths();
					initOfflinePaths();

					if (geoPointArrayList != null) {
						for (List<GeoPoint> geoPoints : geoPointArrayList.getGeoPoint()) {

							// Empty point lists would not form a line and are skipped.
							if (geoPoints.size() == 0) continue; // skip empty point lists

							int index = geoPointArrayList.getGeoPoint().indexOf(geoPoints);
							Style.Builder style = Style.builder()
									.strokeWidth(geoPointArrayList.getBark().get(index) ? 5 : 3)
									.cap(Paint.Cap.ROUND)
									.strokeColor(geoPointArrayList.getColor().get(index))
									.randomOffset(false);

							// A color of -1 marks the my_location track in the bundle, so any
							// entry equal to -1 gets the primary color and the 1.5 width.
							if (geoPointArrayList.getColor().get(index) == -1) {
								style.strokeColor(context.getResources().getColor(R.color.colorPrimary));
								style.strokeWidth(1.5f);
							}

							LineDrawable lineDrawable = new LineDrawable(geoPoints, style.build());
							// A LineDrawable may have no geometry, and then it can be neither
							// tagged nor drawn.
							if (lineDrawable.getGeometry() == null) continue;
							lineDrawable.getGeometry().setUserData(Recorder.PolylineType.FINAL);
							vectorLayer.add(lineDrawable);

							ArrayList<LineDrawable> lineDrawables = new ArrayList<>();
							lineDrawables.add(lineDrawable);
							offlinePaths.add(lineDrawables);
						}
					}

					if (loadingListener != null) loadingListener.loaded();
					// The history lines are all FINAL, and updatePaths only extends MODIFYING
					// lines. This delayed call on the main looper starts the live segments from
					// the current animal list, 100 ms after loading.
					new Handler(Looper.getMainLooper()).postDelayed(
							() -> updatePaths(mapFragment.tracksLayer, GetAnimalsBroadcastReceiver.getInstance(context).getListOfAllAnimals()),
							100);

					// update tracks and set loading to false
					TrackPlayerConfigChangeEvent changeEvent = new TrackPlayerConfigChangeEvent();
					changeEvent.setLoading(false);
					changeEvent.setForceUpdate(true);
					EventBus.getDefault().post(changeEvent);
				}).execute();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				if (loadingListener != null) loadingListener.loaded();
			}

		}
	}

	/**
	 * This class is an AsyncTask, which job is to load polylines in background for Offline Map.
	 */
	private static class LoadOfflineTrackTask extends AsyncTask<Void, Void, Boolean> {

		private FullPathsCreator fullPathsCreator;
		private OfflinePolylineBundle polylineForOffline;
		private OnUpdateListener listener;

		LoadOfflineTrackTask(FullPathsCreator fullPathsCreator, OnUpdateListener listener) {
			this.fullPathsCreator = fullPathsCreator;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			int i = 0;
			// Same retry rule as the Google task: at most 5 attempts, and null is passed on if all
			// fail.
			while (polylineForOffline == null && i < 5) {
				try {
					polylineForOffline = fullPathsCreator.getPolylineForOffline();
				} catch (Exception e) {
					Crashlytics.logException(e);
					e.printStackTrace();
					try {
						Thread.sleep(200);
					} catch (InterruptedException interruptedE) {
						interruptedE.printStackTrace();
					}
				}
				i++;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			listener.onUpdated(polylineForOffline);
		}

		public interface OnUpdateListener {
			void onUpdated(OfflinePolylineBundle geoPoints);
		}
	}

	enum PolylineType {
		MODIFYING, FINAL
	}

	void enable() {
		this.enabled = true;
	}

	void disable() {
		this.enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Converts dp to pixels for the current display. For example, 3 dp at density 2.0 gives 6 px.
	 */
	private float dp(float value) {
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				value,
				context.getResources().getDisplayMetrics()
		);
	}

	public interface LoadingListener {
		void loadingStarted();

		void loaded();
	}
}

/*
 * Shows a map overlay for placing a new waypoint: it displays the chosen coordinates, offers
 * share, open-in-map and paste-from-clipboard actions, and shows a marker icon on the map
 * fragment. setCoordinates keeps the position current, and the create button opens
 * WaypointEditDialog in create mode for that position. Closing the dialog reloads the map's
 * waypoints, runs the optional added callback and hides the overlay together with the marker.
 */
package cz.rentalio.dogtrace.gps.map.waypoints.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.location.model.Coords;
import cz.rentalio.dogtrace.gps.location.utils.CoordinatesParser;
import cz.rentalio.dogtrace.gps.mainui.utils.ImageManager;
import cz.rentalio.dogtrace.gps.mainui.utils.MapOverlay;
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings;

import java.util.Locale;

public class WaypointSelectOverlay extends MapOverlay {
  private ViewGroup root;
  /**
   * The last position given to setCoordinates; the create, share and map actions all read it, so
   * it must be set before they are tapped.
   */
  private Coords latLng;
  private TextView coordinatesText;
  /**
   * Optional; runs after the edit dialog closes, whether or not a waypoint was saved.
   */
  private Runnable onWaypointAdded;
  /**
   * Kept so a repeated onShowed can remove the old listener before adding a new one, instead of
   * stacking them.
   */
  private ViewTreeObserver.OnGlobalLayoutListener iconLayoutListener;

  @Override
  protected void onShowed(View view, boolean enqueueAnimation) {
    this.coordinatesText = view.findViewById(R.id.coordinates);
    ImageButton shareButton = view.findViewById(R.id.share);
    ImageButton mapButton = view.findViewById(R.id.open_map);
    ImageButton pasteButton = view.findViewById(R.id.paste);
    root = view.findViewById(R.id.root);

    if (enqueueAnimation) {
      TransitionHelper.begin(root, 200);
    }

    view.findViewById(R.id.create_waypoint).setOnClickListener(v -> {
      // The dismiss listener fires for OK, delete and cancel alike, so the reload and hide happen
      // in every case.
      WaypointEditDialog.show(getContext(), new WaypointSettings(latLng.toLatLng()), false, dialog -> {
        getMapFragment().getMapController().getWaypointsUpdater().reload(false);

        if (onWaypointAdded != null) {
          onWaypointAdded.run();
        }

        hide();
      });
      WaypointSelectOverlay handler = this;
      // Only the overlay UI is hidden here, after 100 ms, so the marker icon stays visible until
      // the dialog closes and hide runs.
      new Handler().postDelayed(() -> handler.hideUI(), 100);
    });
    view.findViewById(R.id.cancel).setOnClickListener(v -> hide());
    view.findViewById(R.id.my_location).setOnClickListener(v -> {
    });
    shareButton.setOnClickListener(v -> Utils.Intent.share(getContext(), String.format(Locale.ENGLISH,
                                                                                      "%.6f %.6f", latLng.getLat(),
                                                                                      latLng.getLng())));
    mapButton.setOnClickListener(v -> Utils.Intent.openLatLng(getContext(), latLng.toLatLng(), "Dogtrace waypoint"));
    pasteButton.setOnClickListener(v -> {
      ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboard != null && clipboard.getPrimaryClip() != null) {
        ClipData primaryClip = clipboard.getPrimaryClip();
        if (primaryClip.getItemCount() >= 1) {
          CharSequence clipText = primaryClip.getItemAt(0).getText();
          // non-text clips (e.g. images) have no text to parse
          if (clipText == null) {
            return;
          }
          String coords = clipText.toString();
          // Text that cannot be parsed returns null and shows a toast; parsed text moves the map
          // to that position.
          Coords parsed = CoordinatesParser.INSTANCE.parse(coords);
          if (parsed != null) {
            getMapFragment().getMapController().moveToLocation(parsed, true);
          } else {
            Toast.makeText(getContext(), R.string.waypoint_select_overlay_coords_wrong_format, Toast.LENGTH_SHORT)
                 .show();
          }
        }
      }
    });

    // add waypoint icon
    ImageView newWaypointIcon = getMapFragment().getNewWaypointIcon();
    newWaypointIcon.setVisibility(View.VISIBLE);
    // A throwaway waypoint with the add icon and the accent color, built only to render the marker
    // bitmap and never saved.
    WaypointSettings defaultWaypoint = new WaypointSettings("New", R.mipmap.point_icon_add, new LatLng(0, 0),
                                                            getContext().getResources().getColor(R.color.colorAccent));
    Bitmap waypointBitmap =
        new ImageManager(getContext()).generateWaypoint(defaultWaypoint, false);
    newWaypointIcon.setImageBitmap(waypointBitmap);
    // Raises the marker by half its measured height, e.g. 96 px tall gives a 48 px bottom margin.
    // Runs on every layout pass; setting the params lays out again, so only a changed margin is set.
    if (iconLayoutListener != null) {
      newWaypointIcon.getViewTreeObserver().removeOnGlobalLayoutListener(iconLayoutListener);
    }
    iconLayoutListener = () -> {
                     int b = newWaypointIcon.getMeasuredHeight();
                     ViewGroup.MarginLayoutParams p =
                         ((ViewGroup.MarginLayoutParams) newWaypointIcon.getLayoutParams());
                     if (p.bottomMargin != b / 2) {
                       p.bottomMargin = b / 2;
                       newWaypointIcon.setLayoutParams(p);
                     }
                   };
    newWaypointIcon.getViewTreeObserver().addOnGlobalLayoutListener(iconLayoutListener);

    // Fills the text view with a position set before the view existed; a null position returns
    // early and leaves the text unchanged.
    setCoordinates(latLng);
  }

  public void setOnWaypointAddedListener(Runnable onWaypointAdded) {
    this.onWaypointAdded = onWaypointAdded;
  }

  private void hideUI() {
    super.hide();
  }

  /**
   * Hides both the overlay and the marker; hideUI alone leaves the marker shown.
   */
  @Override
  public void hide() {
    hideUI();
    getMapFragment().getNewWaypointIcon().setVisibility(View.GONE);
  }

  /**
   * Null is ignored and keeps the old position; before onShowed finds the text view, only the
   * position is stored.
   */
  public void setCoordinates(Coords coordinates) {
    if (coordinates == null) {
      return;
    }

    latLng = coordinates;

    if (coordinatesText == null) {
      return;
    }
    // Uses five decimals where sharing and the edit dialog use six, e.g. 50.0755381 shows as
    // 50.07554; the English locale keeps a dot separator.
    coordinatesText.setText(String.format(Locale.ENGLISH, "%.5f   %.5f", latLng.getLat(), latLng.getLng()));
  }

  @Override
  public int getLayout() {
    return R.layout.layout_map_waypoint;
  }
}

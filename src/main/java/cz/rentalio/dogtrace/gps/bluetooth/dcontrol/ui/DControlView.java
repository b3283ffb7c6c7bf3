/*
 * A FrameLayout screen for controlling collars: a row of collar tabs, left and right arrow
 * buttons, and a control panel for the selected collar. While attached to a window it listens for
 * Bluetooth collar data, connection changes and notifications. Each full collar-list update,
 * connection change and notification asks DControlTabs to rebuild. The collars list is filtered
 * for remote control and shared with DControlTabs, which reads it by index to label and colour the
 * tabs.
 */
package cz.rentalio.dogtrace.gps.bluetooth.dcontrol.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.Notification;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand;
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate;

import java.util.ArrayList;

public class DControlView extends FrameLayout implements BluetoothDataUpdate, ConnectionManager.ConnectionChange, Notification.Listener {

    /**
     * Refilled in place, never reassigned, so DControlTabs always reads the same list object.
     */
    public ArrayList<Collar> collars = new ArrayList<>();
    DControlViewControl control;
    private DControlTabs tabs;
    private View leftButton;
    private View rightButton;

    public DControlView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_dcontrol, this);
        leftButton = findViewById(R.id.dcontrol_left);
        rightButton = findViewById(R.id.dcontrol_right);

        leftButton.setOnClickListener(this::onViewClicked);
        rightButton.setOnClickListener(this::onViewClicked);
        // The control panel is built before the tabs, so the tabs' calls to updateCollar find it
        // in place.
        control = new DControlViewControl(this.findViewById(R.id.control));

        tabs = new DControlTabs(context, (TabLayout) findViewById(R.id.dcontrol_tabs), this);
    }

    // The view listens only while attached, so a left screen's view is neither kept nor updated.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BluetoothInputManager.INSTANCE.getListeners().add(this);
        ConnectionManager.INSTANCE.getListeners().add(this);
        Notification.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BluetoothInputManager.INSTANCE.getListeners().remove(this);
        ConnectionManager.INSTANCE.getListeners().remove(this);
        Notification.removeListener(this);
    }

    @OnClick({R.id.dcontrol_left, R.id.dcontrol_right})
    public void onViewClicked(View view) {
        try {
            int currentPosition = tabs.getPosition();
            switch (view.getId()) {
                case R.id.dcontrol_left:
                    // Moves one tab at most and stops at either end; with three tabs at position
                    // 2, pressing right stays at 2.
                    if (currentPosition > 0) {
                        currentPosition--;
                    }
                    break;
                case R.id.dcontrol_right:
                    // If no tab is selected (position -1), pressing right moves to tab 0.
                    if (currentPosition < tabs.getTabCount() - 1) {
                        currentPosition++;
                    }
                    break;
            }
            // Buttons are refreshed after the move, so an arrow hides when its end is reached.
            tabs.selectAt(currentPosition);
            refreshButtons();
        } catch (Exception ignored) {
        }
    }

    public ArrayList<Collar> getCollars() {
        return collars;
    }

    public boolean isOpened() {
        // Only VISIBLE counts as open; INVISIBLE and GONE both count as closed.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onCollarsUpdated(ArrayList<Collar> collars) {
        try {
            this.collars.clear();
            // Only collars that pass the remote-control filter become tabs.
            this.collars.addAll(BluetoothInputManager.INSTANCE.filterForDControl(collars));
            tabs.onUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-collar, hand and cleared events leave the tabs unchanged; only a full list update
     * rebuilds them.
     */
    @Override
    public void onCollarUpdated(Collar collar) {

    }

    @Override
    public void onHandUpdated(Hand hand) {

    }

    @Override
    public void onCollarsCleared() {

    }

    void refreshButtons() {
        int currentPosition = tabs.getPosition();
        // With zero or one tab, both arrows are hidden; otherwise the left arrow shows unless the
        // first tab is selected, and the right arrow shows unless the last one is.
        if (tabs.getTabCount() <= 1) {
            leftButton.setVisibility(GONE);
            rightButton.setVisibility(GONE);
        } else {
            if (currentPosition > 0) {
                leftButton.setVisibility(VISIBLE);
            } else {
                leftButton.setVisibility(GONE);
            }
            if (currentPosition < tabs.getTabCount() - 1) {
                rightButton.setVisibility(VISIBLE);
            } else {
                rightButton.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onConnectionChanged(ConnectionManager.Status newStatus) {
        // Connection changes and notifications rebuild the tabs, which also picks up the old-data
        // styling.
        tabs.onUpdate();
    }

    @Override
    public void onBondingChanged(int newBondState) {

    }

    @Override
    public void onNewNotification(Notification notification) {
        tabs.onUpdate();
    }

    public void selectByDeviceId(int collarDeviceId) {
        // The id is kept even if no tab for it exists yet.
        tabs.selectByDeviceId(collarDeviceId);
    }
}

/*
 * Base class for the device settings pages. It works out which collar and which settings object a
 * page edits, inflates the subclass's layout and keeps the ButterKnife view bindings alive only
 * while the view exists. The constructor stores the collar and puts it in the arguments. onAttach
 * restores the collar after the system recreates the fragment, then loads that device's settings.
 * onCreateView binds the views before calling the subclass hook, and onDestroyView releases them.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.AbstractDeviceSettings;

public abstract class BaseDeviceFragment extends Fragment {

    private AbstractDeviceSettings device;
    private Collar collar;
    private Unbinder bind;

    BaseDeviceFragment(Collar collar) {
        this.collar = collar;
        // The collar is kept in the arguments too, so a fragment the system recreates gets it back.
        Bundle arguments = new Bundle();
        arguments.putSerializable("collar", collar);
        setArguments(arguments);
        // A null collar means the page edits Settings.get().getHunter() rather than the settings
        // of a collar.
        if (collar == null) {
            device = Settings.get().getHunter();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (collar == null) {
            // Recreated by the system: the collar as last reported, else as it was saved.
            Collar saved = (Collar) getArguments().getSerializable("collar");
            // Looks up the live collar by the saved device id. If none is found, the deserialized
            // copy from the arguments is used.
            Collar latest = saved == null ? null : BluetoothInputManager.getCollar(saved.getDeviceId());
            collar = latest != null ? latest : saved;
        }
        // The device settings are reloaded for the collar's id on every attach, replacing any
        // hunter settings set in the constructor.
        if (collar != null) {
            device = Settings.get().getDeviceSettings(context, collar.getDeviceId());
        }
    }

    public AbstractDeviceSettings getDevice() {
        return device;
    }

    public Collar getCollar() {
        return collar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        // ButterKnife.bind looks up the `_ViewBinding` class for the fragment's runtime class. The
        // returned Unbinder is kept so onDestroyView can release it.
        bind = ButterKnife.bind(this, view);
        // The subclass hook runs only after binding, so the @BindView fields are already set when
        // it runs.
        onCreateView(view);
        return view;
    }

    abstract void onCreateView(View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view field. This needs onCreateView to have run first, because bind is
        // only assigned there.
        bind.unbind();
    }

    protected abstract int getLayout();
}

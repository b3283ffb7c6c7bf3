/*
 * Decodes a Bluetooth notification payload into the events it carries, applies a side effect for
 * each (enabling or disabling Settings, or showing a status message) and then passes every event
 * to the registered listeners. The payload's 32-bit word is split with bit masks into a
 * notification field, a response field, a hand flag and a collar field. The first two are matched
 * against the constants' ids, and the last two only test for set bits. The static lastCommand, set
 * through setLastCommand, selects the success and error texts that the response messages use.
 */
package cz.rentalio.dogtrace.gps.bluetooth;

import android.content.Context;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.alerts.toasts.AppToast;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSync;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;
import cz.rentalio.dogtrace.gps.settings.Settings;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public enum Notification {

        /**
         * These two have no id, so they are never matched by value; they are added only from the
         * hand flag and the collar bits.
         */
        COLLAR_UPDATE(null, Type.COLLAR),
        HAND_UPDATE(null, Type.HAND),
        INIT(0xFFFFFFFF, Type.FULL),
        SETTINGS_UPDATE(0x1 << 21, Type.NOTIFICATION),
        MENU_ENTER(0x1 << 23, Type.NOTIFICATION),
        NOTIF_CHANNEL_SUCCESS(0x1 << 30, Type.RESPONSE),
        NOTIF_CHANNEL_ERROR_X20(0x51000000, Type.RESPONSE),
        NOTIF_CHANNEL_ERROR_FAR(0x52000000, Type.RESPONSE),
        NOTIF_CHANNEL_ERROR_E3(0x63000000, Type.RESPONSE),
        NOTIF_CHANNEL_ERROR_E4(0x60000000, Type.RESPONSE);

        public enum Type {
            FULL(null),
            HAND(0x1 << 31),
            COLLAR(0xFFFFF),
            NOTIFICATION(0xF << 20),
            RESPONSE((0x7F << 24));


            private final Integer mask;

            Type(Integer mask) {
                this.mask = mask;
            }
        }

        private final Integer id;
        /**
         * Static and never reset here, so it keeps choosing message texts for every later
         * notification until it is set again.
         */
        private static SettingsSync.Command lastCommand;
        private static ArrayList<Listener> listeners = new ArrayList<>();

        Notification(Integer id, Type type) {
            this.id = id;
        }

        public Integer getId() { return id; }

        public static void setLastCommand(SettingsSync.Command lastCommand) {
            Notification.lastCommand = lastCommand;
        }

        public static ArrayList<Notification> getNotificaitionType(Context context, byte[] value) {
            ArrayList<Notification> ret = new ArrayList<>();

            // Reverses the caller's array in place. For a four-byte payload the word is then read
            // in little-endian order, and a payload shorter than four bytes makes getInt throw.
            ArrayUtils.reverse(value);

            int id = ByteBuffer.wrap(value).getInt();
            ArrayList<Integer> ids = new ArrayList<>();

            // A word with all bits set means INIT only; no other field is decoded in that case.
            if (id == INIT.getId()) {
                ret.add(INIT);
            } else {
                // Each field is pulled down to the low bits and shifted back into place so it can
                // be compared with the ids. For the word 0x40200000, bits 20–23 give 0x2, which
                // shifts back to 0x200000 (SETTINGS_UPDATE), and bits 24–30 give 0x40, which
                // shifts back to 0x40000000 (NOTIF_CHANNEL_SUCCESS).
                ids.add(getMaskedValue(id, Type.NOTIFICATION.mask) << 20);
                ids.add(getMaskedValue(id, Type.RESPONSE.mask) << 24);

                for (Integer i : ids) {
                    for (Notification notification : Notification.values()) {
                        // A field value that equals no id, such as zero, adds nothing. The whole
                        // field must match, so bits 21 and 23 set together give 0xA00000, which
                        // matches neither SETTINGS_UPDATE nor MENU_ENTER.
                        if (notification.getId() == null) continue;
                        if (i.intValue() == notification.getId()) {
                            ret.add(notification);
                            break;
                        }
                    }
                }

                // Bit 31 adds HAND_UPDATE, and any set bit among the low 20 adds COLLAR_UPDATE.
                if (getMaskedValue(id, Type.HAND.mask) == 1) ret.add(HAND_UPDATE);
                if (getMaskedValue(id, Type.COLLAR.mask) != 0) ret.add(COLLAR_UPDATE);
            }

            String errorMsg = context.getString(R.string.bluetooth_notification_error);
            String okMsg = context.getString(R.string.bluetooth_notification_ok);
            if (lastCommand != null) {
                switch (lastCommand) {
                    case DATA_UPDATE:
                        okMsg = context.getString(R.string.bluetooth_notification_dataupdate_ok);
                        errorMsg = context.getString(R.string.bluetooth_notification_dataupdate_error);
                        break;
                    case CHANNEL_SWITCH:
                        okMsg = context.getString(R.string.bluetooth_notification_channelswitch_ok);
                        errorMsg = context.getString(R.string.bluetooth_notification_channelswitch_error);
                        break;
                }
            }
            // Side effects run in the order the events were added, and each event reaches the
            // listeners right after its own side effect.
            for (Notification notification : ret) {
                switch (notification) {
                    case SETTINGS_UPDATE:
                    case INIT:
                        Settings.get().setEnabled(true);
                        break;
                    case NOTIF_CHANNEL_ERROR_E3:
                        AppToast.show(context, new SnackbarBuilder(errorMsg + context.getString(R.string.bluetooth_notification_error_63)).withIcon(R.drawable.ic_warning).withDuration(24_000));
                        break;
                    case NOTIF_CHANNEL_ERROR_E4:
                        AppToast.show(context, new SnackbarBuilder(errorMsg + context.getString(R.string.bluetooth_notification_error_60)).withIcon(R.drawable.ic_warning).withDuration(24_000));
                        break;
                    case NOTIF_CHANNEL_ERROR_X20:
                        AppToast.show(context, new SnackbarBuilder(errorMsg + context.getString(R.string.bluetooth_notification_error_x20)).withIcon(R.drawable.ic_warning).withDuration(24_000));
                        break;
                    case NOTIF_CHANNEL_ERROR_FAR:
                        AppToast.show(context, new SnackbarBuilder(errorMsg + context.getString(R.string.bluetooth_notification_error_toofar)).withIcon(R.drawable.ic_warning).withDuration(24_000));
                        break;
                    case NOTIF_CHANNEL_SUCCESS:
                        AppToast.show(context, new SnackbarBuilder(okMsg).withIcon(R.drawable.ic_remote).withDuration(24_000));
                        break;
                    case MENU_ENTER:
                        Settings.get().setEnabled(false);
                        break;
                }
                for (Listener listener : listeners) {
                    listener.onNewNotification(notification);
                }
            }
            return ret;
        }

        public interface Listener {
            void onNewNotification(Notification notification);
        }

        public static void addListener(Listener listener) {
            listeners.add(listener);
        }

        public static void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        // Extracts the bits selected by mask and packs them into the low bits of the result
        private static int getMaskedValue(int value, int mask) {
            int ret = 0;
            value = value & mask;
            int offset = 0;
            // With mask 0x7F000000, the zero loop skips 24 low bits, the one loop copies bits
            // 24–30 into result bits 0–6, and the mask then reaches zero and ends the loop. Shifts
            // are unsigned, so the top-bit mask 0x80000000 also works.
            while (mask != 0) {
                while ((mask&1) == 0) {
                    mask >>>= 1;
                    value >>>= 1;
                }
                while ((mask&1) == 1) {
                    ret += ((value&1) << offset);
                    offset++;
                    mask >>>= 1;
                    value >>>= 1;
                }
            }
            return ret;
        }
    }

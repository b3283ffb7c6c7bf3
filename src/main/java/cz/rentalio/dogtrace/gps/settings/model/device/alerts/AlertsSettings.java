/*
 * Groups one instance of each alert type for a device, each created with its own defaults, and
 * exposes them through getters and setters. getSignature turns the whole group into one string: it
 * converts the group to JSON and passes that text to an md5 helper. Every serialized field of
 * every nested alert therefore feeds into the result.
 */
package cz.rentalio.dogtrace.gps.settings.model.device.alerts;

import cz.telvotor.uiutils.TextExtensionsKt;
import cz.rentalio.dogtrace.gps.KotlinExtensionsKt;

public class AlertsSettings {
    private MoveAlertSettings move = new MoveAlertSettings();
    private BoarHuntingAlertSettings boarHunting
            = new BoarHuntingAlertSettings();
    private BarkAlertSettings bark = new BarkAlertSettings();
    private GeofenceAlertSettings geofence
            = new GeofenceAlertSettings();
    private CirclefenceAlertSettings circlefence
            = new CirclefenceAlertSettings();
    private SignalLostAlertSettings signallost
            = new SignalLostAlertSettings();
    /**
     * The hand alert is only read through getHand; no setter replaces it.
     */
    private HandAlertSettings hand = new HandAlertSettings();

    public MoveAlertSettings getMove() {
        return move;
    }
    
    public BoarHuntingAlertSettings getBoarHunting() {
        return boarHunting;
    }

    public BarkAlertSettings getBark() {
        return bark;
    }

    public GeofenceAlertSettings getGeofence() {
        return geofence;
    }

    public CirclefenceAlertSettings getCirclefence() {
        return circlefence;
    }

    public SignalLostAlertSettings getSignallost() {
        return signallost;
    }

    public void setMove(MoveAlertSettings move) {
        this.move = move;
    }

    public void setBoarHunting(BoarHuntingAlertSettings boarHunting) {
        this.boarHunting = boarHunting;
    }

    public void setBark(BarkAlertSettings bark) {
        this.bark = bark;
    }

    public void setGeofence(GeofenceAlertSettings geofence) {
        this.geofence = geofence;
    }

    public void setCirclefence(CirclefenceAlertSettings circlefence) {
        this.circlefence = circlefence;
    }

    public void setSignallost(SignalLostAlertSettings signallost) {
        this.signallost = signallost;
    }

    public HandAlertSettings getHand() {
        return hand;
    }

    /**
     * Serializes this object, nested alerts included, and hashes the resulting JSON text. Groups
     * with equal JSON give the hash equal input, so callers can compare signatures to spot a
     * change.
     */
    public String getSignature() {
        return TextExtensionsKt.md5(KotlinExtensionsKt.toJson(this));
    }
}

/*
 * Empty marker interface shared by map updaters like AreaSelectUpdater and FencesUpdater.
 */
package cz.rentalio.dogtrace.gps.map.updaters

interface MapUpdater

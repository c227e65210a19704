package com.evratec.tumeteo.gps;

/**
 * Gets the passive location updates, handled as the active ones.
 */
public class PassiveLocationChangedReceiver extends LocationChangedReceiver {
}

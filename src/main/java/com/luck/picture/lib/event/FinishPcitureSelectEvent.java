/*
 * Carries no fields, so its type alone is the signal.
 */
package com.luck.picture.lib.event;

public class FinishPcitureSelectEvent {
}

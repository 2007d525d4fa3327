package com.garsaza.watermark.event.login;

/**
 * Has no fields; posting an instance is the whole signal.
 */
public class OfflineCheckedEvent {
}

/*
 * Carries a single public link string, stored as given by the constructor.
 */
package com.garsaza.watermark.event;

public class FillLinkTextEvent {

    public String link;

    public FillLinkTextEvent(String link) {
        this.link = link;
    }
}

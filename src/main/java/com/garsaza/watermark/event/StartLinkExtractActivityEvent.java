/*
 * Carries a single public link string, stored as given by the constructor.
 */
package com.garsaza.watermark.event;

//启动LinkExtractActivity
public class StartLinkExtractActivityEvent {

    public String link;

    public StartLinkExtractActivityEvent(String link) {
        this.link = link;
    }
}

/*
 * Wraps a LocalMediaFolder from the picture selector library; the constructor sets it and the
 * setter can replace it afterwards.
 */
package com.garsaza.watermark.event.pictureSelect;

import com.luck.picture.lib.entity.LocalMediaFolder;

public class ChangeDirEvent {
    private LocalMediaFolder folder;

    public ChangeDirEvent(LocalMediaFolder folder) {
        this.folder = folder;
    }

    public LocalMediaFolder getFolder() {
        return folder;
    }

    public void setFolder(LocalMediaFolder folder) {
        this.folder = folder;
    }
}

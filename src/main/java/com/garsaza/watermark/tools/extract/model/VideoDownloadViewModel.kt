/*
 * Video download view model; it adds nothing to the inherited DownloadStatusViewModel behaviour.
 */
package com.garsaza.watermark.tools.extract.model

class VideoDownloadViewModel : DownloadStatusViewModel() {

}

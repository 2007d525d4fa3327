/*
 * Image download view model; all behaviour is inherited unchanged from DownloadStatusViewModel.
 */
package com.garsaza.watermark.tools.extract.model

class ImageDownloadViewModel : DownloadStatusViewModel() {
}

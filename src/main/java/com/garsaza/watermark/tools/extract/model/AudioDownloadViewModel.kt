/*
 * Declares a view model subclass that inherits everything from DownloadStatusViewModel unchanged.
 */
package com.garsaza.watermark.tools.extract.model

/**
 * Adds no members or overrides; the parent must be open or abstract.
 */
class AudioDownloadViewModel : DownloadStatusViewModel()

/*
 * Makes the compressor handle every path except those ending in .gif or .webp. The check
 * lowercases the path first, so PHOTO.GIF is skipped as well.
 */
package com.garsaza.watermark.pictureSelect;

import top.zibin.luban.CompressionPredicate;

class SkipGifWebpCompressionPredicate implements CompressionPredicate {
	@Override
	public boolean apply(String path) {
		return !(path.toLowerCase().endsWith(".gif")
				|| path.toLowerCase().endsWith(".webp"));
	}
}

/*
 * Static Android bitmap helpers for decoding, converting, scaling, cropping and masking images.
 * They decode files, resources and Base64 text into bitmaps with a sample size that keeps memory
 * bounded, make square and aspect-fitted thumbnails that honour EXIF rotation, blur with
 * RenderScript, draw radial "dissolve" masks and run per-pixel passes over packed ARGB int arrays.
 * The array passes (bitmapCrop, edgeFilter, medianFiltering, medianFiltering2) index a row-major
 * array as y * width + x and reduce each 3 × 3 neighbourhood through the small private helpers
 * near the end. The file-decoding methods share one pattern: a bounds-only decode fills outWidth
 * and outHeight, an inSampleSize is derived from them, and a second decode produces the pixels.
 * The class keeps no fields, the resource-based methods read through BaseApplication.instance, and
 * only blurBitmap is synchronized.
 */
package com.garsaza.watermark.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.view.View;

import com.garsaza.watermark.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Of the array passes, edgeFilter and medianFiltering2 overwrite the caller's pix array in place,
 * while bitmapCrop and medianFiltering return a fresh array and leave pix untouched.
 */
public class BitmapUtil {
    // Weighted ("redmean") RGB distance between two colors.
    private static float GetChromaDist(int color1, int color2) {
        int red1 = color1 >> 16 & 0xff;
        int red2 = color2 >> 16 & 0xff;
        // (red1 + red2) / 2 is integer division done before widening to double, so 255 and 0 give
        // a mean of 127, not 127.5.
        double meanRed = (red1 + red2) / 2;
        int deltaGreen = (color1 >> 8 & 0xff) - (color2 >> 8 & 0xff);
        double deltaRed = red1 - red2;
        double deltaBlue = (color1 & 0xff) - (color2 & 0xff);
        // Alpha bits are masked off, so only RGB counts. Worked case: pure red against black gives
        // meanRed 127 and deltaRed 255, so the red term is 639 × 65025 / 256 ≈ 162308 and the
        // result is about 402.9. Identical colors give 0. edgeFilter compares this value against
        // tolerance × 3.
        return (float) Math.sqrt((767.0 - meanRed) * deltaBlue * deltaBlue / 256.0
                + ((512.0 + meanRed) * deltaRed * deltaRed / 256.0 + deltaGreen * 4 * deltaGreen));
    }

    /**
     * Flag 0 is Base64.DEFAULT. Malformed Base64 makes decode throw IllegalArgumentException, and
     * bytes that are not a decodable image make decodeByteArray return null, so callers must
     * handle both outcomes.
     */
    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, 0);
        Bitmap compressKey = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return compressKey;
    }

    /**
     * Copies the rectangle row by row from a row-major array whose row stride is width. height is
     * not read, so rect must lie inside the source or indexing throws. Example: width 10 and rect
     * (2, 3, 5, 5) give a 3 × 2 result whose first element is pix[3 * 10 + 2] = pix[32] and whose
     * fourth is pix[4 * 10 + 2] = pix[42].
     */
    public static int[] bitmapCrop(int[] pix, int width, int height, Rect rect) {
        int cropWidth = rect.width();
        int cropHeight = rect.height();
        int[] pixel = new int[cropWidth * cropHeight];
        for (int i = 0; i < cropHeight; i++) {
            for (int j = 0; j < cropWidth; j++) {
                pixel[(i * cropWidth) + j] = pix[((rect.top + i) * width) + j + rect.left];
            }
        }
        return pixel;
    }

    /**
     * Encodes as JPEG at quality 100, so any alpha channel is dropped, then as Base64 with DEFAULT
     * flags, which wrap lines. A null bitmap or an IOException yields null. base64ToBitmap
     * reverses the encoding.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        String result = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so repeating flush and close here
            // after the try block changes nothing.
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Synchronized so only one RenderScript context is built and used at a time through this
     * method. The result is a new ARGB_8888 bitmap and the input is left as is; null input returns
     * null.
     */
    public static synchronized Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);
        // Element.U8_4 is four unsigned bytes per pixel, matching the ARGB_8888 layout of
        // outBitmap.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation allIn = Allocation.createFromBitmap(renderScript, bitmap);
        // The blur writes into the allOut allocation, not into the bitmap, so the copyTo below is
        // what puts the result into outBitmap.
        Allocation allOut = Allocation.createFromBitmap(renderScript, outBitmap);
        // the blur radius is limited to (0, 25]
        if (radius > 25.0f) {
            radius = 25.0f;
        }
        // A radius of 0 or below becomes 1. For example, -3 blurs with 1, 30 blurs with 25 after
        // the cap above, and 10 is used unchanged.
        blurScript.setRadius(radius <= 0.0f ? 1.0f : radius);
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);
        allOut.copyTo(outBitmap);
        // destroy releases the RenderScript context. Nothing created from it is used afterwards,
        // and each call makes a new context.
        renderScript.destroy();
        return outBitmap;
    }

    /**
     * Turning the drawing cache off and then on drops any stale cache, so buildDrawingCache
     * renders the view's current state. The returned bitmap belongs to the view's cache, so a
     * caller that keeps it should copy it before the cache is rebuilt or disabled. getDrawingCache
     * gives null when the view cannot be rendered, for example at zero size.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.setDrawingCacheEnabled(false);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    /**
     * Trims fully transparent margins (pixel value 0) by sampling every second column and, within
     * each column, every second row. y tracks the highest content row, x the last empty column
     * before content, right the first empty column after it, and bottom the lowest content row,
     * found by scanning upward. Example: a 10 × 10 bitmap that is transparent except columns 4–5,
     * rows 3–6 yields x 2, y 3, right 6 and bottom 6. The crop is then createBitmap(bitmap, 2, 3,
     * 4, 3), covering columns 2–5 and rows 3–5.
     */
    public static Bitmap cutBitmap(Bitmap bitmap) {
        int top = 0;
        int right = bitmap.getWidth() - 1;
        int firstCheck = 1;
        int x = 0;
        int y = 0;
        int bottom = 0;
        int contentFound = 0;
        int rightFound = 0;
        for (int i = 0; i < bitmap.getWidth(); i += 2) {
            int j = 0;
            while (j < bitmap.getHeight()) {
                int pixel = bitmap.getPixel(i, j);
                if (pixel == 0) {
                    // A transparent sample skips two rows. A column with no content leaves j at or
                    // beyond the height, which the checks below read as empty.
                    j += 2;
                    continue;
                }
                // The first hit sets y. firstCheck drops to 0 only for a hit on row 0, so from
                // then on y == 0 is a real top and is not overwritten.
                if (y == 0 && firstCheck != 0) {
                    if (j == 0) {
                        firstCheck = 0;
                    }
                    y = j;
                }
                // Rows are sampled in steps of two, so the skipped row just above the hit is
                // checked too. Content starting on an odd row is therefore not missed by one.
                if (j > 1 && bitmap.getPixel(i, j - 1) != 0) {
                    y = Math.min(y, j - 1);
                } else {
                    y = Math.min(y, j);
                }
                break;
            }
            // A column with content re-arms the right-edge search, so right ends at the first
            // empty column after the last run of content. Empty columns before any content move x
            // forward. The last column, when it is sampled, never counts as content.
            if (j < bitmap.getHeight() - 1 && i < bitmap.getWidth() - 1) {
                contentFound = 1;
                rightFound = 0;
                right = bitmap.getWidth() - 1;
            } else if (contentFound == 0 && i < bitmap.getWidth() - 1) {
                x = i;
            } else if (rightFound == 0) {
                right = i;
                rightFound = 1;
            }
            // Once content has been seen, each sampled column is scanned upward from the bottom
            // down to j for its lowest non-zero pixel. For empty columns j is past the height, so
            // the loop does not run.
            for (int k = bitmap.getHeight() - 1; contentFound != 0 && k >= j; k--) {
                int pixel = bitmap.getPixel(i, k);
                if (pixel != 0) {
                    bottom = Math.max(bottom, k);
                    break;
                }
            }
        }
        int x2 = (int) Math.max(x, 0.0f);
        int y2 = (int) Math.max(y, 0.0f);
        // Sizes are computed as end minus start, without +1. Taking the min against the remaining
        // extent keeps x2 + width inside the bitmap, and the checks below fall back to the full
        // width or height if the sum still overflows.
        int width = Math.min(right - x, bitmap.getWidth() - x2);
        int height = Math.min(bottom - y, bitmap.getHeight() - y2);
        if (x2 + width > bitmap.getWidth()) {
            width = bitmap.getWidth();
            x2 = 0;
        }
        if (y2 + height > bitmap.getHeight()) {
            height = bitmap.getHeight();
        } else {
            top = y2;
        }
        // When trimming leaves zero width or height, as with an all-transparent bitmap, the input
        // itself is returned rather than a copy.
        if (width == 0 || height == 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, x2, top, width, height);
    }

    /**
     * Fits the image into a screenWidth × screenHeight box, keeping its aspect ratio. A landscape
     * image keeps screenWidth and derives the height; otherwise screenHeight is kept and the width
     * derived. Example: a 4000 × 3000 file in a 1080 × 1920 box gives 3000 × 0.27 = 810, so 1080 ×
     * 810. The full-resolution decode happens before scaling. An empty path or any exception,
     * including one from scaling a null decode, returns null.
     */
    public static Bitmap decodeAbsSizeBitmap(String filePath, int screenWidth, int screenHeight) {
        try {
            if (!TextUtils.isEmpty(filePath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                if (outWidth > outHeight) {
                    screenHeight = (int) (outHeight * (screenWidth * 1.0f / outWidth));
                } else {
                    screenWidth = (int) (outWidth * (screenHeight * 1.0f / outHeight));
                }
                return Bitmap.createScaledBitmap(BitmapFactory.decodeFile(filePath), screenWidth, screenHeight, false);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Decodes a drawable resource. Images over 576000 pixels are subsampled so the longer side
     * lands near 900. Example: 4000 × 3000 is 12000000 pixels, so be = max(4.44, 3.33) = 4.44,
     * rounded up to inSampleSize 5. Any exception returns null.
     */
    public static Bitmap decodeAutoSizeBitmap(int resId) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(BaseApplication.instance.getResources(), resId, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            // width * height is multiplied as an int before widening to float.
            float num = width * height;
            if (num > 576000.0f) {
                opts.inJustDecodeBounds = false;
                float be = Math.max(width / 900.0f, height / 900.0f);
                // Rounds be up to the next whole number: 2.0 stays 2 and 2.1 becomes 3.
                opts.inSampleSize = be > ((float) ((int) be)) ? (int) (be + 1.0f) : (int) be;
                bmp = BitmapFactory.decodeResource(BaseApplication.instance.getResources(), resId, opts);
            } else {
                opts.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeResource(BaseApplication.instance.getResources(), resId, opts);
            }
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * Usable means non-null and not yet recycled. recycleBitmap relies on this check.
     */
    public static boolean isBitmapEnable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Decodes with DEFAULT flags and writes the raw bytes to savePath, replacing any existing
     * file. Decode and I/O exceptions go to the caller.
     */
    public static void decoderBase64File(String base64, String savePath) throws Exception {
        byte[] bytes = Base64.decode(base64, 0);
        FileOutputStream out = new FileOutputStream(savePath);
        out.write(bytes);
        out.close();
    }

    /**
     * Same sizing rule as the resource overload, but reading a file path. An empty path or any
     * exception returns null.
     */
    public static Bitmap decodeAutoSizeBitmap(String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath)) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, opts);
                int width = opts.outWidth;
                int height = opts.outHeight;
                // Example: 1000 × 600 is 600000 pixels, over the limit, so be = max(1.11, 0.67) =
                // 1.11 and inSampleSize is 2. 960 × 600 is exactly 576000, which is not over the
                // limit, so it decodes at full size.
                if (width * height > 576000.0f) {
                    opts.inJustDecodeBounds = false;
                    float be = Math.max(width / 900.0f, height / 900.0f);
                    opts.inSampleSize = be > ((float) ((int) be)) ? (int) (be + 1.0f) : (int) be;
                    Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
                    return bmp;
                }
                opts.inJustDecodeBounds = false;
                Bitmap bmp2 = BitmapFactory.decodeFile(filePath, opts);
                return bmp2;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes a fringe. An interior pixel becomes fully transparent when it is not itself
     * transparent, at least one of its 3 × 3 neighbours has alpha 0, and its color lies within
     * tolerance × 3 of alpha_key by GetChromaDist. Example: tolerance 10 gives a limit of 30, so a
     * visible pixel at distance 25 from the key next to a transparent one is cleared, while one at
     * 40 keeps its alpha. Decisions read pix and write outPix, so a pixel cleared in this pass
     * does not spread to its neighbours until the next call.
     */
    public static void edgeFilter(int[] pix, int width, int height, int alpha_key, int tolerance) {
        int[] outPix = new int[width * height];
        int alpha = 0;
        ColorModel cm = ColorModel.getRGBdefault();
        int[] pArray = new int[9];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The margin band is three pixels wide on the left and top (index ≤ 2) and two
                // pixels on the right and bottom (index ≥ size − 2). These pixels keep their RGB
                // but get alpha 0, and the band keeps the 3 × 3 reads in bounds.
                if (x <= 2 || x >= width - 2 || y <= 2 || y >= height - 2) {
                    outPix[(y * width) + x] = 16777215 & pix[(y * width) + x];
                } else {
                    pArray[0] = cm.getAlpha(pix[((y - 1) * width) + (x - 1)]);
                    pArray[1] = cm.getAlpha(pix[((y - 1) * width) + x]);
                    pArray[2] = cm.getAlpha(pix[((y - 1) * width) + x + 1]);
                    pArray[3] = cm.getAlpha(pix[(y * width) + (x - 1)]);
                    pArray[5] = cm.getAlpha(pix[(y * width) + (1 + x)]);
                    pArray[4] = cm.getAlpha(pix[(y * width) + x]);
                    pArray[6] = cm.getAlpha(pix[((y + 1) * width) + (x - 1)]);
                    pArray[7] = cm.getAlpha(pix[((y + 1) * width) + x]);
                    pArray[8] = cm.getAlpha(pix[((y + 1) * width) + x + 1]);
                    // pArray[4] is the centre. Since it must be above 0, the zero that
                    // hasTransparency finds comes from a neighbour.
                    if (hasTransparency(pArray) && pArray[4] > 0 && GetChromaDist(alpha_key, pix[(y * width) + x]) < tolerance * 3) {
                        alpha = 0;
                    } else {
                        alpha = pArray[4];
                    }
                    // The new alpha replaces the top byte and the low 24 RGB bits are kept.
                    // Shifting a value up to 255 by 24 sets the sign bit, which is the normal
                    // packed ARGB form.
                    outPix[(y * width) + x] = (alpha << 24) | (pix[(y * width) + x] & 16777215);
                }
            }
        }
        // The results are copied back over the caller's array, which holds the filtered pixels
        // after return.
        System.arraycopy(outPix, 0, pix, 0, width * height);
    }

    /**
     * Only reads the header. A file that cannot be decoded reports -1 for both sides.
     */
    public static Size getBitmapSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return new Size(options.outWidth, options.outHeight);
    }

    public static Bitmap drawColorBitmap(int color, int width, int height) {
        try {
            // ARGB_4444 stores 4 bits per channel, so the color is quantized to 16 levels per
            // channel. Non-positive sizes make createBitmap throw IllegalArgumentException, and
            // the method then returns null.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Draws frame 0 at the movie's own size over opaque black (0xFF000000), so transparent areas
     * of the frame come out black. setTime(0) selects the frame shown at 0 ms.
     */
    public static Bitmap drawGifFirstFrameBitmap(String imagePath, int width, int height) {
        Movie movie = Movie.decodeFile(imagePath);
        Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(-16777216);
        movie.setTime(0);
        movie.draw(canvas, 0.0f, 0.0f);
        return bitmap;
    }

    /**
     * Combines the first GIF frame with the dissolve mask of drawDissovleBitmap, which scales the
     * frame to width × height.
     */
    public static Bitmap drawDissovleGifBitmap(String imagePath, int width, int height, float offsetX, float offsetY, float percent) {
        Bitmap bitmap = drawGifFirstFrameBitmap(imagePath, width, height);
        return drawDissovleBitmap(bitmap, width, height, offsetX, offsetY, percent);
    }

    /**
     * Images over 900 × 576 = 518400 pixels are shrunk by dividing each side by the area ratio.
     * Example: 1800 × 1152 has 2073600 pixels, giving rate 4 and a 450 × 288 bitmap.
     */
    public static Bitmap drawAutoSizeBitmap(int color, int width, int height) {
        if (width * height > 900 * 576) {
            float rate = (1.0f * width * height) / (900 * 576);
            return drawColorBitmap(color, (int) (width / rate), (int) (height / rate));
        }
        return drawColorBitmap(color, width, height);
    }

    /**
     * Scales the input to width × height, then punches a soft hole with a circle of radius (width
     * / 4) × percent. The gradient runs from transparent at the centre to opaque white at the rim,
     * with stops at 0.6 and 1.0. MULTIPLY multiplies source and destination, so inside 0.6 of the
     * radius the image is cleared, toward the rim it fades back to the original, and outside the
     * circle nothing changes. Example: width 800 and percent 0.5 give radius 100, fully clear
     * within 60 px.
     */
    public static Bitmap drawDissovleBitmap(Bitmap bitmap, int width, int height, float offsetX, float offsetY, float percent) {
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        Bitmap drawBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // The circle sits at the centre unless both offsets are 0 or more. A single negative
        // offset keeps the centre, and offsets are rounded to whole pixels.
        int canX = width / 2;
        int canY = height / 2;
        if (offsetX >= 0.0f && offsetY >= 0.0f) {
            canX = Math.round(offsetX);
            canY = Math.round(offsetY);
        }
        int[] colors = {0, -1};
        float[] radis = {0.6f, 1.0f};
        // width / 4 is integer division, done before the float multiply. A percent of 0 gives
        // radius 0, which RadialGradient rejects with IllegalArgumentException.
        int rx = (int) ((width / 4) * percent);
        RadialGradient rGradient = new RadialGradient(canX, canY, rx, colors, radis, Shader.TileMode.MIRROR);
        Paint paintRadial = new Paint();
        paintRadial.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paintRadial.setFilterBitmap(true);
        paintRadial.setShader(rGradient);
        Matrix matrix = new Matrix();
        Bitmap destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawBitmap(drawBitmap, matrix, paint);
        canvas.drawCircle(canX, canY, rx, paintRadial);
        return destBitmap;
    }

    /**
     * A solid color bitmap from drawColorBitmap goes through the same dissolve mask. If the color
     * bitmap cannot be made, the null check in drawDissovleBitmap returns null.
     */
    public static Bitmap drawDissovleColorBitmap(int color, int width, int height, float offsetX, float offsetY, float percent) {
        Bitmap bitmap = drawColorBitmap(color, width, height);
        return drawDissovleBitmap(bitmap, width, height, offsetX, offsetY, percent);
    }

    /**
     * number is a percentage of opacity: alpha = number × 255 / 100, so 50 gives 127 and 100 gives
     * 255. Every pixel gets this alpha whatever its previous one was, so a fully transparent pixel
     * shows whatever RGB getPixels reports for it. number is expected in 0–100, since larger
     * results no longer fit the alpha byte.
     */
    public static Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
        int alpha = (number * 255) / 100;
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (16777215 & argb[i]) | (alpha << 24);
        }
        Bitmap result = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        return result;
    }

    /**
     * Fills transparent pinholes in place. An interior pixel whose own alpha is 0 but that has at
     * least one non-transparent neighbour becomes opaque, with the mean RGB of its 3 × 3 block,
     * centre included. Example: a transparent black centre among eight opaque red (255, 0, 0)
     * neighbours gets red 8 × 255 / 9 = 226, that is 0xFFE20000. Other interior pixels are kept as
     * they are.
     */
    public static void medianFiltering2(int[] pix, int width, int height) {
        int[] outPix = new int[width * height];
        ColorModel cm = ColorModel.getRGBdefault();
        int[] pixels = new int[9];
        int[] R = new int[9];
        int[] G = new int[9];
        int[] B = new int[9];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Same margin band as in edgeFilter: three pixels on the left and top and two on
                // the right and bottom, all forced to alpha 0.
                if (j <= 2 || j >= width - 2 || i <= 2 || i >= height - 2) {
                    outPix[(i * width) + j] = pix[(i * width) + j] & 16777215;
                } else {
                    pixels[0] = cm.getAlpha(pix[((i - 1) * width) + (j - 1)]);
                    pixels[1] = cm.getAlpha(pix[((i - 1) * width) + j]);
                    pixels[2] = cm.getAlpha(pix[((i - 1) * width) + j + 1]);
                    pixels[3] = cm.getAlpha(pix[(i * width) + (j - 1)]);
                    pixels[5] = cm.getAlpha(pix[(i * width) + (j + 1)]);
                    pixels[4] = cm.getAlpha(pix[(i * width) + j]);
                    pixels[6] = cm.getAlpha(pix[((i + 1) * width) + (j - 1)]);
                    pixels[7] = cm.getAlpha(pix[((i + 1) * width) + j]);
                    pixels[8] = cm.getAlpha(pix[((i + 1) * width) + j + 1]);
                    if (hasNoTransparency(pixels) && pixels[4] == 0) {
                        R[0] = cm.getRed(pix[((i - 1) * width) + (j - 1)]);
                        R[1] = cm.getRed(pix[((i - 1) * width) + j]);
                        R[2] = cm.getRed(pix[((i - 1) * width) + j + 1]);
                        R[3] = cm.getRed(pix[(i * width) + (j - 1)]);
                        R[5] = cm.getRed(pix[(i * width) + (j + 1)]);
                        R[4] = cm.getRed(pix[(i * width) + j]);
                        R[6] = cm.getRed(pix[((i + 1) * width) + (j - 1)]);
                        R[7] = cm.getRed(pix[((i + 1) * width) + j]);
                        R[8] = cm.getRed(pix[((i + 1) * width) + j + 1]);
                        int r = getMedianValue(R);
                        G[0] = cm.getGreen(pix[((i - 1) * width) + (j - 1)]);
                        G[1] = cm.getGreen(pix[((i - 1) * width) + j]);
                        G[2] = cm.getGreen(pix[((i - 1) * width) + j + 1]);
                        G[3] = cm.getGreen(pix[(i * width) + (j - 1)]);
                        G[5] = cm.getGreen(pix[(i * width) + (j + 1)]);
                        G[4] = cm.getGreen(pix[(i * width) + j]);
                        G[6] = cm.getGreen(pix[((i + 1) * width) + (j - 1)]);
                        G[7] = cm.getGreen(pix[((i + 1) * width) + j]);
                        G[8] = cm.getGreen(pix[((i + 1) * width) + j + 1]);
                        int g = getMedianValue(G);
                        B[0] = cm.getBlue(pix[((i - 1) * width) + (j - 1)]);
                        B[1] = cm.getBlue(pix[((i - 1) * width) + j]);
                        B[2] = cm.getBlue(pix[((i - 1) * width) + j + 1]);
                        B[3] = cm.getBlue(pix[(i * width) + (j - 1)]);
                        B[5] = cm.getBlue(pix[(i * width) + (j + 1)]);
                        B[4] = cm.getBlue(pix[(i * width) + j]);
                        B[6] = cm.getBlue(pix[((i + 1) * width) + (j - 1)]);
                        B[7] = cm.getBlue(pix[((i + 1) * width) + j]);
                        B[8] = cm.getBlue(pix[((i + 1) * width) + j + 1]);
                        int b = getMedianValue(B);
                        // -16777216 is 0xFF000000, so the filled pixel is fully opaque.
                        outPix[(i * width) + j] = ((r << 16) | (-16777216)) | (g << 8) | b;
                    } else {
                        // Reassembling the RGB with the centre's own alpha gives back the original
                        // value, so this pixel is unchanged.
                        outPix[(i * width) + j] = (pix[(i * width) + j] & 16777215) | (pixels[4] << 24);
                    }
                }
            }
        }
        // The output is copied over pix, so the caller's array holds the result.
        System.arraycopy(outPix, 0, pix, 0, width * height);
    }

    /**
     * Averages the pArrayAlpha entries at positions where pArray is non-zero. Example: pArray {0,
     * 5, 7} with pArrayAlpha {9, 100, 200} gives 300 / 2 = 150. With no non-zero entry, count is 0
     * and the integer division throws ArithmeticException.
     */
    private static int getMedianValue(int[] pArray, int[] pArrayAlpha) {
        int sum = 0;
        int count = 0;
        for (int i = 0; i < pArray.length; i++) {
            if (pArray[i] != 0) {
                sum += pArrayAlpha[i];
                count++;
            }
        }
        return sum / count;
    }

    /**
     * Returns a new array and leaves pix untouched. Each interior pixel becomes the integer mean
     * of its 3 × 3 block in alpha and in each color channel, a box blur, while the one-pixel outer
     * ring is copied unchanged. Example: an opaque centre with three transparent neighbours and
     * the rest opaque gets alpha 6 × 255 / 9 = 170.
     */
    public static int[] medianFiltering(int[] pix, int width, int height) {
        int[] outPix = new int[width * height];
        int[] pixels = new int[9];
        int[] R = new int[9];
        int[] G = new int[9];
        int[] B = new int[9];
        ColorModel cm = ColorModel.getRGBdefault();
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (j != 0 && j != width - 1 && i != 0 && i != height - 1) {
                    pixels[0] = cm.getAlpha(pix[((i - 1) * width) + (j - 1)]);
                    pixels[1] = cm.getAlpha(pix[((i - 1) * width) + j]);
                    pixels[2] = cm.getAlpha(pix[((i - 1) * width) + j + 1]);
                    pixels[3] = cm.getAlpha(pix[(i * width) + (j - 1)]);
                    pixels[5] = cm.getAlpha(pix[(i * width) + (j + 1)]);
                    pixels[4] = cm.getAlpha(pix[(i * width) + j]);
                    pixels[6] = cm.getAlpha(pix[((i + 1) * width) + (j - 1)]);
                    pixels[7] = cm.getAlpha(pix[((i + 1) * width) + j]);
                    pixels[8] = cm.getAlpha(pix[((i + 1) * width) + j + 1]);
                    int alpha = getErosionValue(pixels);
                    R[0] = cm.getRed(pix[((i - 1) * width) + (j - 1)]);
                    R[1] = cm.getRed(pix[((i - 1) * width) + j]);
                    R[2] = cm.getRed(pix[((i - 1) * width) + j + 1]);
                    R[3] = cm.getRed(pix[(i * width) + (j - 1)]);
                    R[5] = cm.getRed(pix[(i * width) + (j + 1)]);
                    R[4] = cm.getRed(pix[(i * width) + j]);
                    R[6] = cm.getRed(pix[((i + 1) * width) + (j - 1)]);
                    R[7] = cm.getRed(pix[((i + 1) * width) + j]);
                    R[8] = cm.getRed(pix[((i + 1) * width) + j + 1]);
                    int r = getMedianValue(R);
                    G[0] = cm.getGreen(pix[((i - 1) * width) + (j - 1)]);
                    G[1] = cm.getGreen(pix[((i - 1) * width) + j]);
                    G[2] = cm.getGreen(pix[((i - 1) * width) + j + 1]);
                    G[3] = cm.getGreen(pix[(i * width) + (j - 1)]);
                    G[5] = cm.getGreen(pix[(i * width) + (j + 1)]);
                    G[4] = cm.getGreen(pix[(i * width) + j]);
                    G[6] = cm.getGreen(pix[((i + 1) * width) + (j - 1)]);
                    G[7] = cm.getGreen(pix[((i + 1) * width) + j]);
                    G[8] = cm.getGreen(pix[((i + 1) * width) + j + 1]);
                    int g = getMedianValue(G);
                    B[0] = cm.getBlue(pix[((i - 1) * width) + (j - 1)]);
                    B[1] = cm.getBlue(pix[((i - 1) * width) + j]);
                    B[2] = cm.getBlue(pix[((i - 1) * width) + j + 1]);
                    B[3] = cm.getBlue(pix[(i * width) + (j - 1)]);
                    B[5] = cm.getBlue(pix[(i * width) + (j + 1)]);
                    B[4] = cm.getBlue(pix[(i * width) + j]);
                    B[6] = cm.getBlue(pix[((i + 1) * width) + (j - 1)]);
                    B[7] = cm.getBlue(pix[((i + 1) * width) + j]);
                    B[8] = cm.getBlue(pix[((i + 1) * width) + j + 1]);
                    int b = getMedianValue(B);
                    outPix[(i * width) + j] = (alpha << 24) | (r << 16) | (g << 8) | b;
                } else {
                    outPix[(i * width) + j] = pix[(i * width) + j];
                }
            }
        }
        return outPix;
    }

    /**
     * Scales both axes by the same factor without filtering, so the output is roughly (width ×
     * scale) × (height × scale). When the matrix is the identity and the source is immutable,
     * createBitmap can return the source itself, so check before recycling the input.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        m.preScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
        return result;
    }

    /**
     * Scales each axis separately, so the aspect ratio can change: going from 200 × 100 to 100 ×
     * 100 uses 0.5 horizontally and 1.0 vertically. Filtering is on, unlike in scaleBitmap.
     */
    public static Bitmap zoomBitmap(Bitmap org, int newWidth, int newHeight) {
        int width = org.getWidth();
        int height = org.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) newWidth / width;
        matrix.postScale(scaleWidth, (float) newHeight / height);
        Bitmap bitmap = Bitmap.createBitmap(org, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    /**
     * Crops the centred square of the shorter side and draws it into a size × size bitmap.
     * Example: 400 × 300 gives the source rect (50, 0, 350, 300). A null input returns the new,
     * fully transparent size × size bitmap.
     */
    public static Bitmap getThumbnail(Bitmap orgBitmap, int size) {
        Bitmap destBitmat = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Rect rect = new Rect();
        if (orgBitmap != null) {
            if (orgBitmap.getWidth() > orgBitmap.getHeight()) {
                rect.set(((orgBitmap.getWidth() - orgBitmap.getHeight()) / 2) + 0, 0, orgBitmap.getHeight() + ((orgBitmap.getWidth() - orgBitmap.getHeight()) / 2), orgBitmap.getHeight());
            } else {
                rect.set(0, ((orgBitmap.getHeight() - orgBitmap.getWidth()) / 2) + 0, orgBitmap.getWidth(), orgBitmap.getWidth() + ((orgBitmap.getHeight() - orgBitmap.getWidth()) / 2));
            }
            Canvas canvas = new Canvas(destBitmat);
            // Flags 3 sets Paint.ANTI_ALIAS_FLAG and Paint.FILTER_BITMAP_FLAG for draws on this
            // canvas. This smooths the downscale, since drawBitmap is given a null Paint.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.drawBitmap(orgBitmap, rect, new Rect(0, 0, size, size), (Paint) null);
        }
        return destBitmat;
    }

    /**
     * True when more than four of the values are 0, that is, when most of a nine-entry
     * neighbourhood is transparent.
     */
    private static boolean isolate(int[] pixels) {
        int count = 0;
        for (int pixel : pixels) {
            if (pixel == 0) {
                count++;
            }
        }
        return count > 4;
    }

    /**
     * Returns the integer mean of the first nine entries, not a sorted median: four 0s and five
     * 255s give 1275 / 9 = 141. The callers pass it nine channel values.
     */
    private static int getMedianValue(int[] pArray) {
        return (pArray[0] + pArray[1] + pArray[2] + pArray[3] + pArray[4] + pArray[5] + pArray[6] + pArray[7] + pArray[8]) / 9;
    }

    /**
     * Same integer mean of nine entries. medianFiltering uses it for the alpha channel.
     */
    private static int getErosionValue(int[] pArray) {
        return (pArray[0] + pArray[1] + pArray[2] + pArray[3] + pArray[4] + pArray[5] + pArray[6] + pArray[7] + pArray[8]) / 9;
    }

    /**
     * True when any of the nine entries, centre included, is 0.
     */
    private static boolean hasTransparency(int[] pArray) {
        return pArray[0] == 0 || pArray[1] == 0 || pArray[2] == 0 || pArray[3] == 0 || pArray[4] == 0 || pArray[5] == 0 || pArray[6] == 0 || pArray[7] == 0 || pArray[8] == 0;
    }

    /**
     * True when any entry other than index 4, the centre, is non-zero. The centre is not read, so
     * medianFiltering2 tests it separately.
     */
    private static boolean hasNoTransparency(int[] pArray) {
        return pArray[0] != 0 || pArray[1] != 0 || pArray[2] != 0 || pArray[3] != 0 || pArray[5] != 0 || pArray[6] != 0 || pArray[7] != 0 || pArray[8] != 0;
    }

    /**
     * Decodes the resource, scales it to width × height and draws it at (offsetX, offsetY) on a
     * transparent mDestWidth × mDestHeight canvas, so parts past the edges are clipped. Example: a
     * 60 × 60 mask at offset 70, 70 on a 100 × 100 canvas leaves a 30 × 30 corner visible. Both
     * intermediate bitmaps are recycled, so only the returned bitmap stays usable. Any exception
     * returns null.
     */
    public static Bitmap getCurrentMaskBitmap(int width, int height, int mDestWidth, int mDestHeight, float offsetX, float offsetY, int res) {
        try {
            Bitmap bitmapSouce = BitmapFactory.decodeResource(BaseApplication.instance.getResources(), res);
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapSouce, width, height, false);
            // createScaledBitmap can return its input when the size already matches, and recycling
            // it then would destroy the bitmap about to be drawn.
            if (bitmap != bitmapSouce) {
                bitmapSouce.recycle();
            }
            Bitmap mCurrentBitmap = Bitmap.createBitmap(mDestWidth, mDestHeight, Bitmap.Config.ARGB_8888);
            Canvas mMaskCanvas = new Canvas(mCurrentBitmap);
            mMaskCanvas.translate(0.0f, 0.0f);
            mMaskCanvas.drawBitmap(bitmap, offsetX, offsetY, (Paint) null);
            // The pixels are now in mCurrentBitmap, so the scaled copy is no longer needed.
            bitmap.recycle();
            return mCurrentBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as the resource overload, but decodes from a file path. A missing or undecodable file
     * leaves bitmapSouce null, the scaling then throws, and null is returned.
     */
    public static Bitmap getCurrentMaskBitmap(int width, int height, int mDestWidth, int mDestHeight, float offsetX, float offsetY, String path) {
        try {
            Bitmap bitmapSouce = BitmapFactory.decodeFile(path);
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapSouce, width, height, false);
            if (bitmap != bitmapSouce) {
                bitmapSouce.recycle();
            }
            Bitmap mCurrentBitmap = Bitmap.createBitmap(mDestWidth, mDestHeight, Bitmap.Config.ARGB_8888);
            Canvas mMaskCanvas = new Canvas(mCurrentBitmap);
            mMaskCanvas.translate(0.0f, 0.0f);
            mMaskCanvas.drawBitmap(bitmap, offsetX, offsetY, (Paint) null);
            bitmap.recycle();
            return mCurrentBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true only when it recycled the bitmap. A null bitmap, an already recycled one, or a
     * recycle that throws gives false.
     */
    public static boolean recycleBitmap(Bitmap bitmap) {
        try {
            if (isBitmapEnable(bitmap)) {
                bitmap.recycle();
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a mThumbWidth × mThumbHeight thumbnail of an image file, honouring its EXIF rotation.
     * The largest centred region with the thumbnail's aspect ratio is chosen in displayed
     * orientation and decoding is subsampled toward that size. The region is then mapped back onto
     * the stored pixels, and one createBitmap call crops, rotates and scales it. Returns null for
     * a missing file, a failed decode or a failed crop.
     */
    public static Bitmap getThumbnail(String filePath, int mThumbWidth, int mThumbHeight, RectF rectF) {
        Bitmap retBitmap = null;
        if (FileUtils.isFileExists(filePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            float originalWidth = options.outWidth;
            float originalHeight = options.outHeight;
            Matrix matrix = new Matrix();
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without readable EXIF data, or without the orientation tag, orientation 1 is
            // assumed.
            int attribute = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) : 1;
            int rotationAngle = 0;
            // Orientations 3, 6 and 8 rotate by 180, 90 and 270 degrees. For 90 and 270 the
            // displayed width and height are the stored sides swapped. Any other value, mirrored
            // ones included, gets no rotation.
            if (attribute == 3) {
                rotationAngle = 180;
                matrix.postRotate(180.0f);
            } else if (attribute == 6) {
                rotationAngle = 90;
                matrix.postRotate(90.0f);
                originalWidth = options.outHeight;
                originalHeight = options.outWidth;
            } else if (attribute == 8) {
                rotationAngle = 270;
                matrix.postRotate(270.0f);
                originalWidth = options.outHeight;
                originalHeight = options.outWidth;
            }
            float thumbHeight = mThumbHeight;
            float thumbWidth = mThumbWidth;
            // centered crop region with the thumbnail's aspect ratio
            float cropHeight = originalWidth * thumbHeight / thumbWidth;
            float cropWidth;
            float left;
            float top;
            // Example: displayed 4000 × 3000 with a 200 × 200 thumbnail gives cropHeight 4000,
            // taller than the image. The else branch then uses cropWidth 3000, left 500 and top 0,
            // the centred 3000 × 3000 square.
            if (originalHeight >= cropHeight) {
                top = (originalHeight - cropHeight) / 2.0f;
                cropWidth = originalWidth;
                left = 0.0f;
            } else {
                cropWidth = originalHeight * thumbWidth / thumbHeight;
                left = (originalWidth - cropWidth) / 2.0f;
                cropHeight = originalHeight;
                top = 0.0f;
            }
            // Written as !(x >= 0) so that a NaN offset is also reset to 0.
            if (!(left >= 0.0f)) {
                left = 0.0f;
            }
            if (!(top >= 0.0f)) {
                top = 0.0f;
            }
            // Each branch compares against the displayed sides, which are the stored sides swapped
            // for 90 and 270. An overhang is trimmed by twice the offset, so the crop stays
            // centred.
            if (rotationAngle != 90 && rotationAngle != 270) {
                if (!(left + cropWidth <= options.outWidth)) {
                    cropWidth = options.outWidth - left * 2.0f;
                }
                if (!(top + cropHeight <= options.outHeight)) {
                    cropHeight = options.outHeight - 2.0f * top;
                }
            } else {
                if (!(left + cropWidth <= options.outHeight)) {
                    cropWidth = options.outHeight - left * 2.0f;
                }
                if (!(top + cropHeight <= options.outWidth)) {
                    cropHeight = options.outWidth - 2.0f * top;
                }
            }
            // The sample size is set only when the crop is at least thumbnail size on both sides.
            // It comes from the side needing less shrinking, so neither side drops below the
            // thumbnail. The cast binds to cropWidth before the int division: 3000 / 200 gives 15.
            if (cropWidth >= thumbWidth && cropHeight >= thumbHeight) {
                if (thumbWidth / cropWidth > thumbHeight / cropHeight) {
                    options.inSampleSize = (int) cropWidth / mThumbWidth;
                } else {
                    options.inSampleSize = (int) cropHeight / mThumbHeight;
                }
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return null;
            }
            // An unset inSampleSize stays 0, which is treated here as 1.
            float scale = options.inSampleSize > 1 ? options.inSampleSize : 1;
            // For 90 and 270 the crop was worked out on the displayed shape; map it onto the
            // decoded bitmap, whose sides are swapped.
            boolean sideways = rotationAngle == 90 || rotationAngle == 270;
            if (sideways) {
                float swap = left;
                left = top;
                top = swap;
                swap = cropWidth;
                cropWidth = cropHeight;
                cropHeight = swap;
            }
            // When divided by the sample size, offsets are rounded up and sizes rounded down, then
            // clamped to the decoded bitmap, so the region stays inside it. Example: left 500 at
            // scale 15 gives cropLeft 34, and a crop width of 3000 gives 200.
            int cropLeft = (int) Math.ceil(left / scale);
            if (cropLeft < 0) {
                cropLeft = 0;
            }
            int cropTop = (int) Math.ceil(top / scale);
            if (cropTop < 0) {
                cropTop = 0;
            }
            float scaledWidth = cropWidth / scale;
            int bitmapCropWidth = (int) Math.floor(scaledWidth);
            if (cropLeft + bitmapCropWidth > bitmap.getWidth()) {
                bitmapCropWidth = bitmap.getWidth() - cropLeft;
            }
            float scaledHeight = cropHeight / scale;
            int bitmapCropHeight = (int) Math.floor(scaledHeight);
            if (cropTop + bitmapCropHeight > bitmap.getHeight()) {
                bitmapCropHeight = bitmap.getHeight() - cropTop;
            }
            if (bitmapCropWidth > 0 && bitmapCropHeight > 0) {
                // The rotation was added first, so the scale applies in displayed orientation.
                // When sideways, the displayed width is the stored crop height, hence the swapped
                // divisors. Example: scaledWidth 200 and a 100-wide thumbnail give a factor of
                // 0.5.
                matrix.postScale(thumbWidth / (sideways ? scaledHeight : scaledWidth), thumbHeight / (sideways ? scaledWidth : scaledHeight));
                try {
                    // Filtering is on. An exception recycles the decoded bitmap and returns null.
                    retBitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, bitmapCropWidth, bitmapCropHeight, matrix, true);
                } catch (Exception e) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        return null;
                    }
                }
                // createBitmap can return the source itself when nothing changes, so the decoded
                // bitmap is recycled only when a distinct one came back.
                if (retBitmap != bitmap) {
                    bitmap.recycle();
                }
                Runtime r = Runtime.getRuntime();
                // Logs the runtime's max, total, free and used heap in MB (1048576 bytes each) at
                // debug level under the tag BitmapUtil.
                Log.d("BitmapUtil", "xxx最大可用内存:" + (r.maxMemory() / 1048576) + "M");
                Log.d("BitmapUtil", "xxx当前可用内存:" + (r.totalMemory() / 1048576) + "M");
                Log.d("BitmapUtil", "xxx当前空闲内存:" + (r.freeMemory() / 1048576) + "M");
                Log.d("BitmapUtil", "xxx当前已使用内存:" + ((r.totalMemory() - r.freeMemory()) / 1048576) + "M");
            }
        }
        return retBitmap;
    }

    /**
     * Follows the same cropping, sampling and rotation steps as the four-argument overload.
     */
    public static Bitmap getThumbnail(String filePath, int mThumbWidth, int mThumbHeight) {
        Bitmap retBitmap = null;
        if (FileUtils.isFileExists(filePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            float originalWidth = options.outWidth;
            float originalHeight = options.outHeight;
            Matrix matrix = new Matrix();
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Missing EXIF data or a missing tag means orientation 1, so no rotation.
            int attribute = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1) : 1;
            int rotationAngle = 0;
            if (attribute == 3) {
                rotationAngle = 180;
                matrix.postRotate(180.0f);
            } else if (attribute == 6) {
                rotationAngle = 90;
                matrix.postRotate(90.0f);
                originalWidth = options.outHeight;
                originalHeight = options.outWidth;
            } else if (attribute == 8) {
                rotationAngle = 270;
                matrix.postRotate(270.0f);
                originalWidth = options.outHeight;
                originalHeight = options.outWidth;
            }
            float thumbHeight = mThumbHeight;
            float thumbWidth = mThumbWidth;
            // centered crop region with the thumbnail's aspect ratio
            float cropHeight = originalWidth * thumbHeight / thumbWidth;
            float cropWidth;
            float left;
            float top;
            // Example: a stored 4000 × 3000 image with orientation 6 is displayed as 3000 × 4000.
            // With a 300 × 200 thumbnail, cropHeight is 3000 × 200 / 300 = 2000, which fits, so
            // top is 1000, left 0 and cropWidth 3000.
            if (originalHeight >= cropHeight) {
                top = (originalHeight - cropHeight) / 2.0f;
                cropWidth = originalWidth;
                left = 0.0f;
            } else {
                cropWidth = originalHeight * thumbWidth / thumbHeight;
                left = (originalWidth - cropWidth) / 2.0f;
                cropHeight = originalHeight;
                top = 0.0f;
            }
            if (!(left >= 0.0f)) {
                left = 0.0f;
            }
            if (!(top >= 0.0f)) {
                top = 0.0f;
            }
            if (rotationAngle != 90 && rotationAngle != 270) {
                if (!(left + cropWidth <= options.outWidth)) {
                    cropWidth = options.outWidth - left * 2.0f;
                }
                if (!(top + cropHeight <= options.outHeight)) {
                    cropHeight = options.outHeight - 2.0f * top;
                }
            } else {
                if (!(left + cropWidth <= options.outHeight)) {
                    cropWidth = options.outHeight - left * 2.0f;
                }
                if (!(top + cropHeight <= options.outWidth)) {
                    cropHeight = options.outWidth - 2.0f * top;
                }
            }
            // Continuing the example: 300 / 3000 equals 200 / 2000, so the else branch sets
            // inSampleSize to 2000 / 200 = 10.
            if (cropWidth >= thumbWidth && cropHeight >= thumbHeight) {
                if (thumbWidth / cropWidth > thumbHeight / cropHeight) {
                    options.inSampleSize = (int) cropWidth / mThumbWidth;
                } else {
                    options.inSampleSize = (int) cropHeight / mThumbHeight;
                }
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return null;
            }
            float scale = options.inSampleSize > 1 ? options.inSampleSize : 1;
            // For 90 and 270 the crop was worked out on the displayed shape; map it onto the
            // decoded bitmap, whose sides are swapped.
            boolean sideways = rotationAngle == 90 || rotationAngle == 270;
            // Continuing: the swap gives left 1000, top 0 and a 2000 × 3000 crop on the stored 400
            // × 300 decode, so cropLeft is 100, cropTop 0 and the region 200 × 300.
            if (sideways) {
                float swap = left;
                left = top;
                top = swap;
                swap = cropWidth;
                cropWidth = cropHeight;
                cropHeight = swap;
            }
            int cropLeft = (int) Math.ceil(left / scale);
            if (cropLeft < 0) {
                cropLeft = 0;
            }
            int cropTop = (int) Math.ceil(top / scale);
            if (cropTop < 0) {
                cropTop = 0;
            }
            float scaledWidth = cropWidth / scale;
            int bitmapCropWidth = (int) Math.floor(scaledWidth);
            if (cropLeft + bitmapCropWidth > bitmap.getWidth()) {
                bitmapCropWidth = bitmap.getWidth() - cropLeft;
            }
            float scaledHeight = cropHeight / scale;
            int bitmapCropHeight = (int) Math.floor(scaledHeight);
            if (cropTop + bitmapCropHeight > bitmap.getHeight()) {
                bitmapCropHeight = bitmap.getHeight() - cropTop;
            }
            if (bitmapCropWidth > 0 && bitmapCropHeight > 0) {
                // The 90° rotation turns the 200 × 300 region into 300 × 200. The factors are 300
                // / 300 and 200 / 200, so the result is exactly the thumbnail size.
                matrix.postScale(thumbWidth / (sideways ? scaledHeight : scaledWidth), thumbHeight / (sideways ? scaledWidth : scaledHeight));
                try {
                    retBitmap = Bitmap.createBitmap(bitmap, cropLeft, cropTop, bitmapCropWidth, bitmapCropHeight, matrix, true);
                } catch (Exception e) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        return null;
                    }
                }
                // Only a distinct result lets the decoded bitmap be recycled without losing the
                // thumbnail.
                if (retBitmap != bitmap) {
                    bitmap.recycle();
                }
                Runtime r = Runtime.getRuntime();
                Log.d("BitmapUtil", "xxx最大可用内存:" + (r.maxMemory() / 1048576) + "M");
                Log.d("BitmapUtil", "xxx当前可用内存:" + (r.totalMemory() / 1048576) + "M");
                Log.d("BitmapUtil", "xxx当前空闲内存:" + (r.freeMemory() / 1048576) + "M");
                Log.d("BitmapUtil", "xxx当前已使用内存:" + ((r.totalMemory() - r.freeMemory()) / 1048576) + "M");
            }
        }
        return retBitmap;
    }

    /**
     * Decodes with a sample size equal to the pixel area over screen width × UIUtil.dip2px(…,
     * 30), at least 1. Example: an 8000 × 200 image, a 1080 px screen and 90 from dp2px give
     * 1600000 / 97200, so 16.
     */
    public static Drawable screenWaveform(Context context, String mWaveformPath) {
        if (!FileUtils.isFileExists(mWaveformPath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mWaveformPath, options);
        float square = (float) options.outWidth * options.outHeight;
        options.inSampleSize = (int) (square / (UIUtil.getScreenWidth(BaseApplication.instance) * UIUtil.dip2px(BaseApplication.instance, 30.0f)));
        options.inSampleSize = options.inSampleSize < 1 ? 1 : options.inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mWaveformPath, options);
        if (bitmap == null) {
            return null;
        }
        // The BitmapDrawable takes its density from the context's Resources.
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return drawable;
    }

    /**
     * Decodes a waveform image and returns the horizontal slice from startPercent to endPercent of
     * its width. The sampling divisor is 15 times the one in screenWaveform, so subsampling starts
     * only for larger images: the 8000 × 200 example gives 1600000 / 1458000, so 1. A missing
     * file, or a startPercent not below endPercent, returns null.
     */
    public static Drawable waveformCut(Context context, String mWaveformPath, float startPercent, float endPercent) {
        if (!FileUtils.isFileExists(mWaveformPath) || startPercent >= endPercent) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mWaveformPath, options);
        float square = (float) options.outWidth * options.outHeight;
        options.inSampleSize = (int) (square / ((UIUtil.getScreenWidth(BaseApplication.instance) * UIUtil.dip2px(BaseApplication.instance, 30.0f)) * 15));
        options.inSampleSize = options.inSampleSize < 1 ? 1 : options.inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mWaveformPath, options);
        if (bitmap == null) {
            return null;
        }
        // Example: an 8000-wide bitmap with 0.25 and 0.5 gives x 2000 and width 4000, so a
        // 2000-pixel slice at full height. Percents outside 0–1 push the slice past the bitmap,
        // createBitmap throws, and the catch recycles the bitmap and returns null.
        int x = (int) (bitmap.getWidth() * startPercent);
        Bitmap source;
        try {
            int width = (int) (bitmap.getWidth() * endPercent);
            source = Bitmap.createBitmap(bitmap, x, 0, width - x, bitmap.getHeight(), (Matrix) null, true);
        } catch (Exception e) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return null;
        }
        // For 0 to 1 the slice can be the decoded bitmap itself, so the original is recycled only
        // when a separate slice came back.
        if (source != bitmap) {
            bitmap.recycle();
        }
        if (source == null) {
            return null;
        }
        Drawable drawable = new BitmapDrawable(context.getResources(), source);
        return drawable;
    }
}

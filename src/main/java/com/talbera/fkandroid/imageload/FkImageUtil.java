/*
 * Decodes image files into Bitmaps that fit both the GL texture limit and the heap that is left,
 * then turns and scales them. Both loaders read only the image bounds first. They pick an
 * inSampleSize so the decode stays small, and they finish with a Matrix passed to
 * Bitmap.createBitmap. load_scaled_bitmap sends the file's EXIF orientation through
 * calc_image_sample_size and calc_image_rot_and_scale. Both swap width and height for 90-degree
 * orientations, so the request applies to the upright image.
 */
package com.talbera.fkandroid.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES10;
import android.os.Build;

import com.talbera.fkandroid.view.FkDisplayUtil;
import com.talbera.fkcommon.FkLog;
import com.talbera.fkcommon.FkMisc;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

public class FkImageUtil
{
    /**
     * OUTER covers the requested box, and one edge may run past it. INNER fits inside the box.
     * STRETCH scales each axis to the box on its own.
     */
    public static final int SCALE_MODE_OUTER = 0;
    public static final int SCALE_MODE_INNER = 1;
    public static final int SCALE_MODE_STRETCH = 2;
    
    
    /**
     * Cache for get_max_texture_size, shared by every call. The flag is set only when GL reported
     * a positive value, so after a fallback the next call asks again.
     */
    private static int MAX_TEXTURE_SIZE = 0;
    private static boolean MAX_TEXTURE_SIZE_GOT = false;
    
    
    /**
     * An image with its long edge within the texture limit and a 4-byte-per-pixel size under the
     * heap budget is decoded as it is. Any other image is decoded with a sample size, then scaled
     * so its long edge equals the limit, which may have been halved. Returns null when the sampled
     * decode or the final scaling fails.
     */
    public static Bitmap load_bitmap(String path)
    {
        System.gc();
        
        // Decode image size only
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        
        int src_max_edge = Math.max(options.outWidth, options.outHeight);
        int limit_edge_length = get_max_texture_size();
        long src_byte_size = options.outWidth * options.outHeight * 4;
        long heap_size = get_heap_rest_size();
        // The budget is four fifths of the heap that is still available: 100 MB free gives 80 MB.
        long load_bitmap_limit = (heap_size * 4) / 5;
        Bitmap src_bitmap = null;
        
        
        if (src_max_edge > limit_edge_length || src_byte_size >= load_bitmap_limit)
        {
            options.inJustDecodeBounds = false;
            float scale = (float)src_max_edge / (float)limit_edge_length;

            
            // Sample size is floor(log2(scale)) + 1, and at least 1. Example: a 5000 px edge with a
            // 2048 limit gives scale 2.44, log2 1.29, so inSampleSize is 2. An edge within the limit
            // that only the heap budget brought here gives a scale below 1, and so 1.
            double num = Math.log(scale) / Math.log(2);
            int num_i = (int)Math.floor(num);
            options.inSampleSize = Math.max(num_i + 1, 1);
            
            
            long src_byte_size2 = src_byte_size / (options.inSampleSize*options.inSampleSize);
            float src2screen_scale = (float)limit_edge_length / (float)Math.max(options.outWidth, options.outHeight);
            // The result is sized as the image shrunk so its long edge equals the limit, at the
            // screen's bits per pixel.
            long screen_byte_size = (long)((options.outWidth * options.outHeight)*(src2screen_scale*src2screen_scale)* FkDisplayUtil.get_screen_bpp() / 8f);
         
            FkLog.verbose("src = %d, result = %d, total = %d, heap = %d", src_byte_size2, screen_byte_size, src_byte_size2 + screen_byte_size, load_bitmap_limit);
            // While the sampled source and the result together exceed the budget, halve the source
            // again, which quarters its bytes. If that is still not enough, also halve the target
            // edge, which quarters the result. Example: a 12 MB source plus a 10 MB result against
            // 16 MB takes sample 4, giving 3 + 10 = 13 MB, and the loop ends.
            for(;;)
            {
                long size = src_byte_size2 + screen_byte_size;
                if (size <= load_bitmap_limit)
                    break;
                
                options.inSampleSize *= 2;
                src_byte_size2 /= 4;
                FkLog.verbose("low-memory, souce-down-sample %d", options.inSampleSize);
                FkLog.verbose("src = %d, result = %d, total = %d, heap = %d", src_byte_size2, screen_byte_size, src_byte_size2 + screen_byte_size, load_bitmap_limit);
                
                if (src_byte_size2 + screen_byte_size > load_bitmap_limit)
                {
                    limit_edge_length /= 2;
                    screen_byte_size /= 4;
                    
                    FkLog.verbose("low-memory, result-scale-down %d", limit_edge_length);
                    FkLog.verbose("src = %d, result = %d, total = %d, heap = %d", src_byte_size2, screen_byte_size, src_byte_size2 + screen_byte_size, load_bitmap_limit);
                }        
            }
            
            
            src_bitmap = BitmapFactory.decodeFile(path, options);
            if (src_bitmap == null)
            {
                FkLog.error("fail-to-load %s", path);
                return null;
            }
            
            
            scale = (float)limit_edge_length / (float)Math.max(src_bitmap.getWidth(), src_bitmap.getHeight());
            Matrix mat = new Matrix();
            mat.postScale(scale, scale);
            try
            {
                Bitmap return_bitmap = Bitmap.createBitmap(src_bitmap, 0, 0, src_bitmap.getWidth(), src_bitmap.getHeight(), mat, true);
                // createBitmap can hand back the source itself when the matrix changes nothing.
                // Recycling it then would free the bitmap being returned.
                if (return_bitmap != src_bitmap)
                    src_bitmap.recycle();
                
                return return_bitmap;
            }
            catch(Error e)
            {
                FkLog.error("low-memory,  rest = %d", get_heap_rest_size());
                e.printStackTrace();
                if (src_bitmap != null) src_bitmap.recycle();
                return null;
            }
        }
        
        
        // load directly
        return BitmapFactory.decodeFile(path);
    }
    
    
    /**
     * Returns null when the file is missing or cannot be decoded. With no_expand set, the result
     * is never larger than the original image.
     */
    public static Bitmap load_scaled_bitmap(String path, int req_width, int req_height, int scale_mode, boolean no_expand)
    {
        if (!new File(path).exists())
            return null;
                
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        
        ExifInterface exif_if = null;
        // When the EXIF data can't be read, exif_if stays null. The helpers below take that as
        // orientation 0, which means no rotation.
        try{ exif_if = new ExifInterface(path); }
        catch(Exception e) {}
        
        // These are the full-size bounds. The sampled bitmap is smaller, and the no_expand limit
        // needs the original size.
        int src_w = options.outWidth;
        int src_h = options.outHeight;
        
        
        options.inSampleSize = calc_image_sample_size(options, exif_if, req_width, req_height, scale_mode);
        options.inJustDecodeBounds = false;
        Bitmap src_bitmap = BitmapFactory.decodeFile(path, options);
        if (src_bitmap == null)
        {
            FkLog.error("fail-to-load %s", path);
            return null;
        }
        
        
        int rot_and_scale = get_exif_orientation(exif_if);
        Bitmap resized_bitmap = create_scaled_bitmap(src_bitmap, src_w, src_h, rot_and_scale, req_width, req_height, scale_mode, no_expand, true);
        
        return resized_bitmap;
    }
    
    
    /**
     * Orientation goes into the matrix first and scale second. The frame size (the decoded bitmap)
     * and the original size are both swapped for quarter-turn orientations, so they describe the
     * upright image.
     */
    private static Matrix calc_image_rot_and_scale(Bitmap src_bitmap, int src_w, int src_h, int rot_and_scale, int req_w, int req_h, int scale_mode, boolean no_expand)
    {
        Matrix mat = new Matrix();
        post_matrix_image_orientation(mat, rot_and_scale);
        
    
        float frame_w = (float) src_bitmap.getWidth();
        float frame_h = (float) src_bitmap.getHeight();

        if (FkImageUtil.is_90_degrees_rotated(rot_and_scale))
        {
            float tmp = frame_w;
            frame_w = frame_h;
            frame_h = tmp;
            
            int int_tmp = src_w;
            src_w = src_h;
            src_h = int_tmp;
        }

        
        float max_tex = get_max_texture_size();
        FkLog.verbose("max-tex %.2f", max_tex);
        float scale_x;
        float scale_y;
        
        
        if (scale_mode == FkImageUtil.SCALE_MODE_STRETCH)
        {
            // Each axis is scaled to the request on its own. Each scale is capped so the edge
            // stays within the texture limit.
            scale_x = Math.min((float) req_w / frame_w, max_tex / frame_w);
            scale_y = Math.min((float) req_h / frame_h, max_tex / frame_h);
        }
        else
        {
            float limited_s = Math.min(max_tex / frame_w, max_tex / frame_h);
            
            float s;
            // Example: a 1000x750 frame into 500x500 gives 0.5 and 0.667. OUTER takes 0.667, for
            // 667x500, which covers the box. INNER takes 0.5, for 500x375, which fits inside it.
            if (scale_mode == FkImageUtil.SCALE_MODE_OUTER)
            {
                s = Math.max((float) req_w / frame_w, (float) req_h / frame_h);
            }
            else
            {
                s = Math.min((float) req_w / frame_w, (float) req_h / frame_h);
            }
            
            s = Math.min(s, limited_s);
            scale_x = scale_y = s;
            
            FkLog.verbose("limit-scale %.2f", limited_s);
        }

        
        // Never scale beyond the original image size
        if (no_expand)
        {
            // src_w / frame_w is the scale back to the original size. For example, a 4000 px edge
            // decoded at sample 4 as 1000 px caps the scale at 4.
            scale_x = Math.min(scale_x, (float) src_w / frame_w);
            scale_y = Math.min(scale_y, (float) src_h / frame_h);
        }
        
        FkLog.verbose("require %d,  %d", req_w, req_h);
        FkLog.verbose("original %d,  %d", src_w, src_h);
        FkLog.verbose("scale = %.2f, %.2f", scale_x, scale_y);
        FkLog.verbose("scaled %.2f,  %.2f", src_w * scale_x, src_h * scale_y);
        
        mat.postScale(scale_x, scale_y);
        return mat;
    }
    
    
    /**
     * Before Honeycomb, 4096 is assumed without a query. If GL reports no positive size, 2048 is
     * returned and the flag stays false.
     */
    private static int get_max_texture_size() {
        if (MAX_TEXTURE_SIZE == 0 || !MAX_TEXTURE_SIZE_GOT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                IntBuffer buffer = IntBuffer.allocate(1);
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, buffer);
                MAX_TEXTURE_SIZE = buffer.get(0);
                if (MAX_TEXTURE_SIZE <= 0) {
                    MAX_TEXTURE_SIZE = 2048;
                } else {
                    MAX_TEXTURE_SIZE_GOT = true;
                }
            } else {
                MAX_TEXTURE_SIZE = 4096;
            }
        }
        return MAX_TEXTURE_SIZE;
    }
    
    
    private static long get_heap_rest_size()
    {
        Runtime rt = Runtime.getRuntime();
        long max_heap_size = rt.maxMemory();
        long used_heap_size = rt.totalMemory() - rt.freeMemory(); 
        long rest_heap_size = max_heap_size - used_heap_size;
        return rest_heap_size;
    }
    
    
    /**
     * Appends the transform that makes an image stored with EXIF orientation rot upright. Normal,
     * 0 and unknown values add nothing. Transpose and transverse each combine a quarter turn with
     * a horizontal mirror.
     */
    public static void post_matrix_image_orientation(Matrix m, int rot)
    {
        switch (rot)
        {
        case ExifInterface.ORIENTATION_NORMAL:
            break;
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            m.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            m.postRotate(180);
            break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            m.postScale(1, -1);
            break;
        case ExifInterface.ORIENTATION_TRANSPOSE:
            m.postRotate(90);
            m.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_90:
            m.postRotate(90);
            break;
        case ExifInterface.ORIENTATION_TRANSVERSE:
            m.postRotate(-90);
            m.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            m.postRotate(-90);
            break;
        default:
            break;
        }
    }
    
    public static boolean is_90_degrees_rotated(int value)
    {
        switch (value)
        {
        case ExifInterface.ORIENTATION_TRANSPOSE:
        case ExifInterface.ORIENTATION_ROTATE_90:
        case ExifInterface.ORIENTATION_TRANSVERSE:
        case ExifInterface.ORIENTATION_ROTATE_270:
            return true;
        case ExifInterface.ORIENTATION_NORMAL:
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        case ExifInterface.ORIENTATION_ROTATE_180:
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        default:
            return false;
        }
    }
    
    
    /**
     * Returns 0 when exif_if is null or the tag is absent, and post_matrix_image_orientation
     * treats 0 as no change.
     */
    public static int get_exif_orientation(ExifInterface exif_if)
    {
        int rot_and_scale
        = (exif_if != null) ? exif_if.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                                              : 0;
                        
        return rot_and_scale;
    }
    
    
    /**
     * For a bitmap already in memory, its own size serves as the original size, so no_expand keeps
     * it from growing. With recycle set, the source is freed unless createBitmap returned it.
     */
    public static Bitmap create_scaled_bitmap(Bitmap src_bitmap, int exif_rotation, int req_width, int req_height, int scale_mode, boolean no_expand, boolean recycle)
    {
        int src_w = src_bitmap.getWidth();
        int src_h = src_bitmap.getHeight();
        return create_scaled_bitmap(src_bitmap, src_w, src_h, exif_rotation, req_width, req_height, scale_mode, no_expand, recycle);
    }
    
    
    private static Bitmap create_scaled_bitmap(Bitmap src_bitmap, int src_w, int src_h, int exif_rot_and_scale, int req_width, int req_height, int scale_mode, boolean no_expand, boolean recycle)
    {
        Matrix scale_rot = FkImageUtil.calc_image_rot_and_scale(src_bitmap, src_w, src_h, exif_rot_and_scale, req_width, req_height, scale_mode, no_expand);
        Bitmap return_bitmap = Bitmap.createBitmap(src_bitmap, 0, 0, src_bitmap.getWidth(), src_bitmap.getHeight(), scale_rot, true);
        if (recycle && src_bitmap != return_bitmap)
            src_bitmap.recycle();
        
        return return_bitmap;
    }
    
    
    /**
     * Picks a power-of-two sample from the ratio of the upright source to the request. INNER uses
     * the larger axis ratio and the other modes the smaller, and log2 is rounded to the nearest
     * integer. Example: 4000x3000 into 1000x1000 gives ratios 4 and 3. INNER takes 4, so size 4.
     * OUTER takes 3, whose log2 of 1.58 rounds to 2, so size 4 as well, and the 1000x750 decode is
     * scaled up later to cover the box. Ratios below the square root of 2 give 1.
     */
    private static int calc_image_sample_size(BitmapFactory.Options options, ExifInterface exif_if, int req_width, int req_height, int scale_mode)
    {
        float src_w = options.outWidth;
        float src_h = options.outHeight;
        
        boolean load_source_mode = (Math.max(options.outWidth, options.outHeight) <= 1980);
        int min_sample_size = load_source_mode ? 1 : 1;
        int size = min_sample_size;
        
        int rot_and_scale = (exif_if != null) ? exif_if.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                                              : 0;
                        
        if (FkImageUtil.is_90_degrees_rotated(rot_and_scale))
        {
            float tmp = src_w;
            src_w = src_h;
            src_h = tmp;
        }
        
        if (scale_mode == FkImageUtil.SCALE_MODE_INNER)
        {
            double wr = src_w / req_width;
            double hr = src_h / req_height;
            double scale = Math.max(wr, hr);
            double log = Math.log(scale) / Math.log(2);
            size = Math.max((int) Math.pow(2, Math.floor(0.5 + log)), min_sample_size);
        }
        else
        {
            double wr = src_w / req_width;
            double hr = src_h / req_height;
            double scale = Math.min(wr, hr);
            double log = Math.log(scale) / Math.log(2);
            size = Math.max((int) Math.pow(2, Math.floor(0.5 + log)), min_sample_size);
        }
        
        return size;
    }    
    
    /**
     * Creates an empty .nomedia file if none exists, so the Android media scanner skips the
     * directory. Failures are ignored.
     */
    public static void create_nomedia(File cache_dir)
    {
        File nomedia_file = new File(cache_dir, ".nomedia");
        if (!nomedia_file.exists())
        {
            FileOutputStream fos = null;
            try{ fos = new FileOutputStream(nomedia_file); }
            catch(Exception e) {}
            finally { FkMisc.close_silently(fos); }            
        }
    }
    
}

/*
 * Lets a form pick an image through an ACTION_GET_CONTENT chooser and turns the returned Uri into
 * a local file path. invoke_get_content starts the chooser, and the caller passes the result
 * Intent to result_to_local_file. A file Uri is reported at once. Any other Uri is resolved by a
 * background task behind a cancelable progress dialog. That task uses the provider's DATA path
 * when that file exists and otherwise copies the stream into a file the Listener supplies. Results
 * are Bundles built by make_result and read back with get_image_file_path and is_copied_image.
 */
package com.talbera.fkandroid.imageload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.talbera.fkandroid.dialog.FkAsyncTask;
import com.talbera.fkandroid.dialog.FkDialogEventListener;
import com.talbera.fkandroid.dialogtpl.FkCancelableProgressDialog;
import com.talbera.fkandroid.fragment.FkRootForm;
import com.talbera.fkcommon.FkFileUtil;
import com.talbera.fkcommon.FkLog;
import com.talbera.fkcommon.FkMisc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class GetImageContentHelper
{

    /**
     * make_get_content_save_file must return a writable file for the copy. Its suffix comes from
     * the display name's extension, or is empty when the provider gives no name.
     */
    public static interface Listener<T extends FkRootForm>
    {
        void on_get_content_complete(T form, Bundle result);
        void on_get_content_canceled(T form);
        File make_get_content_save_file(Context context, String image_file_suffix);
    }

    
    static private final String
            KEY_IS_COPIED_IMAGE,
            KEY_IMAGE_PATH;
    
    static
    {
        KEY_IS_COPIED_IMAGE = "istempcopy";
        KEY_IMAGE_PATH = "imagepath";
    }
    
    
    /**
     * True when the path names a copy this helper wrote. False when it is a file found through the
     * provider or given by a file Uri.
     */
    public static boolean is_copied_image(Bundle result)
    {
        return result.getBoolean(KEY_IS_COPIED_IMAGE);
    }
    
    public static String get_image_file_path(Bundle result)
    {
        return result.getString(KEY_IMAGE_PATH);
    }
    
    
    /**
     * A null file stores a null path.
     */
    private static Bundle make_result(File file, boolean is_copied_image)
    {
        Bundle result = new Bundle();
        result.putString(KEY_IMAGE_PATH, (file != null) ? file.getPath() : null);
        result.putBoolean(KEY_IS_COPIED_IMAGE, is_copied_image);
        
        return result;
    }
    
    
    public static void invoke_get_content(FkRootForm form, int request_code)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);                    
        
        form.start_activity(intent, request_code);
    }
    
    
    /**
     * For a file Uri, the listener is called before this method returns. For other Uris it is
     * called through the progress dialog's complete or cancel handlers.
     */
    public static <T extends FkRootForm> void result_to_local_file(final T form, Intent intent, FkCancelableProgressDialog.Builder<T> progress_dialog_builder, final Listener<T> listener)
    {
        final Uri uri = intent.getData();
        FkLog.verbose("uri = %s", uri.toString());
        
        
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE))
        {
            // file スキームの uri
            read_file_schema(form, uri, listener);
        }
        else
        {
            read_content_schema_with_dialog(form, uri, progress_dialog_builder, listener);
        }
    }

    
    
    
    private static <T extends FkRootForm> void read_content_schema_with_dialog(T form, final Uri uri, FkCancelableProgressDialog.Builder<T> progress_dialog_builder, final Listener<T> listener)
    {
        final ContentResolver resolver = form.get_activity().getContentResolver();
        final Context context = form.get_activity().getApplicationContext();

        
        progress_dialog_builder
        .on_complete(new FkDialogEventListener<T>()
        {
            @Override
            public void on_event(T fragment, Bundle result)
            {
                // A null result is a copy that failed; the pick ends as if canceled.
                if (result == null) listener.on_get_content_canceled(fragment);
                else listener.on_get_content_complete(fragment, result);                
            }
        })
        .on_cancel(new FkDialogEventListener<T>()
        {
            @Override
            public void on_event(T fragment, Bundle result)
            {
                listener.on_get_content_canceled(fragment);
            }
        })
        .start(new FkAsyncTask()
        {
            @Override
            public void request_cancel()
            {
                m_canceled = true;
                FkLog.verbose("receive-cancel-request");
            }

            
            // Set by request_cancel and polled by the task. It is volatile, so a set from another
            // thread is seen in the copy loop.
            private volatile boolean m_canceled = false;

            
            @Override
            public Bundle start()
            {
                FkLog.verbose("start-read-content-scheme-task");
                
                try{ Thread.sleep(0); } catch(InterruptedException e) { e.printStackTrace(); }
                
                Cursor cursor = null;
                try
                {
                    String[] projection = null;
                    String selection = null;
                    String[] selectionArgs = null;
                    String sortOrder = null;
                    // The query asks for every column with no filter. The cursor may be null, and
                    // the outer finally closes it on every return path.
                    cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);

                    // はじめにローカルファイルとしての読み込み出来るか試みる
                    FkLog.verbose("try-as-local-file");
                    // A provider that exposes a DATA path to an existing file lets the file be
                    // used in place, with no copy.
                    File local_file = try_local_file(cursor, uri);
                    if (m_canceled) return null;
                    
                    if (local_file != null)
                    {
                        FkLog.verbose("OK, local-file");
                        return make_result(local_file, false);
                    }


                    // ローカルファイルとして読み込めなかった場合、保存用ファイルにコピー
                    FkLog.verbose("could-not-treat-as-local-file");
                    String suffix = get_file_suffix(cursor);
                    File copy_to_file = listener.make_get_content_save_file(context, suffix);
                    FkLog.verbose("so, copy-it-to %s", copy_to_file.toString());


                    InputStream in = null;
                    FileOutputStream out = null;
                    try
                    {
                        in = resolver.openInputStream(uri);
                        out = new FileOutputStream(copy_to_file);

                        byte[] buf = new byte[4096];

                        // Copies in 4096-byte chunks. Cancellation is checked after each read and
                        // before its write; on cancel, the partial file is deleted and null is
                        // returned.
                        for(;;)
                        {
                            int len = in.read(buf);
                            if (len == -1)
                                break;
                            else
                            {
                                if (m_canceled)
                                {
                                    out.flush();
                                    if (copy_to_file.exists())
                                        copy_to_file.delete();
                                    
                                    return null;
                                }

                                out.write(buf, 0, len);
                            }
                        }

                        out.flush();
                        FkLog.verbose("finish-copy");
                        
                        
                        FkLog.verbose("finish-read-content-scheme-task");
                        return make_result(copy_to_file, true);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        // The partial copy is deleted, as on cancel.
                        copy_to_file.delete();
                    }
                    finally
                    {
                        FkMisc.close_silently(out);
                        FkMisc.close_silently(in);
                    }
                }
                finally
                {
                    if (cursor != null)
                        cursor.close();
                }
                
                // Reached after an exception in the copy; the null result reports it as canceled.
                return null;
            }
        });
    }
    
    
    /**
     * Returns an empty string when the cursor is null or empty or lacks the DISPLAY_NAME column.
     */
    private static String get_file_suffix(Cursor cursor)
    {
        String suffix = "";

        if (cursor != null && cursor.moveToFirst())
        {
            int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (idx != -1)
            {
                String file_name = cursor.getString(idx);
                suffix = FkFileUtil.get_extension(file_name);
            }
        }        

        
        return suffix;
    }

    
    /**
     * Returns null when there is no row, no DATA column or value, or the file at that path does not
     * exist.
     */
    private static File try_local_file(Cursor cursor, Uri uri)
    {
        File local_file = null;
        
        if (cursor != null && cursor.moveToFirst())
        {
            int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (idx != -1 && !cursor.isNull(idx))
            {
                String file_path = cursor.getString(idx);
                local_file = new File(file_path);
                if (!local_file.exists())
                    local_file = null;
            }
        }
        
        return local_file;
    }
    
    
    /**
     * The path is used directly and marked not copied; whether it exists is not checked.
     */
    private static <T extends FkRootForm> void read_file_schema(T form, Uri uri, Listener<T> listener)
    {
        File file = new File(uri.getPath());
        listener.on_get_content_complete(form, GetImageContentHelper.make_result(file, false));
    }    
}

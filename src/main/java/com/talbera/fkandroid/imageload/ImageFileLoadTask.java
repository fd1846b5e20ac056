/*
 * Decodes one image file on an AsyncTask and hands the Bitmap to a weakly held listener. It runs
 * either through execute, or through post_execute, which sends it through ImageLoadTaskQueue one
 * task at a time. Queued tasks report back to the queue when they finish or are cancelled, so the
 * next one starts. A bitmap with no receiver is recycled.
 */
package com.talbera.fkandroid.imageload;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class ImageFileLoadTask extends AsyncTask<String, Void, Bitmap>
{
    public interface Listener
    {
        void on_image_file_load_finished(Bitmap bitmap);
    }
    

    
    /**
     * Kept so onCancelled can recycle a bitmap that finished loading after cancellation.
     */
    private Bitmap m_bitmap;
    private WeakReference<Listener> m_listener;
    private boolean m_is_queue_task = false;

    
    
    private String m_posted_path;
    
    
    
    
    public ImageFileLoadTask(Listener listener)
    {
        m_listener = new WeakReference<Listener>(listener);
    }
    

    @Override
    protected Bitmap doInBackground(String... params)
    {
        String path = params[0];
        Bitmap return_bitmap = null;
        if (path != null)
        {
            m_bitmap = load_bitmap(path);
            return_bitmap = m_bitmap;
        }
        
        
        // Queued tasks release the queue here, on the background thread. Clearing the flag stops
        // onPostExecute from reporting a second time.
        if (m_is_queue_task)
        {
            ImageLoadTaskQueue.get_instance().on_finish_task(this);
            m_is_queue_task = false;
        }
        
        
        return return_bitmap;
    }


    public void post_execute(String path)
    {
        m_posted_path = path;
        m_is_queue_task = true;
        ImageLoadTaskQueue.get_instance().push_task(this);
    }
    
    
    /**
     * Called by the queue. Returning false, for a cancelled task or one with no path, makes the
     * queue drop it and try the next.
     */
    protected boolean execute_posted_task()
    {
        boolean result = true;
        
        if (m_posted_path == null || isCancelled())
        {
            result = false;
        }
        else
        {
            execute(m_posted_path);
        }
        
        return result;
    }
    
    
    protected Bitmap load_bitmap(String path)
    {
        return FkImageUtil.load_bitmap(path);
    }
    
    
    
    /**
     * Dropping the listener first means onPostExecute recycles the bitmap if it still runs.
     */
    public void cancel()
    {
        m_listener = null;
        
        cancel(true);
    }
    
    
    
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        
        if (m_bitmap != null)
        {
            m_bitmap.recycle();
            m_bitmap = null;
        }

        if (m_is_queue_task)
        {
            ImageLoadTaskQueue.get_instance().on_cancele_task(this);
        }
    }
    
        
    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        m_bitmap = null;
        
        if (!isCancelled() && m_listener != null && m_listener.get() != null)
            m_listener.get().on_image_file_load_finished(bitmap);
        else
        {
            if (bitmap != null)  // 受け取り手がいないのでメモリを解放する
            bitmap.recycle();
        }
        
        
        if (m_is_queue_task)
        {
            ImageLoadTaskQueue.get_instance().on_finish_task(this);
        }
    }
    

    
}

/*
 * Runs posted ImageFileLoadTasks one at a time, and the task running is the head of the list.
 * push_task starts a task only when it becomes the head. on_finish_task removes the finished task
 * and starts the next, dropping any that refuse to run. Every method locks m_queue, since tasks
 * report from background threads as well.
 */
package com.talbera.fkandroid.imageload;

import java.util.ArrayList;

public class ImageLoadTaskQueue
{
    private static final ImageLoadTaskQueue m_instance = new ImageLoadTaskQueue(); 

    static ImageLoadTaskQueue get_instance(){ return m_instance; }
    
    
    
    private ArrayList<ImageFileLoadTask> m_queue = new ArrayList<ImageFileLoadTask>(16);
    
    
    private ImageLoadTaskQueue()
    { }

    
    void push_task(ImageFileLoadTask task)
    {
        synchronized (m_queue)
        {
            m_queue.add(task);
            if (m_queue.size() == 1)
            {
                if (!task.execute_posted_task())
                    m_queue.remove(0);
            }
        }
    }
    
    /**
     * A cancelled head counts as finished, so the next task starts. Any other cancelled task is
     * only removed.
     */
    void on_cancele_task(ImageFileLoadTask task)
    {
        synchronized(m_queue)
        {
            if (m_queue.size() > 0 && m_queue.get(0) == task)
            {
                on_finish_task(task);
            }
            else
            {
                m_queue.remove(task);
            }
        }
    }
    
    void on_finish_task(ImageFileLoadTask task)
    {
        synchronized(m_queue)
        {
            m_queue.remove(task);
            for(;;)
            {
                if (m_queue.size() > 0)
                {
                    task = m_queue.get(0);
                    if (!task.execute_posted_task())
                    {
                        m_queue.remove(0);
                    }
                    else
                        break;
                }
                else
                    break;
            }
        }
    }
}

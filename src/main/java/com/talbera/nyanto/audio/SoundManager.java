/*
 * Process-wide holder for a pool of short sound effects loaded from a list file in the assets.
 * create_instance builds and loads the pool only while no instance exists. get_instance returns
 * null before creation and after release_instance has disposed the pool. play_se does nothing when
 * sound is disabled, after dispose, or when the ringer is not in normal mode.
 * play_tag_associated_se picks a random effect index from the colour tag, and suspend and resume
 * pass straight through to the pool.
 */
package com.talbera.nyanto.audio;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;

import com.talbera.fkcommon.FkMisc;
import com.talbera.fksound.SoundEffectPool;
import com.talbera.fksound.SoundEffectPoolBuilderFromListFile;

public class SoundManager
{
    private static SoundManager m_instance = null;
    
    private SoundEffectPool m_sePool = null;
    private Context m_context;
    
    private boolean m_disabled = false;
    
    public static void create_instance(Context context)
    {
        if (m_instance == null)
        {
            m_instance = new SoundManager();
            m_instance.init(context);
        }
    }

    public static void release_instance()
    {
        if (m_instance != null)
        {
            m_instance.dispose();
            m_instance = null;
        }
    }

    public static SoundManager get_instance()
    {
        return m_instance;
    }
    
    private void init(Context context)
    {
        m_sePool = new SoundEffectPool();
        m_sePool.set_max_streams(4);
        m_sePool.load_sounds_from_file(
                        context.getAssets(),
                        "audio/se/se_list.txt",
                        new SoundEffectPoolBuilderFromListFile("audio/se/"));
        // Keeps the application context rather than the caller's, so the long-lived instance holds
        // no reference to an activity.
        m_context = context.getApplicationContext();
    }
    
    private void dispose()
    {
        if (m_sePool != null)
        {
            m_sePool.release();
            m_sePool = null;
        }
    }
    
    public void suspend()
    {
        if (m_sePool != null)
        {
            m_sePool.suspend();            
        }
    }
    
    public void resume(AssetManager am)
    {
        if (m_sePool != null)
        {
            m_sePool.resume(am);            
        }
    }
    
    public void set_sound_disabled(boolean disabled)
    {
        m_disabled = disabled;
    }
    
    public void play_se(int se_id)
    {
        if (m_disabled) return;
        // After dispose the pool is null, so a stale reference to this object plays nothing
        // instead of failing.
        if (m_sePool == null) return;
        
        AudioManager am = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);        
        // Silent and vibrate modes both suppress effects; only normal ringer mode plays them.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
        {
            m_sePool.play(se_id);
        }
    }
    
    public void play_tag_associated_se(int colorTag)
    {
        // Tag 5 picks one of the two effects after the first 11; other tags pick one of the first 11.
        final int offset_lion = 11;
        int range;
        int base;
        
        switch (colorTag)
        {
        case 5:
            range = 2;
            base = offset_lion;
            break;
        default:
            range = offset_lion;
            base = 0;
            break;
        }
        
        // nextInt(range) gives 0 to range-1, so tag 5 yields index 11 or 12, and any other tag,
        // for example 2, yields 0 to 10.
        int index = base + FkMisc.get_random().nextInt(range);
        play_se(index);
    }
}

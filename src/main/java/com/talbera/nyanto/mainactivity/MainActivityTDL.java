/*
 * Main screen activity hosting the task-list fragment, a right-side menu drawer, a wallpaper view,
 * an overlay canvas and a fade mask. The drawer stays locked closed until open_menu_drawer opens
 * it; its listener unlocks it while open and relocks it and clears m_isOnMenu when it closes.
 * Starting another activity fades the mask out, a returned result fades it back in, and m_faded
 * carries that state across instance-state save and restore. Wallpaper and skin changes go both to
 * the views and to the stored options, and a skin change restarts the activity.
 */
package com.talbera.nyanto.mainactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.talbera.fkandroid.fragment.FkFragment;
import com.talbera.fkcommon.FkLog;
import com.talbera.nyanto.ActivityFadeView;
import com.talbera.nyanto.AppOptionsTDL;
import com.talbera.nyanto.FragmentContainerActivityTDL;
import com.talbera.nyanto.R;
import com.talbera.nyanto.appwidget.NyantoAppWidgetProvider;
import com.talbera.nyanto.skin.SkinPreference;
import com.talbera.nyanto.tasklist.TaskListFragmentTDL;
import com.talbera.nyanto.tasklist.TaskListItemHiliteCanvasView;
import com.talbera.nyanto.wallpaper.WallpaperSettings;
import com.talbera.nyanto.wallpaper.WallpaperView;

public class MainActivityTDL extends FragmentContainerActivityTDL
{
    /**
     * Static and mutable; AboutDialog reads it to decide whether to show the debug revision.
     */
    public static boolean FK_DEBUG_BUILD = false;

    @Override
    protected int get_activity_layout_id() {
        return R.layout.activity_main_with_navigation;
    }

    @Override
    protected int get_fragment_frame_id() {
        return R.id.container;
    }

    @Override
    protected FkFragment create_startup_fragment(Bundle savedInstanceState) {
        return new TaskListFragmentTDL();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init_view();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        FkLog.verbose("ON-NEW-INTENT");
    }

    private WallpaperView m_wallpaperView;
    private DrawerLayout m_menuDrawer;
    private TaskListItemHiliteCanvasView m_listOverlayCanvas;

    private void init_view()
    {
        // binding...
        m_wallpaperView = (WallpaperView) find_view_by_id(R.id.wallpaper_view);
        m_menuDrawer = (DrawerLayout) find_view_by_id(R.id.menu_drawer_layout);

        // Locked closed, the drawer cannot be swiped open, so only open_menu_drawer or the menu
        // key can open it.
        m_menuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        m_menuDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                // Unlocking while open lets the user swipe the drawer shut.
                m_menuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                m_menuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // m_isOnMenu is cleared only here, after the drawer has fully closed, not when
                // closing is requested.
                m_isOnMenu = false;
            }
        });


        m_listOverlayCanvas = (TaskListItemHiliteCanvasView) find_view_by_id(R.id.main_canvas);

        init_background_mask_view();
    }

    /**
     * True from the moment opening is requested until the drawer reports closed; the footer's add
     * button is ignored while it is set.
     */
    private boolean m_isOnMenu;

    public void open_menu_drawer()
    {
        m_menuDrawer.openDrawer(Gravity.RIGHT);
        m_isOnMenu = true;
    }

    public void close_menu_drawer()
    {
        m_menuDrawer.closeDrawer(Gravity.RIGHT);
    }

    public boolean is_menu_closed()
    {
        // A null drawer counts as closed; otherwise a drawer visible on either side counts as
        // open.
        return (m_menuDrawer == null) ||
            !(m_menuDrawer.isDrawerVisible(Gravity.RIGHT) ||
                    m_menuDrawer.isDrawerVisible(Gravity.LEFT));
    }

    public boolean is_on_menu() { return m_isOnMenu; }

    private ActivityFadeView m_backgroundMaskView;

    private void init_background_mask_view()
    {
        m_backgroundMaskView = (ActivityFadeView) find_view_by_id(R.id.mask_overlay);
    }

    /**
     * Whether the mask is currently faded out; it is saved so a recreated activity can restore the
     * same look.
     */
    private boolean m_faded;

    // <@Activity>
    @Override
    public void on_start_other_activity(int request_code)
    {
        // The mask starts fading and the flag is set before the base class starts the other
        // activity.
        m_backgroundMaskView.start_fade_out();
        m_faded = true;

        super.on_start_other_activity(request_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        m_faded = false;
        m_backgroundMaskView.start_fade_in();
    }
    // </@Activity>

    private static String SAVE_STATE_FADED = "state-faded";

    // <@Activity>
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVE_STATE_FADED, m_faded);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // When no value was saved the mask is treated as not faded.
        m_faded = savedInstanceState.getBoolean(SAVE_STATE_FADED, false);

        // The mask is reset straight to 1.0 when faded and 0.0 otherwise, so it does not replay an
        // animation.
        m_backgroundMaskView.reset(m_faded ? 1.0f : 0.0f);
    }
    // </@Activity>

    public TaskListItemHiliteCanvasView get_overlay_canvas()
    {
        return m_listOverlayCanvas;
    }

    void show_about_dialog()
    {
        AboutDialog.builder(this).show_dialog();
    }

    void delete_all_finished_tasks()
    {
        FkFragment fr = this.get_current_fragment();
        if (fr instanceof TaskListFragmentTDL) {
            ((TaskListFragmentTDL)fr).delete_all_finished_tasks();
        }
    }

    // <@Activity>
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = true;

        // The do/while(false) block lets break skip the super call: the menu key toggles the
        // drawer and counts as handled, and any other key goes to the base class.
        do {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (this.is_menu_closed()) {
                    this.open_menu_drawer();
                } else {
                    this.close_menu_drawer();
                }
                break;
            }

            handled = super.onKeyUp(keyCode, event);
        } while (false);

        return handled;
    }
    // </@Activity>

    public void on_modify_wallpaper_settings(WallpaperSettings settings)
    {
        // Applies settings for preview to the wallpaper view and to the task list, if it is the
        // current fragment, without saving them.
        if (m_wallpaperView != null) {
            m_wallpaperView.on_modify_settings(settings);
        }

        FkFragment fr = get_current_fragment();
        if (fr instanceof TaskListFragmentTDL) {
            ((TaskListFragmentTDL)fr).on_modify_wallpaper_settings(settings);
        }
    }

    void on_wallpaper_settings_changed(WallpaperSettings settings)
    {
        // Saves the settings and the task background colors derived from them (normal and
        // finished) in the app options.
        AppOptionsTDL.get_instance(this).set_wallpaper_settings(settings, this);

        int bgc = TaskListFragmentTDL.get_task_background_color(settings);
        int bgcf = TaskListFragmentTDL.get_task_background_color_finished(settings);

        AppOptionsTDL.get_instance(this).set_task_background_color(bgc, bgcf, this);
    }

    void on_cancel_wallpaper_settings()
    {
        // Undoes a preview: the wallpaper view is told to cancel, and the task list gets the saved
        // settings back from the app options.
        if (m_wallpaperView != null) {
            m_wallpaperView.on_cancel_wallpaper_settings();
        }

        FkFragment fr = get_current_fragment();
        if (fr instanceof TaskListFragmentTDL) {
            ((TaskListFragmentTDL)fr).on_modify_wallpaper_settings(
                AppOptionsTDL.get_instance(this).get_wallpaper_settings());
        }
    }

    void on_skin_selected(int skinIndex)
    {
        // FIXME: it's very heavy way to apply skin. it should rebuild views at onResume() by applying skin

        if (SkinPreference.get_instance(this).get_current_skin_index() != skinIndex)
        {
            // re-construction activity
            this.finish();
            SkinPreference.get_instance(this).set_skin_index(skinIndex, this);

            // create new activity (equivalent to recreate())
            Intent intent = new Intent(this, MainActivityTDL.class);
            startActivity(intent);

            this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_stay_on);

            NyantoAppWidgetProvider.notify_skin_changed(this.getApplicationContext());
        }
    }
}

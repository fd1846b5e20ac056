/*
 * Footer bar holding the add-task and menu buttons, with backgrounds and pressed states taken from
 * the skin. Add-task starts TaskActivity to create a new task unless the menu is on; the menu
 * button opens the drawer through the hosting MainActivityTDL.
 */
package com.talbera.nyanto.mainactivity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.talbera.nyanto.R;
import com.talbera.nyanto.UtilTDL;
import com.talbera.nyanto.taskedit.TaskActivity;

public class MainActivityTDLFooter extends TiledBgContainer
{
    public MainActivityTDLFooter(Context context)
    {
        this(context, null);
    }

    public MainActivityTDLFooter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // <@Override>
    @Override
    protected void on_init_view(AttributeSet attrs)
    {
        super.on_init_view(attrs);

        // The context is cast to MainActivityTDL, so this footer can only be inflated directly in
        // that activity.
        final MainActivityTDL viewRoot = (MainActivityTDL)this.getContext();

        Button taskAddButton = (Button) set_view_on_click_listener(R.id.footer_add_task_button, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Taps on add are ignored while the menu drawer is open or still closing, that is,
                // until it reports closed.
                if (!viewRoot.is_on_menu()) {
                    // Starts the task editor with request code 0 and fade animations;
                    // MainActivityTDL's on_start_other_activity and onActivityResult fade the mask
                    // around it.
                    TaskActivity.starter()
                            .from(viewRoot, 0)
                            .anim_start(R.anim.activity_fade_in, R.anim.activity_stay_on)
                            .anim_end(R.anim.activity_stay_on, R.anim.activity_fade_out)
                            .start_create_new_task();
                }
            }
        });

        Button menuButton = (Button) this.find_view_by_id(R.id.footer_menu_button);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                viewRoot.open_menu_drawer();
            }
        });


        TypedArray ta = this.getContext().obtainStyledAttributes(R.styleable.AppSkin);
        // The try/finally ensures the typed array is recycled even if setting either drawable
        // throws.
        try {
            // Each button gets a two-state selector built from a normal and a pressed skin
            // attribute.
            UtilTDL.set_background_styled_selector_2states_drawable(
                    ta, taskAddButton, R.styleable.AppSkin_skinAddButtonBg,
                    R.styleable.AppSkin_skinAddButtonBgPressed);

            UtilTDL.set_background_styled_selector_2states_drawable(
                    ta, menuButton, R.styleable.AppSkin_skinMenuButtonBg,
                    R.styleable.AppSkin_skinMenuButtonBgPressed);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected int get_layout_id() { return R.layout.view_main_activity_footer; }

    @Override
    protected int get_bg_id() { return R.styleable.AppSkin_skinFooterBg; }
    // </@Override>
}

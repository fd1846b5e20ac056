/*
 * Gives the widget host a new row factory, bound to the application context, for each request.
 */
package com.talbera.nyanto.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NyantoRemoteViewsService extends RemoteViewsService
{
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NyantoRemoteViewsFactory(getApplicationContext());
    }

}

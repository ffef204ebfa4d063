/*
 * Serves the widget list a GoalRemoteViewsFactory built from the application context and the
 * binding intent.
 */
package com.britera.home_widget

import android.content.Intent
import android.widget.RemoteViewsService
import widget.GoalRemoteViewsFactory

class GoalWidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return GoalRemoteViewsFactory(applicationContext, intent)
    }

}

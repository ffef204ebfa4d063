/*
 * Builds and refreshes the home-screen goal widget. On each update it fills a RemoteViews layout
 * with weekday headings (today highlighted), a click action on the root, and a list whose rows
 * come from GoalWidgetService. Row clicks return to this same provider as broadcasts through one
 * shared pending-intent template. onReceive turns the item-click action into a start of
 * MainActivity. Update broadcasts reach onUpdate through the base class first; after that, the
 * list data of every instance is marked changed so the rows reload.
 */
package com.britera.home_widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.britera.MainActivity
import com.britera.goal_tracker.R
import java.time.LocalDateTime
import o7.a_2

/**
 * Provides functionality for handling Home Screen widget instances
 */
class GoalAppWidgetProvider : AppWidgetProvider() {

    /**
     * Index-aligned with dayLabelIds and ordered Monday first, because setWeekdayTitles reads both
     * lists with the same index and picks today's title by a Monday-based index.
     */
    private val titleIds = listOf(
        { R.id.mon_title },
        { R.id.tue_title },
        { R.id.wed_title },
        { R.id.thu_title },
        { R.id.fri_title },
        { R.id.sat_title },
        { R.id.sun_title },
    )

    private val dayLabelIds = listOf(
        { R.string.mon },
        { R.string.tue },
        { R.string.wed },
        { R.string.thu },
        { R.string.fri },
        { R.string.sat },
        { R.string.sun },
    )

    private fun setWeekdayTitles(context: Context, views: RemoteViews) {
        // Driven by titleIds' size, so dayLabelIds needs at least as many entries.
        titleIds.indices.forEach { i ->
            views.setTextViewText(titleIds[i](), context.getText(dayLabelIds[i]()))

            // Every title gets the default color first, so after the loop only today's title
            // differs. For example, on Sunday dayOfWeek.value is 7, which gives index 6,
            // sun_title.
            views.setTextColor(titleIds[i](), context.getColor(R.color.weekDayTitleColor))
        }

        // Highlight today's weekday (Monday = index 0)
        views.setTextColor(
            titleIds[LocalDateTime.now().dayOfWeek.value - 1](),
            context.getColor(R.color.focusedWeekdayColor)
        )
    }

    private fun setRootClickIntent(context: Context, views: RemoteViews) {
        val pendingIntent = a_2.a.a(
            context,
            MainActivity::class.java,
            Uri.parse("homeWidgetData://message?message=app_lunched_from_empty_home_widget_message")
        )

        // Binds the root click to the pending intent built above, so taps outside the list open
        // the app.
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Each instance gets a freshly built RemoteViews holding the full state, since
        // updateAppWidget replaces whatever the instance showed before.
        appWidgetIds.forEach { appWidgetId ->
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, android.R.attr.minWidth)
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, android.R.attr.minHeight)
            appWidgetManager.updateAppWidgetOptions(appWidgetId, options)

            val views = RemoteViews(context.packageName, R.layout.widget_layout)

            setRootClickIntent(context, views)
            setWeekdayTitles(context, views)

            //ListView
            views.setRemoteAdapter(R.id.widgetListView, Intent(context, GoalWidgetService::class.java))
            // The template carries no action or extras. The action and EMPTY_GOAL_CLICKED_EXTRA
            // that onReceive checks must come from the rows' fill-in intents. FLAG_MUTABLE lets
            // those fill-ins be merged in.
            val emptyGoalClickIntentTemplate = Intent(context, GoalAppWidgetProvider::class.java)
            val emptyGoalClickPendingIntentTemplate = PendingIntent.getBroadcast(
                context,
                0,
                emptyGoalClickIntentTemplate,
                PendingIntent.FLAG_MUTABLE
            )
            views.setPendingIntentTemplate(R.id.widgetListView, emptyGoalClickPendingIntentTemplate)

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        super.onReceive(context, intent)
        // super.onReceive has already run, so an update broadcast has reached onUpdate before the
        // branch below.
        if (intent.action == "com.hamidovhamid.widget.ITEM_CLICK_ACTION") {
            // A null context makes this a no-op.
            context?.let { context ->
                val clickIntent = Intent(context, MainActivity::class.java).apply {
                    // Needed because the activity is started from a broadcast context rather than
                    // from an activity.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // Only empty-goal clicks get the launch action and the same message URI as the
                    // root click. Other item clicks open MainActivity with a plain intent.
                    if (intent.getBooleanExtra("EMPTY_GOAL_CLICKED_EXTRA", false)) {
                        action = "es.antonborri.home_widget.action.LAUNCH"
                        data = Uri.parse("homeWidgetData://message?message=app_lunched_from_empty_home_widget_message")
                    }
                }
                context.startActivity(clickIntent)
            }
        } else if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            // Covers every instance of this provider, not only the ones named in the broadcast.
            // The list factory is asked to reload its rows.
            context?.let {
                val mgr = AppWidgetManager.getInstance(it)
                val me = ComponentName(it, GoalAppWidgetProvider::class.java)

                mgr.notifyAppWidgetViewDataChanged(
                    mgr.getAppWidgetIds(me),
                    R.id.widgetListView
                )
            }
        }
    }
}

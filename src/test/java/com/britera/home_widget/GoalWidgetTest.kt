/*
 * Drives the goal widget under Robolectric. The shadow AppWidgetManager creates a widget instance,
 * and the tests inspect its drawn views, click it, send broadcasts to GoalAppWidgetProvider and
 * read the next started activity. The widget is created lazily on first use of id, and JUnit
 * builds a new test object per test, so each test gets its own instance. started formats the next
 * started intent in the same shape as launched, so a whole launch can be compared as one string.
 */
package com.britera.home_widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViews
import android.widget.TextView
import com.britera.MainActivity
import com.britera.goal_tracker.R
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the widget as the launcher does: adds it, lets it draw, clicks it, lists its goals. */
@RunWith(RobolectricTestRunner::class)
class GoalWidgetTest {
    private val context = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    private val id by lazy { widgets.createWidget(GoalAppWidgetProvider::class.java, R.layout.widget_layout) }
    private val itemClick = "com.hamidovhamid.widget.ITEM_CLICK_ACTION"
    private val launched = "com.britera.MainActivity es.antonborri.home_widget.action.LAUNCH " +
        "homeWidgetData://message?message=app_lunched_from_empty_home_widget_message"

    /**
     * The !! makes the test fail at once if the layout lacks the view.
     */
    private fun title(viewId: Int) = widgets.getViewFor(id).findViewById<TextView>(viewId)!!

    /**
     * Null parts print as "null", which the plain-row case in
     * rowClickOpensAppWithMessageOnlyForEmptyGoal expects.
     */
    private fun started() = shadowOf(context).nextStartedActivity.run { "${component?.className} $action $dataString" }

    @Test
    fun updateDrawsWeekdaysAndRootClickOpensAppWithMessage() {
        val titles = listOf(R.id.mon_title, R.id.tue_title, R.id.wed_title, R.id.thu_title, R.id.fri_title, R.id.sat_title, R.id.sun_title).map(::title)
        assertEquals("Mon Tue Wed Thu Fri Sat Sun", titles.joinToString(" ") { it.text })
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so Wednesday gives index 2 into
        // titles.
        val today = LocalDate.now().dayOfWeek.value - 1
        assertEquals(context.getColor(R.color.focusedWeekdayColor), titles[today].currentTextColor)
        // Takes the next day as an unfocused title, wrapping Sunday's index 6 around to Monday's
        // 0.
        assertEquals(context.getColor(R.color.weekDayTitleColor), titles[(today + 1) % 7].currentTextColor)
        widgets.getViewFor(id).performClick()
        assertEquals(launched, started())
    }

    @Test
    fun rowClickOpensAppWithMessageOnlyForEmptyGoal() {
        for (empty in listOf(true, false)) {
            GoalAppWidgetProvider().onReceive(context, Intent(itemClick).putExtra("EMPTY_GOAL_CLICKED_EXTRA", empty))
            // A non-empty row still opens MainActivity, but with no action and no data.
            assertEquals(if (empty) launched else "com.britera.MainActivity null null", started())
        }
    }

    @Test
    fun updateBroadcastRedrawsWidget() {
        // The title is changed first, so the assertion passes only if the update broadcast redraws
        // it.
        title(R.id.mon_title).text = "x"
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        GoalAppWidgetProvider().onReceive(context, update)
        assertEquals("Mon", title(R.id.mon_title).text.toString())
    }

    @Test
    fun mainActivityStartsFromRootClick() {
        widgets.getViewFor(id).performClick()
        // Starts MainActivity from the intent that the click produced.
        Robolectric.buildActivity(MainActivity::class.java, shadowOf(context).nextStartedActivity).setup()
    }

    @Test
    fun listShowsSharedGoalsOrOneEmptyGoal() {
        val factory = Robolectric.setupService(GoalWidgetService::class.java).onGetViewFactory(Intent())
        val prefs = context.getSharedPreferences("HomeWidgetPreferences", android.content.Context.MODE_PRIVATE)
        fun rows(): List<String> {
            factory.onDataSetChanged()
            return List(factory.count) {
                // Applying the row as a collection child stores its fill-in intent under the view
                // tag read below.
                val views = factory.getViewAt(it).apply { addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }
                val row = views.apply(context, null) as TextView
                val fillIn = (row.getTag(com.android.internal.R.id.fillInIntent) as RemoteViews.RemoteResponse).getLaunchOptions(row).first
                "${row.text} ${fillIn.action} ${fillIn.getBooleanExtra("EMPTY_GOAL_CLICKED_EXTRA", false)}"
            }
        }
        prefs.edit().putString("goals", """["Run","Read"]""").commit()
        assertEquals(listOf("Run $itemClick false", "Read $itemClick false"), rows())
        // Clearing removes "goals", so the factory falls back to "[]" and shows only the
        // placeholder row.
        prefs.edit().clear().commit()
        assertEquals(listOf("${context.getString(R.string.empty_goal)} $itemClick true"), rows())
    }
}

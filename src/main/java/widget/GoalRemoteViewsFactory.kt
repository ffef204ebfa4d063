/*
 * Turns goal titles that the app stored as a JSON string array into the widget's list rows.
 * onDataSetChanged reloads them into goals, which getCount and getViewAt then read. With no goals,
 * a single row shows the empty_goal text instead.
 */
package widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.britera.goal_tracker.R
import org.json.JSONArray

/** Serves the widget's list: a row per goal that the app shared, or one empty-goal row. */
class GoalRemoteViewsFactory(private val context: Context, intent: Intent) :
    RemoteViewsService.RemoteViewsFactory {

    private var goals = emptyList<String>()

    override fun onCreate() {}

    override fun onDataSetChanged() {
        // A missing "goals" key falls back to "[]", which gives zero goals.
        val array = JSONArray(
            context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).getString("goals", "[]")
        )
        goals = List(array.length()) { array.getString(it) }
    }

    override fun onDestroy() {}

    /**
     * Never below 1, so an empty list still yields one placeholder row at position 0.
     */
    override fun getCount() = maxOf(goals.size, 1)

    override fun getViewAt(position: Int) = RemoteViews(context.packageName, R.layout.goal_row).apply {
        val empty = goals.isEmpty()
        setTextViewText(R.id.goal_title, if (empty) context.getText(R.string.empty_goal) else goals[position])
        // The extra tells the click handler whether the placeholder row was tapped.
        setOnClickFillInIntent(
            R.id.goal_title,
            Intent("com.hamidovhamid.widget.ITEM_CLICK_ACTION").putExtra("EMPTY_GOAL_CLICKED_EXTRA", empty)
        )
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount() = 1

    override fun getItemId(position: Int) = position.toLong()

    override fun hasStableIds() = true
}

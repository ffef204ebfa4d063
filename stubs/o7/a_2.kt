// Stand-in for a Flutter plugin's helper that no registry here serves.
package o7

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens an activity with the plugin's launch action and a URI. */
class a_2 {
    companion object a {
        fun a(context: Context, activity: Class<*>, uri: Uri): PendingIntent = PendingIntent.getActivity(
            context, 0, Intent(context, activity).setAction("es.antonborri.home_widget.action.LAUNCH").setData(uri),
            PendingIntent.FLAG_IMMUTABLE
        )
    }
}

// Stand-in for Flutter's engine activity, which is not rebuilt here.
package io.flutter.embedding.android

import android.app.Activity

/** A plain activity that draws no Flutter screen. */
open class d_2 : Activity()

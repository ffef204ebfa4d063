/*
 * Declares the activity that the widget's click intents start; it adds no members of its own.
 */
package com.britera

import io.flutter.embedding.android.d_2

class MainActivity: d_2()

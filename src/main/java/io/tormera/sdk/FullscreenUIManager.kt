/*
 * Puts the window into immersive mode when the object is created and reports the insets that
 * content must keep clear of. Callers pass safeInsets() to padding helpers, so the value must be
 * read after the window's decor view is attached to get non-empty insets.
 */
package io.tormera.sdk

import android.graphics.Rect
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Hides the system bars of window and tells the insets that content must keep clear of.
 */
internal class FullscreenUIManager(private val window: Window) {
    /**
     * Runs in the constructor, so creating a FullscreenUIManager hides the status and navigation
     * bars at once. A swipe from the edge shows them only temporarily.
     */
    init {
        WindowCompat.getInsetsController(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /** The display cutout and system bar insets, in dp; empty before the window is attached. */
    fun safeInsets(): Rect {
        // Combining the cutout and system bar types gives, on each side, the larger of the two
        // insets.
        val insets = ViewCompat.getRootWindowInsets(window.decorView)
            ?.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())
            ?: return Rect()
        // Pixels are divided by density and truncated. With density 2.75, a 132 px top inset
        // becomes 48 dp.
        val density = window.decorView.resources.displayMetrics.density
        return Rect(
            (insets.left / density).toInt(),
            (insets.top / density).toInt(),
            (insets.right / density).toInt(),
            (insets.bottom / density).toInt()
        )
    }
}

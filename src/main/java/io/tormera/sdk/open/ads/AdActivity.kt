/*
 * Hosts a full-screen ad. onCreate parses the launch Intent, decodes the optional icon, checks
 * connectivity once and builds an AdUiModel that survives recreation through a ViewModel factory.
 * It then records a show attempt, tracks the latest lifecycle event in Compose state and draws
 * AdSurfaceContent under a dark Material theme. Closing is driven by the model: once isClosing
 * turns true, a coroutine tied to the lifecycle calls finish.
 */
package io.tormera.sdk.open.ads

import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import io.tormera.sdk.AdIntentParser
import io.tormera.sdk.EventStore
import io.tormera.sdk.FullscreenUIManager
import io.tormera.sdk.ThemeColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The full-screen ad screen, started by a host app with the extras that AdIntentParser reads.
 * It finishes at once when they cannot be read.
 */
class AdActivity : ComponentActivity() {
    internal lateinit var fullscreenUIManager: FullscreenUIManager
        private set
    private lateinit var adUiModel: AdUiModel
    private val isActivityVisible = mutableStateOf(false)
    /**
     * Snapshot state, so AdSurfaceContent recomposes with each lifecycle event the observer below
     * records.
     */
    private var lastLifecycleEvent by mutableStateOf(Lifecycle.Event.ON_CREATE)
    private val bitmap = mutableStateOf<ImageBitmap?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A parse failure finishes the activity before any show attempt is tracked or content is
        // drawn.
        val launch = try {
            AdIntentParser.fromIntent(intent)
        } catch (e: IllegalStateException) {
            finish()
            return
        }
        val eventSink = EventStore.sink(this)
        // A missing path, or a file that fails to decode, leaves the icon null.
        bitmap.value = launch.iconPath?.let { BitmapFactory.decodeFile(it) }?.asImageBitmap()
        @Suppress("DEPRECATION")
        val isOnline = getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
        // The factory runs only when no AdUiModel exists yet for this activity. After recreation
        // the model keeps the launch data and icon it was first built with.
        adUiModel = ViewModelProvider(this, viewModelFactory {
            initializer { AdUiModel(launch, bitmap.value, isOnline, eventSink) }
        })[AdUiModel::class.java]
        fullscreenUIManager = FullscreenUIManager(window)
        // Runs on each onCreate that parses successfully, recreations included.
        eventSink.recordShowAttempt(launch.adType)
        lifecycle.addObserver(LifecycleEventObserver { _, event -> lastLifecycleEvent = event })
        lifecycleScope.launch {
            // Suspends until isClosing is true, and returns at once if it already is. The
            // coroutine is cancelled with the lifecycle.
            snapshotFlow { adUiModel.isClosing }.first { it }
            finish()
        }
        setContent {
            MaterialTheme(
                colors = darkColors(
                    background = ThemeColors.backgroundColor,
                    surface = ThemeColors.surfaceColor,
                    secondary = ThemeColors.accentColor,
                    onSecondary = ThemeColors.textPrimary,
                )
            ) {
                AdSurfaceContent(this, isActivityVisible, lastLifecycleEvent, bitmap, adUiModel.isEndScreenShown)
            }
        }
    }

    internal fun viewModel() = adUiModel

    internal object VisibilityState {
        fun isVisible(state: State<Boolean>) = state.value
    }
}

/**
 * Marks the ad screen visible a moment after it is shown.
 */
internal suspend fun visibilityEffect(isActivityVisible: MutableState<Boolean>) {
    // For the first 300ms after this starts, anything gated on the flag stays off.
    delay(300)
    isActivityVisible.value = true
}

/*
 * Starts the Android app: it builds the root navigation component, installs the Android location
 * and payment implementations into AppModule, and connects runtime permission results to the
 * PermissionHandler. It then turns on edge-to-edge drawing with dark bar icons and hands the root
 * component to the shared Compose UI. The root gets a permission check callback rather than a
 * fixed answer. That callback reads permissionHandler, so the handler must be set before anything
 * calls it.
 */
package com.ixdaria.alpharupee

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import com.arkivanov.decompose.defaultComponentContext
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.location.AndroidLocationProvider
import com.ixdaria.alpharupee.navigation.decompose.DefaultRootComponent
import com.ixdaria.alpharupee.payment.AndroidPaymentGateway
import com.ixdaria.alpharupee.payment.registerEasebuzzLauncher
import com.ixdaria.alpharupee.permissions.PermissionHandler
import com.ixdaria.alpharupee.permissions.defaultPermissions

class MainActivity : ComponentActivity() {

    /**
     * This is set at the start of onCreate. Reading it before then throws
     * UninitializedPropertyAccessException, and areRequiredPermissionsGranted would hit that if
     * called too early.
     */
    lateinit var permissionHandler: PermissionHandler
    override fun onCreate(savedInstanceState: Bundle?) {
        registerEasebuzzLauncher(this)
        super.onCreate(savedInstanceState)
        //permission handler setup
        permissionHandler = PermissionHandler()
        permissionHandler.setContext(this)
        // The root receives a method reference, so permission state is checked each time the root
        // calls it instead of once here.
        val root =
            DefaultRootComponent(
                componentContext = defaultComponentContext(),
                requiredPermissionsGranted = this::areRequiredPermissionsGranted
            )

        //location manager setup
        AppModule.locationProvider = AndroidLocationProvider(this)

        // Register Activity Result for runtime permissions
        val requestPermissionLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) { permissions ->
                permissionHandler.handleResult(permissions)
            }

        // The launcher is created inside onCreate because the Activity Result API requires
        // registration before the activity is started. Grant results come back through
        // handleResult.
        permissionHandler.setLauncher(requestPermissionLauncher)
        AppModule.paymentGateway = AndroidPaymentGateway(this)
        //enable Edge to edge display
        enableEdgeToEdge()
        //Set up light status and navigation bar icons
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // A light appearance gives dark icons, which stay readable over light content drawn behind
        // the edge-to-edge bars.
        controller.isAppearanceLightStatusBars = true
        controller.isAppearanceLightNavigationBars = true


        setContent {
            AndroidApp(this, root)

        }
    }

    /**
     * Collects the Android permission strings of the non-optional entries and removes duplicates,
     * then returns true only if each one is granted. For example, required A with X and Y,
     * optional B with Z, and required C with Y give the list X, Y.
     */
    internal fun areRequiredPermissionsGranted(): Boolean {
        val requiredPermissions =
            defaultPermissions
                .filter { !it.isOptional }
                .flatMap { it.androidPermissions }
                .distinct()

        // The all() call below would also return true for an empty list, so this only exits early.
        if (requiredPermissions.isEmpty()) return true

        return requiredPermissions.all {
            permissionHandler.checkPermission(it)
        }
    }
}

package io.lorlavex.digiboost.ui.fragments

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Holds no state; each call starts its own Glide load bound to the lifecycle of the given context.
 */
object StepTwoGifHelper {

    /**
     * Load a GIF from the assets folder into the given ImageView.
     * @param context The context (activity or fragment context).
     * @param imageView The ImageView to load the GIF into.
     * @param gifFileName The file name of the GIF in the assets directory (e.g., "your_gif.gif").
     */
    fun loadGifFromAssets(context: Context, imageView: ImageView, gifFileName: String) {
        Glide.with(context)
            .asGif()
            .load("file:///android_asset/$gifFileName")
            .apply(
                RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA) // Cache the GIF
                .centerCrop() // Optional for resizing the GIF
            )
            .into(imageView)
    }

    /**
     * Load a GIF from the drawable folder into the given ImageView.
     * @param context The context (activity or fragment context).
     * @param imageView The ImageView to load the GIF into.
     * @param drawableResId The resource ID of the GIF in the drawable folder (e.g., R.drawable.your_gif).
     */
    fun loadGifFromDrawable(context: Context, imageView: ImageView, drawableResId: Int) {
        Glide.with(context)
            .asGif()
            .load(drawableResId)
            .into(imageView)
    }

    /**
     * Load a GIF from a URL into the given ImageView.
     * @param context The context (activity or fragment context).
     * @param imageView The ImageView to load the GIF into.
     * @param name The file name of the GIF; also used to find a drawable placeholder of the same name.
     */
    fun loadGifFromUrl(context: Context, imageView: ImageView, name: String) {
        val baseUrl = "https://cdn.gif-assets.example/sdk/gifs/"
        // Plain concatenation, so name must carry its extension: "intro.gif" gives baseUrl
        // followed by "intro.gif".
        val gifUrl = baseUrl+name
        // Cuts at the first dot, so "intro.gif" looks up the drawable "intro", and a name with no
        // dot is used whole. getIdentifier returns 0 when no drawable matches.
        val placeholder = context.resources.getIdentifier(name.substringBefore("."),"drawable", context.packageName)
        // Shown when the download or the GIF decode fails.
        val errorDrawable = android.R.drawable.ic_menu_close_clear_cancel
        Glide.with(context)
            .asGif()
            .load(gifUrl)
            .apply(
                RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA) // Cache the GIF
                .centerCrop() // Optional for resizing the GIF
                .placeholder(placeholder)
                .error(errorDrawable)
            )
            .into(imageView)
    }

    /**
     * Load a GIF into the given ImageView with customizable options.
     * @param context The context (activity or fragment context).
     * @param imageView The ImageView to load the GIF into.
     * @param gifSource The source of the GIF (can be a URL, drawable resource ID, or asset path).
     * @param placeholder Resource ID of a placeholder image to display while loading.
     * @param errorDrawable Resource ID of a drawable to display in case of an error.
     * @param centerCrop Whether to apply center crop scaling to the GIF (optional).
     */
    fun loadGifWithOptions(
        context: Context,
        imageView: ImageView,
        gifSource: Any,  // This can be a URL (String), drawable resource ID (Int), or asset path (String)
        placeholder: Int? = null,
        errorDrawable: Int? = null,
        centerCrop: Boolean = true
    ) {
        // The runtime type of gifSource decides how Glide loads it; an Int is read as a resource
        // ID. asGif makes the load fail when the source is not a GIF, which shows errorDrawable if
        // one is given.
        val requestBuilder = Glide.with(context)
            .asGif()
            .load(gifSource)

        // The RequestOptions calls below change options in place, so their return values need not
        // be reassigned.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.DATA)

        // Apply center crop if needed
        if (centerCrop) {
            options.centerCrop()
        }

        // Set placeholder if provided
        placeholder?.let {
            options.placeholder(it)
        }

        // Set error drawable if provided
        errorDrawable?.let {
            options.error(it)
        }

        // The options must be applied before into(), which starts the load.
        requestBuilder
            .apply(options)
            .into(imageView)
    }

    /**
     * Stop the GIF playback on the specified ImageView by clearing its load.
     * @param context The context (activity or fragment context).
     * @param imageView The ImageView where the GIF is being displayed.
     */
    fun pauseGif(context: Context, imageView: ImageView) {
        // Clear the GIF load
        Glide.with(context).clear(imageView)
    }

    /**
     * Resume the GIF playback on the specified ImageView.
     * @param context The context (activity or fragment context).
     * @param imageView The ImageView to resume the GIF on.
     * @param gifSource The source of the GIF (URL, asset path, or drawable resource ID).
     */
    fun resumeGif(context: Context, imageView: ImageView, gifSource: Any) {
        // Re-load the GIF (when resumed, reload it)
        loadGifWithOptions(context, imageView, gifSource)
    }
}

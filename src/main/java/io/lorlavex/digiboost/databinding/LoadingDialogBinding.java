/*
 * Binds the three views of the loading_dialog layout to final fields: a progress bar and two text
 * views for head and sub-head text. inflate builds the layout and calls bind. bind looks up each
 * id in order and throws on the first missing one, so a returned binding never holds a null view.
 */
package io.lorlavex.digiboost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorlavex.digiboost.R;

public final class LoadingDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar pbProgressbar;

  @NonNull
  public final TextView tvLoaderHeadText;

  @NonNull
  public final TextView tvLoaderSubHeadText;

  /**
   * Private, so only bind creates instances, and only after every view has been found.
   */
  private LoadingDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar pbProgressbar, @NonNull TextView tvLoaderHeadText,
      @NonNull TextView tvLoaderSubHeadText) {
    this.rootView = rootView;
    this.pbProgressbar = pbProgressbar;
    this.tvLoaderHeadText = tvLoaderHeadText;
    this.tvLoaderSubHeadText = tvLoaderSubHeadText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the dialog's root view, and parent only shapes its layout
    // params; attaching is done by hand below.
    View root = inflater.inflate(R.layout.loading_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    missingId: {
      // Lookup order decides which id the error names when several are missing; the progress bar
      // is checked first.
      id = R.id.pbProgressbar;
      ProgressBar pbProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (pbProgressbar == null) {
        break missingId;
      }

      id = R.id.tvLoaderHeadText;
      TextView tvLoaderHeadText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoaderHeadText == null) {
        break missingId;
      }

      id = R.id.tvLoaderSubHeadText;
      TextView tvLoaderSubHeadText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoaderSubHeadText == null) {
        break missingId;
      }

      // The root is cast here, after all three lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException at this point.
      return new LoadingDialogBinding((ConstraintLayout) rootView, pbProgressbar, tvLoaderHeadText,
          tvLoaderSubHeadText);
    }
    // Only reached via break, so id holds the first missing view, e.g.
    // "io.lorlavex.digiboost:id/tvLoaderSubHeadText" when only the sub-head text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

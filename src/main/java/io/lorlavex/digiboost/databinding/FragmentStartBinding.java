/*
 * Binds the fragment_start layout: a LinearLayout container, a ProgressBar and two TextViews
 * inside a root ConstraintLayout. inflate builds the view tree and passes it to bind. bind
 * resolves the four children in order and returns the binding, or throws a NullPointerException
 * naming the first child whose id is absent.
 */
package io.lorlavex.digiboost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorlavex.digiboost.R;

public final class FragmentStartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final ProgressBar playerProgressbar;

  @NonNull
  public final TextView tvLoaderHeadText;

  @NonNull
  public final TextView tvLoaderSubHeadText;

  private FragmentStartBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout loadingLayout, @NonNull ProgressBar playerProgressbar,
      @NonNull TextView tvLoaderHeadText, @NonNull TextView tvLoaderSubHeadText) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.playerProgressbar = playerProgressbar;
    this.tvLoaderHeadText = tvLoaderHeadText;
    this.tvLoaderSubHeadText = tvLoaderSubHeadText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would return the parent instead of this layout's root, so
    // the attach is done separately with addView and the root itself goes to bind.
    View root = inflater.inflate(R.layout.fragment_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in the order loadingLayout, player_progressbar, tvLoaderHeadText,
    // tvLoaderSubHeadText; id always names the last one tried.
    missingId: {
      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      // The resource id is player_progressbar while the field is playerProgressbar; a failure
      // message shows the resource form.
      id = R.id.player_progressbar;
      ProgressBar playerProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (playerProgressbar == null) {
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

      return new FragmentStartBinding((ConstraintLayout) rootView, loadingLayout, playerProgressbar,
          tvLoaderHeadText, tvLoaderSubHeadText);
    }
    // Only reached through a break, so id is the missing child's id, converted to its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

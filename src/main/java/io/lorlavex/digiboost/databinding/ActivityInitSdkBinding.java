/*
 * Wraps the activity_init_sdk layout in a holder with typed references to its root
 * ConstraintLayout, a FrameLayout and a FragmentContainerView. Both inflate overloads build the
 * view tree and hand it to bind. bind looks up each child by id and either returns a fully
 * populated binding or throws, naming the first view it could not find.
 */
package io.lorlavex.digiboost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.lorlavex.digiboost.R;

public final class ActivityInitSdkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flFragment;

  @NonNull
  public final FragmentContainerView fragmentHost;

  private ActivityInitSdkBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flFragment, @NonNull FragmentContainerView fragmentHost) {
    this.rootView = rootView;
    this.flFragment = flFragment;
    this.fragmentHost = fragmentHost;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInitSdkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInitSdkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params; attachToRoot is
    // false because any attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.activity_init_sdk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInitSdkBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so on a break it still holds the id that was not found;
    // flFragment is checked before fragment_host.
    missingId: {
      id = R.id.flFragment;
      FrameLayout flFragment = ViewBindings.findChildViewById(rootView, id);
      if (flFragment == null) {
        break missingId;
      }

      id = R.id.fragment_host;
      FragmentContainerView fragmentHost = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHost == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so a root of any other type fails
      // here with ClassCastException.
      return new ActivityInitSdkBinding((ConstraintLayout) rootView, flFragment, fragmentHost);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

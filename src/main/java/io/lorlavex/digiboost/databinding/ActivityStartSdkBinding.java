/*
 * Binds the activity_start_sdk layout, which exposes only its root ConstraintLayout and no child
 * views. inflate creates the tree and passes it to bind, which performs no id lookups.
 */
package io.lorlavex.digiboost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import io.lorlavex.digiboost.R;

public final class ActivityStartSdkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityStartSdkBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartSdkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartSdkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate contract as the other bindings: layout params come from parent, and attaching
    // happens only through addView.
    View root = inflater.inflate(R.layout.activity_start_sdk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartSdkBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check is the only validation before the root is cast
    // to ConstraintLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityStartSdkBinding((ConstraintLayout) rootView);
  }
}

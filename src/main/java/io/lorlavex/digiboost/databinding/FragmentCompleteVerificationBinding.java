/*
 * Gives typed access to the fragment_complete_verification layout: a header ImageView, title,
 * description and redirection TextViews, and a MaterialButton, all under a root ConstraintLayout.
 * Callers get an instance from inflate, which inflates and then delegates to bind, or from bind
 * directly on an existing tree. bind checks each child in turn and throws on the first absent one,
 * so a returned binding never has null fields.
 */
package io.lorlavex.digiboost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorlavex.digiboost.R;

public final class FragmentCompleteVerificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView completeDesc;

  @NonNull
  public final ImageView completeHeader;

  @NonNull
  public final TextView completeTitle;

  @NonNull
  public final MaterialButton reInitiateBtn;

  @NonNull
  public final TextView redirection;

  private FragmentCompleteVerificationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView completeDesc, @NonNull ImageView completeHeader,
      @NonNull TextView completeTitle, @NonNull MaterialButton reInitiateBtn,
      @NonNull TextView redirection) {
    this.rootView = rootView;
    this.completeDesc = completeDesc;
    this.completeHeader = completeHeader;
    this.completeTitle = completeTitle;
    this.reInitiateBtn = reInitiateBtn;
    this.redirection = redirection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCompleteVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCompleteVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding manually means bind receives the layout's own
    // root rather than the parent, which the inflater returns when it attaches.
    View root = inflater.inflate(R.layout.fragment_complete_verification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCompleteVerificationBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is completeDesc, completeHeader, completeTitle, reInitiateBtn, redirection; for
    // example, if only reInitiateBtn is missing, the first three succeed and id is left at
    // R.id.reInitiateBtn.
    missingId: {
      id = R.id.completeDesc;
      TextView completeDesc = ViewBindings.findChildViewById(rootView, id);
      if (completeDesc == null) {
        break missingId;
      }

      id = R.id.completeHeader;
      ImageView completeHeader = ViewBindings.findChildViewById(rootView, id);
      if (completeHeader == null) {
        break missingId;
      }

      id = R.id.completeTitle;
      TextView completeTitle = ViewBindings.findChildViewById(rootView, id);
      if (completeTitle == null) {
        break missingId;
      }

      id = R.id.reInitiateBtn;
      MaterialButton reInitiateBtn = ViewBindings.findChildViewById(rootView, id);
      if (reInitiateBtn == null) {
        break missingId;
      }

      id = R.id.redirection;
      TextView redirection = ViewBindings.findChildViewById(rootView, id);
      if (redirection == null) {
        break missingId;
      }

      // All five children were found; the root is cast to ConstraintLayout for both the private
      // field and the return type of getRoot.
      return new FragmentCompleteVerificationBinding((ConstraintLayout) rootView, completeDesc,
          completeHeader, completeTitle, reInitiateBtn, redirection);
    }
    // The message is "Missing required view with ID: " followed by the package:type/entry name of
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

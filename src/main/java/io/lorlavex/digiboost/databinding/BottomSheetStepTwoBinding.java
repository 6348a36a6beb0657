/*
 * Holds typed references to the views of the bottom_sheet_step_two layout: two ImageViews, two
 * TextViews, an inner ConstraintLayout and the root. The inflate overloads create the tree and
 * call bind. bind resolves the children in a fixed order and stops at the first one that is
 * absent, throwing a NullPointerException with that view's resource name. A successful bind yields
 * a binding whose fields are all non-null.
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

import io.lorlavex.digiboost.R;

public final class BottomSheetStepTwoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView crossIcon;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView note;

  /**
   * Refers to the same object as rootView; bind assigns it from the root instead of searching for
   * it.
   */
  @NonNull
  public final ConstraintLayout phoneNumberLayout;

  @NonNull
  public final ConstraintLayout phoneNumberRelativeLayout;

  @NonNull
  public final TextView sigupText;

  private BottomSheetStepTwoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView crossIcon, @NonNull ImageView imageView, @NonNull TextView note,
      @NonNull ConstraintLayout phoneNumberLayout,
      @NonNull ConstraintLayout phoneNumberRelativeLayout, @NonNull TextView sigupText) {
    this.rootView = rootView;
    this.crossIcon = crossIcon;
    this.imageView = imageView;
    this.note = note;
    this.phoneNumberLayout = phoneNumberLayout;
    this.phoneNumberRelativeLayout = phoneNumberRelativeLayout;
    this.sigupText = sigupText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetStepTwoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetStepTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView does the attaching.
    View root = inflater.inflate(R.layout.bottom_sheet_step_two, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetStepTwoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order crossIcon, imageView, note, phoneNumberRelativeLayout, sigup_text;
    // if both note and sigup_text are absent, only note is reported.
    missingId: {
      id = R.id.crossIcon;
      ImageView crossIcon = ViewBindings.findChildViewById(rootView, id);
      if (crossIcon == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      // Taken by casting rootView instead of by a lookup, so it can never be the missing view
      // reported below.
      ConstraintLayout phoneNumberLayout = (ConstraintLayout) rootView;

      id = R.id.phoneNumberRelativeLayout;
      ConstraintLayout phoneNumberRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberRelativeLayout == null) {
        break missingId;
      }

      id = R.id.sigup_text;
      TextView sigupText = ViewBindings.findChildViewById(rootView, id);
      if (sigupText == null) {
        break missingId;
      }

      return new BottomSheetStepTwoBinding((ConstraintLayout) rootView, crossIcon, imageView, note,
          phoneNumberLayout, phoneNumberRelativeLayout, sigupText);
    }
    // id holds the value set just before the failed lookup; getResourceName renders it as
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

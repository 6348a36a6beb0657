/*
 * Binds the fragment_step_one layout, a screen with a MaterialButton, header and logo ImageViews,
 * an inner ConstraintLayout, four LinearLayout point blocks and ten TextViews. The TextViews are a
 * slider title, one plain description, and a title and description for each of four numbers. The
 * inflate overloads create the tree and hand it to bind, which resolves eighteen children by id in
 * a fixed order and throws on the first that is absent, so a returned binding has every field set.
 * The root ConstraintLayout is exposed both through getRoot and, under another name, as a public
 * field.
 */
package io.lorlavex.digiboost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorlavex.digiboost.R;

public final class FragmentStepOneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as MaterialButton; bind assigns the view with id getOTPButton to this type.
   */
  @NonNull
  public final MaterialButton getOTPButton;

  @NonNull
  public final ImageView headerImage;

  /**
   * An inner ConstraintLayout found among the root's descendants, distinct from phoneNumberLayout.
   */
  @NonNull
  public final ConstraintLayout innerRelativeLayout;

  @NonNull
  public final ImageView logoSection;

  /**
   * Same object as the root; bind does not search for it, so it has no missing-id case.
   */
  @NonNull
  public final ConstraintLayout phoneNumberLayout;

  /**
   * Four LinearLayouts, each resolved on its own by bind; their fields are declared Four, One,
   * Three, Two, matching the lookup order rather than numeric order.
   */
  @NonNull
  public final LinearLayout pointBlockFour;

  @NonNull
  public final LinearLayout pointBlockOne;

  @NonNull
  public final LinearLayout pointBlockThree;

  @NonNull
  public final LinearLayout pointBlockTwo;

  @NonNull
  public final TextView sliderTitle;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDescriptionFour;

  @NonNull
  public final TextView tvDescriptionOne;

  @NonNull
  public final TextView tvDescriptionThree;

  @NonNull
  public final TextView tvDescriptionTwo;

  @NonNull
  public final TextView tvTitleFour;

  @NonNull
  public final TextView tvTitleOne;

  @NonNull
  public final TextView tvTitleThree;

  @NonNull
  public final TextView tvTitleTwo;

  /**
   * Takes all twenty views by position; many neighbouring parameters share a type, so swapping
   * arguments in bind would compile yet wire the wrong views.
   */
  private FragmentStepOneBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton getOTPButton, @NonNull ImageView headerImage,
      @NonNull ConstraintLayout innerRelativeLayout, @NonNull ImageView logoSection,
      @NonNull ConstraintLayout phoneNumberLayout, @NonNull LinearLayout pointBlockFour,
      @NonNull LinearLayout pointBlockOne, @NonNull LinearLayout pointBlockThree,
      @NonNull LinearLayout pointBlockTwo, @NonNull TextView sliderTitle,
      @NonNull TextView tvDescription, @NonNull TextView tvDescriptionFour,
      @NonNull TextView tvDescriptionOne, @NonNull TextView tvDescriptionThree,
      @NonNull TextView tvDescriptionTwo, @NonNull TextView tvTitleFour,
      @NonNull TextView tvTitleOne, @NonNull TextView tvTitleThree, @NonNull TextView tvTitleTwo) {
    this.rootView = rootView;
    this.getOTPButton = getOTPButton;
    this.headerImage = headerImage;
    this.innerRelativeLayout = innerRelativeLayout;
    this.logoSection = logoSection;
    this.phoneNumberLayout = phoneNumberLayout;
    this.pointBlockFour = pointBlockFour;
    this.pointBlockOne = pointBlockOne;
    this.pointBlockThree = pointBlockThree;
    this.pointBlockTwo = pointBlockTwo;
    this.sliderTitle = sliderTitle;
    this.tvDescription = tvDescription;
    this.tvDescriptionFour = tvDescriptionFour;
    this.tvDescriptionOne = tvDescriptionOne;
    this.tvDescriptionThree = tvDescriptionThree;
    this.tvDescriptionTwo = tvDescriptionTwo;
    this.tvTitleFour = tvTitleFour;
    this.tvTitleOne = tvTitleOne;
    this.tvTitleThree = tvTitleThree;
    this.tvTitleTwo = tvTitleTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStepOneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStepOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root matching layout params; attachToRoot stays false so the
    // returned view is this layout's root, with addView doing any attach.
    View root = inflater.inflate(R.layout.fragment_step_one, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStepOneBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, and a break leaves id at the failing view; with pointBlockOne and
    // tvTitleTwo both absent, the message names pointBlockOne because it is tried earlier.
    missingId: {
      id = R.id.getOTPButton;
      MaterialButton getOTPButton = ViewBindings.findChildViewById(rootView, id);
      if (getOTPButton == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.innerRelativeLayout;
      ConstraintLayout innerRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerRelativeLayout == null) {
        break missingId;
      }

      id = R.id.logoSection;
      ImageView logoSection = ViewBindings.findChildViewById(rootView, id);
      if (logoSection == null) {
        break missingId;
      }

      // Cast from rootView rather than looked up, so it sits between logoSection and
      // pointBlockFour without updating id or adding a failure point.
      ConstraintLayout phoneNumberLayout = (ConstraintLayout) rootView;

      // Block containers are tried Four, One, Three, Two, which is the sorted order of their id
      // names.
      id = R.id.pointBlockFour;
      LinearLayout pointBlockFour = ViewBindings.findChildViewById(rootView, id);
      if (pointBlockFour == null) {
        break missingId;
      }

      id = R.id.pointBlockOne;
      LinearLayout pointBlockOne = ViewBindings.findChildViewById(rootView, id);
      if (pointBlockOne == null) {
        break missingId;
      }

      id = R.id.pointBlockThree;
      LinearLayout pointBlockThree = ViewBindings.findChildViewById(rootView, id);
      if (pointBlockThree == null) {
        break missingId;
      }

      id = R.id.pointBlockTwo;
      LinearLayout pointBlockTwo = ViewBindings.findChildViewById(rootView, id);
      if (pointBlockTwo == null) {
        break missingId;
      }

      // sliderTitle and tvDescription come next, before the numbered description views.
      id = R.id.sliderTitle;
      TextView sliderTitle = ViewBindings.findChildViewById(rootView, id);
      if (sliderTitle == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // The numbered descriptions follow the same Four, One, Three, Two order as the blocks.
      id = R.id.tvDescriptionFour;
      TextView tvDescriptionFour = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionFour == null) {
        break missingId;
      }

      id = R.id.tvDescriptionOne;
      TextView tvDescriptionOne = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionOne == null) {
        break missingId;
      }

      id = R.id.tvDescriptionThree;
      TextView tvDescriptionThree = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionThree == null) {
        break missingId;
      }

      id = R.id.tvDescriptionTwo;
      TextView tvDescriptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionTwo == null) {
        break missingId;
      }

      // The titles are resolved last; if every earlier view exists, a missing tvTitleFour is the
      // first that can still fail here.
      id = R.id.tvTitleFour;
      TextView tvTitleFour = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleFour == null) {
        break missingId;
      }

      id = R.id.tvTitleOne;
      TextView tvTitleOne = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleOne == null) {
        break missingId;
      }

      id = R.id.tvTitleThree;
      TextView tvTitleThree = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleThree == null) {
        break missingId;
      }

      id = R.id.tvTitleTwo;
      TextView tvTitleTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTwo == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list exactly, since many neighbours
      // share the TextView or LinearLayout type.
      return new FragmentStepOneBinding((ConstraintLayout) rootView, getOTPButton, headerImage,
          innerRelativeLayout, logoSection, phoneNumberLayout, pointBlockFour, pointBlockOne,
          pointBlockThree, pointBlockTwo, sliderTitle, tvDescription, tvDescriptionFour,
          tvDescriptionOne, tvDescriptionThree, tvDescriptionTwo, tvTitleFour, tvTitleOne,
          tvTitleThree, tvTitleTwo);
    }
    // id is the one set before the failed lookup, turned into its package:type/entry resource name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

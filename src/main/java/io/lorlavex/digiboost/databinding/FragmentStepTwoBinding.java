/*
 * Holds typed references to the views of the fragment_step_two layout, so callers can skip
 * repeated id lookups. Both inflate methods build the layout and hand its root to bind. bind
 * resolves twenty child ids in a fixed order and reuses the root itself for one more field. It
 * either builds the binding or throws, naming the first id it could not find. bind can also be
 * called directly on a root inflated elsewhere, and every field is set once in the private
 * constructor.
 */
package io.lorlavex.digiboost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import io.lorlavex.digiboost.R;

/**
 * Instances come only from bind, since the constructor is private, so every non-root field has
 * passed a null check before the object exists.
 */
public final class FragmentStepTwoBinding implements ViewBinding {
  /**
   * The outermost view of the layout; phoneNumberLayout holds this same object, because bind
   * assigns the cast root to both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton continueBtn;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final ConstraintLayout innerRelativeLayout;

  /**
   * Not looked up by id: bind sets it to the root view itself, so it is identical to what getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout phoneNumberLayout;

  @NonNull
  public final ConstraintLayout phoneNumberRelativeLayout;

  @NonNull
  public final ImageView phoneNumberlogoView;

  @NonNull
  public final LinearLayout pointBlockFour;

  @NonNull
  public final LinearLayout pointBlockOne;

  @NonNull
  public final LinearLayout pointBlockThree;

  @NonNull
  public final LinearLayout pointBlockTwo;

  @NonNull
  public final ImageView poweredBy;

  @NonNull
  public final TextView sliderTitle;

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

  @NonNull
  public final VideoView videoView;

  /**
   * Arguments arrive in the same order as the fields are declared, and each is stored unchanged.
   */
  private FragmentStepTwoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton continueBtn, @NonNull TextView headerTitle,
      @NonNull ConstraintLayout innerRelativeLayout, @NonNull ConstraintLayout phoneNumberLayout,
      @NonNull ConstraintLayout phoneNumberRelativeLayout, @NonNull ImageView phoneNumberlogoView,
      @NonNull LinearLayout pointBlockFour, @NonNull LinearLayout pointBlockOne,
      @NonNull LinearLayout pointBlockThree, @NonNull LinearLayout pointBlockTwo,
      @NonNull ImageView poweredBy, @NonNull TextView sliderTitle,
      @NonNull TextView tvDescriptionFour, @NonNull TextView tvDescriptionOne,
      @NonNull TextView tvDescriptionThree, @NonNull TextView tvDescriptionTwo,
      @NonNull TextView tvTitleFour, @NonNull TextView tvTitleOne, @NonNull TextView tvTitleThree,
      @NonNull TextView tvTitleTwo, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.continueBtn = continueBtn;
    this.headerTitle = headerTitle;
    this.innerRelativeLayout = innerRelativeLayout;
    this.phoneNumberLayout = phoneNumberLayout;
    this.phoneNumberRelativeLayout = phoneNumberRelativeLayout;
    this.phoneNumberlogoView = phoneNumberlogoView;
    this.pointBlockFour = pointBlockFour;
    this.pointBlockOne = pointBlockOne;
    this.pointBlockThree = pointBlockThree;
    this.pointBlockTwo = pointBlockTwo;
    this.poweredBy = poweredBy;
    this.sliderTitle = sliderTitle;
    this.tvDescriptionFour = tvDescriptionFour;
    this.tvDescriptionOne = tvDescriptionOne;
    this.tvDescriptionThree = tvDescriptionThree;
    this.tvDescriptionTwo = tvDescriptionTwo;
    this.tvTitleFour = tvTitleFour;
    this.tvTitleOne = tvTitleOne;
    this.tvTitleThree = tvTitleThree;
    this.tvTitleTwo = tvTitleTwo;
    this.videoView = videoView;
  }

  /**
   * Returns the ConstraintLayout passed to bind, which is the same object as phoneNumberLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no layout params from a container and is
   * returned detached.
   */
  @NonNull
  public static FragmentStepTwoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStepTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root instead of the parent, and a
    // non-null parent is used only to build the root's layout params; attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.fragment_step_two, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, since it is cast for phoneNumberLayout and again for the
   * root field; otherwise a ClassCastException is thrown once the earlier lookups pass.
   */
  @NonNull
  public static FragmentStepTwoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    missingId: {
      id = R.id.continueBtn;
      // findChildViewById searches under rootView for the id and returns null when it is absent,
      // which is why each lookup is followed by a null check.
      MaterialButton continueBtn = ViewBindings.findChildViewById(rootView, id);
      if (continueBtn == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.innerRelativeLayout;
      ConstraintLayout innerRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerRelativeLayout == null) {
        break missingId;
      }

      // The root itself serves as phoneNumberLayout, so no lookup or null check is needed here;
      // this cast throws ClassCastException if the root is another view type.
      ConstraintLayout phoneNumberLayout = (ConstraintLayout) rootView;

      id = R.id.phoneNumberRelativeLayout;
      ConstraintLayout phoneNumberRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberRelativeLayout == null) {
        break missingId;
      }

      id = R.id.phoneNumberlogoView;
      ImageView phoneNumberlogoView = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberlogoView == null) {
        break missingId;
      }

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

      id = R.id.poweredBy;
      ImageView poweredBy = ViewBindings.findChildViewById(rootView, id);
      if (poweredBy == null) {
        break missingId;
      }

      id = R.id.sliderTitle;
      TextView sliderTitle = ViewBindings.findChildViewById(rootView, id);
      if (sliderTitle == null) {
        break missingId;
      }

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

      // Last lookup; reaching the return below means all twenty ids resolved to views.
      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The root is cast again for the rootView field; it already passed the same cast for
      // phoneNumberLayout, so this cast cannot fail here.
      return new FragmentStepTwoBinding((ConstraintLayout) rootView, continueBtn, headerTitle,
          innerRelativeLayout, phoneNumberLayout, phoneNumberRelativeLayout, phoneNumberlogoView,
          pointBlockFour, pointBlockOne, pointBlockThree, pointBlockTwo, poweredBy, sliderTitle,
          tvDescriptionFour, tvDescriptionOne, tvDescriptionThree, tvDescriptionTwo, tvTitleFour,
          tvTitleOne, tvTitleThree, tvTitleTwo, videoView);
    }
    // Turns the int id into its "package:type/entry" name so the message names the view rather
    // than a number, e.g. "io.lorlavex.digiboost:id/videoView".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null lets callers rely on the @NonNull result without checking
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

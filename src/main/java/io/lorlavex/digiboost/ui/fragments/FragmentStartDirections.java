/*
 * Offers two argument-free NavDirections for leaving the start screen, one toward step one and one
 * toward the web view, each built fresh per call.
 */
package io.lorlavex.digiboost.ui.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import io.lorlavex.digiboost.R;

public class FragmentStartDirections {
  /**
   * Private constructor prevents outside instances.
   */
  private FragmentStartDirections() {
  }

  @NonNull
  public static NavDirections actionFragmentStartToStepOneFragment() {
    return new ActionOnlyNavDirections(R.id.action_fragmentStart_to_stepOneFragment);
  }

  @NonNull
  public static NavDirections actionFragmentStartToWebViewFragment() {
    return new ActionOnlyNavDirections(R.id.action_fragmentStart_to_webViewFragment);
  }
}

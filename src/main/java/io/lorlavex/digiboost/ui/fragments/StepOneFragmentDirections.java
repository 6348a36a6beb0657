/*
 * Gives the single action from step one to the web view as an argument-free NavDirections, built
 * fresh on each call.
 */
package io.lorlavex.digiboost.ui.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import io.lorlavex.digiboost.R;

public class StepOneFragmentDirections {
  private StepOneFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionStepOneFragmentToWebViewFragment() {
    return new ActionOnlyNavDirections(R.id.action_stepOneFragment_to_webViewFragment);
  }
}

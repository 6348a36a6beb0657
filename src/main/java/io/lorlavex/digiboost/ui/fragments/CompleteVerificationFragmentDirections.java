/*
 * Wraps one navigation action id, leading to the web view, in an argument-free NavDirections that
 * a NavController can follow.
 */
package io.lorlavex.digiboost.ui.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import io.lorlavex.digiboost.R;

public class CompleteVerificationFragmentDirections {
  /**
   * Private, so no instances are made.
   */
  private CompleteVerificationFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionCompleteVerificationFragmentToWebViewFragment() {
    return new ActionOnlyNavDirections(R.id.action_completeVerificationFragment_to_webViewFragment);
  }
}

/*
 * Returns the argument-free action from the web view to the complete-verification screen, which
 * has its own action leading back to the web view.
 */
package io.lorlavex.digiboost.ui.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import io.lorlavex.digiboost.R;

public class WebViewFragmentDirections {
  private WebViewFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionWebViewFragmentToCompleteVerificationFragment() {
    return new ActionOnlyNavDirections(R.id.action_webViewFragment_to_completeVerificationFragment);
  }
}

/*
 * Gives typed access to the nine child views of the fragment_web_view layout, including a WebView,
 * a language switch with side labels and a mic toggle. The inflate methods build the layout and
 * pass its root to bind. bind resolves each id in a fixed order and constructs the binding only
 * when every one is found; otherwise it throws, naming the first missing id. The root must be a
 * ConstraintLayout, because bind casts it when building the result.
 */
package io.lorlavex.digiboost.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import io.lorlavex.digiboost.R;

public final class FragmentWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout headerSection;

  @NonNull
  public final LinearLayout helpFloatingButton;

  @NonNull
  public final SwitchMaterial langSwitch;

  @NonNull
  public final LinearLayout langSwitchWrapper;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final ImageView logoSection;

  @NonNull
  public final ImageButton micToggle;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final WebView webView;

  private FragmentWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout headerSection, @NonNull LinearLayout helpFloatingButton,
      @NonNull SwitchMaterial langSwitch, @NonNull LinearLayout langSwitchWrapper,
      @NonNull TextView leftText, @NonNull ImageView logoSection, @NonNull ImageButton micToggle,
      @NonNull TextView rightText, @NonNull WebView webView) {
    this.rootView = rootView;
    this.headerSection = headerSection;
    this.helpFloatingButton = helpFloatingButton;
    this.langSwitch = langSwitch;
    this.langSwitchWrapper = langSwitchWrapper;
    this.leftText = leftText;
    this.logoSection = logoSection;
    this.micToggle = micToggle;
    this.rightText = rightText;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that passes no parent, so nothing is attached and the root gets no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root itself, and a non-null parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    // A true flag requires a non-null parent, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    missingId: {
      id = R.id.headerSection;
      // Each lookup returns null when the id is not in the tree under rootView, and the null check
      // sends control to the error path below the block.
      ConstraintLayout headerSection = ViewBindings.findChildViewById(rootView, id);
      if (headerSection == null) {
        break missingId;
      }

      id = R.id.helpFloatingButton;
      LinearLayout helpFloatingButton = ViewBindings.findChildViewById(rootView, id);
      if (helpFloatingButton == null) {
        break missingId;
      }

      id = R.id.langSwitch;
      SwitchMaterial langSwitch = ViewBindings.findChildViewById(rootView, id);
      if (langSwitch == null) {
        break missingId;
      }

      id = R.id.langSwitchWrapper;
      LinearLayout langSwitchWrapper = ViewBindings.findChildViewById(rootView, id);
      if (langSwitchWrapper == null) {
        break missingId;
      }

      id = R.id.leftText;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.logoSection;
      ImageView logoSection = ViewBindings.findChildViewById(rootView, id);
      if (logoSection == null) {
        break missingId;
      }

      id = R.id.micToggle;
      ImageButton micToggle = ViewBindings.findChildViewById(rootView, id);
      if (micToggle == null) {
        break missingId;
      }

      id = R.id.rightText;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast only here, after all nine lookups, so a root of the wrong type passes
      // every lookup and then throws ClassCastException.
      return new FragmentWebViewBinding((ConstraintLayout) rootView, headerSection,
          helpFloatingButton, langSwitch, langSwitchWrapper, leftText, logoSection, micToggle,
          rightText, webView);
    }
    // Resolves the last id tried, e.g. "io.lorlavex.digiboost:id/webView" when the WebView is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers of bind and inflate are not forced to catch
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

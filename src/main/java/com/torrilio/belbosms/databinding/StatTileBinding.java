/*
 * Binds a card tile with a label text view and a value text view. inflate loads the tile and
 * passes its root to bind, which resolves both text views or throws naming the one that is
 * missing. getRoot returns the card view.
 */
package com.torrilio.belbosms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrilio.belbosms.R;
import com.google.android.material.card.MaterialCardView;

public final class StatTileBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView statLabel;

  @NonNull
  public final TextView statValue;

  private StatTileBinding(@NonNull MaterialCardView rootView, @NonNull TextView statLabel,
      @NonNull TextView statValue) {
    this.rootView = rootView;
    this.statLabel = statLabel;
    this.statValue = statValue;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StatTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StatTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params at this point, and the explicit addView below attaches
    // the root when asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.stat_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StatTileBinding bind(@NonNull View rootView) {
    int id;
    // statLabel is checked before statValue, so if both are absent the error names statLabel.
    missingId: {
      id = R.id.statLabel;
      TextView statLabel = ViewBindings.findChildViewById(rootView, id);
      if (statLabel == null) {
        break missingId;
      }

      id = R.id.statValue;
      TextView statValue = ViewBindings.findChildViewById(rootView, id);
      if (statValue == null) {
        break missingId;
      }

      // The tile's root element must be a MaterialCardView, or this cast throws.
      return new StatTileBinding((MaterialCardView) rootView, statLabel, statValue);
    }
    // The failed id's resource name becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

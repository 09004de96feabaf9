/*
 * Binds a card layout holding an icon and four text views to typed fields, so callers reach those
 * views without looking each one up. An inflate overload loads the layout and hands its root to
 * bind. bind checks the five ids in a fixed order and either builds the binding or throws with the
 * first id it could not find. getRoot returns the card itself, which is the view a caller places
 * in its own hierarchy.
 */
package com.torrilio.belbosms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrilio.belbosms.R;
import com.google.android.material.card.MaterialCardView;

public final class PrefixItemLayoutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView locationAccount;

  @NonNull
  public final ImageView locationIcon;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final TextView locationStatus;

  @NonNull
  public final TextView locationToday;

  private PrefixItemLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView locationAccount, @NonNull ImageView locationIcon,
      @NonNull TextView locationName, @NonNull TextView locationStatus,
      @NonNull TextView locationToday) {
    this.rootView = rootView;
    this.locationAccount = locationAccount;
    this.locationIcon = locationIcon;
    this.locationName = locationName;
    this.locationStatus = locationStatus;
    this.locationToday = locationToday;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefixItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that uses no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefixItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false sizes the root for that container without adding it. The explicit
    // addView below does the attaching, and it dereferences parent.
    View root = inflater.inflate(R.layout.prefix_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefixItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order locationAccount, locationIcon, locationName, locationStatus,
    // locationToday. For example, if the icon is found but locationName is not, id holds
    // R.id.locationName at the break, and the last two ids are never checked.
    missingId: {
      id = R.id.locationAccount;
      TextView locationAccount = ViewBindings.findChildViewById(rootView, id);
      if (locationAccount == null) {
        break missingId;
      }

      id = R.id.locationIcon;
      ImageView locationIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationIcon == null) {
        break missingId;
      }

      id = R.id.locationName;
      TextView locationName = ViewBindings.findChildViewById(rootView, id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.locationStatus;
      TextView locationStatus = ViewBindings.findChildViewById(rootView, id);
      if (locationStatus == null) {
        break missingId;
      }

      id = R.id.locationToday;
      TextView locationToday = ViewBindings.findChildViewById(rootView, id);
      if (locationToday == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a MaterialCardView, otherwise it throws
      // ClassCastException.
      return new PrefixItemLayoutBinding((MaterialCardView) rootView, locationAccount, locationIcon,
          locationName, locationStatus, locationToday);
    }
    // id still holds the failed lookup, so the message names that one resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

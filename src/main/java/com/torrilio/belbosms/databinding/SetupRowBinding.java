/*
 * Binds one setup row, made of an icon, a title, a description and an action button, under a
 * LinearLayout root. inflate loads the row and gives its root to bind, which resolves all four
 * children by id before building the immutable binding. A caller can attach the row during
 * inflation or add getRoot to a container afterwards.
 */
package com.torrilio.belbosms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrilio.belbosms.R;
import com.google.android.material.button.MaterialButton;

public final class SetupRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton setupAction;

  @NonNull
  public final TextView setupDescription;

  @NonNull
  public final ImageView setupIcon;

  @NonNull
  public final TextView setupTitle;

  private SetupRowBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton setupAction,
      @NonNull TextView setupDescription, @NonNull ImageView setupIcon,
      @NonNull TextView setupTitle) {
    this.rootView = rootView;
    this.setupAction = setupAction;
    this.setupDescription = setupDescription;
    this.setupIcon = setupIcon;
    this.setupTitle = setupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates the row with no parent, so the caller must add getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent but is not attached during inflation. The branch
    // below attaches it, and a null parent there would throw.
    View root = inflater.inflate(R.layout.setup_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupRowBinding bind(@NonNull View rootView) {
    int id;
    // Children are searched in the order setupAction, setupDescription, setupIcon, setupTitle. The
    // first failed search breaks out with its id still stored, so if setupIcon is missing,
    // setupTitle is not searched and the error names setupIcon.
    missingId: {
      id = R.id.setupAction;
      MaterialButton setupAction = ViewBindings.findChildViewById(rootView, id);
      if (setupAction == null) {
        break missingId;
      }

      id = R.id.setupDescription;
      TextView setupDescription = ViewBindings.findChildViewById(rootView, id);
      if (setupDescription == null) {
        break missingId;
      }

      id = R.id.setupIcon;
      ImageView setupIcon = ViewBindings.findChildViewById(rootView, id);
      if (setupIcon == null) {
        break missingId;
      }

      id = R.id.setupTitle;
      TextView setupTitle = ViewBindings.findChildViewById(rootView, id);
      if (setupTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new SetupRowBinding((LinearLayout) rootView, setupAction, setupDescription, setupIcon,
          setupTitle);
    }
    // The resource name of the id left from the failed lookup goes into the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

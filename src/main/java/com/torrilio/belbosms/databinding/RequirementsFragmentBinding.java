/*
 * Binds a layout of three checkboxes under a LinearLayout root to final fields that can be used as
 * soon as bind returns. inflate loads the layout and delegates to bind, and bind resolves each
 * checkbox by id. If any checkbox is absent, bind throws instead of returning a partly filled
 * binding.
 */
package com.torrilio.belbosms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrilio.belbosms.R;

public final class RequirementsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox allowNotifications;

  @NonNull
  public final CheckBox allowSendingSms;

  @NonNull
  public final CheckBox disableEnergySaver;

  private RequirementsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox allowNotifications, @NonNull CheckBox allowSendingSms,
      @NonNull CheckBox disableEnergySaver) {
    this.rootView = rootView;
    this.allowNotifications = allowNotifications;
    this.allowSendingSms = allowSendingSms;
    this.disableEnergySaver = disableEnergySaver;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequirementsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root is neither sized for a parent nor attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequirementsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here keeps the inflater from attaching the root, so only the attachToParent branch
    // adds it, and that branch needs a non-null parent.
    View root = inflater.inflate(R.layout.requirements_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequirementsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so the code after this block knows which checkbox failed.
    // The three checks stop at the first miss.
    missingId: {
      id = R.id.allow_notifications;
      CheckBox allowNotifications = ViewBindings.findChildViewById(rootView, id);
      if (allowNotifications == null) {
        break missingId;
      }

      id = R.id.allow_sending_sms;
      CheckBox allowSendingSms = ViewBindings.findChildViewById(rootView, id);
      if (allowSendingSms == null) {
        break missingId;
      }

      id = R.id.disable_energy_saver;
      CheckBox disableEnergySaver = ViewBindings.findChildViewById(rootView, id);
      if (disableEnergySaver == null) {
        break missingId;
      }

      // This cast throws if the layout's root element is not a LinearLayout.
      return new RequirementsFragmentBinding((LinearLayout) rootView, allowNotifications,
          allowSendingSms, disableEnergySaver);
    }
    // The missing view is reported by its resource name, not its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the log screen's inflated layout and exposes its two buttons, scroll view and text view as
 * typed fields. Both inflate overloads load the layout and pass its root to bind, which finds each
 * child by id and builds the instance; bind can also be called on a view that is already inflated.
 * The private constructor sets every field once, and nothing reassigns them afterwards.
 */
package com.torrilio.belbosms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrilio.belbosms.R;
import com.google.android.material.button.MaterialButton;

public final class LogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton deleteLogs;

  @NonNull
  public final ScrollView logScrollView;

  @NonNull
  public final MaterialButton refreshLogButton;

  @NonNull
  public final TextView textViewLogs;

  private LogFragmentBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton deleteLogs,
      @NonNull ScrollView logScrollView, @NonNull MaterialButton refreshLogButton,
      @NonNull TextView textViewLogs) {
    this.rootView = rootView;
    this.deleteLogs = deleteLogs;
    this.logScrollView = logScrollView;
    this.refreshLogButton = refreshLogButton;
    this.textViewLogs = textViewLogs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent still supplies layout params for the root, but false stops the inflater from
    // attaching it. Attaching happens only in the branch below, so attachToParent set to true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.log_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id holding
    // the first view that was not found, and later views are never searched.
    missingId: {
      id = R.id.delete_logs;
      MaterialButton deleteLogs = ViewBindings.findChildViewById(rootView, id);
      if (deleteLogs == null) {
        break missingId;
      }

      id = R.id.logScrollView;
      ScrollView logScrollView = ViewBindings.findChildViewById(rootView, id);
      if (logScrollView == null) {
        break missingId;
      }

      id = R.id.refresh_log_button;
      MaterialButton refreshLogButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshLogButton == null) {
        break missingId;
      }

      id = R.id.textViewLogs;
      TextView textViewLogs = ViewBindings.findChildViewById(rootView, id);
      if (textViewLogs == null) {
        break missingId;
      }

      // The layout's root element must be a LinearLayout, since any other root type makes this
      // cast throw ClassCastException.
      return new LogFragmentBinding((LinearLayout) rootView, deleteLogs, logScrollView,
          refreshLogButton, textViewLogs);
    }
    // Only a break reaches this line, and the missing id's resource name goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

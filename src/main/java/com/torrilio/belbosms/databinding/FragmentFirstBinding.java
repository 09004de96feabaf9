/*
 * Binds the fragment_first layout, a CoordinatorLayout with an empty-state container, an extended
 * floating action button, a list and a linear progress indicator, to typed public fields. The
 * inflate overloads produce a root view and pass it to bind. bind looks up the four views in a
 * fixed order and constructs the binding only when all are found. The first absent one ends the
 * lookup with a NullPointerException carrying its resource name.
 */
package com.torrilio.belbosms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrilio.belbosms.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentFirstBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final ExtendedFloatingActionButton fab;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearProgressIndicator loadingIndicator;

  private FragmentFirstBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout emptyView, @NonNull ExtendedFloatingActionButton fab,
      @NonNull ListView listView, @NonNull LinearProgressIndicator loadingIndicator) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.fab = fab;
    this.listView = listView;
    this.loadingIndicator = loadingIndicator;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // The return type is narrowed to CoordinatorLayout, so callers get the concrete root type
    // without casting.
    return rootView;
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Example: inflate(inflater, container, false) sizes the root from container's layout params
    // but leaves attaching to the caller.
    View root = inflater.inflate(R.layout.fragment_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fab;
      ExtendedFloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      LinearProgressIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Reached only when all four lookups above returned non-null; a root that is not a
      // CoordinatorLayout fails the cast with ClassCastException.
      return new FragmentFirstBinding((CoordinatorLayout) rootView, emptyView, fab, listView,
          loadingIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

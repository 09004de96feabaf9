/*
 * Binds the dialog_add_account layout, a FrameLayout holding a text input field and its enclosing
 * input layout, to typed fields. Inflation always feeds bind, which checks the two views in turn
 * and either returns a complete binding or throws a NullPointerException naming the first absent
 * view.
 */
package com.torrilio.belbosms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrilio.belbosms.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogAddAccountBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputEditText accountInput;

  @NonNull
  public final TextInputLayout accountInputLayout;

  private DialogAddAccountBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText accountInput, @NonNull TextInputLayout accountInputLayout) {
    this.rootView = rootView;
    this.accountInput = accountInput;
    this.accountInputLayout = accountInputLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_add_account, parent, false);
    if (attachToParent) {
      // The root is added only after inflation. With attachToParent true, a null parent makes
      // addView throw.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddAccountBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Views are checked in this order, so if both are absent the error names accountInput rather
      // than accountInputLayout.
      id = R.id.accountInput;
      TextInputEditText accountInput = ViewBindings.findChildViewById(rootView, id);
      if (accountInput == null) {
        break missingId;
      }

      id = R.id.accountInputLayout;
      TextInputLayout accountInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountInputLayout == null) {
        break missingId;
      }

      return new DialogAddAccountBinding((FrameLayout) rootView, accountInput, accountInputLayout);
    }
    // id still holds the resource id of the view whose lookup returned null, because each check
    // assigns it just before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

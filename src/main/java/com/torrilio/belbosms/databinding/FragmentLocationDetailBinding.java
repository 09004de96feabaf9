/*
 * Binds the fragment_location_detail layout, rooted in a NestedScrollView, to typed fields. Plain
 * widgets such as the switch, cards, buttons, progress bar and text views are stored directly.
 * Each included row or tile is found as a plain View and wrapped in its own nested binding,
 * SetupRowBinding or StatTileBinding, built from that subtree. bind walks nineteen ids in a fixed
 * order and returns only when every one is present; the first absent id stops the walk and is
 * reported by name in a NullPointerException.
 */
package com.torrilio.belbosms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrilio.belbosms.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentLocationDetailBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialSwitch automaticSend;

  @NonNull
  public final MaterialCardView automaticSendCard;

  @NonNull
  public final TextView checkHint;

  @NonNull
  public final LinearProgressIndicator checkProgress;

  @NonNull
  public final MaterialButton checkSms;

  @NonNull
  public final MaterialButton deleteEntry;

  @NonNull
  public final MaterialCardView errorCard;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView lastCheckInput;

  /**
   * Held as a nested binding over the included row's root rather than a raw View, so the row's own
   * children are reached through it.
   */
  @NonNull
  public final SetupRowBinding setupBattery;

  @NonNull
  public final SetupRowBinding setupNotifications;

  @NonNull
  public final SetupRowBinding setupSms;

  /**
   * The six StatTileBinding fields pair today and yesterday with checks, failed and sent, so
   * updating one day's counts touches three of them.
   */
  @NonNull
  public final StatTileBinding todayChecks;

  @NonNull
  public final StatTileBinding todayFailed;

  @NonNull
  public final StatTileBinding todaySent;

  @NonNull
  public final TextView tokenView;

  @NonNull
  public final StatTileBinding yesterdayChecks;

  @NonNull
  public final StatTileBinding yesterdayFailed;

  @NonNull
  public final StatTileBinding yesterdaySent;

  /**
   * Parameters follow the fields, alphabetical by id, and bind must pass them in exactly this
   * order. Many share a type (six StatTileBinding, three SetupRowBinding, four TextView), so a
   * swapped pair would still compile yet wire the wrong view.
   */
  private FragmentLocationDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialSwitch automaticSend, @NonNull MaterialCardView automaticSendCard,
      @NonNull TextView checkHint, @NonNull LinearProgressIndicator checkProgress,
      @NonNull MaterialButton checkSms, @NonNull MaterialButton deleteEntry,
      @NonNull MaterialCardView errorCard, @NonNull TextView errorText,
      @NonNull TextView lastCheckInput, @NonNull SetupRowBinding setupBattery,
      @NonNull SetupRowBinding setupNotifications, @NonNull SetupRowBinding setupSms,
      @NonNull StatTileBinding todayChecks, @NonNull StatTileBinding todayFailed,
      @NonNull StatTileBinding todaySent, @NonNull TextView tokenView,
      @NonNull StatTileBinding yesterdayChecks, @NonNull StatTileBinding yesterdayFailed,
      @NonNull StatTileBinding yesterdaySent) {
    this.rootView = rootView;
    this.automaticSend = automaticSend;
    this.automaticSendCard = automaticSendCard;
    this.checkHint = checkHint;
    this.checkProgress = checkProgress;
    this.checkSms = checkSms;
    this.deleteEntry = deleteEntry;
    this.errorCard = errorCard;
    this.errorText = errorText;
    this.lastCheckInput = lastCheckInput;
    this.setupBattery = setupBattery;
    this.setupNotifications = setupNotifications;
    this.setupSms = setupSms;
    this.todayChecks = todayChecks;
    this.todayFailed = todayFailed;
    this.todaySent = todaySent;
    this.tokenView = tokenView;
    this.yesterdayChecks = yesterdayChecks;
    this.yesterdayFailed = yesterdayFailed;
    this.yesterdaySent = yesterdaySent;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // The return type is narrowed to NestedScrollView, matching the cast made in bind.
    return rootView;
  }

  @NonNull
  public static FragmentLocationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root the parent's layout params; attaching
    // is left to the next step.
    View root = inflater.inflate(R.layout.fragment_location_detail, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, otherwise addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocationDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Checks run in this order, so with both checkHint and tokenView absent the message names
      // checkHint, the earlier one.
      id = R.id.automaticSend;
      MaterialSwitch automaticSend = ViewBindings.findChildViewById(rootView, id);
      if (automaticSend == null) {
        break missingId;
      }

      id = R.id.automaticSendCard;
      MaterialCardView automaticSendCard = ViewBindings.findChildViewById(rootView, id);
      if (automaticSendCard == null) {
        break missingId;
      }

      id = R.id.checkHint;
      TextView checkHint = ViewBindings.findChildViewById(rootView, id);
      if (checkHint == null) {
        break missingId;
      }

      id = R.id.checkProgress;
      LinearProgressIndicator checkProgress = ViewBindings.findChildViewById(rootView, id);
      if (checkProgress == null) {
        break missingId;
      }

      id = R.id.checkSms;
      MaterialButton checkSms = ViewBindings.findChildViewById(rootView, id);
      if (checkSms == null) {
        break missingId;
      }

      id = R.id.deleteEntry;
      MaterialButton deleteEntry = ViewBindings.findChildViewById(rootView, id);
      if (deleteEntry == null) {
        break missingId;
      }

      id = R.id.errorCard;
      MaterialCardView errorCard = ViewBindings.findChildViewById(rootView, id);
      if (errorCard == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.lastCheckInput;
      TextView lastCheckInput = ViewBindings.findChildViewById(rootView, id);
      if (lastCheckInput == null) {
        break missingId;
      }

      id = R.id.setupBattery;
      // Looked up as a plain View because the id marks an included layout's root; typing its
      // children is left to the nested binding.
      View setupBattery = ViewBindings.findChildViewById(rootView, id);
      if (setupBattery == null) {
        break missingId;
      }
      // The nested binding is built at once, before the next id is looked up, so any failure
      // inside it surfaces before the later outer lookups run.
      SetupRowBinding binding_setupBattery = SetupRowBinding.bind(setupBattery);

      id = R.id.setupNotifications;
      View setupNotifications = ViewBindings.findChildViewById(rootView, id);
      if (setupNotifications == null) {
        break missingId;
      }
      SetupRowBinding binding_setupNotifications = SetupRowBinding.bind(setupNotifications);

      id = R.id.setupSms;
      View setupSms = ViewBindings.findChildViewById(rootView, id);
      if (setupSms == null) {
        break missingId;
      }
      SetupRowBinding binding_setupSms = SetupRowBinding.bind(setupSms);

      id = R.id.todayChecks;
      View todayChecks = ViewBindings.findChildViewById(rootView, id);
      if (todayChecks == null) {
        break missingId;
      }
      // Same pattern for tiles: each is found as a View and wrapped by StatTileBinding.bind, with
      // today's tiles bound in checks, failed, sent order.
      StatTileBinding binding_todayChecks = StatTileBinding.bind(todayChecks);

      id = R.id.todayFailed;
      View todayFailed = ViewBindings.findChildViewById(rootView, id);
      if (todayFailed == null) {
        break missingId;
      }
      StatTileBinding binding_todayFailed = StatTileBinding.bind(todayFailed);

      id = R.id.todaySent;
      View todaySent = ViewBindings.findChildViewById(rootView, id);
      if (todaySent == null) {
        break missingId;
      }
      StatTileBinding binding_todaySent = StatTileBinding.bind(todaySent);

      // tokenView falls between the today and yesterday tiles because ids are checked
      // alphabetically. If it is absent, none of the yesterday tiles are ever looked up.
      id = R.id.tokenView;
      TextView tokenView = ViewBindings.findChildViewById(rootView, id);
      if (tokenView == null) {
        break missingId;
      }

      id = R.id.yesterdayChecks;
      View yesterdayChecks = ViewBindings.findChildViewById(rootView, id);
      if (yesterdayChecks == null) {
        break missingId;
      }
      StatTileBinding binding_yesterdayChecks = StatTileBinding.bind(yesterdayChecks);

      id = R.id.yesterdayFailed;
      View yesterdayFailed = ViewBindings.findChildViewById(rootView, id);
      if (yesterdayFailed == null) {
        break missingId;
      }
      StatTileBinding binding_yesterdayFailed = StatTileBinding.bind(yesterdayFailed);

      id = R.id.yesterdaySent;
      View yesterdaySent = ViewBindings.findChildViewById(rootView, id);
      if (yesterdaySent == null) {
        break missingId;
      }
      StatTileBinding binding_yesterdaySent = StatTileBinding.bind(yesterdaySent);

      // Only the binding_ wrappers are passed for included rows and tiles, never their raw Views;
      // the argument order must mirror the constructor's parameters.
      return new FragmentLocationDetailBinding((NestedScrollView) rootView, automaticSend,
          automaticSendCard, checkHint, checkProgress, checkSms, deleteEntry, errorCard, errorText,
          lastCheckInput, binding_setupBattery, binding_setupNotifications, binding_setupSms,
          binding_todayChecks, binding_todayFailed, binding_todaySent, tokenView,
          binding_yesterdayChecks, binding_yesterdayFailed, binding_yesterdaySent);
    }
    // id holds the id whose lookup failed. For example, a missing errorCard gives a message ending
    // in a resource name of the form package:id/errorCard.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

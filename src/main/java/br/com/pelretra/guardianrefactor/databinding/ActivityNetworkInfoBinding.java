/*
 * Binds the network-information screen layout to typed references so callers read views through
 * fields instead of repeated ID lookups. Control runs one way: the one-argument inflate delegates
 * to the three-argument inflate, which inflates the layout and hands the root to bind, and bind
 * finds every required child and passes them all to the private constructor. Rows that are
 * included layouts are wrapped in their own ItemCardContentBinding or CustomToolbarBinding, while
 * icons, titles, cards and inner layouts are kept as plain views. A required view that cannot be
 * found stops binding with a NullPointerException naming that view's resource ID.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.card.MaterialCardView;

/**
 * Immutable holder: every field is final and set once in the constructor, so a new instance must
 * be bound for each newly inflated view tree.
 */
public final class ActivityNetworkInfoBinding implements ViewBinding {
  /**
   * Same object as networkInfoConstraintLayout, because bind casts the root view for both and
   * passes it twice.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each ItemCardContentBinding field wraps one included card row; bind finds the row's root view
   * by ID and passes it to ItemCardContentBinding.bind, so the row's own children are reached
   * through this nested binding.
   */
  @NonNull
  public final ItemCardContentBinding domainDDNS;

  @NonNull
  public final ItemCardContentBinding ethMacAddress;

  @NonNull
  public final ItemCardContentBinding gatewayIPV4;

  @NonNull
  public final ItemCardContentBinding gatewayIPV6;

  @NonNull
  public final ItemCardContentBinding gatewayWlan;

  @NonNull
  public final ItemCardContentBinding httpPorts;

  @NonNull
  public final ItemCardContentBinding httpsPorts;

  /**
   * The ImageView fields are taken directly from findChildViewById with no nested binding, so they
   * expose the view itself.
   */
  @NonNull
  public final ImageView iconDDNS;

  @NonNull
  public final ImageView iconIPV4;

  @NonNull
  public final ImageView iconIPV6;

  @NonNull
  public final ImageView iconPorts;

  @NonNull
  public final ImageView iconWlan;

  @NonNull
  public final ItemCardContentBinding ipAddressDDNS;

  @NonNull
  public final ItemCardContentBinding ipAddressIPV4;

  @NonNull
  public final ItemCardContentBinding ipAddressIPV6;

  @NonNull
  public final ItemCardContentBinding ipAddressWlan;

  @NonNull
  public final ItemCardContentBinding maxNumberConnections;

  @NonNull
  public final ItemCardContentBinding modeIPV4;

  /**
   * Not looked up by ID: bind casts the root view itself into this field, so it is identical to
   * what getRoot returns.
   */
  @NonNull
  public final ConstraintLayout networkInfoConstraintLayout;

  /**
   * The MaterialCardView fields and their paired inner ConstraintLayout fields are found
   * separately by ID, so each card and its inner layout must carry their own IDs in the layout.
   */
  @NonNull
  public final MaterialCardView networkInfoDDNSCardView;

  @NonNull
  public final ConstraintLayout networkInfoDDNSConstraintLayout;

  @NonNull
  public final MaterialCardView networkInfoIPV4CardView;

  @NonNull
  public final ConstraintLayout networkInfoIPV4ConstraintLayout;

  @NonNull
  public final MaterialCardView networkInfoIPV6CardView;

  @NonNull
  public final ConstraintLayout networkInfoIPV6ConstraintLayout;

  @NonNull
  public final MaterialCardView networkInfoPortsCardView;

  @NonNull
  public final ConstraintLayout networkInfoPortsConstraintLayout;

  @NonNull
  public final MaterialCardView networkInfoWlanCardView;

  @NonNull
  public final ConstraintLayout networkInfoWlanConstraintLayout;

  @NonNull
  public final ItemCardContentBinding networkNameWlan;

  @NonNull
  public final ItemCardContentBinding primaryDNSIPV4;

  @NonNull
  public final ItemCardContentBinding primaryDNSIPV6;

  @NonNull
  public final ItemCardContentBinding rtspPorts;

  /**
   * The scroll container is found by ID like any other child; bind fails with the
   * NullPointerException if it is absent.
   */
  @NonNull
  public final NestedScrollView scrollViewNetwork;

  @NonNull
  public final ItemCardContentBinding secondaryDNSIPV4;

  @NonNull
  public final ItemCardContentBinding secondaryDNSIPV6;

  @NonNull
  public final ItemCardContentBinding statusDDNS;

  @NonNull
  public final ItemCardContentBinding submaskIPV4;

  @NonNull
  public final ItemCardContentBinding submaskWlan;

  @NonNull
  public final ItemCardContentBinding tcpPorts;

  /**
   * TextView fields are plain lookups and, like the icons, get no nested binding.
   */
  @NonNull
  public final TextView textDDNS;

  @NonNull
  public final TextView textIPV4;

  @NonNull
  public final TextView textIPV6;

  @NonNull
  public final TextView textPorts;

  @NonNull
  public final TextView textWlan;

  /**
   * The toolbar is an included layout bound through CustomToolbarBinding rather than
   * ItemCardContentBinding, so its children are reached through that type's fields.
   */
  @NonNull
  public final CustomToolbarBinding toolbarNetwork;

  @NonNull
  public final ItemCardContentBinding wirelessMacAddress;

  /**
   * Private so instances come only from bind, which guarantees every argument was found and
   * non-null. Arguments are positional and many share a type, so a reordering here or in bind's
   * call still compiles but silently wires views to the wrong fields; the two orders must be kept
   * in step.
   */
  private ActivityNetworkInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemCardContentBinding domainDDNS, @NonNull ItemCardContentBinding ethMacAddress,
      @NonNull ItemCardContentBinding gatewayIPV4, @NonNull ItemCardContentBinding gatewayIPV6,
      @NonNull ItemCardContentBinding gatewayWlan, @NonNull ItemCardContentBinding httpPorts,
      @NonNull ItemCardContentBinding httpsPorts, @NonNull ImageView iconDDNS,
      @NonNull ImageView iconIPV4, @NonNull ImageView iconIPV6, @NonNull ImageView iconPorts,
      @NonNull ImageView iconWlan, @NonNull ItemCardContentBinding ipAddressDDNS,
      @NonNull ItemCardContentBinding ipAddressIPV4, @NonNull ItemCardContentBinding ipAddressIPV6,
      @NonNull ItemCardContentBinding ipAddressWlan,
      @NonNull ItemCardContentBinding maxNumberConnections,
      @NonNull ItemCardContentBinding modeIPV4, @NonNull ConstraintLayout networkInfoConstraintLayout,
      @NonNull MaterialCardView networkInfoDDNSCardView,
      @NonNull ConstraintLayout networkInfoDDNSConstraintLayout,
      @NonNull MaterialCardView networkInfoIPV4CardView,
      @NonNull ConstraintLayout networkInfoIPV4ConstraintLayout,
      @NonNull MaterialCardView networkInfoIPV6CardView,
      @NonNull ConstraintLayout networkInfoIPV6ConstraintLayout,
      @NonNull MaterialCardView networkInfoPortsCardView,
      @NonNull ConstraintLayout networkInfoPortsConstraintLayout,
      @NonNull MaterialCardView networkInfoWlanCardView,
      @NonNull ConstraintLayout networkInfoWlanConstraintLayout,
      @NonNull ItemCardContentBinding networkNameWlan,
      @NonNull ItemCardContentBinding primaryDNSIPV4,
      @NonNull ItemCardContentBinding primaryDNSIPV6, @NonNull ItemCardContentBinding rtspPorts,
      @NonNull NestedScrollView scrollViewNetwork,
      @NonNull ItemCardContentBinding secondaryDNSIPV4,
      @NonNull ItemCardContentBinding secondaryDNSIPV6, @NonNull ItemCardContentBinding statusDDNS,
      @NonNull ItemCardContentBinding submaskIPV4, @NonNull ItemCardContentBinding submaskWlan,
      @NonNull ItemCardContentBinding tcpPorts, @NonNull TextView textDDNS,
      @NonNull TextView textIPV4, @NonNull TextView textIPV6, @NonNull TextView textPorts,
      @NonNull TextView textWlan, @NonNull CustomToolbarBinding toolbarNetwork,
      @NonNull ItemCardContentBinding wirelessMacAddress) {
    // This root is what getRoot hands out; the remaining assignments simply copy each argument
    // into its same-named field.
    this.rootView = rootView;
    this.domainDDNS = domainDDNS;
    this.ethMacAddress = ethMacAddress;
    this.gatewayIPV4 = gatewayIPV4;
    this.gatewayIPV6 = gatewayIPV6;
    this.gatewayWlan = gatewayWlan;
    this.httpPorts = httpPorts;
    this.httpsPorts = httpsPorts;
    this.iconDDNS = iconDDNS;
    this.iconIPV4 = iconIPV4;
    this.iconIPV6 = iconIPV6;
    this.iconPorts = iconPorts;
    this.iconWlan = iconWlan;
    this.ipAddressDDNS = ipAddressDDNS;
    this.ipAddressIPV4 = ipAddressIPV4;
    this.ipAddressIPV6 = ipAddressIPV6;
    this.ipAddressWlan = ipAddressWlan;
    this.maxNumberConnections = maxNumberConnections;
    this.modeIPV4 = modeIPV4;
    this.networkInfoConstraintLayout = networkInfoConstraintLayout;
    this.networkInfoDDNSCardView = networkInfoDDNSCardView;
    this.networkInfoDDNSConstraintLayout = networkInfoDDNSConstraintLayout;
    this.networkInfoIPV4CardView = networkInfoIPV4CardView;
    this.networkInfoIPV4ConstraintLayout = networkInfoIPV4ConstraintLayout;
    this.networkInfoIPV6CardView = networkInfoIPV6CardView;
    this.networkInfoIPV6ConstraintLayout = networkInfoIPV6ConstraintLayout;
    this.networkInfoPortsCardView = networkInfoPortsCardView;
    this.networkInfoPortsConstraintLayout = networkInfoPortsConstraintLayout;
    this.networkInfoWlanCardView = networkInfoWlanCardView;
    this.networkInfoWlanConstraintLayout = networkInfoWlanConstraintLayout;
    this.networkNameWlan = networkNameWlan;
    this.primaryDNSIPV4 = primaryDNSIPV4;
    this.primaryDNSIPV6 = primaryDNSIPV6;
    this.rtspPorts = rtspPorts;
    this.scrollViewNetwork = scrollViewNetwork;
    this.secondaryDNSIPV4 = secondaryDNSIPV4;
    this.secondaryDNSIPV6 = secondaryDNSIPV6;
    this.statusDDNS = statusDDNS;
    this.submaskIPV4 = submaskIPV4;
    this.submaskWlan = submaskWlan;
    this.tcpPorts = tcpPorts;
    this.textDDNS = textDDNS;
    this.textIPV4 = textIPV4;
    this.textIPV6 = textIPV6;
    this.textPorts = textPorts;
    this.textWlan = textWlan;
    this.toolbarNetwork = toolbarNetwork;
    this.wirelessMacAddress = wirelessMacAddress;
  }

  /**
   * Fulfils ViewBinding by returning the root the binding was built on, typed as ConstraintLayout
   * rather than View.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment; with a null parent LayoutInflater
   * has no container to build layout parameters from, so the root's own layout attributes are not
   * applied until some container adds it.
   */
  @NonNull
  public static ActivityNetworkInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent, when given, is still used for layout parameters even when attachToParent is false;
   * when attachToParent is true, parent must be non-null because addView is called on it.
   */
  @NonNull
  public static ActivityNetworkInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, since LayoutInflater returns the parent rather
    // than the inflated root when attaching; attaching by hand afterwards keeps root pointing at
    // the layout's own top view, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_network_info, parent, false);
    // Attaching happens before binding, so the views are already in the parent's hierarchy when
    // bind looks them up.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding is the same whether or not the root was attached, because every lookup starts from
    // root, not from parent.
    return bind(root);
  }

  /**
   * Works on any already-inflated view of this layout, not only one from inflate. Lookups run in a
   * fixed order and stop at the first absent ID; the root must be a ConstraintLayout, or the casts
   * before the return throw ClassCastException instead of the missing-view error.
   */
  @NonNull
  public static ActivityNetworkInfoBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID, which is reported below.
    int id;
    // The labelled block makes the return at its end the only normal exit; a break skips it and
    // falls through to the throw below. Example: if the layout has no gatewayIPV6, the fourth
    // lookup returns null, id still holds R.id.gatewayIPV6, and the thrown message names that
    // entry.
    missingId: {
      // id is reassigned before every lookup so that, at any break, it holds exactly the ID that
      // was not found.
      id = R.id.domainDDNS;
      // findChildViewById searches the root's descendants, so these views may sit at any depth
      // below the root, not only as direct children.
      View domainDDNS = ViewBindings.findChildViewById(rootView, id);
      if (domainDDNS == null) {
        break missingId;
      }
      // The found view is the root of the included row, and ItemCardContentBinding.bind builds the
      // nested binding from it; this happens immediately, so each row is bound before the next
      // lookup.
      ItemCardContentBinding binding_domainDDNS = ItemCardContentBinding.bind(domainDDNS);

      id = R.id.ethMacAddress;
      View ethMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (ethMacAddress == null) {
        break missingId;
      }
      ItemCardContentBinding binding_ethMacAddress = ItemCardContentBinding.bind(ethMacAddress);

      id = R.id.gatewayIPV4;
      View gatewayIPV4 = ViewBindings.findChildViewById(rootView, id);
      if (gatewayIPV4 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_gatewayIPV4 = ItemCardContentBinding.bind(gatewayIPV4);

      id = R.id.gatewayIPV6;
      View gatewayIPV6 = ViewBindings.findChildViewById(rootView, id);
      if (gatewayIPV6 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_gatewayIPV6 = ItemCardContentBinding.bind(gatewayIPV6);

      id = R.id.gatewayWlan;
      View gatewayWlan = ViewBindings.findChildViewById(rootView, id);
      if (gatewayWlan == null) {
        break missingId;
      }
      ItemCardContentBinding binding_gatewayWlan = ItemCardContentBinding.bind(gatewayWlan);

      id = R.id.httpPorts;
      View httpPorts = ViewBindings.findChildViewById(rootView, id);
      if (httpPorts == null) {
        break missingId;
      }
      ItemCardContentBinding binding_httpPorts = ItemCardContentBinding.bind(httpPorts);

      id = R.id.httpsPorts;
      View httpsPorts = ViewBindings.findChildViewById(rootView, id);
      if (httpsPorts == null) {
        break missingId;
      }
      ItemCardContentBinding binding_httpsPorts = ItemCardContentBinding.bind(httpsPorts);

      id = R.id.iconDDNS;
      // The generic result is inferred as ImageView, so a view of another type under this ID fails
      // with ClassCastException at this assignment rather than taking the missing-ID path.
      ImageView iconDDNS = ViewBindings.findChildViewById(rootView, id);
      if (iconDDNS == null) {
        break missingId;
      }

      id = R.id.iconIPV4;
      ImageView iconIPV4 = ViewBindings.findChildViewById(rootView, id);
      if (iconIPV4 == null) {
        break missingId;
      }

      id = R.id.iconIPV6;
      ImageView iconIPV6 = ViewBindings.findChildViewById(rootView, id);
      if (iconIPV6 == null) {
        break missingId;
      }

      id = R.id.iconPorts;
      ImageView iconPorts = ViewBindings.findChildViewById(rootView, id);
      if (iconPorts == null) {
        break missingId;
      }

      id = R.id.iconWlan;
      ImageView iconWlan = ViewBindings.findChildViewById(rootView, id);
      if (iconWlan == null) {
        break missingId;
      }

      id = R.id.ipAddressDDNS;
      View ipAddressDDNS = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressDDNS == null) {
        break missingId;
      }
      ItemCardContentBinding binding_ipAddressDDNS = ItemCardContentBinding.bind(ipAddressDDNS);

      id = R.id.ipAddressIPV4;
      View ipAddressIPV4 = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressIPV4 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_ipAddressIPV4 = ItemCardContentBinding.bind(ipAddressIPV4);

      id = R.id.ipAddressIPV6;
      View ipAddressIPV6 = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressIPV6 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_ipAddressIPV6 = ItemCardContentBinding.bind(ipAddressIPV6);

      id = R.id.ipAddressWlan;
      View ipAddressWlan = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressWlan == null) {
        break missingId;
      }
      ItemCardContentBinding binding_ipAddressWlan = ItemCardContentBinding.bind(ipAddressWlan);

      id = R.id.maxNumberConnections;
      View maxNumberConnections = ViewBindings.findChildViewById(rootView, id);
      if (maxNumberConnections == null) {
        break missingId;
      }
      ItemCardContentBinding binding_maxNumberConnections = ItemCardContentBinding.bind(maxNumberConnections);

      id = R.id.modeIPV4;
      View modeIPV4 = ViewBindings.findChildViewById(rootView, id);
      if (modeIPV4 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_modeIPV4 = ItemCardContentBinding.bind(modeIPV4);

      // Casts the root itself instead of searching for it, because findChildViewById looks only
      // below the root and would never return it.
      ConstraintLayout networkInfoConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.networkInfoDDNSCardView;
      // Found by its own ID; the inner ConstraintLayout looked up next is a separate required
      // view, so a card whose inner layout lacks an ID still fails binding.
      MaterialCardView networkInfoDDNSCardView = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoDDNSCardView == null) {
        break missingId;
      }

      id = R.id.networkInfoDDNSConstraintLayout;
      ConstraintLayout networkInfoDDNSConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoDDNSConstraintLayout == null) {
        break missingId;
      }

      id = R.id.networkInfoIPV4CardView;
      MaterialCardView networkInfoIPV4CardView = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoIPV4CardView == null) {
        break missingId;
      }

      id = R.id.networkInfoIPV4ConstraintLayout;
      ConstraintLayout networkInfoIPV4ConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoIPV4ConstraintLayout == null) {
        break missingId;
      }

      id = R.id.networkInfoIPV6CardView;
      MaterialCardView networkInfoIPV6CardView = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoIPV6CardView == null) {
        break missingId;
      }

      id = R.id.networkInfoIPV6ConstraintLayout;
      ConstraintLayout networkInfoIPV6ConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoIPV6ConstraintLayout == null) {
        break missingId;
      }

      id = R.id.networkInfoPortsCardView;
      MaterialCardView networkInfoPortsCardView = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoPortsCardView == null) {
        break missingId;
      }

      id = R.id.networkInfoPortsConstraintLayout;
      ConstraintLayout networkInfoPortsConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoPortsConstraintLayout == null) {
        break missingId;
      }

      id = R.id.networkInfoWlanCardView;
      MaterialCardView networkInfoWlanCardView = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoWlanCardView == null) {
        break missingId;
      }

      id = R.id.networkInfoWlanConstraintLayout;
      ConstraintLayout networkInfoWlanConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoWlanConstraintLayout == null) {
        break missingId;
      }

      // The WLAN rows follow the same find-then-bind pattern; an absent row stops binding before
      // any later rows are looked up.
      id = R.id.networkNameWlan;
      View networkNameWlan = ViewBindings.findChildViewById(rootView, id);
      if (networkNameWlan == null) {
        break missingId;
      }
      ItemCardContentBinding binding_networkNameWlan = ItemCardContentBinding.bind(networkNameWlan);

      id = R.id.primaryDNSIPV4;
      View primaryDNSIPV4 = ViewBindings.findChildViewById(rootView, id);
      if (primaryDNSIPV4 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_primaryDNSIPV4 = ItemCardContentBinding.bind(primaryDNSIPV4);

      id = R.id.primaryDNSIPV6;
      View primaryDNSIPV6 = ViewBindings.findChildViewById(rootView, id);
      if (primaryDNSIPV6 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_primaryDNSIPV6 = ItemCardContentBinding.bind(primaryDNSIPV6);

      id = R.id.rtspPorts;
      View rtspPorts = ViewBindings.findChildViewById(rootView, id);
      if (rtspPorts == null) {
        break missingId;
      }
      ItemCardContentBinding binding_rtspPorts = ItemCardContentBinding.bind(rtspPorts);

      id = R.id.scrollViewNetwork;
      // Typed by inference as NestedScrollView, so a different scroll container under this ID
      // throws ClassCastException here.
      NestedScrollView scrollViewNetwork = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewNetwork == null) {
        break missingId;
      }

      id = R.id.secondaryDNSIPV4;
      View secondaryDNSIPV4 = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDNSIPV4 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_secondaryDNSIPV4 = ItemCardContentBinding.bind(secondaryDNSIPV4);

      id = R.id.secondaryDNSIPV6;
      View secondaryDNSIPV6 = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDNSIPV6 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_secondaryDNSIPV6 = ItemCardContentBinding.bind(secondaryDNSIPV6);

      id = R.id.statusDDNS;
      View statusDDNS = ViewBindings.findChildViewById(rootView, id);
      if (statusDDNS == null) {
        break missingId;
      }
      ItemCardContentBinding binding_statusDDNS = ItemCardContentBinding.bind(statusDDNS);

      id = R.id.submaskIPV4;
      View submaskIPV4 = ViewBindings.findChildViewById(rootView, id);
      if (submaskIPV4 == null) {
        break missingId;
      }
      ItemCardContentBinding binding_submaskIPV4 = ItemCardContentBinding.bind(submaskIPV4);

      id = R.id.submaskWlan;
      View submaskWlan = ViewBindings.findChildViewById(rootView, id);
      if (submaskWlan == null) {
        break missingId;
      }
      ItemCardContentBinding binding_submaskWlan = ItemCardContentBinding.bind(submaskWlan);

      id = R.id.tcpPorts;
      View tcpPorts = ViewBindings.findChildViewById(rootView, id);
      if (tcpPorts == null) {
        break missingId;
      }
      ItemCardContentBinding binding_tcpPorts = ItemCardContentBinding.bind(tcpPorts);

      id = R.id.textDDNS;
      // Title text views are only found and type-checked; nothing sets their text during binding.
      TextView textDDNS = ViewBindings.findChildViewById(rootView, id);
      if (textDDNS == null) {
        break missingId;
      }

      id = R.id.textIPV4;
      TextView textIPV4 = ViewBindings.findChildViewById(rootView, id);
      if (textIPV4 == null) {
        break missingId;
      }

      id = R.id.textIPV6;
      TextView textIPV6 = ViewBindings.findChildViewById(rootView, id);
      if (textIPV6 == null) {
        break missingId;
      }

      id = R.id.textPorts;
      TextView textPorts = ViewBindings.findChildViewById(rootView, id);
      if (textPorts == null) {
        break missingId;
      }

      id = R.id.textWlan;
      TextView textWlan = ViewBindings.findChildViewById(rootView, id);
      if (textWlan == null) {
        break missingId;
      }

      id = R.id.toolbarNetwork;
      View toolbarNetwork = ViewBindings.findChildViewById(rootView, id);
      if (toolbarNetwork == null) {
        break missingId;
      }
      // The toolbar row is bound with CustomToolbarBinding, so its expected children come from
      // that binding's layout rather than the card-row layout.
      CustomToolbarBinding binding_toolbarNetwork = CustomToolbarBinding.bind(toolbarNetwork);

      id = R.id.wirelessMacAddress;
      View wirelessMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (wirelessMacAddress == null) {
        break missingId;
      }
      ItemCardContentBinding binding_wirelessMacAddress = ItemCardContentBinding.bind(wirelessMacAddress);

      // Reached only when every lookup succeeded; the root is passed twice, once as the binding
      // root and once as networkInfoConstraintLayout, and the argument order must match the
      // constructor's parameter list exactly.
      return new ActivityNetworkInfoBinding((ConstraintLayout) rootView, binding_domainDDNS,
          binding_ethMacAddress, binding_gatewayIPV4, binding_gatewayIPV6, binding_gatewayWlan,
          binding_httpPorts, binding_httpsPorts, iconDDNS, iconIPV4, iconIPV6, iconPorts, iconWlan,
          binding_ipAddressDDNS, binding_ipAddressIPV4, binding_ipAddressIPV6,
          binding_ipAddressWlan, binding_maxNumberConnections, binding_modeIPV4,
          networkInfoConstraintLayout, networkInfoDDNSCardView, networkInfoDDNSConstraintLayout,
          networkInfoIPV4CardView, networkInfoIPV4ConstraintLayout, networkInfoIPV6CardView,
          networkInfoIPV6ConstraintLayout, networkInfoPortsCardView,
          networkInfoPortsConstraintLayout, networkInfoWlanCardView,
          networkInfoWlanConstraintLayout, binding_networkNameWlan, binding_primaryDNSIPV4,
          binding_primaryDNSIPV6, binding_rtspPorts, scrollViewNetwork, binding_secondaryDNSIPV4,
          binding_secondaryDNSIPV6, binding_statusDDNS, binding_submaskIPV4, binding_submaskWlan,
          binding_tcpPorts, textDDNS, textIPV4, textIPV6, textPorts, textWlan,
          binding_toolbarNetwork, binding_wirelessMacAddress);
    }
    // Turns the numeric ID into its full resource name of the form package:type/entry for a
    // readable message; if no resource has that ID, getResourceName throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is reported as a NullPointerException, so callers catching binding failures must
    // catch that type, with the view's resource name at the end of the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the dashboard menu layout to typed view references. Each inflate path turns the layout
 * resource into a view tree and passes it to bind, which looks up seven required children by id
 * and builds an instance only after all are found. The root must be a ConstraintLayout and every
 * child present, or bind throws before any object exists, so a constructed binding never holds a
 * missing view. All fields are final and set once in the private constructor, so instances come
 * only from inflate or bind.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class FragmentDashboardMenuBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows the interface's View to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icMyAccount;

  @NonNull
  public final ConstraintLayout pelretraAccountCard;

  @NonNull
  public final AppCompatImageView pelretraAccountLogo;

  @NonNull
  public final AppCompatTextView pelretraAccountMail;

  @NonNull
  public final AppCompatTextView pelretraAccountName;

  @NonNull
  public final AppCompatImageView pelretraLogo;

  /**
   * No adapter or layout manager is set on this RecyclerView here, and a RecyclerView shows no
   * items without both, so the caller must supply them.
   */
  @NonNull
  public final RecyclerView menuCardRecyclerView;

  private FragmentDashboardMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView icMyAccount, @NonNull ConstraintLayout pelretraAccountCard,
      @NonNull AppCompatImageView pelretraAccountLogo,
      @NonNull AppCompatTextView pelretraAccountMail,
      @NonNull AppCompatTextView pelretraAccountName,
      @NonNull AppCompatImageView pelretraLogo,
      @NonNull RecyclerView menuCardRecyclerView) {
    this.rootView = rootView;
    this.icMyAccount = icMyAccount;
    this.pelretraAccountCard = pelretraAccountCard;
    this.pelretraAccountLogo = pelretraAccountLogo;
    this.pelretraAccountMail = pelretraAccountMail;
    this.pelretraAccountName = pelretraAccountName;
    this.pelretraLogo = pelretraLogo;
    this.menuCardRecyclerView = menuCardRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater ignores the root's layout_ attributes from the XML and
   * attaches nothing, so the caller must add the root to a hierarchy itself.
   */
  @NonNull
  public static FragmentDashboardMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params of its type. Attach is
    // always false in this call and done by addView below, so bind receives the layout's own root
    // rather than the parent, which inflating with attach true would return.
    View root = inflater.inflate(R.layout.fragment_dashboard_menu, parent, false);
    // A true flag with a null parent fails on addView, so attaching requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardMenuBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, used in the error message below.
    int id;
    // Ids are checked in field order, and id is set before each lookup, so a null result breaks
    // out with id naming that view. For example, with icMyAccount found but pelretraAccountCard
    // absent, the message ends in <package>:id/pelretraAccountCard.
    missingId: {
      id = R.id.icMyAccount;
      AppCompatImageView icMyAccount = ViewBindings.findChildViewById(rootView, id);
      if (icMyAccount == null) {
        break missingId;
      }

      id = R.id.pelretraAccountCard;
      ConstraintLayout pelretraAccountCard = ViewBindings.findChildViewById(rootView, id);
      if (pelretraAccountCard == null) {
        break missingId;
      }

      id = R.id.pelretraAccountLogo;
      AppCompatImageView pelretraAccountLogo = ViewBindings.findChildViewById(rootView, id);
      if (pelretraAccountLogo == null) {
        break missingId;
      }

      id = R.id.pelretraAccountMail;
      AppCompatTextView pelretraAccountMail = ViewBindings.findChildViewById(rootView, id);
      if (pelretraAccountMail == null) {
        break missingId;
      }

      id = R.id.pelretraAccountName;
      AppCompatTextView pelretraAccountName = ViewBindings.findChildViewById(rootView, id);
      if (pelretraAccountName == null) {
        break missingId;
      }

      id = R.id.pelretraLogo;
      AppCompatImageView pelretraLogo = ViewBindings.findChildViewById(rootView, id);
      if (pelretraLogo == null) {
        break missingId;
      }

      id = R.id.menuCardRecyclerView;
      RecyclerView menuCardRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (menuCardRecyclerView == null) {
        break missingId;
      }

      // The cast runs only after all seven lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException rather than the missing-view error.
      return new FragmentDashboardMenuBinding((ConstraintLayout) rootView, icMyAccount,
          pelretraAccountCard, pelretraAccountLogo, pelretraAccountMail, pelretraAccountName,
          pelretraLogo, menuCardRecyclerView);
    }
    // getResourceName renders the id as package:type/entry text. Callers who want to handle a
    // missing view must catch NullPointerException, the type thrown here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the three TextView labels of the dialog_ignore_sectors layout under a ScrollView root. The
 * inflate overloads inflate that layout and pass the root to bind. bind finds each label by id and
 * builds the object only when all three exist; otherwise it throws a NullPointerException that
 * names the first missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogIgnoreSectorsBinding implements ViewBinding {
  /**
   * Typed as ScrollView and returned by getRoot; bind casts the passed view to it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView bypassedSectorsLabel;

  @NonNull
  public final TextView flaggedToBypassLabel;

  @NonNull
  public final TextView openSectorsLabel;

  private DialogIgnoreSectorsBinding(@NonNull ScrollView rootView,
      @NonNull TextView bypassedSectorsLabel, @NonNull TextView flaggedToBypassLabel,
      @NonNull TextView openSectorsLabel) {
    this.rootView = rootView;
    this.bypassedSectorsLabel = bypassedSectorsLabel;
    this.flaggedToBypassLabel = flaggedToBypassLabel;
    this.openSectorsLabel = openSectorsLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIgnoreSectorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIgnoreSectorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the layout root is returned. addView attaches it when asked,
    // and that needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_ignore_sectors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIgnoreSectorsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    int id;
    // With flaggedToBypassLabel absent, bypassedSectorsLabel is found, the break happens at the
    // second lookup, and openSectorsLabel is never searched.
    missingId: {
      id = R.id.bypassedSectorsLabel;
      TextView bypassedSectorsLabel = ViewBindings.findChildViewById(rootView, id);
      if (bypassedSectorsLabel == null) {
        break missingId;
      }

      id = R.id.flaggedToBypassLabel;
      TextView flaggedToBypassLabel = ViewBindings.findChildViewById(rootView, id);
      if (flaggedToBypassLabel == null) {
        break missingId;
      }

      id = R.id.openSectorsLabel;
      TextView openSectorsLabel = ViewBindings.findChildViewById(rootView, id);
      if (openSectorsLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScrollView.
      return new DialogIgnoreSectorsBinding((ScrollView) rootView, bypassedSectorsLabel,
          flaggedToBypassLabel, openSectorsLabel);
    }
    // Resolves the id left by the failed lookup to its package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

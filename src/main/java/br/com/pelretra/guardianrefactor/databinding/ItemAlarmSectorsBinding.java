/*
 * Gives typed access to the header and list views of the item_alarm_sectors layout under a
 * LinearLayout root: alarmName, arrowIcon, the deviceHeader ConstraintLayout and
 * sectorsRecyclerView. Inflation always passes through bind. bind checks the four children in a
 * fixed order and builds the binding only when every one is present. The binding stores references
 * only, so adapters, listeners and visibility for these views must be set up by whoever uses it.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemAlarmSectorsBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the very view handed to bind, narrowed to LinearLayout by the cast
   * in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alarmName;

  @NonNull
  public final ImageButton arrowIcon;

  @NonNull
  public final ConstraintLayout deviceHeader;

  @NonNull
  public final RecyclerView sectorsRecyclerView;

  private ItemAlarmSectorsBinding(@NonNull LinearLayout rootView, @NonNull TextView alarmName,
      @NonNull ImageButton arrowIcon, @NonNull ConstraintLayout deviceHeader,
      @NonNull RecyclerView sectorsRecyclerView) {
    this.rootView = rootView;
    this.alarmName = alarmName;
    this.arrowIcon = arrowIcon;
    this.deviceHeader = deviceHeader;
    this.sectorsRecyclerView = sectorsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmSectorsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no container-derived
    // layout parameters until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmSectorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout parameters without the
    // inflater attaching anything. The optional addView below then attaches it, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_alarm_sectors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmSectorsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    // Lookups run alarmName, arrowIcon, deviceHeader, sectorsRecyclerView. Each assignment to id
    // happens before its lookup, so at any break id names the view that was just not found.
    missingId: {
      id = R.id.alarmName;
      TextView alarmName = ViewBindings.findChildViewById(rootView, id);
      if (alarmName == null) {
        break missingId;
      }

      id = R.id.arrowIcon;
      ImageButton arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.deviceHeader;
      ConstraintLayout deviceHeader = ViewBindings.findChildViewById(rootView, id);
      if (deviceHeader == null) {
        break missingId;
      }

      id = R.id.sectorsRecyclerView;
      RecyclerView sectorsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sectorsRecyclerView == null) {
        break missingId;
      }

      // Constructor arguments follow the lookup order, and the cast fails with a
      // ClassCastException if the layout's root is not a LinearLayout.
      return new ItemAlarmSectorsBinding((LinearLayout) rootView, alarmName, arrowIcon,
          deviceHeader, sectorsRecyclerView);
    }
    // For instance, with alarmName and arrowIcon present but deviceHeader absent, id equals
    // R.id.deviceHeader and the resource name of that ID goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_video_intelligence_search layout, whose root is a ScrollView, to 13 child
 * views: two auto-complete fields, three text edits, five TextInputLayouts, a plain view, an icon
 * and a title. inflate creates the view tree and hands its root to bind. bind looks up each id in
 * a fixed order and stops at the first one that is absent. The resulting binding holds every view
 * as a non-null final field, and callers work with those fields and getRoot.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentVideoIntelligenceSearchBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Both auto-complete views are found by their own ids. Nothing in this class ties either of them
   * to the TextInputLayout with the matching suffix.
   */
  @NonNull
  public final MaterialAutoCompleteTextView autocompleteEventFilter;

  @NonNull
  public final MaterialAutoCompleteTextView autocompleteEventType;

  @NonNull
  public final AppCompatImageView disclaimerIcon;

  @NonNull
  public final TextInputEditText editTextChannel;

  @NonNull
  public final TextInputEditText editTextEventEnd;

  @NonNull
  public final TextInputEditText editTextEventStart;

  /**
   * Each TextInputLayout is bound separately from the edit text whose name shares its suffix. If
   * the layout or the edit text is missing, each is reported on its own.
   */
  @NonNull
  public final TextInputLayout inputLayoutChannel;

  @NonNull
  public final TextInputLayout inputLayoutEventEnd;

  @NonNull
  public final TextInputLayout inputLayoutEventFilter;

  /**
   * Typed as plain View, so any view class under this id satisfies the binding.
   */
  @NonNull
  public final View inputLayoutEventFilterFakeView;

  @NonNull
  public final TextInputLayout inputLayoutEventStart;

  @NonNull
  public final TextInputLayout inputLayoutEventType;

  @NonNull
  public final AppCompatTextView screenTitle;

  /**
   * Private, so instances exist only after bind has found all 13 views. The argument order must
   * match the call in bind, because several parameters share a type and a swap would still
   * compile.
   */
  private FragmentVideoIntelligenceSearchBinding(@NonNull ScrollView rootView,
      @NonNull MaterialAutoCompleteTextView autocompleteEventFilter,
      @NonNull MaterialAutoCompleteTextView autocompleteEventType,
      @NonNull AppCompatImageView disclaimerIcon, @NonNull TextInputEditText editTextChannel,
      @NonNull TextInputEditText editTextEventEnd, @NonNull TextInputEditText editTextEventStart,
      @NonNull TextInputLayout inputLayoutChannel, @NonNull TextInputLayout inputLayoutEventEnd,
      @NonNull TextInputLayout inputLayoutEventFilter,
      @NonNull View inputLayoutEventFilterFakeView, @NonNull TextInputLayout inputLayoutEventStart,
      @NonNull TextInputLayout inputLayoutEventType, @NonNull AppCompatTextView screenTitle) {
    this.rootView = rootView;
    this.autocompleteEventFilter = autocompleteEventFilter;
    this.autocompleteEventType = autocompleteEventType;
    this.disclaimerIcon = disclaimerIcon;
    this.editTextChannel = editTextChannel;
    this.editTextEventEnd = editTextEventEnd;
    this.editTextEventStart = editTextEventStart;
    this.inputLayoutChannel = inputLayoutChannel;
    this.inputLayoutEventEnd = inputLayoutEventEnd;
    this.inputLayoutEventFilter = inputLayoutEventFilter;
    this.inputLayoutEventFilterFakeView = inputLayoutEventFilterFakeView;
    this.inputLayoutEventStart = inputLayoutEventStart;
    this.inputLayoutEventType = inputLayoutEventType;
    this.screenTitle = screenTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoIntelligenceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoIntelligenceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never done by the inflater. When attachToParent is true, addView below does
    // it, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_video_intelligence_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoIntelligenceSearchBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    missingId: {
      // Lookups run in alphabetical order of their ids, and only the first miss is reported. For
      // example, if both editTextEventEnd and screenTitle are absent, the message names
      // editTextEventEnd alone.
      id = R.id.autocompleteEventFilter;
      // A null result means no view with this id exists under the root. A view of another class
      // fails the implicit cast with ClassCastException rather than returning null.
      MaterialAutoCompleteTextView autocompleteEventFilter = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteEventFilter == null) {
        break missingId;
      }

      id = R.id.autocompleteEventType;
      MaterialAutoCompleteTextView autocompleteEventType = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteEventType == null) {
        break missingId;
      }

      id = R.id.disclaimerIcon;
      AppCompatImageView disclaimerIcon = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerIcon == null) {
        break missingId;
      }

      id = R.id.editTextChannel;
      TextInputEditText editTextChannel = ViewBindings.findChildViewById(rootView, id);
      if (editTextChannel == null) {
        break missingId;
      }

      id = R.id.editTextEventEnd;
      TextInputEditText editTextEventEnd = ViewBindings.findChildViewById(rootView, id);
      if (editTextEventEnd == null) {
        break missingId;
      }

      id = R.id.editTextEventStart;
      TextInputEditText editTextEventStart = ViewBindings.findChildViewById(rootView, id);
      if (editTextEventStart == null) {
        break missingId;
      }

      id = R.id.inputLayoutChannel;
      TextInputLayout inputLayoutChannel = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutChannel == null) {
        break missingId;
      }

      id = R.id.inputLayoutEventEnd;
      TextInputLayout inputLayoutEventEnd = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEventEnd == null) {
        break missingId;
      }

      id = R.id.inputLayoutEventFilter;
      TextInputLayout inputLayoutEventFilter = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEventFilter == null) {
        break missingId;
      }

      id = R.id.inputLayoutEventFilterFakeView;
      // Accepts any View, unlike the neighbouring lookups, which require a specific widget class.
      View inputLayoutEventFilterFakeView = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEventFilterFakeView == null) {
        break missingId;
      }

      id = R.id.inputLayoutEventStart;
      TextInputLayout inputLayoutEventStart = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEventStart == null) {
        break missingId;
      }

      id = R.id.inputLayoutEventType;
      TextInputLayout inputLayoutEventType = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEventType == null) {
        break missingId;
      }

      id = R.id.screenTitle;
      AppCompatTextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
        break missingId;
      }

      // Runs only when all 13 lookups are non-null. The root must be a ScrollView or this cast
      // throws ClassCastException.
      return new FragmentVideoIntelligenceSearchBinding((ScrollView) rootView,
          autocompleteEventFilter, autocompleteEventType, disclaimerIcon, editTextChannel,
          editTextEventEnd, editTextEventStart, inputLayoutChannel, inputLayoutEventEnd,
          inputLayoutEventFilter, inputLayoutEventFilterFakeView, inputLayoutEventStart,
          inputLayoutEventType, screenTitle);
    }
    // id still holds the failed lookup. getResourceName turns it into a package:type/entry name
    // such as one ending in id/screenTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to a query Button, a query EditText and a result ListView in the
 * search_book_contents layout, under a LinearLayout root. inflate builds the tree and hands it to
 * bind. bind looks up the three children by ID in turn and returns the holder or throws naming the
 * first one it did not find.
 */
package com.google.zxing.client.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.zxing.client.android.R;

public final class SearchBookContentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button queryButton;

  @NonNull
  public final EditText queryTextView;

  @NonNull
  public final ListView resultListView;

  private SearchBookContentsBinding(@NonNull LinearLayout rootView, @NonNull Button queryButton,
      @NonNull EditText queryTextView, @NonNull ListView resultListView) {
    this.rootView = rootView;
    this.queryButton = queryButton;
    this.queryTextView = queryTextView;
    this.resultListView = resultListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBookContentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must add getRoot to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBookContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take layout params from parent without being
    // attached. The addView below does the attaching, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.search_book_contents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBookContentsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    missingId: {
      id = R.id.query_button;
      Button queryButton = rootView.findViewById(id);
      if (queryButton == null) {
        break missingId;
      }

      id = R.id.query_text_view;
      EditText queryTextView = rootView.findViewById(id);
      if (queryTextView == null) {
        break missingId;
      }

      // Reached only when both query views were found. For example, a layout missing just
      // result_list_view throws with a message ending id/result_list_view.
      id = R.id.result_list_view;
      ListView resultListView = rootView.findViewById(id);
      if (resultListView == null) {
        break missingId;
      }

      return new SearchBookContentsBinding((LinearLayout) rootView, queryButton, queryTextView,
          resultListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

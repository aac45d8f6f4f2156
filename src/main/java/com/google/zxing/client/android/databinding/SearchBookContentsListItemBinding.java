/*
 * Holds typed references to the page number and snippet text views of the
 * search_book_contents_list_item layout, whose root is a SearchBookContentsListItem view. inflate
 * builds the tree and passes it to bind, which finds both children by ID and returns a holder or
 * throws naming the first one missing.
 */
package com.google.zxing.client.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.zxing.client.android.R;
import com.google.zxing.client.android.book.SearchBookContentsListItem;

public final class SearchBookContentsListItemBinding implements ViewBinding {
  /**
   * Typed as SearchBookContentsListItem so getRoot hands callers that class without a cast.
   */
  @NonNull
  private final SearchBookContentsListItem rootView;

  @NonNull
  public final TextView pageNumberView;

  @NonNull
  public final TextView snippetView;

  private SearchBookContentsListItemBinding(@NonNull SearchBookContentsListItem rootView,
      @NonNull TextView pageNumberView, @NonNull TextView snippetView) {
    this.rootView = rootView;
    this.pageNumberView = pageNumberView;
    this.snippetView = snippetView;
  }

  @Override
  @NonNull
  public SearchBookContentsListItem getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBookContentsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBookContentsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the addView below, so a true attachToParent requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.search_book_contents_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBookContentsListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    missingId: {
      // page_number_view is checked first, so if both views are missing the message names it.
      id = R.id.page_number_view;
      TextView pageNumberView = rootView.findViewById(id);
      if (pageNumberView == null) {
        break missingId;
      }

      id = R.id.snippet_view;
      TextView snippetView = rootView.findViewById(id);
      if (snippetView == null) {
        break missingId;
      }

      // rootView must be a SearchBookContentsListItem; otherwise the cast throws
      // ClassCastException after both child lookups have succeeded.
      return new SearchBookContentsListItemBinding((SearchBookContentsListItem) rootView,
          pageNumberView, snippetView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

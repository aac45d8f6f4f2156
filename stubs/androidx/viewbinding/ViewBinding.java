// Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime, which no registry here serves):
// the interface that the generated *Binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
	/** The root view of the inflated layout. */
	@NonNull
	View getRoot();
}

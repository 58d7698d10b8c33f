/*
 * Receives a View with an int view type to bind, and a ViewGroup to prepare.
 */
package ui.binding;

import android.view.View;
import android.view.ViewGroup;

public interface ViewBinder{
    void bindView(View view,int viewType);
    void prepareGroup(ViewGroup viewGroup);
}

package recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a RecyclerView the vertical list layout the screens use and sets its adapter.
 */
public final class RecyclerSetup {
    private RecyclerSetup() {
    }

    public static void setup(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /** Same as {@link #setup}. */
    public static void attach(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        setup(context, recyclerView, adapter);
    }
}

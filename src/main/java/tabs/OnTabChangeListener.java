package tabs;

/**
 * Listener a LinearLayoutTab accepts for tab changes. The tab layout does not call it yet, so
 * it declares no callback.
 */
public interface OnTabChangeListener {
}

package ui.binding;

/**
 * Tap on a tab item; receives the item's state at the moment of the tap (1 = selected / on).
 */
public interface OnTabEventListener {
    void onTabEvent(int index);
}

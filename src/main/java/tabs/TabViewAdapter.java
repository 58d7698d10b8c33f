package tabs;

/**
 * Supplier of tab views a LinearLayoutTab accepts. The tab layout does not use it yet, so it
 * declares no method.
 */
public interface TabViewAdapter {
}

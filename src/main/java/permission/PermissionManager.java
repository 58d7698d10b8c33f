package permission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Allows a request only when every rule allows it.
 */
public class PermissionManager implements PermissionChecker {
    private final List<PermissionRule> rules = new CopyOnWriteArrayList<>();

    @Override
    public void addRule(PermissionRule rule) {
        rules.add(rule);
    }

    @Override
    public boolean check(PermissionRequest request) {
        for (PermissionRule rule : rules) {
            if (!rule.allows(request)) {
                return false;
            }
        }
        return true;
    }
}

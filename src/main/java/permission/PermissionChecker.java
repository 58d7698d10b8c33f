package permission;

/**
 * Answers permission requests from the rules added to it.
 */
public interface PermissionChecker {
    void addRule(PermissionRule rule);

    boolean check(PermissionRequest request);
}

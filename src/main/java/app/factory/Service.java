package app.factory;

/**
 * Common type of the implementations a ServiceFactory creates.
 */
public interface Service {
}

package app.factory;

/**
 * Returns an implementation instance for the given interface class.
 */
public interface ServiceFactory
{

    /**
     * 根据Service的class类型拿到真正的实现
     *
     * @param interfaceClass interface
     * @return instance of class
     */
    Service createService(Class<?> interfaceClass);
}

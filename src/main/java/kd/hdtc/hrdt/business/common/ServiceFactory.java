/*
 * Resolves a service interface to its implementation by naming convention and keeps one shared
 * instance per interface. getService caches what createInstance builds, and createInstance builds
 * a fresh object on every call.
 */
package kd.hdtc.hrdt.business.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务工厂：按接口取本应用的实现。<br/>
 * 接口 {@code x.y.IFoo} 的实现为 {@code x.y.impl.FooImpl}。
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    /**
     * 取单例服务
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        // computeIfAbsent runs createInstance at most once per interface. If it throws, nothing is
        // cached and the next call tries again.
        return (T) SERVICES.computeIfAbsent(clazz, ServiceFactory::createInstance);
    }

    /**
     * 新建服务实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T createInstance(Class<T> clazz) {
        // Drops the leading letter and adds impl: IBizModelDomainService in package p maps to
        // p.impl.BizModelDomainServiceImpl, which needs a no-argument constructor.
        String name = clazz.getPackage().getName() + ".impl." + clazz.getSimpleName().substring(1) + "Impl";
        try {
            return (T) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No implementation " + name + " of " + clazz.getName(), e);
        }
    }
}

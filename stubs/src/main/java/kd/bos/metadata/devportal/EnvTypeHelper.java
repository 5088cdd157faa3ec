// Stand-in for the platform's environment helper: production or not, from the system property kd.env.prod ("true").
package kd.bos.metadata.devportal;

public class EnvTypeHelper {

    private EnvTypeHelper() {
    }

    public static boolean isProductEnv() {
        return Boolean.parseBoolean(System.getProperty("kd.env.prod"));
    }
}

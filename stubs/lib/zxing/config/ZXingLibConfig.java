// Stands in for the ZXing scanner library's ZXingLibConfig.
package zxing.config;

public class ZXingLibConfig {
    public boolean useFrontLight;
    public String header;
}

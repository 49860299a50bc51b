package com.tencent.imsdk.stat.innerapi;

import java.util.Map;
import java.util.Properties;

public class IMInnerStat {

    /**
     * A map's entries are copied; any other value is kept as its string under its position.
     */
    public static Properties convertProperties(Object... values) {
        Properties properties = new Properties();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) values[i]).entrySet()) {
                    properties.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            } else {
                properties.setProperty(String.valueOf(i), String.valueOf(values[i]));
            }
        }
        return properties;
    }
}

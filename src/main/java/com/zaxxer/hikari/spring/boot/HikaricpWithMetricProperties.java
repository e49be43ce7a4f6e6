package com.zaxxer.hikari.spring.boot;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Binds spring.datasource.hikari.metric.type, which picks the metric configuration to activate.
 */
@ConfigurationProperties(prefix = "spring.datasource.hikari.metric")
public class HikaricpWithMetricProperties {
    // "dropwizard" or "prometheus"; any other value activates neither.
    private String type;

    /**
     * Returns null when the property is not set; no default is applied here.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

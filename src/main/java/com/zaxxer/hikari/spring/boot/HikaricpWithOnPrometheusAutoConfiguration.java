/*
 * Wires HikariCP pool metrics to the Prometheus client when spring.datasource.hikari.metric.type
 * is prometheus, a HikariDataSource bean exists and CollectorRegistry is on the classpath. Unlike
 * the Dropwizard variant, no registry bean is created or injected. The single bean method builds a
 * PrometheusMetricsTrackerFactory with its no-argument constructor and attaches it to every
 * HikariDataSource bean.
 */
package com.zaxxer.hikari.spring.boot;

import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.metrics.MetricsTrackerFactory;
import com.zaxxer.hikari.metrics.prometheus.PrometheusMetricsTrackerFactory;

import io.prometheus.client.CollectorRegistry;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@ConditionalOnBean(HikariDataSource.class)
@ConditionalOnClass({HikariDataSource.class, CollectorRegistry.class})
@ConditionalOnProperty(prefix = "spring.datasource.hikari.metric", value = "type", havingValue = "prometheus", matchIfMissing = false)
@EnableConfigurationProperties(HikaricpWithMetricProperties.class)
public class HikaricpWithOnPrometheusAutoConfiguration {
    @Bean
    @ConditionalOnMissingBean(MetricsTrackerFactory.class)
    public MetricsTrackerFactory metricsTrackerFactory(ObjectProvider<HikariDataSource> dataSources) {
        MetricsTrackerFactory metricsTrackerFactory = new PrometheusMetricsTrackerFactory();
        // All pools share this one factory instance.
        dataSources.forEach(dataSource -> dataSource.setMetricsTrackerFactory(metricsTrackerFactory));
        return metricsTrackerFactory;
    }
}

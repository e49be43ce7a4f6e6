/*
 * Registers Dropwizard metrics for HikariCP pools when spring.datasource.hikari.metric.type is set
 * to dropwizard and a HikariDataSource bean exists. A MetricRegistry bean is created only if the
 * context has none. The tracker factory method then builds one CodahaleMetricsTrackerFactory on
 * that registry, pushes it into every HikariDataSource bean, and exposes it as a bean itself.
 */
package com.zaxxer.hikari.spring.boot;

import com.codahale.metrics.MetricRegistry;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.metrics.MetricsTrackerFactory;
import com.zaxxer.hikari.metrics.dropwizard.CodahaleMetricsTrackerFactory;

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

/**
 * Running after DataSourceAutoConfiguration lets the HikariDataSource bean condition see the data
 * source that configuration registers. The property must be present and equal dropwizard, because
 * a missing value does not match.
 */
@Configuration
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
@ConditionalOnBean(HikariDataSource.class)
@ConditionalOnClass({HikariDataSource.class, MetricRegistry.class})
@ConditionalOnProperty(prefix = "spring.datasource.hikari.metric", value = "type", havingValue = "dropwizard", matchIfMissing = false)
@EnableConfigurationProperties(HikaricpWithMetricProperties.class)
public class HikaricpWithDropwizardAutoConfiguration {
    @Bean
    @ConditionalOnMissingBean
    public MetricRegistry registry() {
        return new MetricRegistry();
    }

    @Bean
    @ConditionalOnMissingBean(MetricsTrackerFactory.class)
    public MetricsTrackerFactory metricsTrackerFactory(MetricRegistry registry, ObjectProvider<HikariDataSource> dataSources) {
        MetricsTrackerFactory metricsTrackerFactory = new CodahaleMetricsTrackerFactory(registry);
        // Each HikariDataSource bean gets this same factory instance, so all pools report into the
        // one injected registry.
        dataSources.forEach(dataSource -> dataSource.setMetricsTrackerFactory(metricsTrackerFactory));
        return metricsTrackerFactory;
    }
}

/*
 * Checks that spring.datasource.hikari.metric.type decides where the Hikari pool reports metrics.
 * Each test starts a context from one shared runner backed by an in-memory H2 database, sets the
 * type, opens a connection and inspects the resulting registry or beans.
 */
package com.zaxxer.hikari.spring.boot;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.Connection;

import com.codahale.metrics.MetricRegistry;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.metrics.MetricsTrackerFactory;

import io.prometheus.client.CollectorRegistry;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class HikaricpMetricsAutoConfigurationTest {
    /**
     * Each with* call returns a new runner, so properties added in one test never reach another.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(DataSourceAutoConfiguration.class,
                    HikaricpWithDropwizardAutoConfiguration.class, HikaricpWithOnPrometheusAutoConfiguration.class))
            .withPropertyValues("spring.datasource.url=jdbc:h2:mem:metrics");

    @Test
    void dropwizardTimesConnectionsInTheApplicationsRegistry() {
        MetricRegistry own = new MetricRegistry();
        // The test supplies its own registry so it can read the timers afterwards; passing
        // requires the Dropwizard setup to use this context bean.
        runner.withBean(MetricRegistry.class, () -> own)
                .withPropertyValues("spring.datasource.hikari.metric.type=dropwizard")
                .run(context -> {
                    HikariDataSource dataSource = context.getBean(HikariDataSource.class);
                    // Checking out a connection is what should record a sample, which makes the
                    // Wait timer's count positive.
                    try (Connection connection = dataSource.getConnection()) {
                        assertThat(own.timer(dataSource.getPoolName() + ".pool.Wait").getCount()).isPositive();
                    }
                });
    }

    @Test
    void prometheusRecordsPoolInDefaultRegistry() {
        // The datasource name "prom" is expected to appear as the pool label queried below.
        runner.withPropertyValues("spring.datasource.hikari.metric.type=prometheus", "spring.datasource.name=prom")
                .run(context -> {
                    try (Connection connection = context.getBean(HikariDataSource.class).getConnection()) {
                        assertThat(CollectorRegistry.defaultRegistry.getSampleValue("hikaricp_connections",
                                new String[] {"pool"}, new String[] {"prom"})).isNotNull();
                    }
                });
    }

    @Test
    void unknownTypeRegistersNoTrackerFactory() {
        // "jmx" matches neither supported type, so no tracker factory bean should exist.
        runner.withPropertyValues("spring.datasource.hikari.metric.type=jmx")
                .run(context -> assertThat(context).doesNotHaveBean(MetricsTrackerFactory.class));
    }
}

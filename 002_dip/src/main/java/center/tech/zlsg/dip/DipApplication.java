/*
 * Boot entry point that scans the center.tech.zlsg packages and turns on scheduled tasks. It
 * exposes the default DataSource as a JdbcTemplate, puts the @ChickSign check in front of MVC
 * handlers and closes the per-server pool cache on shutdown.
 */
package center.tech.zlsg.dip;

import center.tech.zlsg.common.dao.DataSourceCached;
import center.tech.zlsg.dip.spring.ChickSignInterceptor;

import javax.annotation.PreDestroy;
import javax.sql.DataSource;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@SpringBootApplication(scanBasePackages = "center.tech.zlsg")
@EnableScheduling
public class DipApplication implements WebMvcConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(DipApplication.class, args);
    }

    @Bean
    public JdbcTemplate payTaskJdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Registered without path patterns, so preHandle sees every request and decides for itself
        // whether a handler is annotated.
        registry.addInterceptor(new ChickSignInterceptor());
    }

    /**
     * DataSourceCached is a static cache outside the Spring context, so its pools are closed here
     * when the context shuts down.
     */
    @PreDestroy
    public void closeDataSourceCached() {
        DataSourceCached.close();
    }
}

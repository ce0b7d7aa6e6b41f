/*
 * Roots the ReportFileResolverFactory at the base path joined directly to the application name,
 * with no separator added. The defaults give "./reports/tributos-api", but a base path of
 * "/data/rep" would give "/data/reptributos-api", so the base path needs a trailing slash.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.report.file.ReportFileResolverFactory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ReportFileResolverFactoryConfig {

    private final String basePath;
    private final String appName;

    public ReportFileResolverFactoryConfig(@Value("${ralronex.report.path:./reports/}") String basePath,
                                           @Value("${spring.application.name:tributos-api}") String appName) {
        this.basePath = basePath;
        this.appName = appName;
    }

    @Bean
    public ReportFileResolverFactory reportFileResolverFactory() {
        return new ReportFileResolverFactory(basePath + appName);
    }

}

/*
 * Boots the Spring application with JPA entities and repositories scanned from br.com.ralronex and
 * @Async methods enabled; the batch configurations in this package become beans through that same
 * scan.
 */
package br.com.ralronex.tributos;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * Starts the service. The scan covers br.com.ralronex so the framework beans are found beside
 * the application's own.
 */
@SpringBootApplication(scanBasePackages = "br.com.ralronex")
@EntityScan("br.com.ralronex")
@EnableJpaRepositories("br.com.ralronex")
@EnableAsync
public class TributosApplication {

    /**
     * Hands the command-line arguments to SpringApplication.run, which builds and starts the
     * context.
     */
    public static void main(String[] args) {
        SpringApplication.run(TributosApplication.class, args);
    }

}

package br.com.ralronex.tributos.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskDecorator;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Work handed to the application's task executor (@Async methods, batch jobs launched from a
 * request) runs with the security context of the thread that handed it over, so the signed-in
 * user is known there (SecurityUtils.getUserId and getUserAise).
 */
@Configuration
public class AsyncSecurityContextConfig {

    @Bean
    public TaskDecorator securityContextTaskDecorator() {
        return runnable -> {
            SecurityContext context = SecurityContextHolder.getContext();
            return () -> {
                SecurityContext anterior = SecurityContextHolder.getContext();
                SecurityContextHolder.setContext(context);
                try {
                    runnable.run();
                } finally {
                    SecurityContextHolder.setContext(anterior);
                }
            };
        };
    }
}

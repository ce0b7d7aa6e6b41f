/*
 * Provides a TaskDecorator that captures the submitting thread's SecurityContext and installs it
 * on the worker thread only while the task runs.
 */
package br.com.ralronex.tributos.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskDecorator;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Work handed to the application's task executor (async methods, batch jobs) runs as the user who
 * started it, so it can tell whom to notify.
 */
@Configuration
public class TaskSecurityContextConfiguration {

    @Bean
    public TaskDecorator securityContextTaskDecorator() {
        return tarefa -> {
            // Read when the task is handed over, on the caller's thread; the worker then uses this
            // same context object.
            SecurityContext contexto = SecurityContextHolder.getContext();
            return () -> {
                // Saves the worker's own context so a pooled thread gets it back afterwards.
                SecurityContext anterior = SecurityContextHolder.getContext();
                SecurityContextHolder.setContext(contexto);
                try {
                    tarefa.run();
                } finally {
                    // Restored in finally, so a failing task does not leave the submitter's
                    // identity on a reused pool thread.
                    SecurityContextHolder.setContext(anterior);
                }
            };
        };
    }
}

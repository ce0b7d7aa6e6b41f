/*
 * Carries @EnableProcuradoriaClient on a configuration with no profile or property condition, so
 * that setup applies in every run.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.procuradoria.client.EnableProcuradoriaClient;

import org.springframework.context.annotation.Configuration;

@Configuration
@EnableProcuradoriaClient
public class EnviaPeticaoProcuradoriaConfiguration {

}

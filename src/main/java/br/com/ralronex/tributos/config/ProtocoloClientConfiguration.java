/*
 * Applies @EnableProtocoloClient only in runs where the onpremise profile is not active, as
 * Profiles.NOT_ON_PREMISE expresses.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.protocolo.client.EnableProtocoloClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableProtocoloClient
@Profile(value = Profiles.NOT_ON_PREMISE)
public class ProtocoloClientConfiguration {

}

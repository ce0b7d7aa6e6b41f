package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.service.PessoaService;

import java.util.Optional;

import javax.persistence.EntityManager;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * People are read from the local table while no other PessoaService bean (the one that also
 * creates people through the legacy web service) is registered.
 */
@Configuration
public class PessoaServiceConfiguration {

    @Bean
    @ConditionalOnMissingBean(PessoaService.class)
    public PessoaService pessoaService(EntityManager entityManager) {
        return id -> Optional.ofNullable(id).map(chave -> entityManager.find(Pessoa.class, chave));
    }
}

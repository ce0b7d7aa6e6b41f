/*
 * Converts a contrato social and its partners both ways. from builds the client view from a loaded
 * entity, reading each partner's pessoa for its id and name. toEntity rebuilds entity objects
 * whose pessoas are bare references with only an id, leaving the cadastro mobiliário for the
 * caller to attach. The nested SocioDTO is the per-partner row both directions share.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A contrato social of a cadastro mobiliário with its partners, as exchanged with the client.
 */
@Data
public class ContratoSocialDTO {

    private Long id;

    private Long cadastroMobiliario;

    private Long sequencia;

    /**
     * Starts empty, so a DTO built without partners still converts; toEntity iterates this list
     * with no null check.
     */
    private List<SocioDTO> pessoas = new ArrayList<>();

    @Data
    public static class SocioDTO {

        private Long id;

        private Long pessoa;

        private String nome;

        private BigDecimal percentual;

        /**
         * Defaults to FALSE, so a partner nobody marks is not the responsible one.
         */
        private Boolean responsavel = Boolean.FALSE;
    }

    public static ContratoSocialDTO from(ContratoSocial contratoSocial) {
        ContratoSocialDTO dto = new ContratoSocialDTO();
        dto.setId(contratoSocial.getId());
        // A contrato whose cadastro mobiliário is null throws here, so from needs that link set.
        dto.setCadastroMobiliario(contratoSocial.getCadastroMobiliario().getId());
        dto.setSequencia(contratoSocial.getSequencia());
        // Each partner's pessoa is dereferenced for id and name, so a partner without a pessoa
        // throws NullPointerException.
        dto.setPessoas(contratoSocial.getPessoas().stream().map(pessoa -> {
            SocioDTO socio = new SocioDTO();
            socio.setId(pessoa.getId());
            socio.setPessoa(pessoa.getPessoa().getId());
            socio.setNome(pessoa.getPessoa().getNome());
            socio.setPercentual(pessoa.getPercentual());
            socio.setResponsavel(pessoa.getResponsavel());
            return socio;
        }).collect(Collectors.toList()));
        return dto;
    }

    /**
     * The entity without its cadastro mobiliário, which the service links after loading it.
     */
    public ContratoSocial toEntity() {
        ContratoSocial contratoSocial = new ContratoSocial();
        contratoSocial.setId(id);
        contratoSocial.setSequencia(sequencia);
        pessoas.forEach(socio -> {
            ContratoSocialPessoa contratoSocialPessoa = new ContratoSocialPessoa();
            contratoSocialPessoa.setId(socio.getId());
            // Only the id goes on this Pessoa, so a nome sent by the client is dropped; nome
            // matters only on the way out.
            Pessoa pessoa = new Pessoa();
            pessoa.setId(socio.getPessoa());
            contratoSocialPessoa.setPessoa(pessoa);
            contratoSocialPessoa.setPercentual(socio.getPercentual());
            contratoSocialPessoa.setResponsavel(socio.getResponsavel());
            // Adds to whatever list getPessoas() returns on a fresh ContratoSocial, so that list
            // must already exist.
            contratoSocial.getPessoas().add(contratoSocialPessoa);
        });
        return contratoSocial;
    }
}

/*
 * Maps TRIBCOMUNICADOCADASTRO, one row per cadastro in a Comunicado, keyed by the comunicado plus
 * a sequence number. The cadastro is stored as plain tipoCadastro and cadastroGeral numbers, not
 * as relations. The static getInconsistencias checks a Pessoa's main address for the fields a
 * notice needs and returns readable Portuguese messages.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One cadastro of a comunicado, with the state of its notice (address validated, printed, ...).
 */
@Entity
@Table(name = "TRIBCOMUNICADOCADASTRO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class ComunicadoCadastro implements EloEntity<ComunicadoCadastroId>, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ComunicadoCadastroId id;

    private SituacaoComunicadoCadastro situacao;

    private String descricaoSituacao;

    /**
     * The cadastro notified; its person receives the notice at the main address.
     */
    private Long tipoCadastro;

    private Long cadastroGeral;

    /**
     * What is missing from the person's main address for a notice to be delivered; empty when the
     * address is complete.
     */
    public static List<String> getInconsistencias(Pessoa pessoa) {
        List<String> inconsistencias = new ArrayList<>();
        // Throws NullPointerException when pessoa is null; a missing main address is reported, not
        // thrown.
        EnderecoPessoa endereco = pessoa.getEnderecoPrincipal();
        if (Objects.isNull(endereco)) {
            inconsistencias.add("Endereço principal não informado");
            // Returns early because every later check would read the null address, so the list
            // holds exactly this one message.
            return inconsistencias;
        }
        // Each missing field adds its own message and checking goes on. An address lacking number
        // and CEP yields two messages, number first. Only null counts as missing; a blank string
        // passes.
        if (Objects.isNull(endereco.getLogradouro())) {
            inconsistencias.add("Logradouro não informado");
        }
        if (Objects.isNull(endereco.getNumero())) {
            inconsistencias.add("Número não informado");
        }
        if (Objects.isNull(endereco.getBairro())) {
            inconsistencias.add("Bairro não informado");
        }
        if (Objects.isNull(endereco.getCidade())) {
            inconsistencias.add("Cidade não informada");
        }
        if (Objects.isNull(endereco.getUnidadeFederacao())) {
            inconsistencias.add("UF não informada");
        }
        if (Objects.isNull(endereco.getCep())) {
            inconsistencias.add("CEP não informado");
        }
        return inconsistencias;
    }
}

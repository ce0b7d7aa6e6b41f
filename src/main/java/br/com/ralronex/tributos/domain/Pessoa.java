/*
 * Maps the pessoa table: name, CNPJ or CPF, identity document fields, an inactive flag and the
 * addresses read through the join on the pessoa column. Three JSON-ignored helpers derive data on
 * demand: the principal address picked from the list, the digits-only document, and its validity,
 * which passes that digits-only text to CnpjCpfValidator. Equality compares only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.util.CnpjCpfValidator;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.bridge.builtin.LongBridge;

/**
 * Natural or legal person. Rows are created by the legacy system (see PessoaService), so no
 * sequence fills the id here. Indexed only as part of CadastroGeral.
 */
@Entity
@Table(name = "pessoa")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Pessoa implements EloEntity<Long> {

    /**
     * Also indexed as the text field idPessoa, so the cadastro search can match it exactly.
     */
    @Id
    @Column(name = "pessoa")
    @Field(name = "idPessoa", analyze = Analyze.NO, bridge = @FieldBridge(impl = LongBridge.class))
    private Long id;

    @Field
    private String nome;

    /**
     * As stored, possibly with the mask (dots, dash, slash).
     */
    @Field
    @Column(name = "cnpj_cpf")
    private String cnpjCpf;

    private TipoPessoa tipoPessoa;

    private String rg;

    private String orgaoEmissor;

    private String estadoEmissor;

    private LocalDate dataEmissao;

    /**
     * Instances built in Java start active; rows loaded from the table take their stored value.
     */
    private Boolean inativo = Boolean.FALSE;

    /**
     * Read only here: addresses are kept by the legacy system.
     */
    @OneToMany
    @JoinColumn(name = "pessoa", insertable = false, updatable = false)
    private List<EnderecoPessoa> enderecos = new ArrayList<>();

    /**
     * The first address flagged principal, or null.
     */
    @JsonIgnore
    public EnderecoPessoa getEnderecoPrincipal() {
        // Scans in list order, so with two principal addresses the first one wins; a null
        // principal flag counts as not principal because Boolean.TRUE.equals(null) is false.
        return enderecos.stream()
                .filter(endereco -> Boolean.TRUE.equals(endereco.getPrincipal()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Only the digits of cnpjCpf; null when cnpjCpf is null.
     */
    @JsonIgnore
    public String getCnpjCpfSemMascara() {
        // Removes every non-digit, so "12.345-6" becomes "123456" and an empty string stays empty.
        return cnpjCpf == null ? null : cnpjCpf.replaceAll("\\D", "");
    }

    @JsonIgnore
    public Boolean isValidCnpjCpf() {
        // Works on the unmasked text, so the stored mask never changes the result; a null cnpjCpf
        // reaches the validator as null.
        return CnpjCpfValidator.isValidCnpjCpf(getCnpjCpfSemMascara());
    }
}

/*
 * Persists a cadastro of any kind in tribcadastrogeral, with subclass tables joined to it, and
 * feeds it both to Envers auditing and to a Hibernate Search index. The audit keeps only
 * references to its person, street, bairro and cidade, and its child lists are not audited. The
 * merge methods change the owners, notes and dynamic answers in place, keeping each list instance
 * so that orphan removal deletes whatever leaves it. getEnderecoFormatado builds the address text
 * both for the index and for toEnderecoCadastroGeralDTO.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaAvulso;
import br.com.ralronex.tributos.dto.EnderecoCadastroGeralDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import org.hibernate.search.annotations.Analyze;
import org.hibernate.search.annotations.Facet;
import org.hibernate.search.annotations.FacetEncodingType;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.FieldBridge;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.hibernate.search.bridge.builtin.LongBridge;

/**
 * A cadastro of any kind; imobiliário and mobiliário ones are the subclasses, avulso ones are
 * plain instances. Debts and documents refer to it by tipoCadastro and cadastroGeral. It is the
 * root of the cadastro search index: numbers are indexed as text so they can be matched like the
 * words of the address and names.
 */
@Entity
@Audited
@Table(name = "tribcadastrogeral")
@Inheritance(strategy = InheritanceType.JOINED)
@Indexed
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class CadastroGeral implements EloEntity<Long>, Serializable {

    /**
     * The key is stored in column idkey and comes from its own sequence, separate from the one
     * behind the cadastroGeral number.
     */
    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBCADASTROGERAL_ID")
    private Long id;

    /**
     * Indexed unanalysed as a string facet, so searches can match and count by kind exactly.
     */
    @Field(analyze = Analyze.NO)
    @Facet(encoding = FacetEncodingType.STRING)
    private TipoCadastro tipoCadastro;

    /**
     * Number of the cadastro within its tipoCadastro.
     */
    @Field(analyze = Analyze.NO, bridge = @FieldBridge(impl = LongBridge.class))
    @EloSequence(sequenceName = "S_TRIBCADASTROGERAL_CADASTROGERAL")
    private Long cadastroGeral;

    /**
     * The person's indexed fields go into this cadastro's index entry, so a search by name finds
     * the cadastro. The audit stores only the reference, so Pessoa needs no audit tables.
     */
    @ManyToOne
    @IndexedEmbedded
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Pessoa pessoa;

    /**
     * Logically deleted cadastros keep their rows; searches leave them out by default.
     */
    @Field(analyze = Analyze.NO)
    @Facet(encoding = FacetEncodingType.STRING)
    private Boolean exclusaoLogica = Boolean.FALSE;

    @ManyToOne
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Logradouro logradouro;

    private Long numero;

    private String complemento;

    @ManyToOne
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Bairro bairro;

    @ManyToOne
    @Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
    private Cidade cidade;

    /**
     * Indexed as text through LongBridge and, unlike tipoCadastro and the cadastroGeral number,
     * analysed by default.
     */
    @Field(bridge = @FieldBridge(impl = LongBridge.class))
    private Long cep;

    private String usuario;

    private LocalDate dataAlteracao;

    /**
     * This list writes TRIBCADASTROGERAL_IDKEY of its rows (Proprietario maps it read-only), so an
     * owner added here needs no back-reference.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", nullable = false)
    @IndexedEmbedded
    @NotAudited
    private List<Proprietario> proprietarios = new ArrayList<>();

    /**
     * Mapped by the exemption's cadastroGeral, so an exemption added here must point back to this
     * cadastro; it is left out of both JSON and the audit.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "cadastroGeral", cascade = CascadeType.ALL, orphanRemoval = true)
    @NotAudited
    private List<CadastroGeralIsencao> cadastroGeralIsencoes = new ArrayList<>();

    /**
     * Also owned by the note's cadastroGeral, which is why addObservacoes sets that reference
     * before adding a note.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "cadastroGeral", cascade = CascadeType.ALL, orphanRemoval = true)
    @NotAudited
    private List<CadastroGeralObservacao> observacoes = new ArrayList<>();

    /**
     * Answers to the dynamic fields of an AVULSO cadastro; this list writes TRIBCADASTROGERAL_IDKEY
     * of its rows.
     */
    @JsonIgnore
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY", nullable = false)
    @NotAudited
    private List<RespostaAvulso> respostasAvulso = new ArrayList<>();

    /**
     * Street (type and name), number, complement, bairro, cidade and CEP, the present parts joined
     * with ", ".
     */
    @Field
    public String getEnderecoFormatado() {
        // The street part is the type's sigla and the description joined by a space, skipping
        // nulls; if both are null it is empty and is dropped by the blank filter below.
        String rua = logradouro == null ? null : Stream.of(
                        logradouro.getTipoLogradouro() == null ? null : logradouro.getTipoLogradouro().getSigla(),
                        logradouro.getDescricao())
                .filter(Objects::nonNull)
                .collect(Collectors.joining(" "));
        // For street "R Central", numero 10, no complement or bairro, cidade "Y" and CEP 12345678
        // this gives "R Central, 10, Y, 12345678". With nothing set it returns an empty string.
        return Stream.of(
                        rua,
                        numero == null ? null : numero.toString(),
                        complemento,
                        bairro == null ? null : bairro.getDescricao(),
                        cidade == null ? null : cidade.getDescricao(),
                        cep == null ? null : cep.toString())
                .filter(parte -> parte != null && !parte.isBlank())
                .collect(Collectors.joining(", "));
    }

    /**
     * Reads the exemptions list, which JPA loads lazily by default, so on a managed cadastro it
     * may need an open session.
     */
    public boolean possuiIsencaoCadastrada() {
        return !cadastroGeralIsencoes.isEmpty();
    }

    /**
     * Makes the owners match the given list: owners with the id of a given one take its pessoa,
     * vínculo, percentual and flags, given owners without a matching id are added, and the
     * others removed. The list instance is kept, as orphan removal requires.
     */
    public void mergeProprietarios(List<Proprietario> proprietariosAtualizados) {
        List<Proprietario> resultado = new ArrayList<>();
        // Owners are matched by id only, so a given owner with no id is added as it is. For stored
        // ids 1 and 2 and a given list of id 1 plus one without id, owner 1 is updated, the new
        // one is added and owner 2 is removed.
        for (Proprietario atualizado : proprietariosAtualizados) {
            // A stored owner without an id never matches, so it is dropped.
            Proprietario proprietario = proprietarios.stream()
                    .filter(existente -> existente.getId() != null && existente.getId().equals(atualizado.getId()))
                    .findFirst()
                    .orElse(null);
            if (proprietario == null) {
                resultado.add(atualizado);
            } else {
                proprietario.setPessoa(atualizado.getPessoa());
                proprietario.setVinculo(atualizado.getVinculo());
                proprietario.setPercentual(atualizado.getPercentual());
                proprietario.setPrincipal(atualizado.getPrincipal());
                proprietario.setCoResponsavelPrincipal(atualizado.getCoResponsavelPrincipal());
                resultado.add(proprietario);
            }
        }
        // resultado is complete before the clear, so the lookup above always sees every stored
        // owner; the final order follows the given list.
        proprietarios.clear();
        proprietarios.addAll(resultado);
    }

    /**
     * Adds the new notes (those without id) to the cadastro's, as notes are never edited.
     */
    public void addObservacoes(List<CadastroGeralObservacao> novasObservacoes) {
        // Notes that already have an id are skipped, so nothing stored is changed or removed here.
        // The back-reference must be set because the note's side owns the column.
        novasObservacoes.stream().filter(observacao -> observacao.getId() == null).forEach(observacao -> {
            observacao.setCadastroGeral(this);
            observacoes.add(observacao);
        });
    }

    /**
     * Replaces the dynamic-field answers with the given ones, keeping the list instance as orphan
     * removal requires.
     */
    public void mergeRespostaAvulso(List<RespostaAvulso> respostas) {
        // Passing this same list would leave it empty, because clear runs before addAll.
        respostasAvulso.clear();
        respostasAvulso.addAll(respostas);
    }

    /**
     * The cadastro as a search result: kind, number, person and formatted address (vencido is
     * left for the caller).
     */
    public EnderecoCadastroGeralDTO toEnderecoCadastroGeralDTO() {
        EnderecoCadastroGeralDTO dto = new EnderecoCadastroGeralDTO();
        dto.setIdCadastro(id);
        // A null tipoCadastro leaves both type fields null.
        dto.setTipoCadastro(tipoCadastro == null ? null : tipoCadastro.getValue());
        dto.setDescricaoTipoCadastro(tipoCadastro == null ? null : tipoCadastro.getDescricao());
        dto.setCadastroGeral(cadastroGeral);
        // Without a person, the person id, name and CPF/CNPJ stay unset.
        if (pessoa != null) {
            dto.setPessoa(pessoa.getId());
            dto.setNome(pessoa.getNome());
            dto.setCnpjCpf(pessoa.getCnpjCpf());
        }
        dto.setEndereco(getEnderecoFormatado());
        dto.setExclusaoLogica(exclusaoLogica);
        return dto;
    }
}

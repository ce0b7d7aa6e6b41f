package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.DocumentoAutenticadoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.validator.constraints.Length;

/**
 * Equality and hashCode use only id, and toString leaves out the three associations named in the
 * ToString annotation.
 */
@Audited
@Entity
@Getter
@Setter
@Table(name = "TRIBDOCUMENTO")
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(exclude = {"entidadeTributacao", "documentoTipo", "cadastroGeral"})
public class Documento implements EloEntity<Long>, Serializable {

    @EloSequence(sequenceName = "S_TRIBDOCUMENTO_ID")
    @Id
    @Column(name = "idkey")
    @EqualsAndHashCode.Include
    private Long id;

    // Lazy and not audited; the JsonIgnoreProperties list keeps heavy parts of the tax entity out
    // of serialized output.
    @NotAudited
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TRIBENTIDADETRIBUTACAO_IDKEY")
    @JsonIgnoreProperties({"modeloBci", "modeloBce", "parametroITBI", "entidade.brasao"})
    private EntidadeTributacao entidadeTributacao;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long tipoDocumento;

    @NotNull
    private Long documento;

    // Joined through a formula on the tipodocumento column, so this association only reads that
    // column; the Long tipoDocumento field is what sets it, which is why the factory fills both.
    @NotAudited
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnOrFormula(formula = @JoinFormula(value = "tipodocumento", referencedColumnName = "tipodocumento"))
    @JsonIgnoreProperties({"outros", "textos", "assinaturas", "relatorios"})
    private DocumentoTipo documentoTipo;

    @Length(max = 20)
    @Column(name = "CNPJ_CPF")
    private String cnpjCpf;

    private LocalDate dataEmissao;

    private LocalDate dataSolicitacao;

    private LocalDate dataValidade;

    @Length(max = 150)
    private String outraFinalidade;

    // A ManyToOne with no fetch type given, so JPA loads it eagerly; the ignored properties keep
    // its large collections out of JSON.
    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
    @MetaModelIgnore
    @JsonIgnoreProperties({"cadastroGeralIsencoes", "cadastroImobiliarioAvaliacoes",
            "cadastroImobiliarioSegmentos", "cadastroImobiliarioTestadas", "boletinsImobiliarioTerreno",
            "imobiliarioTestadasGenericas"})
    private CadastroGeral cadastroGeral;

    // Stored separately from cadastroGeral; the factory copies it from the registry record when
    // the document is created.
    private TipoCadastro tipoCadastro;

    @Column(name = "cadastrogeral")
    private Long codigoCadastroGeral;

    @Length(max = 150)
    private String requerente;

    @Length(max = 20)
    private String cpfRequerente;

    private TipoPessoa tipoPessoaRequerente;

    @Length(max = 1)
    private String subTipo;

    @Length(max = 100)
    private String codigoValidacao;

    @NotAudited
    @ManyToOne
    @JoinColumn(name = "TRIBDOCUMENTOFINALIDADE_IDKEY")
    @JsonIgnoreProperties({"entidadeTributacao", "tipoDocumento"})
    private DocumentoFinalidade documentoFinalidade;

    private Long sequenciaFinalidade;

    @NotAudited
    @ManyToOne
    private Pessoa pessoa;

    @Length(max = 250)
    private String usuario;

    // Persisted as a string through BooleanToStringConverter, and false for new instances.
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean cancelado = Boolean.FALSE;

    @Column(name = "datacancelamento")
    private LocalDate dataCancelamento;

    @Column(name = "usuariocancelamento")
    private String usuarioCancelamento;

    @Column(name = "observacaocancelamento")
    private String observacaoCancelamento;

    @Column(name = "exercicioprocesso")
    private Long exercicioProcesso;

    @Column(name = "idprocesso")
    private Long idProcesso;

    // Cascades every operation but has no orphanRemoval, so dropping an entry from this list does
    // not delete its row.
    @NotAudited
    @OneToMany(mappedBy = "documento", cascade = CascadeType.ALL)
    private List<DocumentoHistoricoSituacao> documentoHistoricoSituacoes = new ArrayList<>();

    // With orphanRemoval, removing a person from this list deletes the matching row when the
    // entity is flushed.
    @OneToMany(mappedBy = "documento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoPessoa> documentoPessoas = new ArrayList<>();

    @OneToMany(mappedBy = "documento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DocumentoItemDividaAtiva> documentoItemDividaAtivas = new ArrayList<>();

    // Self-referencing link through tribdocumentopeticaocda: idpeticao holds this document's idkey
    // and idcertidaodividaativa holds the idkey of each linked certificate.
    @NotAudited
    @OneToMany
    @MetaModelIgnore
    @JoinTable(name = "tribdocumentopeticaocda", joinColumns = @JoinColumn(name = "idpeticao",
            referencedColumnName = "idkey"), inverseJoinColumns = @JoinColumn(name = "idcertidaodividaativa",
            referencedColumnName = "idkey"))
    private List<Documento> certidoesDividaAtivaPeticao = new ArrayList<>();

    // Joined on the situacao column against idsituacaodocumento instead of the status primary key.
    @NotAudited
    @ManyToOne
    @JoinColumn(name = "situacao", referencedColumnName = "idsituacaodocumento")
    private SituacaoDocumento situacao;

    private Boolean impresso = Boolean.FALSE;

    private String situacaoCadastral;

    private Boolean web = Boolean.FALSE;

    private Boolean assinadoDigitalmente = Boolean.FALSE;

    @Length(max = 4000)
    private String observacao;

    @Column(name = "id_arquivo_unico")
    private Long idArquivoUnico;

    private Boolean certidaoEspecial = Boolean.FALSE;

    @NotAudited
    @Column(name = "enviadoprocuradoria")
    private Boolean enviadoProcuradoria = Boolean.FALSE;

    // Never returns null: it gives an empty string when the type has no subtypes or when fromValue
    // yields null for subTipo.
    public String getSubTipoDescricao() {
        if (TipoDocumentoEnum.ALVARA_LOCALIZACAO.getCodigo().equals(this.tipoDocumento)) {
            return Optional
                    .ofNullable(TipoAlvaraLocalizacao.fromValue(this.subTipo))
                    .map(TipoAlvaraLocalizacao::getDescricao)
                    .orElse("");
        }

        // Both certificate types decode subTipo with the same TipoCertidaoDebitos lookup.
        if (Arrays.asList(
                TipoDocumentoEnum.CERTIDAO_CONTRIBUINTE.getCodigo(),
                TipoDocumentoEnum.CERTIDAO_CADASTRO_MUNICIPAL.getCodigo()
        ).contains(this.tipoDocumento)) {
            return Optional
                    .ofNullable(TipoCertidaoDebitos.fromValue(this.subTipo))
                    .map(TipoCertidaoDebitos::getDescricao)
                    .orElse("");
        }

        return "";
    }

    // Copies plain fields directly and fills the values from associations only when those
    // associations are present, so an unset association leaves the DTO field at its default.
    public DocumentoAutenticadoDTO toDocumentoAutenticadoDTO() {
        DocumentoAutenticadoDTO documentoAutenticado = new DocumentoAutenticadoDTO();
        documentoAutenticado.setExercicio(this.getExercicio());
        documentoAutenticado.setTipoDocumento(this.getTipoDocumento());

        // impressaoWeb set here can be forced to false further down when the status is a
        // cancellation.
        if (Objects.nonNull(this.documentoTipo)) {
            documentoAutenticado.setDescricao(this.documentoTipo.getDescricao());
            documentoAutenticado.setImpressaoWeb(this.documentoTipo.getImpressaoWeb());
        }

        // The number is turned into a string only when it exists, so a null documento never
        // becomes the text "null".
        if (Objects.nonNull(this.documento)) {
            documentoAutenticado.setDocumento(this.getDocumento().toString());
        }

        documentoAutenticado.setCnpjCpf(this.getCnpjCpf());
        documentoAutenticado.setDataEmissao(this.getDataEmissao());
        documentoAutenticado.setDataValidade(this.getDataValidade());
        documentoAutenticado.setOutraFinalidade(this.getOutraFinalidade());
        documentoAutenticado.setRequerente(this.getRequerente());
        documentoAutenticado.setCpfRequerente(this.getCpfRequerente());
        documentoAutenticado.setSubTipo(this.getSubTipo());

        if (Objects.nonNull(this.tipoPessoaRequerente)) {
            documentoAutenticado.setTipoPessoaRequerente(this.tipoPessoaRequerente.getValue());
        }

        if (Objects.nonNull(this.cadastroGeral)) {
            // The registry type here comes from the associated cadastroGeral, not from this
            // entity's own tipoCadastro field.
            documentoAutenticado.setTipoCadastro(this.cadastroGeral.getTipoCadastro().getValue());
            documentoAutenticado.setCadastroGeral(this.cadastroGeral.getCadastroGeral());
        }

        Optional.ofNullable(this.documentoFinalidade)
                .ifPresent(finalidade -> documentoAutenticado.setFinalidade(finalidade.getDescricao()));

        Optional.ofNullable(this.situacao)
                .ifPresent(situacaoDocumento -> {
                    String subTipoDescricao = getSubTipoDescricao();

                    // With status "Emitido" and subtype label "Provisório", the result is "Emitido
                    // - Provisório"; an empty label leaves only the status text.
                    if (subTipoDescricao.isEmpty()) {
                        documentoAutenticado.setDescricaoSituacao(situacaoDocumento.getDescricao());
                    } else {
                        documentoAutenticado.setDescricaoSituacao(
                                situacaoDocumento.getDescricao() + " - " + getSubTipoDescricao());
                    }

                    // This step runs after the document type set impressaoWeb, so a cancelled
                    // status overrides that value.
                    if (situacaoDocumento.getCancelamento()) {
                        documentoAutenticado.setImpressaoWeb(Boolean.FALSE);
                    }
                });

        return documentoAutenticado;
    }

    // documentoTipo, cadastroGeral and pessoa are dereferenced, so each must be non-null; id is
    // not assigned here.
    public static Documento to(Long entidade, CadastroGeral cadastroGeral, LocalDate dataReferencia,
                               Long numeroCertidao, Long anoCertidao, Pessoa pessoa,
                               EntidadeTributacao entidadeTributacao, DocumentoTipo documentoTipo) {

        Documento documento = new Documento();

        documento.setDocumento(numeroCertidao);
        documento.setEntidade(entidade);
        // Sets the raw type code that the documentoTipo formula join reads.
        documento.setTipoDocumento(documentoTipo.getId());
        documento.setExercicio(anoCertidao);

        documento.setDocumentoTipo(documentoTipo);

        documento.setDataEmissao(dataReferencia);
        documento.setEntidadeTributacao(entidadeTributacao);
        documento.setTipoCadastro(cadastroGeral.getTipoCadastro());
        documento.setCadastroGeral(cadastroGeral);
        documento.setPessoa(pessoa);
        // The CNPJ/CPF is copied from the person when the document is built; later changes to the
        // person do not update it.
        documento.setCnpjCpf(documento.getPessoa().getCnpjCpf());
        // Every document built by this factory starts in the status returned by
        // SituacaoDocumento.aberto().
        documento.setSituacao(SituacaoDocumento.aberto());
        // Records the user taken from the current security context as the issuer.
        documento.setUsuario(SecurityUtils.getUserAise());

        return documento;
    }

}

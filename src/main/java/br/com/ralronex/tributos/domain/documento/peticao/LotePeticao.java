/*
 * Persists a batch of petitions produced from a stored filter, tracking who simulated and
 * generated it, its state and print data. Deleting a lot only flags it as excluded, and the
 * mapping filters excluded lots out of every load. Two read-only totals come from SQL subqueries
 * when the lot is loaded. Items are saved and removed through the lot, and setChildrenId must run
 * before saving so each item and detail points at its parent.
 */
package br.com.ralronex.tributos.domain.documento.peticao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.EnvioLotePeticao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.Formula;
import org.hibernate.annotations.SQLDelete;
import org.hibernate.annotations.Where;
import org.hibernate.validator.constraints.Length;

/**
 * Soft delete: a JPA remove becomes an update of excluido to 'S', and every query adds excluido =
 * 'N', so removed lots vanish from reads but stay in the table.
 */
@Entity
@Table(name = "triblotepeticao")
@SQLDelete(sql = "UPDATE triblotepeticao SET excluido = 'S' WHERE id = ? ")
@Where(clause = "excluido = 'N'")
@Data
@EqualsAndHashCode(of = "id")
public class LotePeticao implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "SLOTEPETICAO")
    private Long id;

    @NotNull
    private LocalDate dataSimulacao;

    private LocalDate dataGeracao;

    @NotNull
    @Length(max = 15, message = "Tamanho máximo do usuário é 15 caracteres.")
    private String usuario;

    @Length(max = 15, message = "Tamanho máximo do usuário é 15 caracteres.")
    private String usuarioGeracao;

    @NotNull
    private SituacaoLotePeticao situacao;

    /**
     * Stores the selection criteria used to build the lot, capped at 4000 characters.
     */
    @NotNull
    @Length(max = 4000, message = "Tamanho máximo do filtro é 4000 caracteres.")
    private String filtro;

    @NotNull
    private Boolean ajuizarDebitos = Boolean.TRUE;

    @NotNull
    private Boolean agruparPorContribuinte = Boolean.FALSE;

    /**
     * The item side owns the foreign key; with cascade ALL and orphanRemoval, dropping an item
     * from this list deletes its row on flush.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "lote", orphanRemoval = true, cascade = CascadeType.ALL)
    private List<LotePeticaoItem> itens = new ArrayList<>();

    /**
     * Computed at load, never written: sums value plus correction, interest and fine over every
     * active-debt item reachable through items, details and documents. A lot with no items gives
     * SQL NULL, so the field is null rather than zero; an item row with any null component adds
     * nothing.
     */
    @Formula("(select sum(tdidv.valor + tdidv.VALORCORRECAO + tdidv.VALORJUROS + tdidv.VALORMULTA) from triblotepeticao tpl "
            + " left join TRIBLOTEPETICAOITEM tpli on tpl.ID = tpli.IDLOTEPETICAO "
            + " left join TRIBLOTEPETICAOITEMDETALHE tplid on tpli.ID = tplid.IDLOTEPETICAOITEM "
            + " left join TRIBDOCUMENTO td on tplid.IDDOCUMENTO = td.IDKEY "
            + " left join TRIBDOCUMENTOITEMDIVIDAATIVA  tdidv on td.ENTIDADE = tdidv.ENTIDADE "
            + "                                            and td.EXERCICIO = tdidv.EXERCICIO "
            + "                                            and td.TIPODOCUMENTO = tdidv.TIPODOCUMENTO "
            + "                                            and td.DOCUMENTO = tdidv.DOCUMENTO "
            + " where tpl.id = id)")
    private BigDecimal valorTotal;

    /**
     * Number of items in the lot; counting tpli.ID through a left join gives 0, not 1, for an
     * empty lot.
     */
    @Formula("(select count(tpli.ID) from triblotepeticao tpl "
            + " left join TRIBLOTEPETICAOITEM tpli on tpl.ID = tpli.IDLOTEPETICAO "
            + " where tpl.id = id)")
    private Integer quantidadePeticoes;

    private Boolean excluido = Boolean.FALSE;

    private LocalDate dataImpressao;

    private UUID idArquivoImpressao;

    @Length(max = 250)
    private String usuarioImpressao;

    /**
     * Owned by EnvioLotePeticao; its lotePeticao property is left out of JSON so serialization
     * does not loop back here.
     */
    @OneToOne(mappedBy = "lotePeticao", fetch = FetchType.LAZY, cascade=CascadeType.ALL)
    @JsonIgnoreProperties("lotePeticao")
    private EnvioLotePeticao envioLotePeticao;

    /**
     * Call before saving: the children's foreign keys are not nullable and come from their own
     * back-references, so unset links would fail the insert.
     */
    @JsonIgnore
    public void setChildrenId() {
        this.itens.forEach(item -> {
            item.setLote(this);
            item.setChildrenId();
        });
    }
}

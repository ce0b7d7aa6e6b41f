/*
 * Maps one tax item of a debt to table tribdebitoreceita, holding its amounts, which start at
 * zero, and its exemptions. Its embedded id shares the debt's key columns through the @MapsId
 * association to Debito. DebitoTributoIsencao rows hang off it through isencoes, and setIsencaoId
 * copies this id's key parts into each of them and points them back here. That copy must run after
 * this id is complete and before the exemptions are saved, since their keys come from it.
 * getValorTotal nets the charges against the discounts and the waiver.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "tribdebitoreceita")
public class DebitoTributo implements EloEntity<DebitoTributoId>, Serializable {

    @EmbeddedId
    private DebitoTributoId id;

    private Long ordem;

    /**
     * The Java name valorTributo is stored in column valorreceita.
     */
    @Column(name = "valorreceita")
    private BigDecimal valorTributo = BigDecimal.ZERO;

    private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal valorRenuncia = BigDecimal.ZERO;

    private Long tipoCalculoDebito;

    private Long calculo;

    private BigDecimal valorPrimeiraParcela;

    private String tipoConversao;

    private Boolean alterado;

    @EloSequence(sequenceName = "S05IDDEBITORECEITA")
    private Long idDebitoReceita;

    private BigDecimal valorDescontoPrincipal  = BigDecimal.ZERO;

    private BigDecimal valorDescontoJuros  = BigDecimal.ZERO;

    private BigDecimal valorDescontoMulta  = BigDecimal.ZERO;

    private BigDecimal valorDescontoCorrecao  = BigDecimal.ZERO;

    @MapsId("entidade,exercicio,divida,tipocadastro,cadastrogeral,subdivida")
    @JoinColumns(value = {
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
            @JoinColumn(name = "subdivida", referencedColumnName = "subdivida")})
    @ManyToOne(fetch = FetchType.LAZY)
    @MetaModelIgnore
    @JsonIgnore
    private Debito debito;

    /**
     * The exemption's tributo field owns this link; with cascade ALL and orphanRemoval, saving or
     * deleting this item does the same to its exemptions, and removing one from the list deletes
     * its row.
     */
    @OneToMany(mappedBy = "tributo", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DebitoTributoIsencao> isencoes = new ArrayList<>();

    /**
     * Only the tributo part of the new id is set; the other key parts stay null until the caller
     * fills them. The amounts from the DTO replace the zero defaults, so a null in the DTO becomes
     * null here.
     */
    public static DebitoTributo of(DebitoManualTributoDTO tributoDTO) {
        DebitoTributo tributo = new DebitoTributo();
        DebitoTributoId id = new DebitoTributoId();
        id.setTributo(tributoDTO.getTributo());
        tributo.setId(id);
        tributo.setOrdem(tributoDTO.getOrdem());
        tributo.setValorRenuncia(tributoDTO.getValorRenuncia());
        tributo.setValorBaseCalculo(tributoDTO.getValorBaseCalculo());
        tributo.setValorTributo(tributoDTO.getValorTributo());
        return tributo;
    }

    /**
     * A null valorTributo gives false, not true.
     */
    public Boolean isZerado() {
        // compareTo ignores scale, so 0.00 counts as zero
        return this.getValorTributo() != null && BigDecimal.ZERO.compareTo(this.getValorTributo()) == 0;
    }

    /**
     * valorTributo, valorJuros, valorMulta and valorCorrecao are used as they are and must be
     * non-null; only the four discount parts and valorRenuncia fall back to zero. valorDesconto is
     * not part of this sum. Example: 100 + 5 juros + 2 multa + 1 correcao − 10 descontoPrincipal −
     * 3 renuncia = 95.
     */
    public BigDecimal getValorTotal() {
        return valorTributo.add(valorJuros)
                .add(valorMulta)
                .add(valorCorrecao)
                .subtract(Optional.ofNullable(valorDescontoPrincipal).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(valorDescontoJuros).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(valorDescontoMulta).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(valorDescontoCorrecao).orElse(BigDecimal.ZERO))
                .subtract(Optional.ofNullable(valorRenuncia).orElse(BigDecimal.ZERO));
    }

    /**
     * getId() must already hold every key part, or this throws on null. It creates an id for any
     * exemption lacking one, copies seven parts into it and sets the back-reference. That
     * reference is needed because the exemption side owns the join columns.
     */
    public void setIsencaoId() {
        this.getIsencoes().forEach(isencao -> {
            if (Objects.isNull(isencao.getId())) {
                isencao.setId(new DebitoTributoIsencaoId());
            }
            isencao.getId().setEntidade(getId().getEntidade());
            isencao.getId().setExercicio(getId().getExercicio());
            isencao.getId().setTipoCadastro(getId().getTipoCadastro());
            isencao.getId().setCadastroGeral(getId().getCadastroGeral());
            isencao.getId().setDivida(getId().getDivida());
            isencao.getId().setSubDivida(getId().getSubDivida());
            isencao.getId().setTributo(getId().getTributo());
            isencao.setTributo(this);
        });
    }
}

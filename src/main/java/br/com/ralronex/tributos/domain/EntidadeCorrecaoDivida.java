/*
 * Join entity in table TRIBENTIDADECORRECAOGUIA that links one correction setup to one debt
 * (Divida). Its composite key takes entidade, exercicio and sequencia from the correction and
 * entidade, exercicio and divida from the debt, so the shared entidade and exercicio columns must
 * agree with both parents. In JSON both entity references are hidden, and the debt is exposed as a
 * DTO under "divida".
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.DividaDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "TRIBENTIDADECORRECAOGUIA")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class EntidadeCorrecaoDivida implements EloEntity<EntidadeCorrecaoDividaId>, Serializable {

    @EmbeddedId
    private EntidadeCorrecaoDividaId id;

    /**
     * Lazy back-reference to the owning correction. Its join columns are key columns, so it points
     * at the setup whose key parts were copied in.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("entidade,exercicio,sequencia")
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
        @JoinColumn(name = "sequencia", referencedColumnName = "sequencia")
    })
    private EntidadeCorrecao entidadeCorrecao;

    /**
     * The debt's third join column is guiarecolhimento, mapped onto the key's divida part. Being a
     * ManyToOne, it loads eagerly by default.
     */
    @ManyToOne
    @MapsId("entidade,exercicio,divida")
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
        @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento")
    })
    private Divida divida;

    /**
     * Because this getter is written out, Lombok does not generate one, so Java callers also
     * receive a DividaDTO, while the generated setter still takes the Divida entity.
     */
    @JsonProperty("divida")
    public DividaDTO getDivida() {
        return DividaDTO.of(divida);
    }
}

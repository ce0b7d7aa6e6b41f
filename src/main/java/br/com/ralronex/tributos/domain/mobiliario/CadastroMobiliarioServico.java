/*
 * Persists the link between a mobiliário cadastro and one Servico, with a flag marking the
 * principal one. The static from builds a new instance from the DTO and its owner. merge lets an
 * entity that is already loaded take the new servico while it keeps its identity, owner and flag.
 * The owner is left out of JSON, so serializing a cadastro with its services does not loop back
 * into the cadastro.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.CadastroMobiliarioServicoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A service activity carried on by a mobiliário cadastro; one per exercício is the principal.
 */
@Entity
@Table(name = "tribmobiliarioservico")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class CadastroMobiliarioServico implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBMOBILIARIOSERVICO_ID")
    private Long id;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROMOBILIARIO_IDKEY")
    private CadastroMobiliario cadastroMobiliario;

    @ManyToOne
    @JoinColumn(name = "TRIBSERVICO_IDKEY")
    private Servico servico;

    /**
     * Defaults to FALSE, so a new link is not principal unless it is set.
     */
    private Boolean principal = Boolean.FALSE;

    /**
     * New entity of the cadastro with the DTO's id, servico and principal flag.
     */
    public static CadastroMobiliarioServico from(CadastroMobiliarioServicoDTO dto, CadastroMobiliario cadastroMobiliario) {
        CadastroMobiliarioServico cadastroMobiliarioServico = new CadastroMobiliarioServico();
        cadastroMobiliarioServico.setId(dto.getId());
        cadastroMobiliarioServico.setCadastroMobiliario(cadastroMobiliario);
        cadastroMobiliarioServico.setServico(dto.getServico());
        // Boolean.TRUE.equals turns a null DTO flag into false instead of failing on unboxing.
        cadastroMobiliarioServico.setPrincipal(Boolean.TRUE.equals(dto.getPrincipal()));
        return cadastroMobiliarioServico;
    }

    /**
     * Copies the servico; id, cadastro and principal flag stay. Returns this instance.
     */
    public CadastroMobiliarioServico merge(CadastroMobiliarioServico cadastroMobiliarioServico) {
        // principal is not copied, so changing which service is principal needs setPrincipal, not
        // merge.
        this.servico = cadastroMobiliarioServico.getServico();
        return this;
    }
}

/*
 * Persists a legal representative of a mobiliário cadastro. from builds an entity from a DTO that
 * carries only the cadastro's id. merge copies the editable fields into a loaded entity, so its id
 * and owner stay fixed.
 */
package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.RepresentanteLegalDTO;
import br.com.ralronex.tributos.domain.Pessoa;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;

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
 * A pessoa legally representing a mobiliário cadastro since data.
 */
@Entity
@Table(name = "tribrepresentantelegal")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class RepresentanteLegal implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    @EloSequence(sequenceName = "S_TRIBREPRESENTANTELEGAL_ID")
    private Long id;

    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROMOBILIARIO_IDKEY")
    private CadastroMobiliario cadastroMobiliario;

    @ManyToOne
    private Pessoa pessoa;

    /**
     * The date from which the representation holds, copied as given; nothing here checks it.
     */
    private LocalDate data;

    /**
     * New entity from the DTO; the cadastro mobiliário is a reference by its id.
     */
    public static RepresentanteLegal from(RepresentanteLegalDTO dto) {
        // Only the id is set. Writing the foreign key needs nothing more, and with no cascade on
        // cadastroMobiliario this instance is never persisted itself. Its other fields stay empty
        // until the entity is reloaded. A null id in the DTO leaves the foreign key null.
        CadastroMobiliario cadastroMobiliario = new CadastroMobiliario();
        cadastroMobiliario.setId(dto.getCadastroMobiliario());

        RepresentanteLegal representanteLegal = new RepresentanteLegal();
        representanteLegal.setId(dto.getId());
        representanteLegal.setCadastroMobiliario(cadastroMobiliario);
        representanteLegal.setPessoa(dto.getPessoa());
        representanteLegal.setData(dto.getData());
        return representanteLegal;
    }

    /**
     * Copies pessoa and data; id and cadastro stay. Returns this instance.
     */
    public RepresentanteLegal merge(RepresentanteLegal representanteLegal) {
        // cadastroMobiliario is not copied, so merge cannot move a representative to another
        // cadastro.
        this.pessoa = representanteLegal.getPessoa();
        this.data = representanteLegal.getData();
        return this;
    }
}

package br.com.ralronex.tributos.domain.mobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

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

    private Boolean principal = Boolean.FALSE;
}

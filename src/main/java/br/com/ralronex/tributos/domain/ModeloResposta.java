package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.hibernate.envers.Audited;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Audited
@Table(name = "tribmodeloresposta")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class ModeloResposta implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    private Long id;

}

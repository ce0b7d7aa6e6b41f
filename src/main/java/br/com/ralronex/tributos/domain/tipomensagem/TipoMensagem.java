/*
 * JPA entity keyed by the tipomensagem column. Equality and hash code use only id, so two
 * instances with the same code are equal whatever their description, classification or flags. The
 * three permission flags start as FALSE when the object is built in Java.
 */
package br.com.ralronex.tributos.domain.tipomensagem;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The id is the TipoMensagemEnum code of the message.
 */
@Entity
@Table(name = "TRIBTIPOMENSAGEM")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class TipoMensagem implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "tipomensagem")
    private Long id;

    private String descricao;

    private ClassificacaoTipoMensagem classificacao;

    private Boolean permiteConcederDesconto = Boolean.FALSE;

    private Boolean permiteCorrecaoNossoNumero = Boolean.FALSE;

    private Boolean permitePagoAMenor = Boolean.FALSE;
}

/*
 * Maps a bank row by its code and description, and keeps the codes of six banks as constants, each
 * equal to that bank's id.
 */
package br.com.ralronex.tributos.domain;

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
 * A bank, identified by its clearing code (COMPE).
 */
@Entity
@Table(name = "TRIBBANCO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class Banco implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These are Long objects, so compare them with an id using equals, not ==; Java caches only
     * small Long values, so codes such as 237 differ by reference.
     */
    public static final Long CODIGO_BANCO_BRASIL = 1L;
    public static final Long CODIGO_CAIXA_ECONOMICA = 104L;
    public static final Long CODIGO_BRADESCO = 237L;
    public static final Long CODIGO_BANCO_ITAU = 341L;
    public static final Long CODIGO_SICREDI = 748L;
    public static final Long CODIGO_SICOOB = 756L;

    /**
     * The code is stored in column banco and is assigned by hand, since no sequence is attached.
     */
    @Id
    @Column(name = "banco")
    private Long id;

    private String descricao;
}

/*
 * JPA entity of table usuario, keyed by the String usuario column, with one permission flag;
 * equality uses only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * System user, keyed by its login.
 */
@Entity
@Table(name = "usuario")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Usuario implements EloEntity<String> {

    /**
     * The login is the String key, matching EloEntity<String>.
     */
    @Id
    @Column(name = "usuario")
    private String id;

    /**
     * With this flag the user may launch debts of every dívida, regardless of DividaUsuario rows.
     */
    private Boolean permissaoTotalDivida = Boolean.FALSE;
}

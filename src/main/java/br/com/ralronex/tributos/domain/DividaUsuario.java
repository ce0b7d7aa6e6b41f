/*
 * Maps a user's permissions on the debts of one dívida, keyed by that dívida and the user.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * What a user may do with the debts of one dívida.
 */
@Entity
@Table(name = "tribguiausuario")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class DividaUsuario implements EloEntity<DividaUsuarioId> {

    @EmbeddedId
    private DividaUsuarioId id;

    /**
     * Both flags start FALSE, so a new row grants nothing until they are set.
     */
    private Boolean inserir = Boolean.FALSE;

    private Boolean cancelar = Boolean.FALSE;
}

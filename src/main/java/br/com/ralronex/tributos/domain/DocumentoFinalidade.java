/*
 * Maps a document purpose of TRIBDOCUMENTOFINALIDADE: a plain id and description, whose equality
 * uses only the id while its string form shows both fields.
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
 * Purpose a document is requested for.
 */
@Entity
@Table(name = "TRIBDOCUMENTOFINALIDADE")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class DocumentoFinalidade implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column(name = "idkey")
    private Long id;

    private String descricao;
}

/*
 * Maps tribregistro rows of module, name and key; the id is not generated and, with no equals
 * override, instances compare by identity.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A module registration of this installation, with the key the licence server checks.
 */
@Entity
@Table(name = "tribregistro")
@Getter
@Setter
public class RegistroDomain {

    @Id
    private Long id;

    private String modulo;

    private String nome;

    private String chave;
}

/*
 * Maps one row of table hibernatesearchlock, which records an indexing run: who started it, its
 * TipoCadastroIndexacao type, start and end times, status, record counts and an error message. A
 * new instance already carries a start time, the EXECUTANDO status and zero counts, so callers
 * only fill in the rest.
 */
package br.com.ralronex.tributos.domain.hibernatesearch;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.hibernatesearch.StatusHibernateSearchIndexed;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;

import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "hibernatesearchlock")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
public class HibernateSearchLock implements EloEntity<UUID> {

    /**
     * Hibernate's UUIDGenerator assigns the id on persist. It is the only field in
     * equals/hashCode, so two unsaved instances, both with a null id, compare equal.
     */
    @Id
    @GeneratedValue(generator = "UUID")
    @GenericGenerator(name = "UUID", strategy = "org.hibernate.id.UUIDGenerator")
    @EqualsAndHashCode.Include
    private UUID id;

    private String usuario;

    @Column(name = "idusuario")
    private UUID idUsuario;

    /**
     * Stored as the constant's name, so renaming a constant leaves existing rows unreadable, while
     * reordering constants is harmless.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    private TipoCadastroIndexacao tipo;

    /**
     * Set when the object is constructed, not when it is inserted.
     */
    @NotNull
    @Column(name = "datainicio")
    private LocalDateTime dataInicio = LocalDateTime.now();

    @Column(name = "datafim")
    private LocalDateTime dataFim;

    /**
     * Starts as EXECUTANDO. A loaded row overwrites it with the stored value.
     */
    @NotNull
    @Enumerated(EnumType.STRING)
    private StatusHibernateSearchIndexed status = StatusHibernateSearchIndexed.EXECUTANDO;

    /**
     * Boxed Long, so it can still be set to null despite the 0 default.
     */
    @Column(name = "totalregistros")
    private Long totalRegistros = 0L;

    @Column(name = "totalprocessados")
    private Long totalProcessados = 0L;

    private String mensagemErro;

}

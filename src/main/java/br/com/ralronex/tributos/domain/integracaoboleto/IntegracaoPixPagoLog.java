/*
 * Persists one run that imports the paid Pix of a convênio for a reference date: when it ran, who
 * ran it, how many records came back, how many write-offs were generated, and any error. The run
 * owns its IntegracaoPixPagoDetalhe rows. Saving, merging or removing the log cascades to them,
 * and a detail taken out of the list is deleted.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;

/**
 * One import of the paid Pix of a convênio for a reference date, with a detail per Pix.
 */
@Entity
@Table(name = "TRIBINTEGRACAOPIXPAGOLOG")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "convenio", "dataReferencia"})
public class IntegracaoPixPagoLog implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBINTEGRACAOPIXPAGOLOG_ID", applyOnMerge = true)
    private Long id;

    /**
     * Id of the convênio.
     */
    private Long convenio;

    private LocalDateTime dataIntegracao;

    private LocalDate dataReferencia;

    private String usuario;

    // These counters are filled by the caller; nothing here derives them from detalhes, so they
    // can differ from detalhes.size().
    private Integer quantidadeRegistros;

    private Integer quantidadeBaixasGeradas;

    @Type(type = "org.hibernate.type.TextType")
    private String erro;

    // A one-way one-to-many with a join column, so Hibernate writes idintegracaopixpagolog on the
    // detail rows itself. The list starts empty, so add works on a new log. Change its contents
    // rather than assigning a new list, because orphanRemoval tracks the managed collection.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "idintegracaopixpagolog")
    private List<IntegracaoPixPagoDetalhe> detalhes = new ArrayList<>();
}

/*
 * Maps TRIBCOMUNICADO under a composite ComunicadoId of entidade, exercicio and idComunicado. No
 * sequence fills it, so callers build the key themselves, for example with ComunicadoId.of. It
 * tracks the batch situacao, the merged print file and whether addresses were validated.
 * ComunicadoCadastro rows refer back to it through those three columns.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.SituacaoComunicado;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A batch of notices sent to the taxpayers of a set of cadastros (see ComunicadoCadastro).
 */
@Entity
@Table(name = "TRIBCOMUNICADO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class Comunicado implements EloEntity<ComunicadoId>, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ComunicadoId id;

    private SituacaoComunicado situacao;

    /**
     * The merged PDF of the batch in the file service.
     */
    private UUID idArquivoImpressao;

    /**
     * Whether the addresses of every cadastro of the comunicado were validated.
     */
    private Boolean enderecosValidados = Boolean.FALSE;
}

/*
 * Holds whole domain objects rather than ids, so the type, cadastro, parecer situation and
 * cancellation reason travel as full entities next to the id. Lombok's @Data generates accessors,
 * equals and hashCode over all six fields.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.domain.TipoContencioso;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A contencioso as the screen sends it: its debits, and the parecer when it is ruled on.
 */
@Data
public class ContenciosoDebitosResponseDTO {

    private Long id;

    private TipoContencioso tipoContencioso;

    private CadastroGeral cadastroGeral;

    private SituacaoContenciosoDebito parecer;

    /**
     * Reason of the automatic cancellation a DEFERIDO parecer triggers.
     */
    private MotivoDeducao motivoCancelamento;

    /**
     * Starts as an empty list, so code that only reads debitos never meets null unless a caller
     * sets it to null.
     */
    private List<ContenciosoDebito> debitos = new ArrayList<>();
}

/*
 * Flattens one attendance history entry into ids: the attendance, the cadastro's own id, its tipo
 * and cadastroGeral codes, and the moment it began.
 */
package br.com.ralronex.tributos.dto.atendimento;

import br.com.ralronex.tributos.domain.atendimento.AtendimentoHistorico;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A cadastro an attendance was on, and since when.
 */
@Data
public class AtendimentoHistoricoDTO {

    private Long id;

    private Long atendimento;

    private Long idCadastro;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private LocalDateTime data;

    public static AtendimentoHistoricoDTO from(AtendimentoHistorico historico) {
        AtendimentoHistoricoDTO dto = new AtendimentoHistoricoDTO();
        dto.setId(historico.getId());
        dto.setAtendimento(historico.getAtendimento().getId());
        dto.setIdCadastro(historico.getCadastroGeral().getId());
        // The tipo is stored by its enum value, so a cadastro without a tipo throws here.
        dto.setTipoCadastro(historico.getCadastroGeral().getTipoCadastro().getValue());
        dto.setCadastroGeral(historico.getCadastroGeral().getCadastroGeral());
        dto.setData(historico.getData());
        return dto;
    }
}

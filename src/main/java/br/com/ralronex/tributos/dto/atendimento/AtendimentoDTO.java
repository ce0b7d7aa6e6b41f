/*
 * Converts an Atendimento to and from the form sent to the client. Outgoing, the cadastro is
 * reduced to its id and its person's id; incoming, the caller supplies the CadastroGeral entity,
 * since only ids are held here.
 */
package br.com.ralronex.tributos.dto.atendimento;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.atendimento.Atendimento;
import br.com.ralronex.tributos.dto.AtendimentoPessoaDTO;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.Data;

/**
 * A desk attendance: the cadastro attended and, when chosen, the taxpayer attended.
 */
@Data
public class AtendimentoDTO {

    private Long id;

    private AtendimentoCadastroGeralDTO cadastroGeral;

    private AtendimentoPessoaDTO contribuinte;

    /**
     * Id (sub of the token) of the user attending.
     */
    private UUID atendente;

    private LocalDateTime horarioInicio;

    private LocalDateTime horarioFim;

    /**
     * contribuinte is not filled here and stays null.
     */
    public static AtendimentoDTO from(Atendimento atendimento) {
        AtendimentoDTO dto = new AtendimentoDTO();
        dto.setId(atendimento.getId());
        AtendimentoCadastroGeralDTO cadastro = new AtendimentoCadastroGeralDTO();
        cadastro.setIdCadastro(atendimento.getCadastroGeral().getId());
        // A cadastro with no person gives a null codigoPessoa; a null cadastro throws.
        cadastro.setCodigoPessoa(atendimento.getCadastroGeral().getPessoa() == null ? null : atendimento.getCadastroGeral().getPessoa().getId());
        dto.setCadastroGeral(cadastro);
        dto.setAtendente(atendimento.getAtendente());
        dto.setHorarioInicio(atendimento.getHorarioInicio());
        dto.setHorarioFim(atendimento.getHorarioFim());
        return dto;
    }

    /**
     * Besides the given cadastro, only id, atendente and the two times are copied; contribuinte is
     * left out.
     */
    public Atendimento toEntity(CadastroGeral cadastro) {
        Atendimento atendimento = new Atendimento();
        atendimento.setId(id);
        atendimento.setCadastroGeral(cadastro);
        atendimento.setAtendente(atendente);
        atendimento.setHorarioInicio(horarioInicio);
        atendimento.setHorarioFim(horarioFim);
        return atendimento;
    }
}

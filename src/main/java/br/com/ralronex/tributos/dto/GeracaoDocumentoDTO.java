/*
 * Gathers what document generation needs from either request. Both from factories copy the
 * requester, the process reference, the validity and the note, and add the document type and the
 * cadastro.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;

import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * What a document is built from: its type, the cadastro it is issued for and the informed data.
 */
@Getter
@Setter
public class GeracaoDocumentoDTO {

    private TipoDocumentoEnum tipoDocumento;

    private CadastroGeral cadastroGeral;

    private Pessoa pessoa;

    private Long exercicioProcesso;

    private Long idProcesso;

    private LocalDate dataValidade;

    private String observacao;

    /**
     * Fixes the type to ALVARA_LOCALIZACAO and delegates. The call compiles only because
     * AlvaraLocalizacaoDTO is a DocumentoGenericoDTO and CadastroMobiliario is a CadastroGeral.
     */
    public static GeracaoDocumentoDTO from(AlvaraLocalizacaoDTO alvaraLocalizacaoDTO, CadastroMobiliario cadastroMobiliario) {
        return from(alvaraLocalizacaoDTO, cadastroMobiliario, TipoDocumentoEnum.ALVARA_LOCALIZACAO);
    }

    /**
     * The request's idCadastro is not copied; the cadastro comes from the cadastroGeral argument,
     * so the caller must resolve it first.
     */
    public static GeracaoDocumentoDTO from(DocumentoGenericoDTO documentoGenericoDTO, CadastroGeral cadastroGeral,
                                           TipoDocumentoEnum tipoDocumento) {
        final var dto = new GeracaoDocumentoDTO();
        dto.setTipoDocumento(tipoDocumento);
        dto.setCadastroGeral(cadastroGeral);
        dto.setPessoa(documentoGenericoDTO.getPessoa());
        dto.setExercicioProcesso(documentoGenericoDTO.getExercicioProcesso());
        dto.setIdProcesso(documentoGenericoDTO.getIdProcesso());
        dto.setDataValidade(documentoGenericoDTO.getDataValidade());
        dto.setObservacao(documentoGenericoDTO.getObservacao());
        return dto;
    }
}

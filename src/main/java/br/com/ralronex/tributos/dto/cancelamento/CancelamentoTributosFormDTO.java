/*
 * Holds a cancellation by tributo and turns its header into a CancelamentoDebito entity, while the
 * tributo lines stay in parcelas and are grouped by parcela id for processing. from copies the
 * header of a whole-parcela form.
 */
package br.com.ralronex.tributos.dto.cancelamento;

import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.TipoDeducao;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * A cancellation by tributo: the tributos of parcelas with the amount cancelled of each.
 * porTributo says whether only those amounts are taken off (true) or the parcelas are cancelled
 * as a whole (false).
 */
@Data
public class CancelamentoTributosFormDTO {

    private Long entidade;

    private Long exercicio;

    private LocalDate dataCancelamento;

    private MotivoDeducao motivoCancelamento;

    private TipoDeducao tipoDeducao;

    private Long situacaoLegal;

    private String usuario;

    private Boolean porTributo = Boolean.FALSE;

    private List<CancelamentoDebitoTributoDTO> parcelas = new ArrayList<>();

    /**
     * usuario and parcelas are not copied; the list stays empty and usuario null until the caller
     * sets them.
     */
    public static CancelamentoTributosFormDTO from(CancelamentoParcelasFormDTO form) {
        CancelamentoTributosFormDTO dto = new CancelamentoTributosFormDTO();
        dto.setEntidade(form.getEntidade());
        dto.setExercicio(form.getExercicio());
        dto.setDataCancelamento(form.getDataCancelamento());
        dto.setMotivoCancelamento(form.getMotivoCancelamento());
        dto.setTipoDeducao(form.getTipoDeducao());
        dto.setSituacaoLegal(form.getSituacaoLegal());
        // Set again though the field defaults to false, so the copy always reads as a
        // whole-parcela cancellation.
        dto.setPorTributo(Boolean.FALSE);
        return dto;
    }

    public Map<DebitoParcelaId, List<CancelamentoDebitoTributoDTO>> getItensCanceladosByParcelas() {
        // The LinkedHashMap keeps parcelas in first-appearance order; e.g. lines for P1, P2, P1
        // give keys P1, P2, with P1 holding two lines.
        return parcelas.stream().collect(Collectors.groupingBy(CancelamentoDebitoTributoDTO::getDebitoParcelaId,
                LinkedHashMap::new, Collectors.toList()));
    }

    public CancelamentoDebito toEntity() {
        // Only entidade and exercício of the key are set here, and the parcelas are not carried
        // into the entity.
        CancelamentoDebitoPk pk = new CancelamentoDebitoPk();
        pk.setEntidade(entidade);
        pk.setExercicio(exercicio);
        CancelamentoDebito cancelamentoDebito = new CancelamentoDebito();
        cancelamentoDebito.setId(pk);
        cancelamentoDebito.setDataCancelamento(dataCancelamento);
        cancelamentoDebito.setUsuario(usuario);
        cancelamentoDebito.setPorTributo(porTributo);
        return cancelamentoDebito;
    }
}

/*
 * Flattens a PagamentoLote for display. of splits the composite id into entidade, exercício and
 * lote and copies the dates, situação, tipo and file data. It reduces the convênio, bank account
 * and bank to ids, with the convênio's description alongside. Each association is copied only when
 * present, so otherwise its fields stay null.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

@Data
public class PagamentoLoteDTO {

    private Long entidade;

    private Long exercicio;

    private Long lote;

    private LocalDate dataLote;

    private LocalDate dataMovimento;

    private LocalDate dataCredito;

    private SituacaoPagamentoLote situacao;

    private TipoPagamentoLote tipo;

    private TipoArquivoRetornoPagamento tipoArquivo;

    private Long convenio;

    private String descricaoConvenio;

    private Long contaBancaria;

    private Long banco;

    /**
     * arquivoRetorno and loteManual are copied as Boolean, so they are null whenever the entity's
     * are.
     */
    private Boolean arquivoRetorno;

    private Boolean loteManual;

    /**
     * The count stored on the lot, copied as is; nothing is counted here.
     */
    private Long numeroBaixas;

    private String nomeArquivo;

    private String observacao;

    public static PagamentoLoteDTO of(PagamentoLote pagamentoLote) {
        PagamentoLoteDTO dto = new PagamentoLoteDTO();
        // The lot's composite id must be set, or these calls throw.
        dto.setEntidade(pagamentoLote.getId().getEntidade());
        dto.setExercicio(pagamentoLote.getId().getExercicio());
        dto.setLote(pagamentoLote.getId().getLote());
        dto.setDataLote(pagamentoLote.getDataLote());
        dto.setDataMovimento(pagamentoLote.getDataMovimento());
        dto.setDataCredito(pagamentoLote.getDataCredito());
        dto.setSituacao(pagamentoLote.getSituacao());
        dto.setTipo(pagamentoLote.getTipo());
        dto.setTipoArquivo(pagamentoLote.getTipoArquivo());
        // convenio and descricaoConvenio come from the same convênio, so both stay null when the
        // lot has none.
        Optional.ofNullable(pagamentoLote.getConvenio()).ifPresent(convenio -> {
            dto.setConvenio(convenio.getId());
            dto.setDescricaoConvenio(convenio.getDescricao());
        });
        Optional.ofNullable(pagamentoLote.getContaBancaria()).ifPresent(conta -> dto.setContaBancaria(conta.getId()));
        Optional.ofNullable(pagamentoLote.getBanco()).ifPresent(banco -> dto.setBanco(banco.getId()));
        dto.setArquivoRetorno(pagamentoLote.getArquivoRetorno());
        dto.setLoteManual(pagamentoLote.getLoteManual());
        dto.setNumeroBaixas(pagamentoLote.getNumeroBaixas());
        dto.setNomeArquivo(pagamentoLote.getNomeArquivo());
        dto.setObservacao(pagamentoLote.getObservacao());
        return dto;
    }
}

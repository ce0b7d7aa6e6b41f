/*
 * Carries one cancelled tributo between the screen and the cancellation entities. The two from
 * factories fill it from a DebitoParcelaTributo, or from a saved CancelamentoDebitoItem by reusing
 * the first factory and overriding value and legal situation. The instance methods rebuild entity
 * keys from the flat fields, toEntity turns the DTO into an item of a given cancellation, and
 * getItensCanceladosByDebitos groups a list of these by debit.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItemPk;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * One tributo of one parcela to cancel; id is the DebitoParcelaTributo id.
 */
@Data
public class CancelamentoDebitoTributoDTO {

    private Long id;

    private Long idDebito;

    private Long entidade;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    private Long parcela;

    private String tributo;

    /**
     * Starts at zero rather than null, so a DTO built without a value still carries a number into
     * toEntity.
     */
    private BigDecimal valorCancelamento = BigDecimal.ZERO;

    private SituacaoLegal situacaoLegal;

    private String observacao;

    private Long idProcesso;

    private Long exercicioProcesso;

    /**
     * The whole current value of the tributo is cancelled.
     */
    public static CancelamentoDebitoTributoDTO from(DebitoParcelaTributo debitoParcelaTributo) {
        CancelamentoDebitoTributoDTO dto = new CancelamentoDebitoTributoDTO();
        dto.setId(debitoParcelaTributo.getId());
        dto.setIdDebito(debitoParcelaTributo.getIdDebito());
        dto.setEntidade(debitoParcelaTributo.getEntidade());
        dto.setExercicio(debitoParcelaTributo.getExercicio());
        dto.setTipoCadastro(debitoParcelaTributo.getTipoCadastro());
        dto.setCadastroGeral(debitoParcelaTributo.getCadastroGeral());
        dto.setDivida(debitoParcelaTributo.getDivida());
        dto.setSubDivida(debitoParcelaTributo.getSubDivida());
        dto.setParcela(debitoParcelaTributo.getParcela());
        dto.setTributo(debitoParcelaTributo.getTributo());
        dto.setValorCancelamento(debitoParcelaTributo.getValor());
        // A tributo whose DebitoParcela is not set leaves situacaoLegal null instead of failing.
        if (debitoParcelaTributo.getDebitoParcela() != null) {
            dto.setSituacaoLegal(debitoParcelaTributo.getDebitoParcela().getSituacaoLegal());
        }
        return dto;
    }

    /**
     * The tributo of a cancellation item, with the item's cancelled value and legal situation.
     */
    public static CancelamentoDebitoTributoDTO from(CancelamentoDebitoItem cancelamentoDebitoItem) {
        // For example, a tributo worth 100.00 of which 40.00 was cancelled first gets 100.00 from
        // the other factory and then ends with valorCancelamento 40.00 and the item's own
        // situation.
        CancelamentoDebitoTributoDTO dto = from(cancelamentoDebitoItem.getId().getDebitoParcelaTributo());
        dto.setValorCancelamento(cancelamentoDebitoItem.getValor());
        dto.setSituacaoLegal(cancelamentoDebitoItem.getSituacaoLegal());
        return dto;
    }

    /**
     * True when the item is of this DebitoParcelaTributo (same id).
     */
    public boolean equalsCancelamentoDebitoItem(CancelamentoDebitoItem item) {
        // The item's tributo id is the receiver, so an item whose tributo has no id throws
        // NullPointerException, while a null id on this DTO only gives false.
        return item.getId().getDebitoParcelaTributo().getId().equals(this.id);
    }

    /**
     * Builds the parcela key from the seven flat fields; tributo and the DebitoParcelaTributo id
     * are not part of it, so every tributo of one parcela yields a key with the same values.
     */
    public DebitoParcelaId getDebitoParcelaId() {
        return DebitoParcelaId.builder().entidade(entidade).exercicio(exercicio).tipoCadastro(tipoCadastro)
                .cadastroGeral(cadastroGeral).divida(divida).subDivida(subDivida).parcela(parcela).build();
    }

    /**
     * Returns a new DebitoTributo holding nothing but its key, made of the debit fields plus
     * tributo; parcela is not part of this key.
     */
    public DebitoTributo toEntityDebitoTributo() {
        DebitoTributoId id = new DebitoTributoId();
        id.setEntidade(entidade);
        id.setExercicio(exercicio);
        id.setTipoCadastro(tipoCadastro);
        id.setCadastroGeral(cadastroGeral);
        id.setDivida(divida);
        id.setSubDivida(subDivida);
        id.setTributo(tributo);
        DebitoTributo debitoTributo = new DebitoTributo();
        debitoTributo.setId(id);
        return debitoTributo;
    }

    /**
     * The item's key pairs the given cancellation with the given tributo, and the DTO's own key
     * fields are not used, so the caller must pass the DebitoParcelaTributo this DTO stands for;
     * value and situation come from the DTO.
     */
    public CancelamentoDebitoItem toEntity(CancelamentoDebito cancelamentoDebito, DebitoParcelaTributo debitoParcelaTributo) {
        CancelamentoDebitoItemPk pk = new CancelamentoDebitoItemPk();
        pk.setCancelamentoDebito(cancelamentoDebito);
        pk.setDebitoParcelaTributo(debitoParcelaTributo);
        CancelamentoDebitoItem item = new CancelamentoDebitoItem();
        item.setId(pk);
        item.setValor(valorCancelamento);
        item.setSituacaoLegal(situacaoLegal);
        return item;
    }

    /**
     * Items grouped by their debit, in the order the debits first appear.
     */
    public static Map<DebitoIdDTO, List<CancelamentoDebitoTributoDTO>> getItensCanceladosByDebitos(List<CancelamentoDebitoTributoDTO> itens) {
        // The key is a DebitoIdDTO of idDebito and six debit fields, without parcela or tributo,
        // so all parcelas and tributos of one debit share a list; for items of debits A, B, A the
        // map holds A with two items, then B with one.
        return itens.stream().collect(Collectors.groupingBy(item -> DebitoIdDTO.of(item.getIdDebito(), item.getEntidade(),
                item.getExercicio(), item.getTipoCadastro(), item.getCadastroGeral(), item.getDivida(), item.getSubDivida()),
                LinkedHashMap::new, Collectors.toList()));
    }
}

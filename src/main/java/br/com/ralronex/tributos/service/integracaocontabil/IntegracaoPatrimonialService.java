/*
 * Builds and maintains patrimonial accounting integration batches from a day's tax movements.
 * geraIntegracaoPatrimonial merges six repository queries over the given movement dates and groups
 * the rows by a grouping key. For each key, toIntegracaoPatrimonial skips, reuses or creates a
 * batch, and the batches are then saved together. A generated batch is set to
 * AGUARDANDO_CONTABILIZACAO. updateStatus stores a new status and, on a reversal by accounting,
 * also reverts the daily movement of the batch date; republish resends a waiting batch through the
 * outbox publisher.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.outbox.domain.OutboxActions;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialPorTipoMovimentoDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ItemIntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialAgrupadorDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.outboxdataintegration.consumer.CTBIntegracaoContabilConsumer;
import br.com.ralronex.tributos.repository.integracaocontabil.IntegracaoPatrimonialRepository;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class IntegracaoPatrimonialService extends CrudService<IntegracaoPatrimonial, Long> {

    /**
     * Logs are written under the CTBIntegracaoContabilConsumer logger name, not this class's name,
     * so filter on that name to find these messages.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CTBIntegracaoContabilConsumer.class);

    private final IntegracaoPatrimonialRepository integracaoPatrimonialRepository;
    private final MovimentacaoDiariaService movimentacaoDiariaService;
    private final Publisher publisher;

    public IntegracaoPatrimonialService(IntegracaoPatrimonialRepository integracaoPatrimonialRepository,
                                        MovimentacaoDiariaService movimentacaoDiariaService,
                                        Publisher publisher) {
        this.integracaoPatrimonialRepository = integracaoPatrimonialRepository;
        this.movimentacaoDiariaService = movimentacaoDiariaService;
        this.publisher = publisher;
    }

    /**
     * Returns only the batches created or regenerated in this call; a key whose existing batch is
     * not reversed by accounting is left untouched and absent from the result.
     */
    public List<IntegracaoPatrimonial> geraIntegracaoPatrimonial(List<LocalDate> datasMovimento) {
        // The list returned here must be mutable, because the results of the other five queries
        // are appended to it.
        List<ItemIntegracaoPatrimonialDTO> movimentacoes =
                integracaoPatrimonialRepository.findInscricoesDiversas(datasMovimento);
        movimentacoes.addAll(integracaoPatrimonialRepository.findCancelamentos(datasMovimento));
        movimentacoes.addAll(integracaoPatrimonialRepository.findEstornoCancelamentos(datasMovimento));
        movimentacoes.addAll(integracaoPatrimonialRepository.findParcelamentos(datasMovimento));
        movimentacoes.addAll(integracaoPatrimonialRepository.findEstornosParcelamentos(datasMovimento));
        movimentacoes.addAll(integracaoPatrimonialRepository.findReabilitacoesParcelamentos(datasMovimento));

        // Grouping relies on equals and hashCode of the grouping DTO: rows from any of the six
        // queries whose keys compare equal land in the same batch, and each key yields at most one
        // batch; null results mark skipped keys and are filtered out.
        List<IntegracaoPatrimonial> integracoesPatrimoniais = movimentacoes
                .stream()
                .collect(Collectors.groupingBy(ItemIntegracaoPatrimonialDTO::toItemIntegracaoPatrimonialAgrupador))
                .entrySet()
                .stream()
                .map(this::toIntegracaoPatrimonial)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // All batches are saved in one saveAll call, after the whole grouping is done.
        return integracaoPatrimonialRepository.saveAll(integracoesPatrimoniais);
    }

    /**
     * Entity and movement date are read from the group key and used to look up the existing batch
     * for that pair.
     */
    private IntegracaoPatrimonial toIntegracaoPatrimonial(Map.Entry<ItemIntegracaoPatrimonialAgrupadorDTO, List<ItemIntegracaoPatrimonialDTO>> movimentacoes) {
        Long entidade = movimentacoes.getKey().getEntidade();
        LocalDate dataMovimento = movimentacoes.getKey().getDataMovimentacao();

        IntegracaoPatrimonial integracaoPatrimonialFound = integracaoPatrimonialRepository.findByEntidadeAndDataMovimento(entidade, dataMovimento);
        // Só regera integrações inexistentes ou estornadas pela contabilidade
        if (Objects.nonNull(integracaoPatrimonialFound) && !SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(integracaoPatrimonialFound.getSituacaoIntegracaoPatrimonial())) return null;

        // A batch reversed by accounting is reused, keeping its id, entity, date and exercise;
        // only a brand new batch gets those fields set below.
        IntegracaoPatrimonial integracaoPatrimonial = Objects.isNull(integracaoPatrimonialFound) ? new IntegracaoPatrimonial() : integracaoPatrimonialFound;

        if (Objects.isNull(integracaoPatrimonialFound)) {
            integracaoPatrimonial.setDataMovimento(dataMovimento);
            integracaoPatrimonial.setEntidade(entidade);
            // The exercise is the calendar year of the movement date, so a date in year N gives
            // exercise N.
            integracaoPatrimonial.setExercicio((long) dataMovimento.getYear());
        }
        // Whether new or reused, the batch is set to waiting for accounting and its items are
        // replaced.
        integracaoPatrimonial.setSituacaoIntegracaoPatrimonial(SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO);
        // The item collection is cleared and refilled in place rather than swapped for a new list,
        // so the entity keeps the same collection instance.
        integracaoPatrimonial.getItens().clear();

        // Each grouped row becomes one item through ItemIntegracaoPatrimonial.from.
        List<ItemIntegracaoPatrimonial> itens = movimentacoes.getValue()
                .stream()
                .map(ItemIntegracaoPatrimonial::from)
                .collect(Collectors.toList());

        integracaoPatrimonial.getItens().addAll(itens);
        return integracaoPatrimonial;
    }

    /**
     * An unknown id is ignored silently, yet the final message is still logged.
     */
    public void updateStatus(Long id, SituacaoIntegracaoContabil situacao) {
        integracaoPatrimonialRepository.findById(id).ifPresent(integracaoPatrimonial -> {
            integracaoPatrimonial.setSituacaoIntegracaoPatrimonial(situacao);
            integracaoPatrimonialRepository.save(integracaoPatrimonial);
            LOGGER.info("Situação do lote de integração patrimonial {} atualizado.", id);
            // The status is saved before the daily movement of the batch's date is reverted; the
            // log reports that date as moved to the TRIBUTACAO description.
            if (SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(situacao)) {
                movimentacaoDiariaService.reverterIntegracaoData(integracaoPatrimonial.getDataMovimento());
                LOGGER.info("Movimentação diária na data {}, atualizada para {}.",
                        DateUtils.localDateToStringFormatoBrasileiro(integracaoPatrimonial.getDataMovimento()),
                        SituacaoMovimentacaoDiaria.TRIBUTACAO.getDescricao());
            }
        });
        LOGGER.info("Atualização de lote de integração patrimonial finalizado.");
    }

    /**
     * Throws EloValidationException when the id does not exist, then sorts the repository's totals
     * by movement type description; the returned list must be mutable for the in-place sort.
     */
    public List<IntegracaoPatrimonialPorTipoMovimentoDTO> findTotaisPorTipoMovimentoAndId(Long id) {
        IntegracaoPatrimonial integracaoPatrimonial = integracaoPatrimonialRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Integração Patrimonial %s não encontrada.", id)));

        List<IntegracaoPatrimonialPorTipoMovimentoDTO> totais = integracaoPatrimonialRepository.findTotaisPorTipoMovimentoAndId(integracaoPatrimonial.getId());

        totais.sort(Comparator.comparing(total -> total.getTipoMovimento().getDescricao()));

        return totais;
    }

    /**
     * Passes the search string straight to the repository's totals query, with no checks here.
     */
    public TotalizadorIntegracaoPatrimonialDTO getTotalSearch(String search) {
        return integracaoPatrimonialRepository.getTotalSearch(search);
    }

    /**
     * Only a batch waiting for accounting may be resent; any other status, or an unknown id,
     * raises EloValidationException and nothing is published.
     */
    public void republish(Long id) {
        IntegracaoPatrimonial integracaoPatrimonial = integracaoPatrimonialRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Integração Patrimonial %s não encontrada.", id)));

        if (!SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.equals(integracaoPatrimonial.getSituacaoIntegracaoPatrimonial())) {
            throw new EloValidationException(String.format("Apenas lotes com status %s podem ser reenviados.", SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO.getDescricao()));
        }
        // The batch is published as a CREATED outbox action carrying its current payload.
        publisher.publish(OutboxActions.CREATED, integracaoPatrimonial.toPayload());
    }

}

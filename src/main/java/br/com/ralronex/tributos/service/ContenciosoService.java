/*
 * Manages a contencioso over debts: creating or updating it from a DTO of debts, and ruling on it
 * (exarar). On create the contencioso is saved first, so its generated id can be written into the
 * keys of newly added debts and their parcelas. Debts no longer present in the DTO are then
 * dropped and their debit parcelas moved back, and open debit parcelas of the remaining debts move
 * to the administrative-appeal situation. A ruling sets each matching debt's situation to the
 * parecer and moves its parcelas back. Deferred debts may also be cancelled automatically, and the
 * contencioso closes once no debt is awaiting a parecer.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoID;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoEnum;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoParcelasFormDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosResponseDTO;
import br.com.ralronex.tributos.repository.ContenciosoRepository;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ContenciosoService extends CrudService<Contencioso, Long> {

    private ContenciosoRepository contenciosoRepository;

    private SituacaoParcelaService situacaoParcelaService;

    private DebitoParcelaService debitoParcelaService;

    private CadastroGeralService cadastroGeralService;

    private DebitoService debitoService;

    private CancelamentoDebitoService cancelamentoDebitoService;

    /**
     * Fails with EloValidationException when the id is not found or the contencioso is not ABERTO.
     * DTO debts are matched to stored debts with equals, and only matched debts are changed. With
     * an empty DTO debt list nothing changes, but the entity is still saved.
     */
    public Contencioso exarar(ContenciosoDebitosResponseDTO dto, Long id) {
        Contencioso contencioso = Optional.ofNullable(findOne(id)).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o contencioso com o id %d", id)));

        if (!ContenciosoSituacaoEnum.ABERTO.equals(contencioso.getSituacao())){
            throw new  EloValidationException("Contencioso deve estar com a situação ABERTO para poder ser exarado");
        }

        dto.getDebitos().forEach(e -> {
            contencioso.getDebitos().forEach(c -> {
                if(e.equals(c)) {
                    c.setSituacao(dto.getParecer());

                    // A fresh cancellation form is built for each matched debt, with one entry per
                    // parcela. It is only sent for cancellation when the parecer is DEFERIDO and
                    // the type's cancelamentoAutomatico is Boolean.TRUE, so null counts as false.
                    CancelamentoParcelasFormDTO cancelamentoDebitosDTO = CancelamentoParcelasFormDTO.from(dto);
                    c.getParcelas().forEach(d -> {
                        // Each debit parcela's situation is moved back before the cancellation
                        // service runs, so cancellation sees the reverted situation.
                        updateSituacaoparcelaAntiga(d);
                        CancelamentoDebitoParcelaDTO cancelamentoParcelaDTO = CancelamentoDebitoParcelaDTO.from(c, d);
                        cancelamentoDebitosDTO.getParcelas().add(cancelamentoParcelaDTO);
                    });

                    if (SituacaoContenciosoDebito.DEFERIDO.equals(dto.getParecer()) && Boolean.TRUE.equals(contencioso.getTipoContencioso().getCancelamentoAutomatico())) {
                        cancelamentoDebitoService.cancelamentoDebitoPorParcela(cancelamentoDebitosDTO);
                    }
                }
            });

            // Evaluated after each DTO debt, including ones that matched nothing. ENCERRADO is set
            // as soon as every stored debt has left AGUARDANDOPARECER, and it is never reset here.
            if (contencioso.getDebitos().stream().allMatch(c -> !SituacaoContenciosoDebito.AGUARDANDOPARECER.equals(c.getSituacao()))) {
                contencioso.setSituacao(ContenciosoSituacaoEnum.ENCERRADO);
            }
        });

        return contenciosoRepository.save(contencioso);
    }

    /**
     * createContencioso has already saved once to obtain an id. This second save persists the
     * debts and parcelas it added or removed afterwards.
     */
    public Contencioso create(ContenciosoDebitosResponseDTO dto) {
        return contenciosoRepository.save(createContencioso(dto));
    }

    /**
     * A null DTO id creates a new entity; otherwise the existing one is loaded. An empty debt list
     * is rejected before any write.
     */
    private Contencioso createContencioso(ContenciosoDebitosResponseDTO dto) {
        Contencioso contencioso = Objects.isNull(dto.getId()) ? new Contencioso() : findOne(dto.getId());

        if (dto.getDebitos().isEmpty()) {
            throw new  EloValidationException("Contencioso deve possuir pelo menos um débito");
        }

        // The CadastroGeral is looked up only when every debt has the same cadastroGeral number,
        // using the first debt's tipoCadastro and cadastroGeral. Only the numbers are compared,
        // not tipoCadastro. For example, 7, 7, 7 triggers the lookup, while 7, 8 skips it. When
        // the lookup finds nothing, the DTO keeps its current value.
        if (validateCadastrosIguais(getListCadastrosDebitos(dto))) {
            Optional<CadastroGeral> cadastroGeral = cadastroGeralService.findByTipoCadastroAndCadastroGeral(dto.getDebitos().get(0).getId().getTipoCadastro(), dto.getDebitos().get(0).getId().getCadastroGeral());
            if (cadastroGeral.isPresent()) {
                dto.setCadastroGeral(cadastroGeral.get());
            }
        }

        Contencioso.from(dto, contencioso);

        // Saving comes before linking because entidadeSalva.getId() is needed for the new debt and
        // parcela keys. The three updates then add new debts, remove dropped ones, and apply the
        // appeal situation to every remaining debt, in that order.
        Contencioso entidadeSalva = contenciosoRepository.save(contencioso);

        updateIdContenciosoDebitos(dto, contencioso, entidadeSalva);
        updateSituacaoAntigaDebito(dto, contencioso);
        updateSituacaoparcela(contencioso);

        return contencioso;
    }

    /**
     * Removal goes through the iterator so the collection can shrink while it is being traversed.
     * Each removed debt first has its parcelas' debit situation moved back.
     */
    private void updateSituacaoAntigaDebito(ContenciosoDebitosResponseDTO dto, Contencioso contencioso) {
        Iterator<ContenciosoDebito> iterator = contencioso.getDebitos().iterator();
        while (iterator.hasNext()) {
            ContenciosoDebito c = iterator.next();
            if(!dto.getDebitos().contains(c)) {
                c.getParcelas().forEach(e -> updateSituacaoparcelaAntiga(e));
                iterator.remove();
            }
        }
    }

    /**
     * Only DTO debts not already in the contencioso are added. Each gets the saved id in its own
     * key and in every parcela key. A parcela whose situacaoDebito type is ABERTO gets the appeal
     * situation as situacaoAtual; any other parcela keeps situacaoDebito as situacaoAtual.
     */
    private Contencioso updateIdContenciosoDebitos(ContenciosoDebitosResponseDTO dto, Contencioso contencioso, Contencioso entidadeSalva) {
        dto.getDebitos().forEach(
            e -> {
                if(!contencioso.getDebitos().contains(e)) {
                    contencioso.getDebitos().add(e);
                    e.getId().setIdContencioso(entidadeSalva.getId());
                    e.getParcelas().forEach(c -> {
                        c.getId().setId(entidadeSalva.getId());

                        if (c.getSituacaoDebito().getTipoSituacaoParcela().equals(TipoSituacaoParcela.ABERTO)) {
                            SituacaoParcela novaSituacao = generateSituacaoParcelaRA(c);
                            c.setSituacaoAtual(novaSituacao);
                        } else {
                            c.setSituacaoAtual(c.getSituacaoDebito());
                        }
                    });
                }
            }
        );
        return contencioso;
    }

    /**
     * Asks the situation service for the result of the RECURSO_ADMINISTRATIVO event applied to the
     * parcela's stored situacaoDebito.
     */
    private SituacaoParcela generateSituacaoParcelaRA(ContenciosoDebitoParcela contenciosoDebitoParcela) {
        return situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.RECURSO_ADMINISTRATIVO,
                contenciosoDebitoParcela.getSituacaoDebito());
    }

    /**
     * The id of the parcela's stored situacaoDebito is mapped to an event, and that event is
     * applied to its situacaoAtual, giving the situation the parcela returns to.
     */
    private SituacaoParcela generateSituacaoAntiga(ContenciosoDebitoParcela contenciosoDebitoParcela) {
        TipoEventoSituacaoParcelaEnum situacao = TipoEventoSituacaoParcelaEnum.fromValue(contenciosoDebitoParcela.getSituacaoDebito().getId());
        return situacaoParcelaService.getNovaSituacaoParcela(situacao, contenciosoDebitoParcela.getSituacaoAtual());
    }

    /**
     * Returns true when every element equals the first; for example, [7, 7] gives true and [7, 8]
     * gives false. list.get(0) needs a non-empty list, which the empty-debt check in
     * createContencioso guarantees.
     */
    private boolean validateCadastrosIguais(List<Long> list) {
        return list.stream().allMatch(list.get(0)::equals);
    }

    /**
     * Each parcela's debit record is found by the debt key plus the parcela number. It changes
     * only when found and its current type is ABERTO, so records already in another situation,
     * such as ones already under appeal, are left alone. A changed record gets the appeal
     * situation dated today.
     */
    private void updateSituacaoparcela(Contencioso contencioso) {
        contencioso.getDebitos().forEach(e -> e.getParcelas().forEach(c -> {
            Optional<DebitoParcela> debitoParcela = debitoParcelaService.findByDebitoParcela(
                    e.getId().getEntidade(),
                    e.getId().getExercicio(),
                    e.getId().getTipoCadastro().getValue(),
                    e.getId().getCadastroGeral(),
                    e.getId().getDivida(),
                    e.getId().getSubDivida(),
                    c.getId().getParcela());

                debitoParcela.ifPresent(debitoParcelaX -> {
                    if (debitoParcelaX.getSituacaoDebito().getTipoSituacaoParcela() == TipoSituacaoParcela.ABERTO) {
                        SituacaoParcela novaSituacao = generateSituacaoParcelaRA(c);
                        debitoParcelaX.setSituacaoDebito(novaSituacao);
                        debitoParcelaX.setDataSituacao(LocalDate.now());
                        debitoParcelaService.save(debitoParcelaX,null);
                    }
                });
            }
        ));
    }

    /**
     * Acts only when the contencioso parcela's own situacaoAtual is RECURSO_ADMINISTRATIVO,
     * checked on that parcela rather than on the found debit record. The record then gets the
     * recomputed earlier situation dated today.
     */
    private void updateSituacaoparcelaAntiga(ContenciosoDebitoParcela d) {
        Optional<DebitoParcela> debitoParcela = debitoParcelaService.findByDebitoParcela(
                d.getId().getEntidade(),
                d.getId().getExercicio(),
                d.getId().getTipoCadastro().getValue(),
                d.getId().getCadastroGeral(),
                d.getId().getDivida(),
                d.getId().getSubDivida(),
                d.getId().getParcela());


        debitoParcela.ifPresent(e -> {
            if (d.getSituacaoAtual().getTipoSituacaoParcela() == TipoSituacaoParcela.RECURSO_ADMINISTRATIVO) {
                SituacaoParcela novaSituacao = generateSituacaoAntiga(d);
                e.setSituacaoDebito(novaSituacao);
                e.setDataSituacao(LocalDate.now());
                debitoParcelaService.save(debitoParcela.get(), null);
            }
        });
    }

    /**
     * Collects each debt's cadastroGeral in DTO order, keeping duplicates, for the all-equal
     * check.
     */
    private List<Long> getListCadastrosDebitos(ContenciosoDebitosResponseDTO contencioso) {
        List<Long> cadastroGeralList = contencioso.getDebitos().stream()
                .map(ContenciosoDebito::getId)
                .map(ContenciosoDebitoID::getCadastroGeral)
                .collect(Collectors.toList());
        return cadastroGeralList;
    }
}

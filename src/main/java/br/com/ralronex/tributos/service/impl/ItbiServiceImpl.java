/*
 * Creates ITBI records in ABERTO, finds them by id or by the debit that charges them, tells which
 * are paid, and moves them to TRANSFERIDO. Saves go through ImobiliarioItbiService. The lookup by
 * debit and the payment check use the EntityManager directly, the latter with a native query over
 * the debt's parcelas and their situação. verificarPagos and atualizaSituacaoItbiParaTransferido
 * are separate calls, so marking a paid ITBI as transferred is left to the caller.
 */
package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.SituacaoItbi;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.IdItbiDTO;
import br.com.ralronex.tributos.dto.itbi.ImobiliarioItbiDTO;
import br.com.ralronex.tributos.service.ImobiliarioItbiService;
import br.com.ralronex.tributos.service.ItbiService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ITBI records: each is charged by a debit (idDebito) and stays ABERTO until the debit is paid
 * and the property is transferred to the buyers.
 */
@Service
@RequiredArgsConstructor
public class ItbiServiceImpl implements ItbiService {

    private final ImobiliarioItbiService imobiliarioItbiService;

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    @Transactional
    public ImobiliarioItbi gerarItbi(ImobiliarioItbiDTO itbiDTO) {
        // Only the code, exercise, cadastro and debit come from the DTO; the situation always
        // starts as ABERTO.
        ImobiliarioItbi itbi = new ImobiliarioItbi();
        itbi.setCodigoItbi(itbiDTO.getCodigoItbi());
        itbi.setExercicio(itbiDTO.getExercicio());
        itbi.setTipoCadastro(itbiDTO.getTipoCadastro());
        itbi.setCadastroGeral(itbiDTO.getCadastroGeral());
        itbi.setIdDebito(itbiDTO.getIdDebito());
        itbi.setSituacao(SituacaoItbi.ABERTO);
        return imobiliarioItbiService.save(itbi, null);
    }

    /**
     * The ITBIs among the given ones whose debit has no unpaid parcela left.
     */
    @Override
    public List<IdItbiDTO> verificarPagos(List<IdItbiDTO> idItbis) {
        // Ids that are not found are dropped silently, as are ITBIs with no debit. Each remaining
        // ITBI costs one count query, and the result holds new DTOs carrying only the id.
        return idItbis.stream()
                .map(IdItbiDTO::getId)
                .map(imobiliarioItbiService::findOne)
                .filter(Objects::nonNull)
                .filter(itbi -> Objects.nonNull(itbi.getIdDebito()) && debitoQuitado(itbi.getIdDebito()))
                .map(itbi -> new IdItbiDTO(itbi.getId()))
                .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public ImobiliarioItbi atualizaSituacaoItbiParaTransferido(ImobiliarioItbi itbi) {
        // The current situation is not checked, so any ITBI passed in is saved as TRANSFERIDO.
        itbi.setSituacao(SituacaoItbi.TRANSFERIDO);
        return imobiliarioItbiService.save(itbi, null);
    }

    /**
     * The open ITBI the debit charges, or null.
     */
    @Override
    public ImobiliarioItbi findImobiliarioItbiByDebito(DebitoIdDTO idDebito) {
        // Only ABERTO records match. The query has no ordering, so when several open ITBIs share
        // the debit, the one returned is whichever the database yields first.
        return entityManager.createQuery("select i from ImobiliarioItbi i where i.idDebito = :idDebito and i.situacao = :situacao",
                        ImobiliarioItbi.class)
                .setParameter("idDebito", idDebito.getIdDebito())
                .setParameter("situacao", SituacaoItbi.ABERTO)
                .getResultStream()
                .findFirst()
                .orElse(null);
    }

    @Override
    public ImobiliarioItbi findImobiliarioItbiById(Long itbiId) {
        // An unknown id becomes a validation error that names it, instead of an empty result.
        return imobiliarioItbiService.findById(itbiId)
                .orElseThrow(() -> new EloValidationException(String.format("ITBI %d não encontrado.", itbiId)));
    }

    private boolean debitoQuitado(Long idDebito) {
        // Joins the debit to its parcelas on the shared key columns and counts those whose
        // situação type is not PAGO. A parcela with no matching situação row counts as ABERTO
        // through the coalesce.
        Number abertas = (Number) entityManager.createNativeQuery("select count(*) from tribdebito d "
                        + "join tribdebitoparcela dp on dp.entidade = d.entidade and dp.exercicio = d.exercicio "
                        + "and dp.tipocadastro = d.tipocadastro and dp.cadastrogeral = d.cadastrogeral "
                        + "and dp.guiarecolhimento = d.guiarecolhimento and dp.subdivida = d.subdivida "
                        + "left join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito "
                        + "where d.iddebito = :idDebito and coalesce(sp.tiposituacaoparcela, 'ABERTO') <> 'PAGO'")
                .setParameter("idDebito", idDebito)
                .getSingleResult();
        // Zero open parcelas means paid. A debit with two parcelas, one PAGO and one without a
        // situação row, counts 1 and is not paid. A debit id that matches no parcela also counts 0
        // and so reads as paid.
        return abertas.longValue() == 0L;
    }
}

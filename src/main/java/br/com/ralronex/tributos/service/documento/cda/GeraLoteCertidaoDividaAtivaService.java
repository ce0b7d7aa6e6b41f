/*
 * Turns a lot whose simulation was generated into issued certidões de dívida ativa, all within one
 * transaction. gerarCertidoes loads the lot and checks it with valida. It then reads the entity,
 * exercise and issue date from ContextService and has LoteCdaService recalculate the item values
 * to that date. Next it builds one Documento per item with consecutive numbers, and
 * addItensDividaAtiva fills each one with a DocumentoItemDividaAtiva per item detail. Each saved
 * document is linked back to its item, the lot moves to CERTIDAO_GERADA, and the lot summary is
 * returned. getPessoa relies on valida having already rejected items with no valid person.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemPessoa;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.DocumentoTipoRepository;
import br.com.ralronex.tributos.repository.EntidadeTributacaoRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static java.lang.String.format;

/**
 * Issues the certificates of a simulated CDA lot: one certidão de dívida ativa per item, numbered
 * in the current exercise, with the item's debts at the values recalculated to the issue date.
 */
@Service
@RequiredArgsConstructor
public class GeraLoteCertidaoDividaAtivaService {

    private final LoteCdaService loteCdaService;
    private final ContextService contextService;
    private final DocumentoRepository documentoRepository;
    private final DocumentoTipoRepository documentoTipoRepository;
    private final EntidadeTributacaoRepository entidadeTributacaoRepository;

    @Transactional
    public LoteCdaResumoDTO gerarCertidoes(Long idLote) {
        // findOne may return null, so the result is wrapped to answer NOT_FOUND with the id
        // instead of failing later on a null lot.
        LoteCda lote = Optional.ofNullable(loteCdaService.findOne(idLote)).orElseThrow(() ->
                new RestException(HttpStatus.NOT_FOUND, format("Não foi encontrado o lote com id: %d", idLote)));
        // Validation runs before any type is locked, any value is recalculated or any number is
        // taken, so a rejected lot leaves no documents and no changes behind.
        valida(lote);

        final var entidade = contextService.getEntidadePrincipal();
        final var exercicio = contextService.getExercicioAtual();
        final var dataEmissao = contextService.getDataAtual();
        final var codigoTipoDocumento = TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA.getCodigo();
        // The document type is read through findAndLockById before findProximoNumero is called,
        // inside the same transaction. A missing CERTIDAO_DIVIDA_ATIVA type stops the issue with a
        // validation error.
        final DocumentoTipo documentoTipo = documentoTipoRepository.findAndLockById(codigoTipoDocumento)
                .orElseThrow(() -> new EloValidationException(format("Tipo de documento %d não cadastrado.", codigoTipoDocumento)));
        final EntidadeTributacao entidadeTributacao = entidadeTributacaoRepository.findById(entidade)
                .orElseThrow(() -> new EloValidationException(format("Entidade %d sem parâmetros de tributação.", entidade)));

        // This must run before the loop, because addItensDividaAtiva copies valor, multa, juros
        // and correção from each item's detalhes. The values copied are the ones this call leaves
        // on the items for dataEmissao.
        loteCdaService.calcularAcrescimosGeracaoCda(dataEmissao, lote.getItens(), entidade);

        // Numbers are handed out consecutively from this value, in item order. If it returns 15
        // and the lot has items with sequencias 1, 2 and 3, their documents get 15, 16 and 17.
        long numero = documentoRepository.findProximoNumero(entidade, exercicio, codigoTipoDocumento);
        // Items are issued in sequencia order so that document numbers follow the lot's own
        // ordering; items with a null sequencia come last.
        List<LoteCdaItem> itens = lote.getItens().stream()
                .sorted(Comparator.comparing(LoteCdaItem::getSequencia, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());
        for (LoteCdaItem item : itens) {
            // numero++ passes the current number and then advances it for the next item.
            Documento documento = Documento.to(entidade, item.getCadastroGeral(), dataEmissao, numero++, exercicio,
                    getPessoa(item), entidadeTributacao, documentoTipo);
            documento.setCodigoCadastroGeral(item.getCadastroGeral().getCadastroGeral());
            documento.setDataSolicitacao(dataEmissao);
            addItensDividaAtiva(documento, item);
            // Keeping the saved document on the item is what marks it as issued;
            // LoteCdaItemService.findLoteCdaItem lists only items whose documento is set.
            item.setDocumento(documentoRepository.save(documento));
        }

        lote.setSituacao(SituacaoLoteCda.CERTIDAO_GERADA);
        loteCdaService.save(lote, null);
        // Pushes the pending document and item inserts to the database before getResumo builds the
        // lot's summary from idLote.
        documentoRepository.flush();
        return loteCdaService.getResumo(idLote);
    }

    /**
     * Checks four things in this order and stops at the first failure: the lot is in
     * SIMULACAO_GERADA, it has items, none of its debt parcelas became invalid since the
     * simulation, and every item names at least one person marked valid.
     */
    private void valida(LoteCda lote) {
        if (!SituacaoLoteCda.SIMULACAO_GERADA.equals(lote.getSituacao())) {
            // A null situação shows as empty text rather than failing while the message is built.
            throw new EloValidationException(format("Só é possível gerar as certidões de um lote com a simulação gerada; o lote %d está na situação %s.",
                    lote.getId(), Optional.ofNullable(lote.getSituacao()).map(SituacaoLoteCda::getDescricao).orElse("")));
        }
        if (lote.getItens().isEmpty()) {
            throw new EloValidationException(format("O lote %d não tem certidões a gerar.", lote.getId()));
        }
        // Any returned parcela tributo value blocks the whole lot, and the message asks for the
        // simulation to be redone.
        List<BigDecimal> invalidos = loteCdaService.getDebitoParcelaTributoInvalidoFromLoteCda(lote.getId());
        if (!invalidos.isEmpty()) {
            throw new EloValidationException(format("Os débitos (parcela tributo %s) do lote %d já estão em outra certidão ou não estão mais em "
                    + "aberto na dívida ativa; refaça a simulação.", invalidos, lote.getId()));
        }
        // An item passes only when some person has valido exactly TRUE; null and false both count
        // as invalid, matching what LoteCdaItemPessoaService.revalidarDadosContribuintes records.
        // Failing items are reported by their sorted sequencias.
        List<Long> semContribuinteValido = lote.getItens().stream()
                .filter(item -> item.getItemPessoas().stream().noneMatch(pessoa -> Boolean.TRUE.equals(pessoa.getValido())))
                .map(LoteCdaItem::getSequencia)
                .sorted()
                .collect(Collectors.toList());
        if (!semContribuinteValido.isEmpty()) {
            throw new EloValidationException(format("As certidões %s do lote %d não têm contribuinte com CPF/CNPJ válido; corrija o cadastro "
                    + "e revalide os dados dos contribuintes.", semContribuinteValido, lote.getId()));
        }
    }

    /**
     * The first valid person the item names is the certificate's taxpayer.
     */
    private static Pessoa getPessoa(LoteCdaItem item) {
        return item.getItemPessoas().stream()
                .filter(pessoa -> Boolean.TRUE.equals(pessoa.getValido()))
                .map(LoteCdaItemPessoa::getPessoa)
                .findFirst()
                .orElseThrow();
    }

    /**
     * Item sequence numbers restart at 1 for each document and follow the iteration order of
     * getItemDetalhes. The composite key copies entity, exercise, type and number from the
     * document, so this must be called only after those are set on it.
     */
    private static void addItensDividaAtiva(Documento documento, LoteCdaItem item) {
        long sequencia = 1;
        for (LoteCdaItemDetalhe detalhe : item.getItemDetalhes()) {
            DebitoParcelaTributo parcelaTributo = detalhe.getParcelaTributo();
            DebitoParcela parcela = parcelaTributo.getDebitoParcela();

            DocumentoItemDividaAtivaId id = new DocumentoItemDividaAtivaId();
            id.setEntidade(documento.getEntidade());
            id.setExercicio(documento.getExercicio());
            id.setTipoDocumento(documento.getTipoDocumento());
            id.setDocumento(documento.getDocumento());
            id.setSequenciaItem(sequencia++);

            DocumentoItemDividaAtiva itemDividaAtiva = new DocumentoItemDividaAtiva();
            itemDividaAtiva.setId(id);
            itemDividaAtiva.setDocumento(documento);
            itemDividaAtiva.setExercicioDebito(parcelaTributo.getExercicio());
            itemDividaAtiva.setTipoCadastro(parcelaTributo.getTipoCadastro());
            itemDividaAtiva.setCadastroGeral(parcelaTributo.getCadastroGeral());
            itemDividaAtiva.setCodigoDivida(parcelaTributo.getDivida());
            itemDividaAtiva.setSubDivida(parcelaTributo.getSubDivida());
            itemDividaAtiva.setParcela(parcelaTributo.getParcela());
            itemDividaAtiva.setTributo(parcelaTributo.getTributo());
            // Without a DebitoParcela, folha and inscrição stay unset on the item, while every
            // other field is still filled.
            if (Objects.nonNull(parcela)) {
                itemDividaAtiva.setNumeroFolha(parcela.getNumeroFolha());
                itemDividaAtiva.setNumeroInscricao(parcela.getNumeroInscricao());
            }
            // The four amounts come from the detalhe rather than the parcela, so they are the
            // values left by calcularAcrescimosGeracaoCda.
            itemDividaAtiva.setValor(detalhe.getValor());
            itemDividaAtiva.setValorMulta(detalhe.getValorMulta());
            itemDividaAtiva.setValorJuros(detalhe.getValorJuros());
            itemDividaAtiva.setValorCorrecao(detalhe.getValorCorrecao());
            documento.getDocumentoItemDividaAtivas().add(itemDividaAtiva);
        }
    }
}

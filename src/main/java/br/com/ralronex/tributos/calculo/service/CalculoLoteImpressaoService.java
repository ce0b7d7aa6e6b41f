/*
 * Splits a tax calculation's generation batch into print batches and produces a printer file for
 * each print batch. createLoteImpressao partitions each named group of items by the configured
 * batch size. It saves every part with an order number that keeps counting across groups, then
 * hands the part's items to the item service. gerarArquivoGrafica builds the segmented file from
 * repository data and uploads it to file storage once. It records the file id and date on the
 * batch and returns a signed download URL. Both the upload and the URL go through the storage
 * client chosen for the current tenant.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.common.dto.EntidadeInfo;
import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaBoletoDTO;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaDTO;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaItemDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoDTO;
import br.com.ralronex.tributos.calculo.dto.LoteItemDTO;
import br.com.ralronex.tributos.calculo.repository.ArquivoGraficaRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoLoteImpressaoRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.service.ConfiguracaoInscricaoCadastralService;
import br.com.ralronex.tributos.utils.TenantUtils;

import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CalculoLoteImpressaoService extends ReadOnlyService<CalculoLoteImpressao, Long> {

    private final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;
    private final CalculoLoteImpressaoRepository calculoLoteImpressaoRepository;
    private final ArquivoClient arquivoClient;
    /**
     * Client registered under the "novo" qualifier; resolveArquivoClient picks it instead of
     * arquivoClient when the tenant uses the new S3 storage.
     */
    private final ArquivoClient arquivoClientNovo;
    private final EntidadeService entidadeService;
    private final ArquivoGraficaRepository arquivoGraficaRepository;
    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    public CalculoLoteImpressaoService(CalculoLoteImpressaoItemService calculoLoteImpressaoItemService,
                                       CalculoLoteImpressaoRepository calculoLoteImpressaoRepository,
                                       ArquivoClient arquivoClient,
                                       @Qualifier("novo") ArquivoClient arquivoClientNovo,
                                       EntidadeService entidadeService,
                                       ArquivoGraficaRepository arquivoGraficaRepository,
                                       ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService) {
        this.calculoLoteImpressaoItemService = calculoLoteImpressaoItemService;
        this.calculoLoteImpressaoRepository = calculoLoteImpressaoRepository;
        this.arquivoClient = arquivoClient;
        this.arquivoClientNovo = arquivoClientNovo;
        this.entidadeService = entidadeService;
        this.arquivoGraficaRepository = arquivoGraficaRepository;
        this.configuracaoInscricaoCadastralService = configuracaoInscricaoCadastralService;
    }

    /**
     * Restricts any caller-supplied RSQL filter to the given calculation. With idCalculo 7 and
     * search "descricao==X" the query becomes "(calculoGeracaoLote.calculo.id==7) and
     * (descricao==X)". The parentheses keep an "or" inside search from widening the result past
     * calculation 7.
     */
    public Page<CalculoLoteImpressaoDTO> findbyCalculoId(Long idCalculo, String search, Pageable pageable) {
        String idClause = String.format("calculoGeracaoLote.calculo.id==%d", idCalculo);
        String searchWithIdClause = StringUtils.isBlank(search) ? idClause : String.format("(%s) and (%s)", idClause, search);
        return findByRsql(searchWithIdClause, pageable).map(CalculoLoteImpressaoDTO::of);
    }

    /**
     * Each map key becomes the description of one or more print batches built from that key's
     * items. Batches are numbered in the map's iteration order.
     */
    public List<CalculoLoteImpressao> createLoteImpressao(CalculoGeracaoLote calculoGeracaoLote, Map<String, List<LoteItemDTO>> lotes) {

        List<CalculoLoteImpressao> loteImpressaoList = new ArrayList<>();

        AtomicLong ordem = new AtomicLong();
        lotes.forEach((lote, loteItens) -> {

            // A null or non-positive quantidadePorLote means no limit, so the whole group forms a
            // single part.
            int quantidadeMaximaPorLote = Objects.nonNull(calculoGeracaoLote.getQuantidadePorLote())
                    && calculoGeracaoLote.getQuantidadePorLote() > 0 ?
                    calculoGeracaoLote.getQuantidadePorLote().intValue() : loteItens.size();

            // Null items are dropped before partitioning, so part sizes count only real items.
            // With 25 items and a quantity of 10 the parts hold 10, 10 and 5.
            List<List<LoteItemDTO>> partitions = Lists.partition(loteItens.stream().filter(Objects::nonNull)
                    .collect(Collectors.toList()), quantidadeMaximaPorLote);

            // Restarts at zero for every group, unlike ordem, which runs across all groups.
            AtomicLong parte = new AtomicLong();
            partitions.forEach(lotesPartition -> {
                CalculoLoteImpressao loteImpressao = new CalculoLoteImpressao();
                // Shared across groups, so two groups of three and two parts get orders 1-3 and
                // 4-5.
                ordem.incrementAndGet();
                loteImpressao.setCalculoGeracaoLote(calculoGeracaoLote);
                loteImpressao.setDescricao(lote);
                loteImpressao.setOrdem(ordem.get());
                loteImpressao.setQuantidadeItens((long) lotesPartition.size());
                // The suffix is added only when a group was actually split. A group "Centro" in
                // three parts yields "Centro - Parte 1" through "Centro - Parte 3", while a single
                // part keeps the plain name.
                if (partitions.size() > 1) {
                    loteImpressao.setDescricao(String.format("%s - Parte %d", loteImpressao.getDescricao(), parte.incrementAndGet()));
                }
                // The batch is saved before its items are created so that the items can point at
                // the persisted batch.
                CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.save(loteImpressao);
                loteImpressaoList.add(loteImpressao);
                calculoLoteImpressaoItemService.createLoteImpressaoItem(calculoLoteImpressao, lotesPartition);
            });
        });

        return loteImpressaoList;
    }

    /**
     * Runs in one transaction so that storing the file id and possibly changing the calculation's
     * situation happen together. Once a file exists, later calls skip generation and only return
     * its date, a fresh signed URL and the current situation.
     */
    @Transactional
    public ArquivoGraficaDTO gerarArquivoGrafica(Long id) {

        CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado lote de impressão com id %d.", id)));

        Calculo calculo = calculoLoteImpressao.getCalculoGeracaoLote().getCalculo();

        // Only calculations whose booklets were generated, or whose files already were, may
        // produce printer files.
        if (!Arrays.asList(SituacaoCalculo.CARNE_GERADO, SituacaoCalculo.ARQUIVO_GERADO).contains(calculo.getSituacao())) {
            throw new EloValidationException(String.format("Não é possível gerar arquivo da gráfica para cálculo com situação %s.",
                    calculo.getSituacao().getDescricao()));
        }

        if (Objects.isNull(calculoLoteImpressao.getIdArquivoGrafica())) {
            Arquivo arquivo = uploadArquivoGrafica(calculoLoteImpressao);
            calculoLoteImpressao.setIdArquivoGrafica(arquivo.getId());
            calculoLoteImpressao.setDataGeracaoArquivo(arquivo.getDataCriacao().toLocalDate());
            // The calculation moves to ARQUIVO_GERADO only when the repository reports that every
            // batch of that calculation has a file.
            if (calculoLoteImpressaoRepository.todosLotesDoCalculoPossuemArquivoGerado(calculo.getId())) {
                calculo.setSituacao(SituacaoCalculo.ARQUIVO_GERADO);
            }
            calculoLoteImpressaoRepository.save(calculoLoteImpressao);
        }

        return new ArquivoGraficaDTO(calculoLoteImpressao.getDataGeracaoArquivo(),
                getUrlArquivoGrafica(calculoLoteImpressao.getIdArquivoGrafica()),
                calculo.getSituacao());
    }

    private Arquivo uploadArquivoGrafica(CalculoLoteImpressao calculoLoteImpressao) {
        // The name carries the current time to the minute, so two files generated in the same
        // minute get the same name.
        String nomeArquivo = String.format("RalronexOxyArquivoGrafica%s", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
        EntidadeInfo entidadePrincipal = entidadeService.findEntidadePrincipal();
        ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();
        List<ArquivoGraficaItemDTO> debitos = arquivoGraficaRepository.loadItens(calculoLoteImpressao);
        // Boletos are grouped by print item id so each debit in the loop can fetch only its own
        // boletos.
        Map<Long, List<ArquivoGraficaBoletoDTO>> boletos = arquivoGraficaRepository.loadBoletos(calculoLoteImpressao.getId())
                .stream()
                .collect(Collectors.groupingBy(ArquivoGraficaBoletoDTO::getIdItemLoteImpressao));

        // Segment A opens the file once with the batch and the principal entity's description,
        // before any per-debit segments.
        ArquivoGrafica arquivoGrafica = new ArquivoGrafica(nomeArquivo);
        arquivoGrafica.gerarSegmentoA(calculoLoteImpressao, entidadePrincipal.getDescricao());

        // Per debit, segments follow a fixed order: C and D first, then E and F only for
        // real-estate registrations, with J added when a compromissário exists. N, O and, when
        // variable fields are present, Q come last.
        debitos.forEach(item -> {
            arquivoGrafica.gerarSegmentoC(item, configuracao);
            arquivoGrafica.gerarSegmentoD(item);
            if (TipoCadastro.IMOBILIARIO.getValue().equals(item.getTipoCadastro())) {
                arquivoGrafica.gerarSegmentoE(item);
                arquivoGrafica.gerarSegmentoF(item);
                if (Objects.nonNull(item.getCodigoPessoaCompromissario())) {
                    arquivoGrafica.gerarSegmentoJ(item);
                }
            }
            arquivoGrafica.gerarSegmentoN(item);
            // When an item has no boletos, the map lookup passes null to gerarSegmentoO.
            arquivoGrafica.gerarSegmentoO(boletos.get(item.getIdItemLoteImpressao()));
            if (!item.getCamposVariaveis().isEmpty()) {
                arquivoGrafica.gerarSegmentoQ(item.getCamposVariaveis());
            }
        });

        // The trailer segment receives the number of debits written; the file is finalized only
        // after all segments are written, before its bytes are read.
        arquivoGrafica.gerarSegmentoZ(debitos.size());
        arquivoGrafica.finalizaGeracaoArquivo();

        // The finished bytes are uploaded as a ZIP under the current tenant and the tributos
        // module.
        ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest
                .builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
                .fileName(nomeArquivo)
                .content(new ByteArrayInputStream(arquivoGrafica.getOutStream().toByteArray()))
                .contentType(ContentType.APPLICATION_ZIP)
                .build();

        return resolveArquivoClient().criarArquivo(arquivoNovoRequest);
    }

    /**
     * The storage path is "oxy_tributos/" followed by the file id, and the returned URL is signed.
     * The URL is regenerated on every call rather than stored.
     */
    private String getUrlArquivoGrafica(UUID idArquivo) {
        ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest.create(
                Tenant.create(TenantContextHolder.getCurrentTenantId()),
                "oxy_tributos/" + idArquivo.toString());
        return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
    }

    /**
     * Upload and download both route through this method so a tenant always reads from the same
     * storage it wrote to.
     */
    private ArquivoClient resolveArquivoClient() {
        return TenantUtils.usesNovoS3() ? arquivoClientNovo : arquivoClient;
    }

}
